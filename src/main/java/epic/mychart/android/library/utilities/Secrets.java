package epic.mychart.android.library.utilities;

/**
 * Contains values that are used throughout the lib.
 *
 */

public final class Secrets
{
    /**
     * The key used for scrambling stuffs
     */
    public static final byte[] SCRAMBLE_KEY = new byte[] {(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
            (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};

    /**
     * Returns a constant literal, the same value on every call.
     */
    public static String getVersion()
    {
        return "9.6.2";
    }

    /**
     * Private so the class is used only through its static members.
     */
    private Secrets() {}
}
