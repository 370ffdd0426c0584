package com.garlavan.app;

/** The app's build constants: the flavour the media module's BuildConfig names. */
public final class BuildConfig {
  public static final String FLAVOR = com.garlavan.media.BuildConfig.FLAVOR;
}
