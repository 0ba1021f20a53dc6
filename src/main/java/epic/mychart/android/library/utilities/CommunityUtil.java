/*
 * Static helpers for accounts linked at external organizations. Three methods send local
 * broadcasts under the action strings below, so receivers in the same app hear about connection,
 * data-update and refresh-banner changes. A per-server, per-user SharedPreferences file records
 * which organizations are still loading external data; setUpdatingStatus writes it and
 * getListOfUpdatingOrgs reads it, and both get the file name from getCommunityUpdatingPrefsKey.
 * The remaining methods gate features on session flags, choose the activity for account updates,
 * check OAuth result URLs, show organization logos and build the completion toast, while the two
 * enums turn server integer codes into statuses.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.community.GetCommunityUpdateStatusResponse;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.community.WebCommunityUpdateMyAccountsActivity;
import epic.mychart.android.library.customobjects.PortraitBitmapDrawable;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.images.IImageLoaderListener;
import epic.mychart.android.library.images.IImageSource;
import epic.mychart.android.library.images.ImageLoader;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommunityUtil {

    public static final String FEATURE_NO_SPECIFY = "-1";

    /**
     * Action strings for LocalBroadcastManager intents; a receiver has to register for the
     * identical string, since matching is by exact action.
     */
    public static final String COMMUNITY_DATA_UPDATING = "epic.mychart.android.library.utilities.COMMUNITY_DATA_UPDATING";
    public static final String COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE";
    public static final String COMMUNITY_MEDICATIONS_REFILL = "epic.mychart.android.library.utilities.COMMUNITY_MEDREFILL_COMPLETE";
    /**
     * COMMUNITY_UPDATING_RESPONSE names a Bundle extra on the data-updating intent, and the
     * async-response and updating-status keys live inside that Bundle, so receivers must first
     * fetch the Bundle and then read those keys from it.
     */
    public static final String COMMUNITY_UPDATING_RESPONSE = "epic.mychart.android.library.utilities.COMMUNITY_UPDATING_RESPONSE";
    public static final String ARG_KEY_COMMUNITY_ASYNC_UPDATING_RESPONSE = "epic.mychart.android.library.utilities.ARG_KEY_COMMUNITY_ASYNC_UPDATING_RESPONSE";
    public static final String COMMUNITY_UPDATING_STATUS = "epic.mychart.android.library.utilities.COMMUNITY_UPDATING_STATUS";
    public static final String COMMUNITY_ONBOARDING_SUBTITLE = "epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_SUBTITLE";
    public static final String COMMUNITY_ONBOARDING_TITLE = "epic.mychart.android.library.utilities.COMMUNITY_ONBOARDING_TITLE";
    public static final String COMMUNITY_REFRESH_BANNER_NEED_UPDATE = "epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE";
    public static final String COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY = "epic.mychart.android.library.utilities.COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY";
    /**
     * Prefix of the SharedPreferences file name; getCommunityUpdatingPrefsKey appends the server
     * org id and user id so each server and user pair gets its own file.
     */
    public static final String COMMUNITY_DATA_ISUPDATING_PREFS_PREFIX = "epic.mychart.android.library.utilities.COMMUNITY_DATA_ISUPDATING_PREFS_PREFIX";

    /**
     * Consent state held by the session; server codes 0 to 3 map to these constants through
     * getEnum.
     */
    public enum CommunityConsentStatus {
        NoStatus(0),
        /**
         * Status indicates that the patient MyChart account has opted out
         */
        CommunityInactive(1),

        Prompt(2),

        /**
         * Status indicates that the patient MyChart account has opted In
         */
        CommunityActive(3);

        private int _value;

        CommunityConsentStatus(int value) {
            _value = value;
        }

        /**
         * Linear search over values(); any code with no match, such as 7 or -1, returns NoStatus
         * instead of null or an exception.
         */
        public static CommunityConsentStatus getEnum(int value) {
            for(CommunityConsentStatus status : values()) {
                if(status.getValue() == value){
                    return status;
                }
            }
            return NoStatus;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Codes are not contiguous: 0 through 7, then 1000 for the inactive-account case, so the code
     * cannot be used as an ordinal.
     */
    public enum CommunityLinkStatus {

        /**
         * Status indicates that the blank value of community link status.
         */
        Blank(0),

        /**
         * Status indicates that the org link was successful.
         */
        Success(1),

        SessionTokenRequested(2),

        /**
         * Status indicates that the org link was successful i.e session token successfully received from org.
         */
        SessionTokenObtained(3),

        /**
         * Status indicates that the org link is failed to receive session token from org.
         */
        SessionTokenFailed(4),

        /**
         * Status indicates that the ticket was received from org.
         */
        TicketObtained(5),

        /**
         * Status indicates that the org link is failed to receive ticket from org.
         */
        TicketFailed(6),

        /**
         * Status indicates that the data request to the org failed.
         */
        DataRequestFailed(7),

        /**
         * Status indicates that data is missing because of an inactive account.
         */
        MissingDataDueToInactiveAccount(1000);

        private int _value;

        CommunityLinkStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }


        /**
         * Same lookup as the consent enum: an unknown code such as 8 or 999 maps to Blank.
         */
        public static CommunityLinkStatus getEnum(int value) {
            for(CommunityLinkStatus status : values()) {
                if(status._value == value){
                    return status;
                }
            }
            return Blank;
        }
    }

    /**
     * Action-only broadcast with no extras; LocalBroadcastManager delivers it only inside this
     * app.
     */
    public static void communityConnectionUpdated(Context context) {
        Intent intent = new Intent(COMMUNITY_CONNECTION_UPDATE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A null asyncUpdateResponse leaves the response key out of the Bundle while the boolean is
     * always written, so receivers must handle a missing serializable.
     */
    public static void communityDataUpdated(Context context, GetCommunityUpdateStatusResponse asyncUpdateResponse, boolean isUpdating) {
        Intent intent = new Intent(COMMUNITY_DATA_UPDATING);
        Bundle data = new Bundle();
        if (asyncUpdateResponse != null) {
            data.putSerializable(ARG_KEY_COMMUNITY_ASYNC_UPDATING_RESPONSE, asyncUpdateResponse);
        }
        data.putBoolean(COMMUNITY_UPDATING_STATUS, isUpdating);
        intent.putExtra(COMMUNITY_UPDATING_RESPONSE, data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The refresh status goes straight onto the intent as an extra rather than into a nested
     * Bundle as communityDataUpdated does, so receivers read it directly by the banner key.
     */
    public static void communityRefreshBannerNeedUpdate(Context context, CommunityDataSourceRefreshView.CommunityDataRefreshStatus refreshStatus) {
        Intent intent = new Intent(COMMUNITY_REFRESH_BANNER_NEED_UPDATE);
        intent.putExtra(COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY, refreshStatus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns whether or not the feature to manage external community accounts is available for the user.
     */
    public static boolean isCommunityManageMyAccountsFeatureAvailable() {
        // All three must hold: the server feature flag, the user's access to the feature, and
        // mobile-optimized web page support for the value of Session.isNPP().
        return Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS)
                && Session.isFeatureEnabled("MANAGEEXTERNALACCOUNTS", Session.getUserAccess())
                && WebPageService.isMobileOptimizedFeatureAvailable(Session.isNPP());
    }

    /**
     * Returns null when the manage-accounts feature is unavailable, so callers must check before
     * starting an activity; otherwise the 2019 feature flag chooses the update activity over the
     * older linking activity.
     */
    public static Intent getIntentForCommunityUpdateMyAccount(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext communityUpdateContext) {

        if (!isCommunityManageMyAccountsFeatureAvailable()) {
            return null;
        }
        if (Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.H2GPPR2D2)) {
            return WebCommunityUpdateMyAccountsActivity.makeIntent(context, communityUpdateContext);
        } else {
            return WebCommunityManageMyAccountsActivity.makeIntentForLinking(context, communityUpdateContext);
        }

    }

    /**
     * Consent is set to active before alerts are invalidated, and invalidation covers only the
     * patient at index 0.
     */
    public static void dismissOnboardingAlert(Context context) {
        Session.setCommunityConsentStatus(CommunityConsentStatus.CommunityActive);
        AlertsManager.getInstance().invalidateAlertsForPatient(context, Session.getPatientAtIndex(0));
    }

    /**
     * A URL counts as good unless its last path segment is err.asp, or it is inside.asp with a
     * mode parameter whose first comma-separated value is error, all ignoring case; a path ending
     * in inside.asp with mode=Error,5 gives false, while mode=ok or no mode gives true.
     */
    public static boolean OAuthUrlChecker(final String result) {
        Uri uri = Uri.parse(result);
        boolean isURLGood = true;
        String lastPathSegment = uri.getLastPathSegment();

        if (!StringUtil.isNullOrEmpty(lastPathSegment) && lastPathSegment.equalsIgnoreCase("err.asp")) {
            isURLGood = false;
        } else if (!StringUtil.isNullOrEmpty(lastPathSegment) && lastPathSegment.equalsIgnoreCase("inside.asp")) {
            String queryParameter = uri.getQueryParameter("mode");
            if (queryParameter != null) {
                String[] queryParams = queryParameter.split(",");
                if (queryParams.length > 0 && queryParams[0].equalsIgnoreCase("error")) {
                    isURLGood = false;
                }
            }
        }
        return isURLGood;
    }

    /**
     * The color is looked up once, before loading starts, and the listener captures it and the
     * view; the same light grey goes to both color arguments of the portrait drawable.
     */
    public static void displayOrganizationLogo(final Context context,
                                               final OrganizationInfo organization, final ImageView imageView) {
        final int color = AndroidApi.getColor(context, R.color.wp_LightGrey);

        ImageLoader.loadCacheableImage(context, organization, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable imageDrawable, IImageSource imageSource) {
                PortraitBitmapDrawable drawable = new PortraitBitmapDrawable(context, color, color);
                drawable.setBitmap(imageDrawable.getBitmap());
                imageView.setImageDrawable(drawable);
            }

            @Override
            public void onImageLoadFailed(IImageSource imageSource) {
                //There's a chance for external accounts that there won't be an image in cache. We need to account for this
                if (organization.isExternal()) {
                    imageView.setImageResource(R.drawable.wp_external_h2g_organization);
                }
            }
        });
    }

    /**
     * Puts the ciphertext id under wprid and the org id under orgid, then hands the map and base
     * URL to the deep-link manager to build the URL.
     */
    public static String constructAsynLoadingDeepLinkURL(String baseUrlString, String ciphertextWprId, String orgID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("wprid", ciphertextWprId);
        params.put("orgid", orgID);
        return DeepLinkManager.constructEpicMyChartDeepLinkUrl(baseUrlString, params);
    }



    /**
     * Plain concatenation with no separator: the prefix plus org id 12 plus user id 345 ends in
     * 12345.
     */
    public static String getCommunityUpdatingPrefsKey() {
        return COMMUNITY_DATA_ISUPDATING_PREFS_PREFIX + Session.getServer().getOrgId() + Session.getUserWprId();
    }

    /**
     * Each entry maps an org id to its external account id. With a null externalAccountId the id
     * already stored for orgId is used, and if none is stored the call returns without writing, so
     * clearing an org never marked is a no-op. isUpdating is a Boolean, so a null value throws
     * NullPointerException on unboxing once it is reached.
     */
    public static void setUpdatingStatus(Context context, Boolean isUpdating, String orgId, String externalAccountId) {
        SharedPreferences prefs = context.getSharedPreferences(getCommunityUpdatingPrefsKey(), Context.MODE_PRIVATE);
        if (externalAccountId == null) {
            externalAccountId = prefs.getString(orgId, null);
            if (externalAccountId == null) {
                return;
            }
        }

        if (isUpdating) {
            prefs.edit().putString(orgId, externalAccountId).apply();
        } else {
            prefs.edit().remove(orgId).apply();
        }
    }

    /**
     * Returns the org ids, which are the keys, not the external account ids stored as values, in
     * the map's iteration order; the list is empty when nothing is marked as updating.
     */
    public static List<String> getListOfUpdatingOrgs(Context context) {
        List<String> updatingOrgExtId = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences(getCommunityUpdatingPrefsKey(), Context.MODE_PRIVATE);
        Map<String, ?> map = prefs.getAll();
        for (String key : map.keySet()) {
            updatingOrgExtId.add(key);
        }
        return updatingOrgExtId;
    }

    /**
     * Chooses one of three messages by which org strings are non-blank, and shows nothing when
     * both are blank; only the all-failed case uses the error-styled toast, and every format gets
     * an empty string as its last argument.
     */
    public static void fireUpdateCompleteToast(Context context, String successOrgString, String errorOrgString) {
        boolean hasSuccessfulAcct = !StringUtils.isNullOrWhiteSpace(successOrgString);
        boolean hasUnsuccessfulAcct = !StringUtils.isNullOrWhiteSpace(errorOrgString);
        if (!hasSuccessfulAcct && !hasUnsuccessfulAcct) {
            return;
        }
        // Brand name and nickname are read only after the early return, so the session user is not
        // touched when there is nothing to show.
        String mychartName = Session.getMyChartBrandName();
        String nickname = Session.getUser().getNickname();

        String completedMessage = "";

        if (hasSuccessfulAcct && !hasUnsuccessfulAcct) {
            completedMessage = context.getString(R.string.wp_community_update_complete_notification_title,
                    mychartName, successOrgString, nickname, "");
            Toast.makeText(context, completedMessage, Toast.LENGTH_LONG).show();
        } else if (!hasSuccessfulAcct && hasUnsuccessfulAcct) {
            completedMessage = context.getString(R.string.wp_community_update_complete_with_error_notification_title,
                    mychartName, errorOrgString, nickname, "");
            ToastUtil.makeErrorText(context, completedMessage, Toast.LENGTH_LONG).show();
        } else if (hasSuccessfulAcct && hasUnsuccessfulAcct) {
            completedMessage = context.getString(R.string.wp_community_update_complete_with_success_and_error_notification_title,
                    mychartName, successOrgString, errorOrgString, nickname, "");
            Toast.makeText(context, completedMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Async loading of external data depends only on the 2019 server feature flag.
     */
    public static boolean canAsynLoadingExternalData() {
        return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.H2GPP_ASYN_LOADING);
    }
}
