// Stand-in for the asset provider's image details: a delivered image and the form it is in.
package com.payu.assetprovider.model;

import com.payu.assetprovider.enums.DrawableType;

public class ImageDetails {

    private DrawableType drawableType;
    private Object image;

    public ImageDetails() {
    }

    public DrawableType getDrawableType() {
        return drawableType;
    }

    public void setDrawableType(DrawableType drawableType) {
        this.drawableType = drawableType;
    }

    public Object getImage() {
        return image;
    }

    public void setImage(Object image) {
        this.image = image;
    }
}
