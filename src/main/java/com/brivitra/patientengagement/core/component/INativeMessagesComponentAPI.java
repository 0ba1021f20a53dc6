/*
 * Declares one call returning an Intent that opens the host's composer to message the given
 * provider for this patient.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The host's native message composer.
 */
public interface INativeMessagesComponentAPI {

    Intent getNativeProviderMessageIntent(PatientContext patientContext, Context contextFrom, IMessagesComponentAPI.IMessageProvider provider);
}
