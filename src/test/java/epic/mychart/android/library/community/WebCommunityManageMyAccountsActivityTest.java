package epic.mychart.android.library.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.PortalFeatures;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.accountsettings.WPAPIAccountSettings;
import epic.mychart.android.library.api.messages.WPAPIMessages;
import epic.mychart.android.library.api.testresults.WPAPITestResults;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.webapp.WebAppInterface;

public class WebCommunityManageMyAccountsActivityTest extends FeatureTestCase {

    @Test
    public void anOrganizationLinkedFromAccountSettingsIsOfferedForMessagesAndResults() {
        // the organization lets patients act on linked organizations' data; without the home page, account settings links accounts
        PortalFeatures.switchOn(server, "Available2019Features", AuthenticateResponse.Available2019Features.H2GActions.getValue());
        PortalFeatures.switchOff(server, "Available2019Features", AuthenticateResponse.Available2019Features.HomePage.getValue());
        startAppAndLogin();
        // before linking, the results list has only the patient's own results (one answer holds each organization's first page)
        Activity before = open(WPAPITestResults.makeTestResultsListIntent(app()));
        waitForText(before, "Complete Blood Count");
        assertFalse(screenText(before).contains("Thyroid Function Panel"));
        Activity settings = open(WPAPIAccountSettings.makeAccountSettingsIntent(app()));
        waitFor("the Link My Accounts row", () -> settings.findViewById(R.id.wp_community_manage_my_accounts_container) != null);
        tap(settings.findViewById(R.id.wp_community_manage_my_accounts_container));
        Activity manage = open(startedFrom(settings));
        String page = loadedPage(manage);
        assertTrue(page, page.contains("mode=communitymanage") && page.contains("token="));
        assertTrue(fetch(page).contains("North Valley Health <a href="));
        follow(manage, addressOn(page, "org=NORTH"), null);
        // the activity closes the page through its script; the server's page has no makeLink, so the script closes the window
        WebView web = find(manage.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        ((WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).closeWindow();
        assertTrue(manage.isFinishing());
        assertFalse(fetch(page).contains("North Valley Health"));

        Activity messages = open(WPAPIMessages.makeMessageListIntent(app()));
        waitForText(messages, "Your lab results are ready");
        tap(messages.findViewById(R.id.wp_message_new));
        // a question for the care team (the first message type) goes to an organization the patient picks
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        waitFor("both organizations offered", () -> {
            View offered = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            return findText(offered, "Local Health") != null && findText(offered, "North Valley Health") != null;
        });
        Dialog organizations = ShadowDialog.getLatestDialog();

        // the results list has both organizations' results; the linked one's names its organization
        Activity results = open(WPAPITestResults.makeTestResultsListIntent(app()));
        waitForText(results, "Complete Blood Count");
        waitForText(results, "Thyroid Function Panel");
        View row = findText(results.getWindow().getDecorView(), "Thyroid Function Panel");
        while (row.findViewById(com.brivitra.patientengagement.testresults.R.id.wp_external_data_icon) == null) {
            row = (View) row.getParent();
        }
        tap(row.findViewById(com.brivitra.patientengagement.testresults.R.id.wp_external_data_icon));
        waitFor("the result's organization shown", () -> ShadowDialog.getLatestDialog() != organizations
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "North Valley Health") != null);
    }
}
