package epic.mychart.android.library.pushnotifications;

import epic.mychart.android.library.utilities.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding data related to a navigation link
 */
public class DeepLinkDataHolder
{
    /**
     * Created on the first getInstance call; its state lasts for the life of the process.
     */
    private static DeepLinkDataHolder sDeepLinkDataHolder;

    // Query string keys
    public static final String KEY_ORGID = "orgid";
    public static final String KEY_FEATURE = "feature";
    public static final String KEY_WPRID = "wprid";
    public static final String KEY_URL = "url";

    /**
     * Order matters: getFeatureIdKey returns the first of these keys present. If both "mid" and
     * "csn" are present, "mid" wins.
     */
    private final String[] _supportedFeatureIdKey = { "mid", "orderid", "csn", "dat", "ltkid", "ltkinst", "tktid"};

    // Object params
    private final Map<String, String> _deepLinkInfo = new HashMap<>();
    /**
     * An empty string means no id. The setters never store null or "".
     */
    private String _pushNotificationId   = "";
    private String _orgId      = "";

    /**
     * Constructor
     */
    private DeepLinkDataHolder()
    {
        //This is a singleton class. Nothing to init.
    }

    /**
     * Returns the only instance of the DeepLinkDataHolder
     * @return The only instance of the DeepLinkDataHolder
     */
    public static DeepLinkDataHolder getInstance()
    {
        if(sDeepLinkDataHolder == null)
        {
            sDeepLinkDataHolder = new DeepLinkDataHolder();
        }

        return sDeepLinkDataHolder;

    }

    // ---- Getter and Setters ---- 

    /**
     * Returns _pushNotificationId
     * 
     * @return _pushNotificationId, the String id of a push notification for this DeepLinkDataHolder 
     */
     public String getPushNotificationId()
     {
         return _pushNotificationId;
     }
     
     /**
     * Sets _pushNotificationId
     * 
     * @param pushNotificationId a preconfigured Push Notification ID for the one maintained by this
     * DeeplinkDataHolder
     */
     public void  setPushNotificationId(String pushNotificationId)
     {
         // Null or empty clears the id to "", so the getter never returns null.
         if(StringUtil.isNullOrEmpty(pushNotificationId))
         {
             removePushNotificationId();
         }
         else
         {
             this._pushNotificationId = pushNotificationId;
         }

     }

    /**
     * Remove the Push Notification
     */
    public void removePushNotificationId()
    {
        this._pushNotificationId = "";
    }
    
     /**
     * Returns _orgId
     * 
     * @return _orgId
     */
    public String getOrgId()
    {
        return _orgId;
    }
    
    /**
     * Sets _orgId
     * 
     * @param orgId the String id of an organization for this DeepLinkDataHolder 
     */
    public void setOrgId(String orgId)
    {
        // Same rule as setPushNotificationId: null or empty clears the org id to "".
        if(StringUtil.isNullOrEmpty(orgId))
        {
            removeOrgId();
        }
        else
        {
            this._orgId = orgId;
        }
    }

    /**
     * removeOrgId
     */
    public void removeOrgId()
    {
        this._orgId = "";
    }


    /**
     * Returns the wprid from deeplink info
     * @return wprid
     */
    public String getWprId() { return _deepLinkInfo.get(KEY_WPRID); }

    /**
     * Returns the feature from the deeplink info
     * @return Name of the feature
     */
    public String getFeature() { return _deepLinkInfo.get(KEY_FEATURE); }

    /**
     * Returns the key of the feature id from the supported list
     * @return The supported featureId key
     */
    public String getFeatureIdKey()
    {
        for (String key : _supportedFeatureIdKey)
        {
            if (_deepLinkInfo.containsKey(key))
            {
                return key;
            }
        }

        // Returns "" when no supported key is present. getFeatureId() then looks up "", which
        // gives null unless the map has an empty key.
        return "";
    }

    /**
     * Returns the supported feature id
     * @return The feature id
     */
    public String getFeatureId()
    {
        String key = getFeatureIdKey();
        return _deepLinkInfo.get(key);
    }

    /**
     * Returns the feature id
     * @param key The key of the feature id
     * @return The feature id
     */
    public String getFeatureId(String key)
    {
        return _deepLinkInfo.get(key);
    }

    /**
     * Returns the unique DeepLinkUrl associated to the Push Notification after it has been registered with the server.
     * 
     * @return The unique DeepLinkUrl associated to the Push Notification.
     */
    public String getEpicMyChartUrl()
    {
        return _deepLinkInfo.get(KEY_URL);
    }

    /**
     * Sets the Epic MyChart URI.
     * 
     * @param url the unique DeepLinkUrl associated to the Push Notification
     */
    public void setEpicMyChartUrl(String url)
    {
        // Unlike the id fields, a cleared URL reads back as null, not "".
        if(StringUtil.isNullOrEmpty(url))
        {
            removeEpicMyChartUrl();
        }
        else
        {
            _deepLinkInfo.put(KEY_URL, url);
        }
    }

    /**
     * Removes the Epic MyChart URI.
     */
    public void removeEpicMyChartUrl()
    {
        _deepLinkInfo.remove(KEY_URL);
    }

    /**
     * Returns the deep link info map
     *
     * @return the key value pairs of the deep link
     */
    public Map<String, String> getDeepLinkInfo()
    {
        // The live map is returned, so changes made by the caller change the holder's state.
        return _deepLinkInfo;
    }
    
    /**
     * Replaces the deep link info map contents
     *
     * @param deepLinkInfo a list of all key value pair expected from the deep link.
     */
    public void setDeepLinkInfo(Map<String, String> deepLinkInfo)
    {
        // A null or empty map leaves the current contents untouched; clearDeepLinkInfo empties the
        // map. Otherwise the contents are replaced, not merged.
        if(deepLinkInfo != null && !deepLinkInfo.isEmpty())
        {
            this._deepLinkInfo.clear();
            this._deepLinkInfo.putAll(deepLinkInfo);
        }
    }

    /**
     * Clears the deeplink info Map.
     */
    public void clearDeepLinkInfo()
    {
        _deepLinkInfo.clear();
    }


}
