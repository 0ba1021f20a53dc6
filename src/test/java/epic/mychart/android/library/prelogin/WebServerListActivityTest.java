package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.prelogin.WPAPIPrelogin;

/** The organization directory, used when the custom server setting names a directory file. */
public class WebServerListActivityTest extends FeatureTestCase {

    @Test
    public void organizationChosenFromTheDirectoryIsOfferedForLoginAndPasswordRecovery() {
        startApp();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.wp_key_preferences_custom_server), server.phonebookUrl()).commit();
        Activity list = open(new Intent(app(), WebServerListActivity.class));
        waitForText(list, "Springfield");
        ExpandableListView byLocation = list.findViewById(R.id.wp_WebServers_SectionedList);
        byLocation.expandGroup(0);
        waitForText(list, "Local Health");
        byLocation.performItemClick(null, 1, 0);
        assertTrue(list.isFinishing());

        Activity login = open(WPAPIAuthentication.makeLoginIntent(app()));
        waitForText(login, "Local Health");
        login.findViewById(R.id.wp_LoginItem_btnForgotUsernamePassword).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountManagementWebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity recovery = open(next);
        String url = shadowOf((WebView) recovery.findViewById(R.id.WebView_WebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.webServerUrl()) && url.contains("mode=passwordreset"));
    }

    @Test
    public void signUpClosesWithAnErrorWhenTheOrganizationHasNoSignUpPage() {
        startApp();
        Activity signUp = open(WPAPIPrelogin.makeSignUpIntent(app()));
        assertTrue(signUp.isFinishing());
        assertEquals(app().getString(R.string.wp_generic_servererror), ShadowToast.getTextOfLatestToast());
    }
}
