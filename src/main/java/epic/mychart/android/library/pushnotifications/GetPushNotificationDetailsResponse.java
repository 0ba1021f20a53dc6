package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

/**
 * Contains information about a given push notification.
 */

public class GetPushNotificationDetailsResponse 
{
    /**
     * Filled from the "PushNotification" JSON field; stays null when the response lacks that
     * field.
     */
    @SerializedName("PushNotification")
    private PushNotification _pushNotification;

    /**
     * Returns _pushNotification, describe the pushnotifications
     * @return _pushNotification
     */
    public PushNotification getPushNotification() { return _pushNotification; }
}
