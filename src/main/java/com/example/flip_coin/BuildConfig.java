package com.example.flip_coin;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.rendatra.coinflip";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "7.0.8";
    public static final int VERSION_CODE = 51;
}
