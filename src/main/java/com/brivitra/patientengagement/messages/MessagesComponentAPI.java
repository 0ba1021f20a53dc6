/*
 * Decides whether a patient may use messaging, and builds the messaging screens, each of which is
 * a page shown in the shared web view fragment. The two access checks look at a PatientContext and
 * return a ComponentAccessResult. Each screen method puts a page mode string and optional URL
 * parameters into MyChartWebArgs. The get...Fragment methods pass those args to
 * MyChartWebViewFragment.newInstance along with a title from getMessagesActivityTitle. The
 * getFragmentArguments... methods store the same kind of args in a Bundle and set no title. Every
 * screen uses the CLOSE button style with the refresh-alerts flag set to true.
 */
package com.brivitra.patientengagement.messages;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Public Component API for launching the Messages component screens
 */

public class MessagesComponentAPI implements IMessagesComponentAPI {

    /**
     * Page mode strings, each passed as the third MyChartWebArgs argument to choose which web page
     * is loaded; the three compose variants differ only in this string.
     */
    private static final String MYCHART_WEB_MESSAGES_MODE = "commcenter";
    private static final String MYCHART_WEB_MESSAGE_DETAIL_MODE = "conversation";
    private static final String MYCHART_WEB_COMPOSE_MODE = "askquestion";
    private static final String MYCHART_WEB_COMPOSE_CUSTSVC_MODE = "customerservice";
    private static final String MYCHART_WEB_COMPOSE_BILLING_CUSTSVC_MODE = "billingcustsvc";
    private static final String MYCHART_WEB_COMPOSE_MAR_MODE = "medicaladvice";

    /**
     * Names of security points checked on the patient by the two access methods.
     */
    private static final String MYCHART_SEND_MAR_SECURITY_POINT = "MedicalAdvice";
    private static final String MYCHART_COMM_CENTER_SECURITY_POINT = "CommCenter";
    /**
     * URL parameter names; the values stored under them are "1"/"0" flags, URL-encoded ids, or raw
     * strings, depending on the method.
     */
    private static final String MYCHART_WEB_IS_MESSAGEID_ENCRYPTED = "isencrypted";
    private static final String MYCHART_WEB_PROVIDERID_KEY = "provRecip";
    private static final String MYCHART_WEB_IS_PROVIDERID_ENCRYPTED = "isProvEncrypted";
    private static final String MYCHART_WEB_CONTEXT_KEY = "context";
    private static final String MYCHART_WEB_ACCOUNTID_KEY = "account";
    private static final String MYCHART_WEB_SUBJECT_KEY = "subject";
    private static final String MYCHART_WEB_ORG_ID_KEY = "org";

