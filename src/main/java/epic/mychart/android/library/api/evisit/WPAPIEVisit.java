/*
 * Gates the e-visit feature on login, server support and security, checked in that order with the
 * first failure returned, and builds an explicit intent for its activity. The intent builder
 * returns null unless the check yields ACCESS_ALLOWED, so callers must handle null.
 */
package epic.mychart.android.library.api.evisit;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

public final class WPAPIEVisit
{
    private WPAPIEVisit()
    {
        //Restrict object instantiation.
    }

    /**
     * A logged-out session returns NOT_AUTHENTICATED before server support is even queried.
     */
    public static WPAccessResult accessResultForEvisit()
    {
        if (!GenericUtil.isLoggedIn())
        {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        else if (!BaseFeatureType.EVISIT.isServerSupported())
        {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }
        else if (!BaseFeatureType.EVISIT.isSecurityEnabled())
        {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    public static Intent makeEvisitIntent(Context context)
    {
        if (WPAPIEVisit.accessResultForEvisit() != WPAccessResult.ACCESS_ALLOWED)
        {
            return null;
        }

        return new Intent(context, BaseFeatureType.EVISIT.getActivityClass());
    }
}
