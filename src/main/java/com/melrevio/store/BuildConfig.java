package com.melrevio.store;

public final class BuildConfig {
  // Fields from build type: release
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.melrevio.store";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 23;

  public static final String VERSION_NAME = "1.7.3";
}