    @Override
    public ComponentAccessResult hasAccessForSendingMedicalAdviceMessage(PatientContext patientContext) {
        // Null checks come first, so a missing context, patient or organization reports
        // NOT_AUTHENTICATED before any security point lookup can dereference them.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getPatient().hasSecurityPoint(MYCHART_SEND_MAR_SECURITY_POINT)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * The checks run in a fixed order, so the first failing one decides the result. An
     * organization without the MO_MESSAGES feature reports MISSING_SERVER_UPDATE even when the
     * patient also lacks the CommCenter security point.
     */
    @Override
    public ComponentAccessResult hasAccessForMOMessages(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_MESSAGES)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else if (!patientContext.getPatient().hasSecurityPoint(MYCHART_COMM_CENTER_SECURITY_POINT)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }


    /**
     * Opens the message list mode with no extra parameters; the title falls back as described on
     * getMessagesActivityTitle.
     */
    @NonNull
    @Override
    public MyChartWebViewFragment getMessageListFragment(@NonNull final PatientContext context, @Nullable final Context activityContext) {
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, MYCHART_WEB_MESSAGES_MODE, null),
                null, getMessagesActivityTitle(activityContext), MyChartWebViewFragment.ButtonStyle.CLOSE,true);
    }

    /**
     * Returns null instead of a fragment if UTF-8 encoding throws, so callers of this method
     * should handle a null result.
     */
    @Override
    public MyChartWebViewFragment getMessageDetailFragment(@NonNull final PatientContext context, @Nullable final Context activityContext,
                                                       @NonNull String messageId, @NonNull String messageIdParamName, final boolean isMessageIdEncrypted) {
        try {
            // Form-encodes the id so that characters like spaces or slashes survive as a query
            // value, for example "a b/c" becomes "a+b%2Fc".
            String urlEncodedKey = URLEncoder.encode(messageId, "UTF-8");

            ArrayList<Parameter> params = new ArrayList<>();
            // The parameter name comes from the caller, so the same detail page can be keyed by
            // whatever id name the caller's message uses.
            params.add(new Parameter(messageIdParamName, urlEncodedKey));
            // The encrypted flag is sent as the string "1" or "0", not as a boolean.
            params.add(new Parameter(MYCHART_WEB_IS_MESSAGEID_ENCRYPTED, isMessageIdEncrypted ? "1" : "0"));

            return MyChartWebViewFragment.newInstance(
                    new MyChartWebArgs(context, context, MYCHART_WEB_MESSAGE_DETAIL_MODE, params),
                    null, getMessagesActivityTitle(activityContext), MyChartWebViewFragment.ButtonStyle.CLOSE, true);

        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public MyChartWebViewFragment getComposeFragment(@NonNull final PatientContext context, @Nullable final Context activityContext) {
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, MYCHART_WEB_COMPOSE_MODE, null),
                null, getMessagesActivityTitle(activityContext),
                MyChartWebViewFragment.ButtonStyle.CLOSE,true);
    }

    @NonNull
    @Override
    public MyChartWebViewFragment getComposeMedicalAdviceFragment(@NonNull PatientContext context, @Nullable final Context activityContext) {
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, MYCHART_WEB_COMPOSE_MAR_MODE, null),
                null, getMessagesActivityTitle(activityContext),
                MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    @NonNull
    @Override
    public MyChartWebViewFragment getComposeCustomerServiceFragment(@NonNull PatientContext context, @Nullable final Context activityContext) {
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, MYCHART_WEB_COMPOSE_CUSTSVC_MODE, null),
                null, getMessagesActivityTitle(activityContext), MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    /**
     * Unlike the message id in the detail methods, accountId and contextParam are added exactly as
     * given, without URL encoding.
     */
    @NonNull
    @Override
    public MyChartWebViewFragment getComposeBillingCustomerServiceFragment(@NonNull PatientContext context, @Nullable final Context activityContext,
                                                                  String accountId, String contextParam) {

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter(MYCHART_WEB_ACCOUNTID_KEY, accountId));
        params.add(new Parameter(MYCHART_WEB_CONTEXT_KEY,contextParam));

        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, MYCHART_WEB_COMPOSE_BILLING_CUSTSVC_MODE, params),
                null, getMessagesActivityTitle(activityContext), MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    /**
     * Uses the five-argument MyChartWebArgs constructor with a fresh PEOrganizationInfo, and sends
     * only the provider id; the bundle variant below also sends the encryption flag and an
     * organization id.
     */
    @NonNull
    @Override
    public MyChartWebViewFragment getProviderMessageFragment(@NonNull PatientContext context, @Nullable final Context activityContext,
                                                             @NonNull IMessagesComponentAPI.IMessageProvider provider){
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter(MYCHART_WEB_PROVIDERID_KEY, provider.getId()));
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(context, context, MYCHART_WEB_COMPOSE_MAR_MODE, params,
                new PEOrganizationInfo()), null, getMessagesActivityTitle(activityContext), MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    /**
     * Subject is passed unencoded. This is the same medical advice compose mode as
     * getComposeMedicalAdviceFragment, with the subject added as a parameter.
     */
    @NonNull
    @Override
    public MyChartWebViewFragment getComposeMedicalAdviceFragmentWithSubject(@NonNull PatientContext context,
                                                                             @Nullable final Context activityContext, @NonNull String subject) {
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter(MYCHART_WEB_SUBJECT_KEY, subject));
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(context, context, MYCHART_WEB_COMPOSE_MAR_MODE, params,
                new PEOrganizationInfo()), null, getMessagesActivityTitle(activityContext), MyChartWebViewFragment.ButtonStyle.CLOSE, true);

    }

    // Prefers the organization's custom label, falling back to the default component title
    private String getMessagesActivityTitle(@Nullable Context activityContext){
        // Starting from an empty string means a null activityContext yields "" rather than null,
        // since both lookups below are skipped.
        String customComponentLabel = "";
        // The organization label is read from the shared ContextProvider session, not from a
        // PatientContext argument, so it reflects whichever context is current at call time.
        if(activityContext != null && ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            customComponentLabel = ContextProvider.get().getContext().getOrganization().getCustomString(activityContext, IPEOrganization.OrganizationCustomString.Messages);
        }
        // A blank or whitespace-only custom label also falls back, so an organization label of "
        // " still gives the default resource title.
        if (StringUtils.isNullOrWhiteSpace(customComponentLabel) && activityContext != null) {
            customComponentLabel = activityContext.getResources().getString(R.string.wp_messages_component_title);
        }
        return customComponentLabel;
    }


    /**
     * Builds the same detail args as getMessageDetailFragment, plus an optional organization id.
     * The result is a Bundle of fragment arguments rather than a fragment, and it returns null if
     * encoding throws.
     */
    @Override
    public Bundle getFragmentArgumentsForMessageDetails(@NonNull final PatientContext context,
                                                                   @NonNull String messageId, @NonNull String messageIdParamName,
                                                                   boolean isMessageIdEncrypted, @Nullable  String organizationId) {
        try {
            String urlEncodedKey = URLEncoder.encode(messageId, "UTF-8");

            ArrayList<Parameter> params = new ArrayList<>();
            params.add(new Parameter(messageIdParamName, urlEncodedKey));
            params.add(new Parameter(MYCHART_WEB_IS_MESSAGEID_ENCRYPTED, isMessageIdEncrypted ? "1" : "0"));

            // The org parameter is added only for a non-blank organizationId. A null or whitespace
            // id leaves just the two message parameters.
            if(!StringUtils.isNullOrWhiteSpace(organizationId)) {
                String urlEncodedOrgId = URLEncoder.encode(organizationId, "UTF-8");
                params.add(new Parameter(MYCHART_WEB_ORG_ID_KEY, urlEncodedOrgId));
            }

            MyChartWebArgs webArgs = new MyChartWebArgs(context, context, MYCHART_WEB_MESSAGE_DETAIL_MODE, params);
            // The bundle holds the same three values that newInstance receives above: the web
            // args, the CLOSE style as its int value, and the refresh flag true. Unlike the
            // fragment path, it carries no title.
            Bundle bundle = new Bundle();
            bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
            bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
            bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS", true);

            return bundle;

        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Sends the provider id with its encrypted flag, and adds the provider's organization id only
     * when that organization is external.
     */
    @Override
    public Bundle getFragmentArgumentsForProviderMessage(@NonNull PatientContext context,
                                                             @NonNull IMessagesComponentAPI.IMessageProvider provider){
        ArrayList<Parameter> params = new ArrayList<>();

        params.add(new Parameter(MYCHART_WEB_PROVIDERID_KEY, provider.getId()));
        params.add(new Parameter(MYCHART_WEB_IS_PROVIDERID_ENCRYPTED, provider.isIdEncrypted() ? "1" : "0"));

        // getPEOrganizationForMessage is called twice and assumed non-null; a non-external
        // organization adds no org parameter.
        if(provider.getPEOrganizationForMessage().isExternal()){
            try {
                String urlEncodedOrgId = URLEncoder.encode(provider.getPEOrganizationForMessage().getOrganizationID(), "UTF-8");
                params.add(new Parameter(MYCHART_WEB_ORG_ID_KEY, urlEncodedOrgId));
            } catch (UnsupportedEncodingException e) {
                // An encoding failure drops the whole request and returns null, rather than
                // sending it without the org parameter.
                return null;
            }
        }

        MyChartWebArgs webArgs = new MyChartWebArgs(context, context, MYCHART_WEB_COMPOSE_MAR_MODE, params,
                new PEOrganizationInfo());
        Bundle bundle = new Bundle();
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS", true);

        return bundle;
    }

    /**
     * Bundle counterpart of getComposeBillingCustomerServiceFragment. It has no encoding step, so
     * it never returns null.
     */
    @Override
    @NonNull
    public Bundle getFragmentArgumentsForBillingCustSvcMessage(@NonNull PatientContext context, String accountId, String contextParam) {
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter(MYCHART_WEB_ACCOUNTID_KEY, accountId));
        params.add(new Parameter(MYCHART_WEB_CONTEXT_KEY,contextParam));

        MyChartWebArgs webArgs = new MyChartWebArgs(context, context, MYCHART_WEB_COMPOSE_BILLING_CUSTSVC_MODE, params);
        Bundle bundle = new Bundle();
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS", true);

        return bundle;
    }

    /**
     * Bundle counterpart of getComposeMedicalAdviceFragmentWithSubject. Only the organization id
     * is URL-encoded, and only when non-blank, while the subject is passed as given.
     */
    @Override
    public Bundle getFragmentArgumentsForMARMessageWithSubject(@NonNull PatientContext context, @NonNull String messageSubject, String organizationId) {
        ArrayList<Parameter> params = new ArrayList<>();

        params.add(new Parameter(MYCHART_WEB_SUBJECT_KEY, messageSubject));

        if(!StringUtils.isNullOrWhiteSpace(organizationId)) {
            try {
                String urlEncodedOrgId = URLEncoder.encode(organizationId, "UTF-8");
                params.add(new Parameter(MYCHART_WEB_ORG_ID_KEY, urlEncodedOrgId));
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        MyChartWebArgs webArgs = new MyChartWebArgs(context, context, MYCHART_WEB_COMPOSE_MAR_MODE, params,
                new PEOrganizationInfo());
        Bundle bundle = new Bundle();
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS", true);

        return bundle;
    }
}
