package ch.rentalia.showdown;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ch.rentalia.showdown";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.4.6";
  // Fields from default config.
  public static final int VERSION_CODE = 15;
}
