package epic.mychart.android.library.utilities;

import java.util.Date;

public final class LibraryService {
    // Empty for non-test libraries
    private static final String    LIBRARY_EXPIRE_DATE = "";

    private LibraryService() {

    }

    /**
     * Gets the expire date for a test library.  Returns null for non-test libraries.
     * @return An expire date.
     */
    public static Date getExpireDate() {
        // Non-test libraries always get null, so callers must handle a null date.
        if (isTestLibrary()) {
            return DateUtil.stringToDate(LIBRARY_EXPIRE_DATE, DateUtil.DateFormatType.SERVER_DATE);
        } else {
            return null;
        }
    }

    /**
     * Checks to see if the library is a test library by looking for the expire date specified above.  If there is
     * none, that is a normal library.
     * @return If the library is a test library.
     */
    public static boolean isTestLibrary() {
        return !isNullOrWhiteSpace(LIBRARY_EXPIRE_DATE);
    }

    public static boolean isNullOrWhiteSpace(CharSequence value) {
        // trim strips all characters up to U+0020, so control characters count as blank too.
        return value == null || value.toString().trim().isEmpty();
    }

    /**
     * Text for the warning dialog when the library is expiring soon
     */
    public static String libraryWillExpireText() {
        // The date text is inserted as stored, without parsing or reformatting.
        return ("This is a MyChart test library (version " + Secrets.getVersion() +
                "). It will expire on " + LIBRARY_EXPIRE_DATE + ".");
    }

    public static String libraryDidExpireText() {
        return ("This is a MyChart test library (version " + Secrets.getVersion() +
                "). It expired on " + LIBRARY_EXPIRE_DATE + ".");
    }
}
