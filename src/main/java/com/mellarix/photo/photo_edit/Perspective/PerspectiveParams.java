/*
 * Holds the horizontal and vertical perspective factors; the no-argument constructor leaves both
 * at zero.
 */
package com.mellarix.photo.photo_edit.Perspective;

public class PerspectiveParams {

    public float horizontalFactor, verticalFactor;

    public PerspectiveParams(){
    }
    public PerspectiveParams(float horizontalFactor, float verticalFactor){
        this.horizontalFactor = horizontalFactor;
        this.verticalFactor = verticalFactor;
    }

}
