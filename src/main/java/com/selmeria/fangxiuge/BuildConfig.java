package com.selmeria.fangxiuge;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selmeria.fangxiuge";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fangxiu_com";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "V0.0.5";
}
