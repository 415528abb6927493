package br.evdalin.ccuec.upa;

public final class BuildConfig {
    public static final String APPLICATION_ID = "br.evdalin.ccuec.upa";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
    public static final String MAPS_DIRECTION_KEY = "YOUR_MAPS_DIRECTION_KEY";
    public static final int VERSION_CODE = 42;
    public static final String VERSION_NAME = "2.19";
}
