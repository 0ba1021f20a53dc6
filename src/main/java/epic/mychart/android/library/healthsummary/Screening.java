/*
 * Describes one screening entry, deserialized by Gson from the fields Status, Type, Instructions,
 * DisplayName and TemplateID. A missing status or type reads back as Unknown through the getters.
 * The nested enums map Gson's serialized names and plain int codes onto constants.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

public class Screening extends ImmunizationListElement {
    private static final int STATUS_NOTSTARTED = 1;
    private static final int STATUS_DOCUMENTATIONREQUIRED = 2;
    private static final int STATUS_DOCUMENTATIONSUBMITTED = 3;
    private static final int STATUS_FOLLOWUPNEEDED = 4;
    private static final int STATUS_COMPLETED = 5;

    private static final int TYPE_TB = 1;
    private static final int TYPE_IMMUNIZATIONS = 2;

    @SerializedName("Status")
    private ScreeningStatus _status;
    @SerializedName("Type")
    private ScreeningType _type;
    @SerializedName("Instructions")
    private String _instructions;
    @SerializedName("DisplayName")
    private String _displayName;
    @SerializedName("TemplateID")
    private String _templateID;

    /**
     * Only NotStarted and DocumentationRequired count as actionable. A missing status reads as
     * Unknown and so is not actionable.
     */
    public boolean isActionable() {
        return getStatus() == ScreeningStatus.NotStarted || getStatus() == ScreeningStatus.DocumentationRequired;
    }

    public ScreeningType getType() {
        return _type == null ? ScreeningType.Unknown : _type;
    }

    public ScreeningStatus getStatus() {
        return _status == null ? ScreeningStatus.Unknown : _status;
    }

    public String getInstructions() {
        return _instructions;
    }

    public String getTemplateID() {
        return _templateID;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public enum ScreeningType {
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        TB(TYPE_TB),
        @SerializedName("2")
        Immunizations(TYPE_IMMUNIZATIONS);

        private final int _value;

        ScreeningType(int value) { _value = value; }

        public int getValue() {
            return _value;
        }

        /**
         * Finds a constant by its numeric code by scanning all constants. An unmatched code such
         * as 7 returns Unknown instead of null.
         */
        public static ScreeningType getEnum(int value) {
            for (ScreeningType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return Unknown;
        }
    }

    public enum ScreeningStatus {
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        NotStarted(STATUS_NOTSTARTED),
        @SerializedName("2")
        DocumentationRequired(STATUS_DOCUMENTATIONREQUIRED),
        @SerializedName("3")
        DocumentationSubmitted(STATUS_DOCUMENTATIONSUBMITTED),
        @SerializedName("4")
        FollowUpNeeded(STATUS_FOLLOWUPNEEDED),
        @SerializedName("5")
        Completed(STATUS_COMPLETED);

        private final int _value;

        ScreeningStatus(int value) { _value = value; }

        public int getValue() {
            return _value;
        }

        /**
         * Works the same way as ScreeningType.getEnum: code 2 gives DocumentationRequired, and any
         * unlisted code gives Unknown.
         */
        public static ScreeningStatus getEnum(int value) {
            for (ScreeningStatus type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return Unknown;
        }
    }

}
