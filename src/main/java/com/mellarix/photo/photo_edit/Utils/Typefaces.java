/*
 * Caches Typeface objects in a static table keyed by path and style, so each font is created once
 * and reused. Names ending in .ttf or .otf load from the assets folder "fonts/", and any other
 * name is treated as a family name.
 */
package com.mellarix.photo.photo_edit.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {

  private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

  public static Typeface get(Context c, String assetPath) {
     return get(c,assetPath,Typeface.NORMAL);
  }

  public static Typeface get(Context c, String assetPath, int style) {
    // The style number is appended straight to the path, so "a.ttf" with NORMAL, which is 0, gives
    // the key "a.ttf0". One asset file requested with two styles is therefore loaded and stored
    // twice.
    String key = assetPath + style;
    // The whole check, load and store runs under one lock, so two threads cannot both load the
    // same key.
    synchronized (cache) {
      if (!cache.containsKey(key)) {
        
        Typeface typeface;
        
        // font files are loaded from assets, anything else is treated as a family name
        if(assetPath.endsWith(".ttf") ||
            assetPath.endsWith(".TTF") ||
            assetPath.endsWith(".otf") ||
            assetPath.endsWith(".OTF")){
          // For asset fonts the style is part of the key only and does not affect the loaded face.
          typeface = Typeface.createFromAsset(c.getAssets(),
                  "fonts/" + assetPath);
        }else{
        	typeface = Typeface.create(assetPath,style);
        }
        cache.put(key, typeface);
      }
      return cache.get(key);
    }
  }
  
}
