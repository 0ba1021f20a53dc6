package epic.mychart.android.library.prelogin;

import android.content.Context;

import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.List;

/**
 * Utility class for PreLogin
 */
public final class PreLoginUtil {

    //Constructor never called
    private PreLoginUtil(){

    }

    /**
     * Adds the following web server to the preferred list of servers.
     *
     * @param webServer WebServer
     */
    static void addWebServerToPreferred(WebServer webServer) {
        if (webServer != null) {
            addWebServerToPreferred(webServer.getOrgId());
        }
    }

    /**
     * Adds webserver orgId to preferredOrgIDs (if it is not already there).
     *
     * @param orgId String
     */
    static void addWebServerToPreferred(String orgId) {
        if (!StringUtil.isNullOrEmpty(orgId)) {
            String preferredOrgIds = Storage.getApplicationString("Preference_Webservers", "");
            // Appends only when the id is not already in the caret-delimited string, so repeated
            // calls don't add duplicates.
            if (!StringUtil.contains(preferredOrgIds, "^", orgId, true)) {
                // New ids go at the end, each followed by a caret. For example, "A^" plus "B"
                // gives "A^B^".
                preferredOrgIds += orgId;
                preferredOrgIds += "^";
            }
            // Written back even when nothing was appended.
            Storage.setApplicationString("Preference_Webservers", preferredOrgIds);
        }
    }

    /**
     * Set the last used secondary login method.
     *
     * @param secondaryLoginMethod Secondary login method
     */
    static void setSecondaryLoginMethod(LoginActivity.SecondaryLoginMethod secondaryLoginMethod) {
        // Stored as its integer value. getSecondaryLoginMethod reads it back with 0 as the
        // default.
        Storage.setApplicationInteger("secondaryLoginMethod", secondaryLoginMethod.getIntValue());
    }

    /**
     * Get the last used secondary login method.
     *
     * @return the secondary login method
     */
    static LoginActivity.SecondaryLoginMethod getSecondaryLoginMethod() {
        // Gives 0 when nothing was saved or after clearSecondaryLoginMethod.
        // toSecondaryLoginMethod maps the number back to the enum.
        int secondaryLoginMethod = Storage.getApplicationInteger("secondaryLoginMethod", 0);
        return LoginActivity.SecondaryLoginMethod.toSecondaryLoginMethod(secondaryLoginMethod);
    }

    /**
     * Clear the secondary login method
     */
    static void clearSecondaryLoginMethod() {
        Storage.removeApplicationSetting("secondaryLoginMethod");
    }

    /**
     * Gets the user's preferred provider Ids from the preferences.
     *
     * @param context Application context
     * @return List of organization Ids
     */
    static String getPreferredOrgIds(Context context) {
        return Storage.getApplicationString("Preference_Webservers", "");
    }

    /**
     * Gets the user's preferred provider Ids from the preferences.
     *
     * @param context The Context
     * @return List of OrgIDs
     */
    static List<String> getPreferredOrgIdList(Context context) {
        // Splits the stored "A^B^" form on '^' into an ordered list of ids.
        return GenericUtil.parseDelimited(PreLoginUtil.getPreferredOrgIds(context), '^');
    }

    /**
     * Remove all orgIDs from Preferred and replace them with those in the specified list.
     */
    static void replacePreferred(List<WebServer> servers) {
        // Overwrites the whole stored list, and the order of servers becomes the stored order. An
        // empty list stores "".
        StringBuilder sb = new StringBuilder();
        for (WebServer serv : servers) {
            sb.append(serv.getOrgId());
            sb.append('^');
        }

        Storage.setApplicationString("Preference_Webservers", sb.toString());
    }

    /**
     *
     * @return true if terms and conditions need to be displayed
     */
    public static boolean isTermsAndConditionsRequired() {
        TermsConditionsEnum termsStatus = Session.getTermsConditionsStatus();
        // Only these three statuses require showing terms. Every other status returns false.
        switch(termsStatus) {
            case PROXYDISCLAIMERONLY:
            case NEWTERMS:
            case UPDATEDTERMS:
                return true;
        }
        return false;
    }
}
