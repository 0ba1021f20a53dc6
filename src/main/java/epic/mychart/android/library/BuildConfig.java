package epic.mychart.android.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "epic.mychart.android.library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vidyo";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
