package com.quanotra.clock.template;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Cli.Allah.Clock.Live.Wallpaper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comCliAllahClockLiveWallpaper";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0e";
}
