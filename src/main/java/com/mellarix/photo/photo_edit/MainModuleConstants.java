/*
 * Holds string constants naming a share activity, the extra key for its image path, and a store
 * activity.
 */
package com.mellarix.photo.photo_edit;

public class MainModuleConstants {

    public static final String SHARE_ACTIVITY_NAME = "com.mellarix.photo.edit.ShareActivity";
    public static final String SHARE_ACTIVITY_IMAGE_PATH_KEY = "image_path";

    public static final String STORE_ACTIVITY_NAME = "com.mellarix.photo.edit.StoreActivity";


}
