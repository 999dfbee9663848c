/*
 * Builds the emoji picker panel for the photo editor and turns each picked emoji into a new emoji
 * layer via addLayerObject. onViewCreated sizes a FrameLayout inside optionsHolderFL, reads the
 * EmojiCompat load state once, and passes that flag to setupEmojis. setupEmojis filters each
 * category's strings, hands the category list to EmojiViewMaker, and adds a button to the tab bar
 * that slides the panel down until only the tab bar shows. onDestroy releases the view maker.
 */
package com.mellarix.photo.photo_edit.Layer.Emoji;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.emoji2.text.EmojiCompat;

import com.mellarix.photo.andromoji.EmojiCategory;
import com.mellarix.photo.andromoji.EmojiViewMaker;
import com.mellarix.photo.andromoji.emoji_data.Cars;
import com.mellarix.photo.andromoji.emoji_data.Electr;
import com.mellarix.photo.andromoji.emoji_data.Flag;
import com.mellarix.photo.andromoji.emoji_data.Food;
import com.mellarix.photo.andromoji.emoji_data.Nature;
import com.mellarix.photo.andromoji.emoji_data.People;
import com.mellarix.photo.andromoji.emoji_data.Sport;
import com.mellarix.photo.andromoji.emoji_data.Symbols;
import com.mellarix.photo.photo_edit.EditPhotoActivity;
import com.mellarix.photo.photo_edit.Layer.LayerBaseFragment;
import com.mellarix.photo.photo_edit.R;
import com.mellarix.photo.photo_edit.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.List;

public class EmojiFragment extends LayerBaseFragment {

    private FrameLayout optionView;
    private EmojiViewMaker emojiViewMaker;
    private boolean emojiViewHidden;

    public EmojiFragment(EditPhotoActivity.Option option) {
        super(option);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Point screenSize = UtilityClass.getScreenSize(getContext());
        // Height left when a square as wide as the screen and two top bars are taken from the
        // screen height, e.g. 2340 - 1080 - 2 * 150 = 960 px; on short or landscape screens it can
        // be small or negative, so it is clamped below to 200dp.
        int parallelHeight = (int) (screenSize.y - screenSize.x -
                2 * getResources().getDimension(R.dimen.top_bar_height));
        int minViewHeight = UtilityClass.convertDpToPixel(200, getContext());

        optionView = new FrameLayout(getContext());
        optionsHolderFL.addView(optionView);
        // Layout params exist only once the view is in its parent, since addView gives a child
        // without params default ones, so the height is set after adding.
        optionView.getLayoutParams().height = Math.max(parallelHeight, minViewHeight);

        // The load state is read only here; if EmojiCompat is still loading, raw strings are used
        // and the panel is not rebuilt when loading finishes.
        if (EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            setupEmojis(true);
        } else {
            setupEmojis(false);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAddingFinished() {
        super.onAddingFinished();
    }

    private void setupEmojis(boolean emojiCompatInited) {
        // Categories are added to the list in the order of the calls below, and that list is what
        // the view maker receives.
        List<EmojiCategory> emojiCategories = new ArrayList<>();
        addEmojiCategory(People.getData(), emojiCategories, emojiCompatInited);
        addEmojiCategory(Nature.getData(), emojiCategories, emojiCompatInited);
        addEmojiCategory(Food.getData(), emojiCategories, emojiCompatInited);
        addEmojiCategory(Sport.getData(), emojiCategories, emojiCompatInited);
        addEmojiCategory(Cars.getData(), emojiCategories, emojiCompatInited);
        addEmojiCategory(Electr.getData(), emojiCategories, emojiCompatInited);
        addEmojiCategory(Symbols.getData(), emojiCategories, emojiCompatInited);
        addEmojiCategory(Flag.getData(), emojiCategories, emojiCompatInited);
        emojiViewMaker = new EmojiViewMaker(getContext())
                .setFragmentManager(getChildFragmentManager())
                .setParentView(optionView)
                .setTabbedBarBackgroundColor(getResources().getColor(R.color.purple))
                .setTabIndicatorColor(getResources().getColor(R.color.purple_very_light))
                .setEmojiCategoryList(emojiCategories)
                .setEmojiSelectionListener(new EmojiViewMaker.EmojiSelectionListener() {
                    @Override
                    public void onEmojiSelected(EmojiCategory category, int emojiIndex, CharSequence emojiString) {
                        // Every selection makes a separate layer object, so picking the same emoji
                        // twice adds two layers.
                        EmojiLayerObject emojiLayerObject = new EmojiLayerObject();
                        emojiLayerObject.setEmojiText(emojiString);
                        addLayerObject(emojiLayerObject);
                    }
                })
                .makeView();


        // The button goes into the tab bar's extra view, and its size is set after addView for the
        // same reason as the panel height.
        final ImageView imageView = new ImageView(getContext());
        emojiViewMaker.getTabbedBarExtraView().addView(imageView);
        imageView.setBackgroundColor(getResources().getColor(R.color.purple));
        int size = UtilityClass.convertDpToPixel(50, getContext());
        imageView.getLayoutParams().width = size;
        imageView.getLayoutParams().height = size;
        imageView.setImageResource(R.drawable.emoji_bar_show_hide_icon_btn);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding moves the panel's top to its height minus the tab bar height, e.g. 960 -
                // 150 = 810 px, so only a tab-bar-high strip stays in view; the icon turns 180
                // degrees to match.
                emojiViewHidden = !emojiViewHidden;
                imageView.animate().rotation(emojiViewHidden ? 180 : 0).setDuration(200).start();
                optionView.animate().y(emojiViewHidden ?
                        optionView.getHeight() - emojiViewMaker.getTabbedBar().getHeight() : 0)
                        .setDuration(200).start();
            }
        });
    }

    /**
     * With EmojiCompat loaded, each emoji is processed and kept only if the font has a glyph for
     * it, so unsupported ones are dropped; otherwise all strings are kept unchanged. The category
     * icon is the first kept emoji, or an empty string when none survive, and the category is
     * still added.
     */
    private void addEmojiCategory(CharSequence[] emojis, List<EmojiCategory> emojiCategories,
                                  boolean emojiCompatInited) {

        List<CharSequence> glyphEmojis = new ArrayList<>();
        EmojiCompat emojiCompat = EmojiCompat.get();

        for (int i = 0; i < emojis.length; i++) {
            if (emojiCompatInited) {
                CharSequence processedEmoji = emojiCompat.process(emojis[i]);
                if (emojiCompat.hasEmojiGlyph(processedEmoji))
                    glyphEmojis.add(processedEmoji);
            } else {
                glyphEmojis.add(emojis[i]);
            }
        }

        emojiCategories.add(new EmojiCategory(glyphEmojis, glyphEmojis.size() > 0 ? glyphEmojis.get(0) : ""));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the maker after destroyView keeps a second onDestroy from destroying it again.
        if (emojiViewMaker != null) {
            emojiViewMaker.destroyView();
            emojiViewMaker = null;
        }
    }

    @Override
    protected String getTitleText() {
        return "Emoji";
    }
}
