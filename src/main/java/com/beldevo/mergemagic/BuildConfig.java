package com.beldevo.mergemagic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.beldevo.mergemagic";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 598;
  public static final String VERSION_NAME = "10.4.0";
}
