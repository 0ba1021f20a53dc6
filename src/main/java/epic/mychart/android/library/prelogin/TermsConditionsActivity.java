package epic.mychart.android.library.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.PatientDisplayManager;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.TicketTimer;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.List;

/**
 * The terms and conditions activity.
 */
public class TermsConditionsActivity extends PreLoginMyChartActivity {
    //region Members
    private boolean _dataLoaded;
    /**
     * True when the terms came back through the non-configuration instance after a configuration
     * change. Then isDataReady holds without another server call.
     */
    private boolean _nonConfigStateRestored;
    private TermsConditions _termsConditions;

    // Determines if the workflow should end continued (false) or cease all operations (true)
    private boolean _shouldStopTimers = true;
    //endregion

    //region Override Life Cycle

    /**
     * @see PreLoginMyChartActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_terms_conditions);

        // A recreated or finishing instance skips the alert, so it is not shown a second time.
        if (isFinishing() || GenericUtil.isSavedInstance(savedInstanceState, this)) {
            return;
        }

        String alertText = getAlertText();
        if (!StringUtil.isNullOrEmpty(alertText)) {
            displayOkAlert(alertText, "", false);
        }
    }

    /**
     * Loads the terms from the server.
     *
     * @see PreLoginMyChartActivity#doLoad()
     */
    @Override
    protected void doLoad() {
        // Clear the user's default person.
        ThisDevice.setDefaultPersonForUser(Session.getUser().getAccountId(), null);

		// Only PROXYDISCLAIMERONLY asks for the disclaimer alone. Every other status asks for the
		// full terms.
		boolean proxyDisclaimerOnly = Session.getTermsConditionsStatus() == TermsConditionsEnum.PROXYDISCLAIMERONLY;
        getTermsFromServer(proxyDisclaimerOnly);
    }

    /**
     * Sets the terms and conditions from server.
     */
    private void getTermsFromServer(boolean proxyDisclaimerOnly) {
        AuthenticationService.getTermsAndConditions(proxyDisclaimerOnly, new AuthenticationService.IOnGetTermsAndConditionsListener() {
            @Override
            public void onSucceeded(TermsConditions result) {
                //Reset the idle timer since the webservice call was successful
                IdleTimer.startTimer();
                TicketTimer.startTimer();

                _termsConditions = result;
                // The patient-list placeholder is replaced once, and the stored result holds the
                // formatted text. Because packNonConfigurationInstance retains this object, the
                // terms must never be formatted again.
                String tempText = formatTerms(_termsConditions.getTerms());
                _termsConditions.setTerms(tempText);

                displayData();

                // Set after displayData, so isDataReady only turns true once the page has been
                // loaded.
                _dataLoaded = true;
            }

            @Override
            public void onFailed() {
                onTermsConditionWorkflowFinished(false, AuthenticationService.LoginResult.TermsConditionsLoadFailed);
            }
        });
    }

