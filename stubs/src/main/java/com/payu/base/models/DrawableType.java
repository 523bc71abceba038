// Stand-in for the core library's DrawableType: the kind of image handed to the UI.
package com.payu.base.models;

public enum DrawableType {
    PictureDrawable,
    Bitmap
}
