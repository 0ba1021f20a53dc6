/*
 * Maps integer codes to named message types, each constant holding a fixed code from 0 to 18, with
 * undefined at -1 as the fallback for unknown codes.
 */
package epic.mychart.android.library.telemedicine.vidyo;

public enum VidyoHandlerMessageType {
    undefined(-1),
    CALL_ENDED(0),
    MSG_BOX(1),
    CALL_RECEIVED(2),
    CALL_STARTED(3),
    SWITCH_CAMERA(4),
    LOGIN_SUCCESSFUL(5),
    LINKENDPOINT_SUCCESSFUL(6),
    LOGOUT(7),
    SHOW_VIDEO(8),
    SHOW_WAITINGROOM(9),
    MUTE_AUDIO(10),
    UNMUTE_AUDIO(11),
    MUTE_VIDEO(12),
    UNMUTE_VIDEO(13),
    SERVER_MUTED_VIDEO(14),
    SERVER_MUTED_AUDIO(15),
    VIDYO_ERROR(16),
    VIDYO_KICKED_OUT(17),
    VIDYO_LOST_CONNECTION(18);

    private final int _value;
    VidyoHandlerMessageType(int value) {
        this._value = value;
    }

    /**
     * Scans every constant in turn; an unmatched code such as 42 returns undefined instead of null
     * or throwing.
     */
    static VidyoHandlerMessageType valueOf(int type) {
        for(VidyoHandlerMessageType errorType : VidyoHandlerMessageType.values()) {
            if(errorType.getValue() == type) {
                return errorType;
            }
        }
        return VidyoHandlerMessageType.undefined;
    }

    public int getValue(){
        return this._value;
    }
}
