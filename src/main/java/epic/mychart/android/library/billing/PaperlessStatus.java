package epic.mychart.android.library.billing;

/**
 * The patient's paperless billing status. The ID is the value the server sends and the one passed
 * between screens; the sign-up request sends "1" to sign up and "2" to cancel.
 */
public enum PaperlessStatus {
    NoResponse("0"),
    SignedUp("1"),
    Declined("2");

    private final String _id;

    PaperlessStatus(String id) {
        _id = id;
    }

    public String getID() {
        return _id;
    }

    /**
     * Accepts the ID or the name (ignoring case).
     *
     * @throws IllegalArgumentException for any other text, including null
     */
    public static PaperlessStatus getEnum(String value) {
        if (value != null) {
            String trimmed = value.trim();
            for (PaperlessStatus status : values()) {
                if (status._id.equals(trimmed) || status.name().equalsIgnoreCase(trimmed)) {
                    return status;
                }
            }
        }
        throw new IllegalArgumentException("Unknown paperless status: " + value);
    }
}
