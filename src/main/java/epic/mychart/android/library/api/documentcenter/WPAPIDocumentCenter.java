/*
 * Checks whether the document center feature may be opened and, if so, builds an intent to its
 * activity. Access fails on the first failing check of login, server support or security, in that
 * order. The intent builder returns null for any result other than ACCESS_ALLOWED.
 */
package epic.mychart.android.library.api.documentcenter;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

public class WPAPIDocumentCenter
{
    private WPAPIDocumentCenter()
    {
        //Restrict object instantiation.
    }

    public static WPAccessResult accessResultForDocumentCenter()
    {
        if (!GenericUtil.isLoggedIn())
        {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        else if (!BaseFeatureType.DOCUMENT_CENTER.isServerSupported())
        {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }
        else if (!BaseFeatureType.DOCUMENT_CENTER.isSecurityEnabled())
        {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Callers must check for null, which stands for every denied access result alike.
     */
    public static Intent makeDocumentCenterIntent(Context context)
    {
        if (accessResultForDocumentCenter() != WPAccessResult.ACCESS_ALLOWED)
        {
            return null;
        }

        return new Intent(context, BaseFeatureType.DOCUMENT_CENTER.getActivityClass());
    }
}