    /**
     * @see epic.mychart.android.library.customactivities.PreLoginMyChartActivity#setupBasicLayout()
     */
    @Override
    protected void setupBasicLayout() {
        Button okButton = (Button) findViewById(R.id.TermsConditions_Accept);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every path that reaches onTermsConditionWorkflowFinished dismisses this dialog.
                showDialog(getString(R.string.wp_loadingdialog_general));
                AuthenticationService.acceptTermsAndConditions(new AuthenticationService.IOnAcceptTermsAndConditionsListener() {
                    @Override
                    public void onSucceeded() {
						// Get the push notification details, then continue the login workflow
						AuthenticationService.getPushNotificationDetails(new AuthenticationService.IOnGetPushNotificationDetailsListener() {
							@Override
							public void onComplete(String deepLinkUrl) {
								// Only the accept path keeps the timers running for the next login
								// step. Every other exit leaves the flag true, so onDestroy stops
								// them.
								_shouldStopTimers = false;
								onTermsConditionWorkflowFinished(true, null);
							}
						});
                    }
                    @Override
                    public void onFailed() {
                        onTermsConditionWorkflowFinished(false, AuthenticationService.LoginResult.LoginServerError);
                    }
                });
            }
        });
        Button cancelButton = (Button) findViewById(R.id.TermsConditions_Decline);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audit log action to decline.
                GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.DeclineTermsAndConditions, AuditLogItem.CommandActionType.Put, "", true));
                // The decline is audited and the logs submitted before the activity finishes.
                GenericUtil.submitLogs();
                onTermsConditionWorkflowFinished(false, AuthenticationService.LoginResult.TermsConditionsDeclined);
            }
        });
    }

    /**
     * Called with the information about how the Terms and Conditions went
     *
     * @param followUpRequired - true if we need to continue this workflow
     */
    private void onTermsConditionWorkflowFinished(boolean followUpRequired, AuthenticationService.LoginResult result) {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		Intent broadcastResponse;
		if (followUpRequired) {
			// On success the intent carries only the action and the flag. On failure it also
			// carries the login result.
			broadcastResponse = new Intent();
		} else {
			broadcastResponse = AuthenticationService.createLoginResultIntent(result);
		}
        broadcastResponse.setAction("termsConditionsFinished");
        broadcastResponse.putExtra("termsConditionsWorkflowComplete", followUpRequired);
        // The broadcast and the activity result carry the same intent.
        broadcastManager.sendBroadcast(broadcastResponse);

        dismissDialog();
        if (followUpRequired) {
    		// Result code 10000 marks the continue case, and the caller must check for that same
    		// value.
    		setResult(WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN, broadcastResponse);
        } else {
    		setResult(RESULT_CANCELED, broadcastResponse);
        }

        finish();
    }

    /**
     * @see PreLoginMyChartActivity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //Stop timers if we are not going on to the next step in the login workflow
        if (_shouldStopTimers) {
            IdleTimer.stopTimer();
            TicketTimer.stopTimer();
        }
    }
    //endregion

    //region Private Helpers

    /**
     * @see PreLoginMyChartActivity#displayData()
     */
    @Override
    protected void displayData() {
        // URL-Encode any percentages that aren't part of valid hex characters.
        String data = _termsConditions.getTerms().replaceAll("%(?![0-9a-fA-F]{2})", "%25");

        // For example, "50% off" becomes "50%25 off", while "%2F" stays as it is.
        WebView view = (WebView)findViewById(R.id.TermsConditions_Text);
        if (view != null) {
            view.loadDataWithBaseURL(null, StringUtil.wrapHtmlContentInAlignmentCss(getApplicationContext(), data), "text/html", "UTF-8", null);
        }
    }

    /**
     * @see PreLoginMyChartActivity#isDataDisplayed()
     */
    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    /**
     * @see PreLoginMyChartActivity#isDataReady()
     */
    @Override
    protected boolean isDataReady() {
        // Ready once the terms are fetched or restored.
        return _nonConfigStateRestored || _dataLoaded;
    }

    /**
     * Formats the terms.
     * @return A string of the formatted terms.
     */
    private String formatTerms(String terms) {
        // Example with patients A, B and C and a user who is not a patient: "<b>A</b>, <b>B</b>
        // and <b>C</b>", using the custom list separator. If the user is a patient, A is skipped,
        // giving "<b>B</b> and <b>C</b>". An empty list replaces the placeholder with "".
        List<PatientAccess> patients = Session.getPatientList();

        StringBuilder patientListBuilder = new StringBuilder();
        int patientTotal = patients.size();
        for (int i = 0; i < patientTotal; i++)
        {
            // A separator is added only after a name is already present. So when index 0 is
            // skipped, the list does not start with a separator.
            if (patientListBuilder.length() > 0) {
                // The word "and" goes only before the last name. Every earlier gap gets the
                // primary list separator.
                if (i == patientTotal - 1) {
                    patientListBuilder.append(" " + getString(R.string.wp_general_and) + " ");
                }
                else {
                    patientListBuilder.append(CustomStrings.get(this, CustomStrings.StringType.ListSeparatorPrimary));
                }
            }
            //If it's a Patient we do the names of all of the others, but not themselves.
            if ((i == 0 && !Session.getUser().isPatient()) || i > 0) {
                patientListBuilder.append("<b>");
                patientListBuilder.append(getEscapedHtmlLegalName(patients.get(i)));
                patientListBuilder.append("</b>");
            }
        }

        // \Q...\E matches the placeholder literally, and every occurrence is replaced.
        terms = terms.replaceAll("\\Q@MYCHART@PATIENTLIST@\\E", patientListBuilder.toString());
        return terms;
    }

    /**
     * Get the escaped HTML name
     * @param patientAccess The patient proxy access being granted
     * @return Escaped HTML name of the patient the user is trying to grant proxy access to
     */
    private String getEscapedHtmlLegalName(PatientAccess patientAccess) {
        // Names are HTML-escaped because they are inserted into the bold markup that the WebView
        // renders.
        if (patientAccess.isRefusalPatient()) {
            return Html.escapeHtml(PatientDisplayManager.getNameForRefusalPatient(this, patientAccess, false));
        } else {
            return Html.escapeHtml(PatientDisplayManager.getNameForProxyDisclaimer(patientAccess));
        }
    }

    /**
     * Get the text that should be displayed for the user in the Terms & Conditions activity.
     * @return The terms and condition status message.
     */
    private String getAlertText(){
        TermsConditionsEnum termsStatus = Session.getTermsConditionsStatus();
        switch(termsStatus){
            case PROXYDISCLAIMERONLY:
                return CustomStrings.get(this, CustomStrings.StringType.GrantedPatientAccess);
            case UPDATEDTERMS:
                return getString(R.string.wp_login_updatedtermsconditionsalert);
            default:
                // An empty string means onCreate shows no alert.
                return "";
        }
    }

    /**
     * Nothing is kept in the Bundle. The terms survive only a configuration change, through the
     * non-configuration methods below.
     */
    @Override
    protected void packInstanceState(Bundle outState) {}

    @Override
    protected void unpackInstanceState(Bundle inState) {}

    @Override
    protected Object packNonConfigurationInstance() {
        return _termsConditions;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object previous) {
        // A null value leaves the flag unchanged, so the terms must come from the server.
        if (previous != null) {
            _termsConditions = (TermsConditions)previous;
            _nonConfigStateRestored = true;
        }
        return _nonConfigStateRestored;
    }
    //endregion
}
