// Stand-in for the asset provider's drawable type: the form an image was delivered in.
package com.payu.assetprovider.enums;

public enum DrawableType {
    PictureDrawable,
    Bitmap
}
