package com.common.app;

// this is auto generated on gradle rebuild
public final class BuildConfig {
    public static final boolean DEBUG                                     = false;

    public static final int     VERSION_CODE                            = 3;
    public static final String  VERSION_NAME                            = "1.1";

    public static final String APPLICATION_ID                             = "com.examplestore.app";
    public static final String  BUILD_TYPE                                = "release";
    public static final String  RANDOM_STRING                             = "randomstring";
}
