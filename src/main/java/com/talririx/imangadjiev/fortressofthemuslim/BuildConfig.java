package com.talririx.imangadjiev.fortressofthemuslim;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talririx.imangadjiev.fortressofthemuslim";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 78;
  public static final String VERSION_NAME = "2.3.2";
}
