// Stand-in for the asset provider's image type: the file format of a hosted image.
package com.payu.assetprovider.enums;

public enum ImageType {
    SVG
}
