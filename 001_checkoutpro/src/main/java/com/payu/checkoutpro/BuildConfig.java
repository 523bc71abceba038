package com.payu.checkoutpro;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.payu.checkoutpro";

    public static final String VERSION_NAME = "2.0.17";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;
}
