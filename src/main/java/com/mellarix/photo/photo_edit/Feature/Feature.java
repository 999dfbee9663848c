/*
 * Enumerates the eight editing features, each with a numeric id plus singular, plural and
 * selection-prompt labels that are fixed at declaration and exposed through getters. FeatureData
 * reads the id through getFeatureId and stamps it on every sub-item it builds.
 */
package com.mellarix.photo.photo_edit.Feature;

public enum Feature {
    PHOTO(100, "Photo", "Photos", "Edit Photos"),
    ANIMATION(-329, "Slide", "Slides", "Choose Slide"),
    PARTICLE(-263, "Effect", "Effects", "Choose Effect"),
    FRAME(-958, "Frame", "Frames", "Choose Frame"),
    FILTER(147, "Filter", "Filters", "Choose Filter"),
    MUSIC(-607, "Music", "Music", "Choose Music"),
    MOTION(536, "Motion", "Motions", "Set Motion"),
    SPEED(321, "Speed", "Speeds", "Control Speed");


    private String featureName;

    private String featureNamePlural;

    private String selectionText;

    /**
     * Ids mix positive and negative values and do not follow declaration order, so compare them by
     * value. FILTER's 147 is the value FeatureData copies into each filter sub-item.
     */
    private int featureId;

    Feature(int featureId, String featureName, String featureNamePlural, String selectionText) {

        this.featureId = featureId;

        this.featureName = featureName;

        this.featureNamePlural = featureNamePlural;

        this.selectionText = selectionText;

    }

    public int getFeatureId() {

        return featureId;

    }

    public String getFeatureName() {

        return featureName;

    }

    public String getFeatureNamePlural() {

        return featureNamePlural;

    }

    public String getSelectionText() {

        return selectionText;

    }

    /**
     * Chained identity checks return the singular label for each of the eight constants; for
     * example, MUSIC gives "Music". The final string is the fallback when no check matches.
     */
    public String getNameForAnalyticData() {

        return this == PHOTO ? "Photo" :

                (this == ANIMATION ? "Slide" :

                        (this == PARTICLE ? "Effect" :

                                (this == FRAME ? "Frame" :

                                        (this == FILTER ? "Filter" :

                                                (this == MUSIC ? "Music" :

                                                        (this == MOTION ? "Motion" :

                                                                (this == SPEED ? "Speed" :

                                                                        "memory_feature_name_null")))))));


    }

}
