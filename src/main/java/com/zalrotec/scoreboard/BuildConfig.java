package com.zalrotec.scoreboard;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.zalrotec.scoreboard";
    public static final String API_BASE_URL = "https://api.scoreboard-service.example/api/";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "1.3";
}
