/*
 * Decides whether a page load inside the tabbed medications web view loads in place or opens
 * another screen. A URL with moworkflow=start is allowed and sets a modal flag, so later loads
 * open in a separate web view activity. A complete-and-close URL, a logout URL or a jump-token
 * fallback clears the flag. Provider links open a provider-details web view, and community manage
 * links open the account management screen.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.CustomWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

public class MedicationsTabbedWebViewManager extends MyChartWebViewFragmentManager {
    /**
     * Set when a start-workflow URL is allowed to load; while set, later loads other than another
     * start open in CustomWebViewActivity.
     */
    private boolean _shouldLaunchURLModally = false;

    @Override
    public void onFallbackToJumpToken(MyChartWebViewFragment webViewFragment) {
        super.onFallbackToJumpToken(webViewFragment);
        // A jump-token fallback ends any modal workflow so the next load stays in place.
        _shouldLaunchURLModally = false;
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment webViewFragment, Uri uri, boolean userInitiated) {
        Context context = webViewFragment.getContext();
        if (context == null) {
            // No intent can be built without a context, so the load proceeds in place.
            return false;
        }
        Set<String> paramNames = uri.getQueryParameterNames();
        // Defaults to an empty string so the case-insensitive comparisons below simply fail when
        // the parameter is absent.
        String moWorkflowParam = "";
        String modeParam = null;
        if (paramNames.contains("moworkflow")) {
            moWorkflowParam = uri.getQueryParameter("moworkflow");
            if (moWorkflowParam != null) {
                moWorkflowParam = moWorkflowParam.toLowerCase();
            }
        }
        if (paramNames.contains("mode")) {
            modeParam = uri.getQueryParameter("mode");
            if (modeParam != null) {
                modeParam = modeParam.toLowerCase();
            }
        }

        // Completion, logout and the bye page all finish the workflow and clear the modal flag,
        // and then the page still loads normally.
        if ("completeandclose".equalsIgnoreCase(moWorkflowParam) ||
                uri.toString().contains("/Home/Logout") ||
                uri.toString().contains("bye.asp")) {
            // Invoke the callback
            onWorkflowCompleteAndClose(webViewFragment);
            _shouldLaunchURLModally = false;
            return false;
        } else if ("provider".equals(modeParam)) {
            // Open the provider details in a new web view
            ArrayList<Parameter> params = new ArrayList<>();
            try {
                // Query values are URL-encoded as UTF-8 before being passed to the
                // provider-details view.
                params.add(new Parameter("widgetmode", URLEncoder.encode(uri.getQueryParameter("widgetmode"), "UTF-8")));
                params.add(new Parameter("id", URLEncoder.encode(uri.getQueryParameter("id"), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // Don't do anything
            }
            MyChartWebArgs originalArgs = webViewFragment.getArgs();
            if (originalArgs != null) {
                PEOrganizationInfo org = webViewFragment.getOrganization();
                if (org == null) {
                    // An empty organization info is used when the fragment has none, so the
                    // provider view can still be built.
                    org = new PEOrganizationInfo();
                }
                MyChartWebViewFragment wvf = MyChartWebViewFragment.newInstance(new MyChartWebArgs(originalArgs.getUserContext(), originalArgs.getPatientContext(), modeParam, params, org),
                        null, webViewFragment.getString(R.string.wp_medications_provider_details), MyChartWebViewFragment.ButtonStyle.CLOSE);
                Intent intent = ComponentActivity.makeIntent(context, wvf);
                webViewFragment.startActivity(intent);
            }
        } else if (uri.toString().contains("/Community/Manage")) {
            //handle the manage my accounts thing
            Intent intent = WebCommunityManageMyAccountsActivity.makeIntent(context);
            webViewFragment.startActivity(intent);
        } else if (_shouldLaunchURLModally && !"start".equalsIgnoreCase(moWorkflowParam)) {
            Intent intent = CustomWebViewActivity.makeIntent(context, uri.toString(), webViewFragment.getAllowedHosts(), BaseFeatureType.MEDICATIONS_LIST.getName(context), userInitiated);
            webViewFragment.startActivity(intent);
        } else {
            if ("start".equalsIgnoreCase(moWorkflowParam)) {
                _shouldLaunchURLModally = true;
            }
            return false;
        }
        // Each branch that opens another screen ends here, telling the caller the load is handled.
        return true;
    }
}
