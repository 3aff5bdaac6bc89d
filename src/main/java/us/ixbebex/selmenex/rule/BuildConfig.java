package us.ixbebex.selmenex.rule;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.aclu.mobile.justice.ne";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aclu_ne";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "5.0.0";
  public static final String ROOT_URL = "https://selmenex.example";
  public static final String WOWZA_LICENSE_KEY = "YOUR_WOWZA_LICENSE_KEY";
}
