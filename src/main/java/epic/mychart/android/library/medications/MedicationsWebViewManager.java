package epic.mychart.android.library.medications;

import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is responsible for executing custom behavior and overriding certain behavior of webViewClients.
 * It can be called during several WebViewClient callbacks.
 */
public class MedicationsWebViewManager extends MyChartWebViewFragmentManager {
    /**
     * Mode passed when launching a medications workflow for another organization.
     */
    public static final String MEDICATIONS_MO_MODE = "medslist";

    /**
     * Used to override a MyChartWebViewFragment's default behavior when loading a page.
     *
     * @param webViewFragment The MyChartWebViewFragment that is handling the page load.
     * @param uri The URI being loaded.
     * @param userInitiated Whether this page load was initiated by user action (clicking a button, etc) or not.
     * @return True if this manager is handling opening the URI; false otherwise
     */
    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment webViewFragment, Uri uri, boolean userInitiated) {
        Set<String> paramNames = uri.getQueryParameterNames();

        //sets up default parameters
        if(paramNames == null)
            paramNames = new HashSet<>();

        //if the mode is provider, then we want to open the provider details
        if(paramNames.contains("mode") && "provider".equals(uri.getQueryParameter("mode").toLowerCase())) {
            ArrayList<Parameter> params = new ArrayList<>();
            try {
                params.add(new Parameter("widgetmode", URLEncoder.encode(uri.getQueryParameter("widgetmode"), "UTF-8")));
                params.add(new Parameter("id", URLEncoder.encode(uri.getQueryParameter("id"), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // Don't do anything
            }
            MyChartWebArgs originalArgs = webViewFragment.getArgs();
            if(originalArgs != null) {
                PEOrganizationInfo org = webViewFragment.getOrganization();
                String mode = uri.getQueryParameter("mode");
                if(org != null && mode != null) {
                    MyChartWebViewFragment wvf = MyChartWebViewFragment.newInstance(new MyChartWebArgs(originalArgs.getUserContext(), originalArgs.getPatientContext(), mode, params, org),
                            null, webViewFragment.getString(R.string.wp_medications_provider_details), MyChartWebViewFragment.ButtonStyle.CLOSE);
                    Intent intent = ComponentActivity.makeIntent(webViewFragment.getContext(), wvf);
                    webViewFragment.startActivity(intent);
                }
            }
            return true;
        }
        //if we have a org id param, then we want to launch a new MO with the provided org id
        if(paramNames.contains("orgID")) {
            //the following parameters are setup to launch a new MO workflow
            String orgID = uri.getQueryParameter("orgID");
            // getQueryParameter decodes '+' as a space, so spaces are turned back into '+' to
            // restore the ID.
            if(orgID != null && orgID.contains(" ")) {
                orgID = orgID.replace(' ', '+');
            }
            // Name and logo stay empty when absent from the URL.
            String orgName = "";
            String orgLogo = "";
            if(paramNames.contains("orgName")) {
                orgName = uri.getQueryParameter("orgName");
            }
            if(paramNames.contains("orgLogo")) {
                orgLogo = uri.getQueryParameter("orgLogo");
            }

            ArrayList<Parameter> params = new ArrayList<>();
            try {
                // selectedPrescriptionIDs is passed through as given and may be null.
                params.add(new Parameter("rx", "1"));
                params.add(new Parameter("mode", MEDICATIONS_MO_MODE));
                params.add(new Parameter("context", "5"));
                params.add(new Parameter("selectedPrescriptionIDs", uri.getQueryParameter("selectedPrescriptionIDs")));
            } catch (Exception e1) {
                // Don't do anything
            }
            MyChartWebArgs originalArgs = webViewFragment.getArgs();

            if(originalArgs != null) {
                PEOrganizationInfo org = new PEOrganizationInfo(orgID, orgName, orgLogo, 0, true);
                MyChartWebViewFragment wvf = MyChartWebViewFragment.newInstance(new MyChartWebArgs(originalArgs.getUserContext(), originalArgs.getPatientContext(), "custommode", params, org),
                        new MedicationsWebViewManager(), orgName, MyChartWebViewFragment.ButtonStyle.CLOSE);
                Intent intent = ComponentActivity.makeIntent(webViewFragment.getContext(), wvf);
                webViewFragment.startActivity(intent);
            }
            return true;
        }
        else if(uri.toString().contains("/Community/UpdateData")) {
            webViewFragment.startActivity(CommunityUtil.getIntentForCommunityUpdateMyAccount(webViewFragment.getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MEDICATION));
            return true;
        }
        // Any other URL falls back to the default handling.
        return super.shouldOverrideAllowedPageLoad(webViewFragment, uri, userInitiated);

    }

    @Override
    public void onMyChartRequestsClose(MyChartWebViewFragment webViewFragment) {
        if(webViewFragment.getContext() != null) {
            // Tells local receivers that the community refill workflow finished, before the web
            // view closes.
            LocalBroadcastManager.getInstance(webViewFragment.getContext()).sendBroadcast(new Intent("epic.mychart.android.library.utilities.COMMUNITY_MEDREFILL_COMPLETE"));
        }
        super.onMyChartRequestsClose(webViewFragment);
    }

}
