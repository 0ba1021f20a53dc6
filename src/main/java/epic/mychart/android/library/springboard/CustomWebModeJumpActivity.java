/*
 * Web view activity that opens the "custommode" page for a mode taken from one of two sources. The
 * first source is query parameters in the intent, where a non-blank "webmode" wins and the extras
 * are ignored. The second is the extras set by MakeCustomModeIntent. launchCustomMode folds the
 * mode into the request parameters, records it and loads the page. The recorded mode later decides
 * special URL interception for pregnancy-hub enrollment and extra work on close for the meds list
 * and pregnancy hub.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomWebModeJumpActivity extends JavaScriptWebViewActivity {

    /**
     * Set only by launchCustomMode when the mode is non-blank, and read later by
     * shouldInterceptUrlLoading and closeWebView.
     */
    private String _mode;

    @Override
    protected void onIntentReceive(Intent intent) {
        super.onIntentReceive(intent);
        _buttonCode = BUTTON_CLOSE;
        _loader = findViewById(R.id.Loading_Container);
        // When the intent or its extras are missing, nothing is launched.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            // If these variables contain a value, use them to invoke a call to a web service
            ArrayList<Parameter> queryParams = getIntent().getParcelableArrayListExtra("queryparameters");

            String mode = null;
            HashMap<String, String> parameters = new HashMap<>();
            String orgID = null;
            if (queryParams != null) {
                for (Parameter param : queryParams) {
                    // Names are matched without regard to case. "webmode" sets the mode,
                    // "h2g_org_id" sets the organization, and every other parameter goes into the
                    // map, where a repeated name keeps its last value.
                    if (WEB_MODE_KEY.equalsIgnoreCase(param.getName()))
                        mode = param.getValue();
                    else if (param.getName().equalsIgnoreCase("h2g_org_id"))
                        orgID = param.getValue();
                    else
                        parameters.put(param.getName(), param.getValue());
                }
            }

            // On the query-parameter path an org ID produces an external organization with an
            // empty name; without one a default OrganizationInfo is used. _viewTitle is not set on
            // this path.
            if (!StringUtils.isNullOrWhiteSpace(mode)) {
                OrganizationInfo orgInfo = StringUtils.isNullOrWhiteSpace(orgID) ? new OrganizationInfo() : new OrganizationInfo(orgID, "", true);
                launchCustomMode(mode, orgInfo, parameters);
            } else {
                // Extras path: missing string extras read as null and a missing isExternal reads
                // as false, so the shorter intent builders produce a non-external organization
                // with a null ID.
                mode = extras.getString(EXTRA_MODE);
                _viewTitle = extras.getString(EXTRA_ACTIVITY_NAME);
                // The parameters extra may be absent; launchCustomMode replaces a null map with an
                // empty one.
                parameters = (HashMap<String, String>) extras.getSerializable(EXTRA_PARAMETERS);
                _organizationInfo = new OrganizationInfo(extras.getString(EXTRA_ORGID),
                        extras.getString(EXTRA_ORGNAME), extras.getBoolean(EXTRA_ISEXTERNAL));
                launchCustomMode(mode, _organizationInfo, parameters);
            }
        }
    }

    private void launchCustomMode(String mode, OrganizationInfo orgInfo, HashMap<String, String> parameters) {
        _organizationInfo = orgInfo;
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        // The mode is stored under key "mode", overwriting any caller-supplied "mode" entry. Only
        // "symptomchecker" also adds the cross-organization flag as a "true" or "false" string.
        if (!StringUtils.isNullOrWhiteSpace(mode)) {
            parameters.put("mode", mode);
            _mode = mode;
            if (mode.equals("symptomchecker")) {
                parameters.put("isXorgFeatureAvailable", Boolean.toString(TelemedicineUtil.isXorgFeatureAvailable()));
            }
        }

        // Each map entry becomes one service Parameter; because the map is a HashMap, their order
        // is not the caller's order.
        List<Parameter> serviceParams = new ArrayList<>();
        if (parameters != null && !parameters.isEmpty()) {
            for (Map.Entry<String, String> param : parameters.entrySet()) {
                serviceParams.add(new Parameter(param.getKey(), param.getValue()));
            }
        }
        // Every mode loads the same "custommode" page, with the organization's external flag and
        // ID passed along.
        loadAndLaunchMode("custommode", serviceParams, true, orgInfo.isExternal(), orgInfo.getOrganizationID());
    }

    /**
     * These keys are shared between the intent builders below and onIntentReceive, so a key must
     * stay the same in both places.
     */
    private static final String EXTRA_MODE = "extraMode";
    private static final String EXTRA_PARAMETERS = "extraParameters";
    private static final String EXTRA_ACTIVITY_NAME = "extraActivity";
    private static final String EXTRA_CONTEXT = "extraContext";
    private static final String EXTRA_ORGID = "extraOrgID";
    private static final String EXTRA_ISEXTERNAL = "extraIsExternal";
    private static final String EXTRA_ORGNAME = "extraOrgName";
    private static final String WEB_MODE_KEY = "webmode";

    /**
     * The three builders differ only in which extras they set; extras left unset fall back to the
     * defaults read in onIntentReceive.
     */
    public static Intent MakeCustomModeIntent(Context context, String activityName, String mode) {
        Intent intent = new Intent(context, CustomWebModeJumpActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
        intent.putExtra(EXTRA_MODE, mode);
        return intent;
    }

    public static Intent MakeCustomModeIntent(Context context, String activityName, String mode, HashMap<String, String> parameters) {
        Intent intent = new Intent(context, CustomWebModeJumpActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_PARAMETERS, parameters);
        return intent;
    }

    public static Intent MakeCustomModeIntent(Context context, String activityName, String mode, HashMap<String, String> parameters, boolean isExternal, String orgID, String orgName) {
        Intent intent = new Intent(context, CustomWebModeJumpActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_PARAMETERS, parameters);
        intent.putExtra(EXTRA_ISEXTERNAL, isExternal);
        intent.putExtra(EXTRA_ORGID, orgID);
        intent.putExtra(EXTRA_ORGNAME, orgName);
        return intent;
    }
    /**
     * Overwrites only the title and mode on an existing intent and leaves its other extras in
     * place.
     */
    public static void updateCustomModeIntent(Intent intent, String activityName, String mode) {
        intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
        intent.putExtra(EXTRA_MODE, mode);
    }

    @Override
    protected void setupBasicLayout(){
        // The title comes from the extras path and is null when the page was opened through query
        // parameters.
        setTitle(_viewTitle);
    }

    @Override
    protected boolean shouldInterceptUrlLoading(final Uri url) {
        // Only pregnancy-hub enrollment adds custom interception; every other mode uses the base
        // behavior.
        if ("pregnancyhubenroll".equals(_mode)) {
            return pregnancyHubEnrollRedirect(url);
        }
        return super.shouldInterceptUrlLoading(url);
    }

    @Override
    protected void closeWebView() {
        // The close side effects run before the base close: a local refill-complete broadcast for
        // the meds list, or a home-feed invalidation for pregnancy-hub enrollment.
        if ("medslist".equals(_mode)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("epic.mychart.android.library.utilities.COMMUNITY_MEDREFILL_COMPLETE"));
        } else if ("pregnancyhubenroll".equals(_mode)) {
            // Refresh home feed
            IHomePageComponentAPI homePageComponentAPI =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            // The web view's context is used for the notification, and nothing is sent if that
            // context or the home-page API is missing.
            Context applicationContext = _webView.getContext();
            if (applicationContext != null && homePageComponentAPI != null) {
                homePageComponentAPI.notifyFeedInvalidated(applicationContext);
            }
        }

        super.closeWebView();
    }

    private boolean pregnancyHubEnrollRedirect(final Uri url) {
        // A link whose "mode" query value equals "familyaccess" in any letter case opens the
        // family access screen and returns true to stop the web view from loading it. Any other
        // URL falls through to the base class.
        if (url.getQueryParameterNames().contains("mode")
                && url.getQueryParameter("mode") != null
                && url.getQueryParameter("mode").toLowerCase().equals("familyaccess")) {
            startActivity(WebFamilyAccessActivity.makeIntent(this));
            return true;
        }
        return super.shouldInterceptUrlLoading(url);
    }

}
