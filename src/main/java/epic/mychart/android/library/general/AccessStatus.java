package epic.mychart.android.library.general;

import java.util.Locale;

/**
 * The status of the user's access to a patient's record, as sent by the server.
 */
public enum AccessStatus {
    ACTIVE("Active"),
    EXPIRING_SOON("ExpiringSoon");

    private final String _value;

    AccessStatus(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }

    /**
     * Matches the server value or the constant name, ignoring case and underscores.
     *
     * @throws IllegalArgumentException if no status matches
     */
    public static AccessStatus fromValue(String value) {
        String key = value.replace("_", "").trim().toUpperCase(Locale.US);
        for (AccessStatus status : values()) {
            if (status._value.toUpperCase(Locale.US).equals(key)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown access status: " + value);
    }
}
