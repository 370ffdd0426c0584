package com.garlavan.media;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.garlavan.media";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstoreProd";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "3.8.5";
  // Field from product flavor: playstore
  public static final String FLAVOR_market = "playstore";
  // Field from product flavor: prod
  public static final String FLAVOR_mode = "prod";
}
