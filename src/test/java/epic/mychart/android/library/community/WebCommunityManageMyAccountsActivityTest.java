package epic.mychart.android.library.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.PortalFeatures;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.linkmyaccounts.WPAPILinkMyAccounts;
import epic.mychart.android.library.api.messages.WPAPIMessages;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.webapp.WebAppInterface;

public class WebCommunityManageMyAccountsActivityTest extends FeatureTestCase {

    @Test
    public void anOrganizationLinkedOnItsPageIsOfferedForANewMessage() {
        // the organization lets patients act on linked organizations' data
        PortalFeatures.switchOn(server, "Available2019Features", AuthenticateResponse.Available2019Features.H2GActions.getValue());
        startAppAndLogin();
        Intent link = WPAPILinkMyAccounts.makeLinkMyAccountIntent(app());
        assertNotNull(link);
        Activity manage = open(link);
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
    }
}
