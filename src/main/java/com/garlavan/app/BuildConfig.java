package com.garlavan.app;

/** The app's build constants (the flavour the media module's BuildConfig names). */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garlavan.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstoreProd";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "3.8.5";
  public static final String FLAVOR_market = "playstore";
  public static final String FLAVOR_mode = "prod";
}
