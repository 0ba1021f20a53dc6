/*
 * Customizes navigation for the to-do web view: each page load goes to the base manager first, and
 * only if that declines does this class look for the medical-advice route. Such a link is turned
 * into an in-app deep link to the medical advice feature, carrying the provider from the page's
 * query string as URL-encoded JSON when one is present. The patient context given at construction
 * is kept in the manager's args bundle.
 */
package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EscalationProvider;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Specializes the default fragment manager to control navigation within the context of the app.
 */
public class ToDoWebViewFragmentManager extends MyChartWebViewFragmentManager {

    private static final String ARGS_KEY_PATIENT_CONTEXT = "ToDoWebViewFragmentManager.ARGS_KEY_PATIENT_CONTEXT";
    private static final String URL_KEY_PROVIDER_ID = "provRecip";
    private static final String ROUTE_MEDICAL_ADVICE = "communication-center/medical-advice";

    /**
     * Leaves no patient context in the args.
     */
    public ToDoWebViewFragmentManager() {
        super();
    }

    public ToDoWebViewFragmentManager(PatientContext patientContext) {
        super();
        getArgs().putParcelable(ARGS_KEY_PATIENT_CONTEXT, patientContext);
    }

    @Override
    public boolean shouldOverrideAllowedPageLoad(MyChartWebViewFragment fragment, Uri pageUri, boolean isUserInitiated) {
        // A true from the base manager is returned unchanged, so its handling comes first.
        if (super.shouldOverrideAllowedPageLoad(fragment, pageUri, isUserInitiated)) {
            return true;
        }

        //Message the clinic
        if (pageUri.toString().contains(ROUTE_MEDICAL_ADVICE)){
            // The route is matched as a substring anywhere in the URL; getQueryParameter gives
            // null when provRecip is absent, and the deep link is then built without a provider.
            String providerId = pageUri.getQueryParameter(URL_KEY_PROVIDER_ID);
            return tryLaunchMessagesWebView(fragment.getContext(), providerId, fragment.getOrganization());
        }

        return false;
    }

    private boolean tryLaunchMessagesWebView(Context context, String providerId, PEOrganizationInfo organizationInfo){
        IDeepLinkComponentAPI deepLinkManager = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // With no deep-link manager registered, false is returned and passed back to
        // shouldOverrideAllowedPageLoad.
        if (deepLinkManager == null) {
            return false;
        }

        HashMap<String, String> deepLinkParams = new HashMap<>();
        // Add provider as string to hashmap if not null or empty
        if (!StringUtils.isNullOrWhiteSpace(providerId)) {
            // The provider is serialized to JSON with Gson and then URL-encoded so it fits as one
            // link parameter.
            EscalationProvider escalationProvider = new EscalationProvider(providerId, organizationInfo, true);
            Gson converter = new Gson();
            String providerStringEscaped = converter.toJson(escalationProvider);
            try {
                providerStringEscaped = URLEncoder.encode(providerStringEscaped, "UTF-8");
                deepLinkParams.put("provider", providerStringEscaped);
            } catch (Exception e) {
                // If encoding fails the map is emptied, so the link still launches, only without a
                // provider.
                deepLinkParams.clear();
            }
        }

        String url = deepLinkManager.constructEpicHttpDeepLinkUrl("medadvice", deepLinkParams);
        deepLinkManager.launchActivity(context, null, url, organizationInfo.getOrganizationID());

        // True is returned once the launch is requested, whatever the deep link then does.
        return true;
    }

}
