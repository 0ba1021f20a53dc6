/*
 * Models a feed action as a URI, a label, an icon key, an ID and a numeric URI type that the enum
 * turns into a named kind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Action {
    public enum ActionUriType {
        UNKNOWN(-1),
        REDIRECT(0),
        INVISIBLE_POST(1),
        SOFT_POST(2),
        HARD_POST(3),
        FDI(4),
        RELOAD(999);

        private final int _value;

        ActionUriType(int value) {
            this._value = value;
        }

        /**
         * Checks every constant for a matching code, so 999 gives RELOAD, while a code that is not
         * listed, such as 5, gives UNKNOWN instead of failing.
         */
        public static ActionUriType getTypeForInt(int value) {
            for (ActionUriType u : ActionUriType.values()) {
                if (u._value == value) {
                    return u;
                }
            }
            return UNKNOWN;
        }
    }

    @SerializedName("Uri")
    private String _uri;

    @SerializedName("UriDisplayText")
    private String _displayText;

    /**
     * Kept as the raw int from the JSON so an unexpected code survives, and getType maps it on
     * each call.
     */
    @SerializedName("UriType")
    private int _uriType;

    @SerializedName("UriIconKey")
    private String _uriIconKey;

    @SerializedName("UriId")
    private String _id;

    /**
     * uriType must be non-null because its code is read directly. The icon key and ID stay null
     * here, whereas the four-argument form sets the ID to an empty string.
     */
    public Action(String uri, String displayText, ActionUriType uriType) {
        _uri = uri;
        _displayText = displayText;
        _uriType = uriType._value;
    }

    public Action(String uri, String displayText, ActionUriType uriType, String iconKey) {
        _uri = uri;
        _displayText = displayText;
        _uriType = uriType._value;
        _uriIconKey = iconKey;
        _id = "";
    }

    public String getUri() {
        return _uri;
    }

    public String getDisplayText() {
        return _displayText;
    }

    public ActionUriType getType() {
        return ActionUriType.getTypeForInt(_uriType);
    }

    public String getIconKey() {
        return _uriIconKey;
    }

    public String getId() {
        return _id;
    }
}
