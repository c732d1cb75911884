package com.lorririo.retro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.poweredbyargon.DethComplex2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "extrnWrapNatdeboff";
  public static final String GitCommitHash = "8e36183c";
  public static final Boolean GitCommitClean = Boolean.parseBoolean("false");
  public static final int VERSION_CODE = 436;
  public static final String VERSION_NAME = "1.0.0.436";
  public static final String FLAVOR_audience = "extrn";
  public static final String FLAVOR_style = "wrap";
  public static final String FLAVOR_natdeb = "natdeboff";
  public static final String SoloGameId = "Nintendo NES Deth Complex 2";
  public static final Boolean LightgunEnabled = Boolean.parseBoolean("false");
  public static final Boolean PenEnabled = Boolean.parseBoolean("false");
  public static final Boolean TouchEnabled = Boolean.parseBoolean("false");
}
