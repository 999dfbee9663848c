/*
 * Builds, for one Feature, the list of selectable items, where each FeatureItem holds
 * FeatureSubItem entries tagged with the feature's id. The constructor records that id first and
 * then picks a setup routine by feature. Only FILTER fills the list here, through setupFilters, so
 * other features leave featureItems empty. setupFilters reuses the itemId, subItemId and
 * featureItem fields as scratch state while it appends one single-sub-item entry per filter,
 * ending with a premium entry. Negative constants mark special ids and images that sit outside the
 * ordinary item ids.
 */
package com.mellarix.photo.photo_edit.Feature;

import com.mellarix.photo.photo_edit.R;

import java.util.ArrayList;
import java.util.List;

public class FeatureData {

    /**
     * Image id for sub-items that have no drawable; every filter entry except the premium one uses
     * it.
     */
    public static final int nullImageId = -1;

    /**
     * Special item ids are negative, so they cannot clash with the filter item ids assigned below,
     * which run from 0 to 49.
     */
    public static final int comingSoonItemId = -100;

    public static final int mixedSubItemId = -150;

    public static final int premiumPurchaseButtonId = -160;

    public static final int randomAnimationId = -50;

    /**
     * Filled in insertion order, not id order, so the item with id 37 sits at index 8; look items
     * up by their id field rather than by position.
     */
    public final List<FeatureItem> featureItems = new ArrayList<>();

    public static final int MUSIC_MY_MUSIC_ITEM_POSITION = 1;

    public static final int MUSIC_MY_MUSIC_SUB_ITEM_POSITION = 0;

    private final int featureId;

    /**
     * Scratch state shared across the blocks of setupFilters; once setup finishes it still holds
     * the last entry built.
     */
    private int itemId;

    private int subItemId;

    private FeatureItem featureItem;

    public FeatureData(Feature feature) {

        // Must be set before setupFilters runs, because each FeatureSubItem copies featureId when
        // it is constructed.
        featureId = feature.getFeatureId();

        // Branches compare enum constants by identity, and only FILTER triggers any setup, so for
        // every other feature featureItems stays empty.
        if (feature == Feature.ANIMATION || feature == Feature.PARTICLE || feature == Feature.FRAME) {

        } else if (feature == Feature.FILTER) {

            setupFilters();

        } else if (feature == Feature.MUSIC) {


        }

    }

    /**
     * Appends 25 entries, each a new FeatureItem with exactly one sub-item whose subItemId is 0
     * and whose isNew flag is false; the last boolean marks locked filters such as Tepid. Each
     * block reassigns itemId, creates a fresh featureItem and resets subItemId before adding, so
     * dropping the new FeatureItem would push a sub-item into the previous entry. Calling this
     * again would append duplicates, since the list is never cleared.
     */
    private void setupFilters() {

        itemId = 0;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "None", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 1;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Aglow", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 2;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Zesty", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 3;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Tepid", nullImageId, false, true));

        featureItems.add(featureItem);

        // Item ids need not be consecutive or ascending: after 3 comes 5, then 8, and further down
        // 37 precedes 14.
        itemId = 5;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Vintage", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 8;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Polar", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 12;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Dazzle", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 13;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Lucid", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 37;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Cinematic", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 14;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Moon", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 38;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Sepia", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 25;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Neopan", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 15;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "1914", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 26;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Beauty", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 33;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Expose", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 17;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Candid", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 41;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Twilight", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 42;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Rainbow", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 22;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Sunset", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 24;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Vivid", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 34;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Bright", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 44;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Hue1", nullImageId, false, false));

        featureItems.add(featureItem);

        itemId = 45;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Hue2", nullImageId, false, true));

        featureItems.add(featureItem);

        itemId = 49;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Duotone1", nullImageId, false, true));

        featureItems.add(featureItem);


        // The closing entry uses the negative premiumPurchaseButtonId as its item id and is the
        // only one with a real drawable instead of nullImageId, so it can be told apart from a
        // filter by either value.
        itemId = premiumPurchaseButtonId;

        featureItem = new FeatureItem(itemId);

        subItemId = 0;

        featureItem.subItems.add(new FeatureSubItem(featureId, itemId, subItemId, "Premium", R.drawable.premium_feature_icon, false, false));

        featureItems.add(featureItem);

    }

}
