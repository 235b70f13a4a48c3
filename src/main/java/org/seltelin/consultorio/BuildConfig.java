package org.seltelin.consultorio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.seltelin.consultorio";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.85";
  public static final int VERSION_CODE = 85;
}
