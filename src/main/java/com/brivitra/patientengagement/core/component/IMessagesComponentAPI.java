/*
 * Messaging screens come in two forms: a ready MyChartWebViewFragment built with an activity
 * Context, or, for several of them, only the argument Bundle for such a fragment, which needs no
 * Context. Medical advice messages and MO messages have separate access checks. Message ids may be
 * encrypted, so an id is passed along with its parameter name and an encryption flag rather than
 * interpreted here.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;

/**
 * The messages component, shown as web pages.
 */
public interface IMessagesComponentAPI {

    ComponentAccessResult hasAccessForSendingMedicalAdviceMessage(PatientContext patientContext);

    ComponentAccessResult hasAccessForMOMessages(PatientContext patientContext);

    MyChartWebViewFragment getMessageListFragment(PatientContext context, Context activityContext);

    MyChartWebViewFragment getMessageDetailFragment(PatientContext context, Context activityContext, String messageId, String messageIdParamName, boolean isMessageIdEncrypted);

    MyChartWebViewFragment getComposeFragment(PatientContext context, Context activityContext);

    MyChartWebViewFragment getComposeMedicalAdviceFragment(PatientContext context, Context activityContext);

    MyChartWebViewFragment getComposeCustomerServiceFragment(PatientContext context, Context activityContext);

    MyChartWebViewFragment getComposeBillingCustomerServiceFragment(PatientContext context, Context activityContext, String accountId, String contextParam);

    MyChartWebViewFragment getProviderMessageFragment(PatientContext context, Context activityContext, IMessageProvider provider);

    MyChartWebViewFragment getComposeMedicalAdviceFragmentWithSubject(PatientContext context, Context activityContext, String subject);

    /**
     * The Bundle builders for message details and subject messages take an organizationId that
     * their fragment counterparts do not.
     */
    Bundle getFragmentArgumentsForMessageDetails(PatientContext context, String messageId, String messageIdParamName, boolean isMessageIdEncrypted, String organizationId);

    Bundle getFragmentArgumentsForProviderMessage(PatientContext context, IMessageProvider provider);

    Bundle getFragmentArgumentsForBillingCustSvcMessage(PatientContext context, String accountId, String contextParam);

    Bundle getFragmentArgumentsForMARMessageWithSubject(PatientContext context, String messageSubject, String organizationId);

    /**
     * A provider that can be sent a message.
     */
    interface IMessageProvider {
        String getName();

        String getId();

        /**
         * Travels with getId, the same way isMessageIdEncrypted accompanies a message id above.
         */
        boolean isIdEncrypted();

        boolean isPcp();

        String getPcpType();

        Date getOutOfContactEndDate();

        String getPhotoUrl();

        PEOrganizationInfo getPEOrganizationForMessage();
    }
}
