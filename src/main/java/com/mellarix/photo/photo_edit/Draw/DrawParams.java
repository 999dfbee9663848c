/*
 * Holds a list of brush strokes together with a drawing width and height. set gives this object a
 * new list holding the same Brush objects, so adding or removing strokes in either list leaves the
 * other list unchanged.
 */
package com.mellarix.photo.photo_edit.Draw;

import com.mellarix.photo.photo_edit.Draw.Brush.Brush;

import java.util.ArrayList;
import java.util.List;

public class DrawParams {
    public List<Brush> brushes = new ArrayList<>();
    public int width;
    public int height;

    public void set(DrawParams drawParams) {
        brushes = new ArrayList<>();
        for (Brush brush : drawParams.brushes) {
            brushes.add(brush);
        }
        width = drawParams.width;
        height = drawParams.height;
    }
}
