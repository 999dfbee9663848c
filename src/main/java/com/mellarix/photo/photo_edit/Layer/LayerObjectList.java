/*
 * Ordered list of layer objects that can be deep-copied or converted to and from a list of string
 * maps. On export, each layer's base values go into a map, with a layer_type tag added for emoji
 * and text layers. On import, a map becomes an emoji or text layer according to that tag.
 */
package com.mellarix.photo.photo_edit.Layer;

import com.mellarix.photo.photo_edit.Layer.Emoji.EmojiLayerObject;
import com.mellarix.photo.photo_edit.Layer.Text.TextLayerObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayerObjectList extends ArrayList<LayerObject> implements Serializable {

    /**
     * Each element is replaced by its own getCloned result, so the copy does not share layer
     * objects with this list.
     */
    public LayerObjectList getCloned() {
        LayerObjectList layerObjectList = new LayerObjectList();
        for (int i = 0; i < size(); i++) {
            LayerObject layerObject = get(i);
            layerObjectList.add(layerObject.getCloned());
        }
        return layerObjectList;
    }

    public static LayerObjectList create(List<HashMap<String, String>> hashMapList) {
        LayerObjectList layerObjectList = new LayerObjectList();
        // Output order follows the input maps, so drawing order survives a round trip.
        for (int i = 0; i < hashMapList.size(); i++) {
            HashMap<String, String> hashMap = hashMapList.get(i);
            // entries without a known layer_type (e.g. stickers) are skipped
            if ("emoji".equals(hashMap.get("layer_type"))) {
                EmojiLayerObject emojiLayerObject = new EmojiLayerObject();
                emojiLayerObject.setValuesFromHashMap(hashMap);
                layerObjectList.add(emojiLayerObject);
            } else if ("text".equals(hashMap.get("layer_type"))) {
                TextLayerObject textLayerObject = new TextLayerObject();
                textLayerObject.setValuesFromHashMap(hashMap);
                layerObjectList.add(textLayerObject);
            }
        }
        return layerObjectList;
    }

    public List<HashMap<String, String>> getHashmapListOfValues() {
        List<HashMap<String, String>> result = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            HashMap<String, String> hashMap = get(i).getHashMapOfValues();
            // Layers that are neither emoji nor text get no layer_type, so create drops them when
            // the maps are read back.
            if (get(i) instanceof EmojiLayerObject)
                hashMap.put("layer_type", "emoji");
            else if (get(i) instanceof TextLayerObject)
                hashMap.put("layer_type", "text");
            result.add(hashMap);
        }
        return result;
    }


}
