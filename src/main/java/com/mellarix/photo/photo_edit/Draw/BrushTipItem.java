/*
 * An immutable list entry for a brush picker, holding the brush id, the display name, the icon
 * resource and a paid flag.
 */
package com.mellarix.photo.photo_edit.Draw;

public class BrushTipItem {
    private final int id;
    private final String name;
    private final int iconId;

    private final boolean paid;
    /**
     * Entries built without a paid flag are free.
     */
    public BrushTipItem(int id, String name, int iconId){
        this(id, name, iconId, false);
    }

    public BrushTipItem(int id, String name, int iconId, boolean paid){
        this.id = id;
        this.name = name;
        this.iconId = iconId;
        this.paid = paid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean isPaid() {
        return paid;
    }
}
