package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

/**
 * Contains universal push notification details necessary to determine if the push notification should be displayed on any given endpoint.
 */
public class PushNotification 
{
    @SerializedName("PushNotificationID")
    private String _pushNotificationId;
    
    @SerializedName("DeepLinkURL")
    private String _deepLinkUrl;

    @SerializedName("FocusWPR")
    private String _focusWpr;

    /**
     * Returns _deepLinkUrl
     *
     * @return _deepLinkUrl, the String url to a given deep link.
     */
    public String getDeepLinkUrl()
    {
        return _deepLinkUrl;
    }
}
