package zalvevan.bloodcells;

public final class BuildConfig {
    public static final String APPLICATION_ID = "zalvevan.bloodcells";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "2.7";
}
