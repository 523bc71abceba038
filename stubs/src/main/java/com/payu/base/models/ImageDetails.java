// Stand-in for the core library's ImageDetails: a loaded image together with the kind of drawable it is.
package com.payu.base.models;

public class ImageDetails {

    private final DrawableType drawableType;
    private final Object image;

    public ImageDetails(DrawableType drawableType, Object image) {
        this.drawableType = drawableType;
        this.image = image;
    }

    public DrawableType getDrawableType() {
        return drawableType;
    }

    public Object getImage() {
        return image;
    }
}
