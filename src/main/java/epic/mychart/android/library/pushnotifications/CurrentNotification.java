package epic.mychart.android.library.pushnotifications;

import epic.mychart.android.library.utilities.StringUtil;

 /**
 * Singleton that will store data about push notifications so it does not have to be passed to other activities.
 */
public final class CurrentNotification
{
    /**
     * Created on the first getInstance call; the flags then last for the whole process, not for
     * one activity.
     */
    private static CurrentNotification sCurrentNotification = null;

    //region Notification Params
    private String _orgIdCachePreLogin = "";
    private boolean _updateBadgeNumber = false;
    private boolean _postLoginWrongOrg = false;
    private boolean _arriveBeforeLogin = false;
    //endregion

    /**
     * The private constructor - this is a singleton.
     */
    private CurrentNotification()
    {
    }

    /**
     * Returns the single instance of this object.
     *
     * @return the single instance of CurrentNotification.
     */
    public static CurrentNotification getInstance()
    {
        if (sCurrentNotification == null)
        {
            sCurrentNotification = new CurrentNotification();
        }
        return sCurrentNotification;
    }

    /**
     * Returns true if the badge needs to be updated
     *
     * @return true if the badge needs to be updated; false otherwise.
     */
    public boolean isUpdateBadgeNumber()
    {
        return _updateBadgeNumber;
    }

    /**
     * Sets _updateBadgeNumber to update or not the badge number of the app
     *
     * @param updateBadgeNumber
     */
    public void setUpdateBadgeNumber(boolean updateBadgeNumber)
    {
        this._updateBadgeNumber = updateBadgeNumber;
    }

    /**
     * With resetValue true this is a read-and-clear: a second call with true returns false until
     * verifyPushNotification sets the flag again.
     */
    public boolean isPostLoginWrongOrg(boolean resetValue)
    {
        if (!resetValue)
        {
            return _postLoginWrongOrg;
        }

        boolean postLoginWrongOrg = _postLoginWrongOrg;
        _postLoginWrongOrg = false;
        return postLoginWrongOrg;
    }

    /**
     * Same read-and-clear rule as isPostLoginWrongOrg; only setArriveBeforeLogin sets this flag.
     */
    public boolean isArriveBeforeLogin(boolean resetValue)
    {
        if (!resetValue)
        {
            return _arriveBeforeLogin;
        }

        boolean arriveBeforeLogin = _arriveBeforeLogin;
        _arriveBeforeLogin = false;
        return arriveBeforeLogin;
    }

    public void setArriveBeforeLogin(boolean arriveBeforeLogin)
    {
        _arriveBeforeLogin = arriveBeforeLogin;
    }

    public String getOrgIdCachePreLogin()
    {
        return _orgIdCachePreLogin;
    }

    /**
     * Cache the current OrgId in DeepLink Data Holder, this will store the orgid before login process.
     */
    public void setOrgIdCachePreLogin()
    {
        // Copies whatever org id the holder has now, which is an empty string when none is stored.
        this._orgIdCachePreLogin = DeepLinkDataHolder.getInstance().getOrgId();
    }

    /**
     * Clear the cached orgid Pre Login
     */
    public void clearOrgIdCachePreLogin()
    {
        this._orgIdCachePreLogin = "";
    }

    /**
     * Setup the Push Notification. The push notification id and org id are stored and the
     * org id is cached before login.
     * 
     * @param from where is setting the push notification
     * @param pnIdServer get the push notification id received from the broadcast message
     * @param orgIdServer get the orgId received from the broadcast message
     */
    void setupPushNotification(String from, String pnIdServer, String orgIdServer)
    {
        DeepLinkDataHolder.getInstance().setPushNotificationId(pnIdServer);
        // Only a source of exactly "PushNotifications" keeps the org id. Any other source,
        // including null, clears it, so the cache set below becomes empty.
        if (from != null && from.equals("PushNotifications"))
        {
            DeepLinkDataHolder.getInstance().setOrgId(orgIdServer);
        }
        else
        {
            DeepLinkDataHolder.getInstance().removeOrgId();
        }

        setOrgIdCachePreLogin();
    }

    /**
     * verify the push notification for patient, and if is from a different org from current
     * org, active flag _postLoginWrongOrg and cache the orgid.
     * 
     * @param dismiss true if the badge number should be updated when the org matches
     */
    public void verifyPushNotification(boolean dismiss)
    {
        // With no org id stored, nothing changes: the flags and the cache keep their values.
        if (!StringUtil.isNullOrEmpty(DeepLinkDataHolder.getInstance().getOrgId()))
        {
            if (!PushNotificationService.pushNotificationOrgIdMatchCurrentServer(DeepLinkDataHolder.getInstance().getOrgId()))
            {    
                // The mismatching org id stays cached after this call; isPostLoginWrongOrg reads
                // the flag.
                _postLoginWrongOrg = true;
                setOrgIdCachePreLogin();  
            }
            else
            {
                clearOrgIdCachePreLogin();

                // Update badge number
                if (dismiss)
                {
                    _updateBadgeNumber = true;
                }
            }
        }
    }
}
