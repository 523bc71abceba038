package com.payu.checkoutpro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.payu.checkoutpro";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.1.0";
}
