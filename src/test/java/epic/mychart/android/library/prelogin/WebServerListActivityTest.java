/*
 * Tests the organization directory and the account pages and web login of the organization chosen
 * from it. The helper saves the directory URL as the custom server setting, expands the first
 * location, picks its organization, and opens the login screen. The web-login helper first sets
 * the organization's ANDROIDCUSTOMLOGIN option so the login screen shows the organization's page
 * in a WebView. Tests then hand redirect URLs straight to that WebView's client. A one-time token
 * URL signs the user in and uses up the token. A default.asp URL with a msg parameter shows that
 * message in a dialog. A samlLoggedIn value is kept as the SAML identity provider name.
 */
package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.authentication.WPAPIAuthentication;
import epic.mychart.android.library.api.prelogin.WPAPIPrelogin;
import epic.mychart.android.library.general.SamlSessionManager;
import epic.mychart.android.library.utilities.GenericUtil;

/** The organization directory, used when the custom server setting names a directory file. */
public class WebServerListActivityTest extends FeatureTestCase {

    /** Picks the directory's organization (the custom server setting names the directory) and opens its login screen. */
    private Activity loginScreenOfTheDirectorysOrganization() {
        startApp();
        // commit writes synchronously, so the custom server setting is stored before the directory
        // screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.wp_key_preferences_custom_server), server.phonebookUrl()).commit();
        Activity list = open(new Intent(app(), WebServerListActivity.class));
        waitForText(list, "Springfield");
        ExpandableListView byLocation = list.findViewById(R.id.wp_WebServers_SectionedList);
        // Expands the first location. Its organizations appear only after the group has been
        // expanded.
        byLocation.expandGroup(0);
        waitForText(list, "Local Health");
        // In the expanded list, flat position 0 is the group header, so position 1 is the first
        // organization under it.
        byLocation.performItemClick(null, 1, 0);
        // Choosing an organization finishes the directory screen, leaving login to be opened as
        // the next screen.
        assertTrue(list.isFinishing());
        return open(WPAPIAuthentication.makeLoginIntent(app()));
    }

    /** The organization logs in on its web page: the login screen shows it once it has loaded. */
    private WebView webLoginPageOfTheDirectorysOrganization() {
        // The "{base}" part of the option is presumably replaced by the server base when the login
        // screen builds the page URL. Only the first organization is changed.
        server.store().root().getAsJsonArray("organizations").get(0).getAsJsonObject().getAsJsonObject("options")
                .addProperty("ANDROIDCUSTOMLOGIN", "{base}/MyChart/Authentication/Saml/Login");
        Activity login = loginScreenOfTheDirectorysOrganization();
        WebView[] web = new WebView[1];
        // The WebView is created without a known id, so it is found by type in the window and
        // awaited until it has loaded a URL.
        waitFor("the login page", () -> (web[0] = find(login.getWindow().getDecorView(), WebView.class)) != null
                && shadowOf(web[0]).getLastLoadedUrl() != null);
        return web[0];
    }

    /** The page an account link of the login screen opens: on this server and served before sign-in. */
    private String pageOpenedBy(Activity login, Runnable tap) {
        tap.run();
        // The tap must start the next activity synchronously, because the intent is read without
        // waiting.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountManagementWebViewActivity.class.getName(), next.getComponent().getClassName());
        String url = loadedPage(open(next));
        assertTrue(url, url.startsWith(server.webServerUrl()));
        // The page is fetched without a session, which checks that the server gives it out before
        // sign-in.
        return fetch(url);
    }

    @Test
    public void organizationChosenFromTheDirectoryOpensItsSignUpAndRecoveryPagesBeforeSignIn() {
        Activity login = loginScreenOfTheDirectorysOrganization();
        waitForText(login, "Local Health");
        String signUp = pageOpenedBy(login, () -> login.findViewById(R.id.wp_LoginItem_btnSignUp).performClick());
        // The sign-up page must carry its heading and a password field.
        assertTrue(signUp, signUp.contains("<h1>signup</h1>") && signUp.contains("name=\"password\""));
        String recovery = pageOpenedBy(login, () -> {
            login.findViewById(R.id.wp_LoginItem_btnForgotUsernamePassword).performClick();
            // Forgot username/password first offers a list dialog, and its first item leads to the
            // password reset page.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        });
        assertTrue(recovery, recovery.contains("<h1>passwordreset</h1>"));
    }

    @Test
    public void organizationsWebLoginSignsInWithTheOneTimeTokenItsPageHandsBack() {
        JsonObject root = server.store().root();
        // The user gets a single one-time token, "t-1", which the login must use up.
        JsonArray tokens = new JsonArray();
        tokens.add("t-1");
        root.getAsJsonArray("users").get(0).getAsJsonObject().add("loginTokens", tokens);

        WebView web = webLoginPageOfTheDirectorysOrganization();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/Authentication/Saml/Login"));
        // Hands the client the URL the organization's page would redirect to, carrying the
        // username and token, as the WebView would when the page navigates.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                server.webServerUrl() + "/Authentication/Saml/ShowMobileLoginPage?username=patient&token=t-1");
        waitFor("the login", GenericUtil::isLoggedIn);
        // The token list is the same JsonArray the server reads, so an empty list shows that the
        // token was used up.
        assertEquals(0, tokens.size());
    }

    @Test
    public void organizationsWebLoginErrorPageShowsItsMessage() {
        WebView web = webLoginPageOfTheDirectorysOrganization();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Reaching the login URL first puts the client in the web-login flow. The error redirect's
        // msg value is then shown decoded, with %20 read as a space.
        client.shouldOverrideUrlLoading(web, server.webServerUrl() + "/Authentication/Saml/Login");
        client.shouldOverrideUrlLoading(web, server.webServerUrl() + "/default.asp?msg=Sign%20in%20failed&samlLoggedIn=idp");
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sign in failed"));
    }

    @Test
    public void identityProviderOfAnEarlierWebLoginIsKeptAfterSigningInWithAToken() {
        JsonObject root = server.store().root();
        JsonArray tokens = new JsonArray();
        tokens.add("t-1");
        root.getAsJsonArray("users").get(0).getAsJsonObject().add("loginTokens", tokens);
        WebView web = webLoginPageOfTheDirectorysOrganization();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An error redirect names the identity provider in samlLoggedIn. The later token login
        // must keep that name instead of clearing it.
        client.shouldOverrideUrlLoading(web, server.webServerUrl() + "/Authentication/Saml/Login");
        client.shouldOverrideUrlLoading(web, server.webServerUrl() + "/default.asp?msg=Sign%20in%20failed&samlLoggedIn=idp");
        client.shouldOverrideUrlLoading(web, server.webServerUrl() + "/Authentication/Saml/ShowMobileLoginPage?username=patient&token=t-1");
        waitFor("the login", GenericUtil::isLoggedIn);
        assertEquals("idp", SamlSessionManager.getIdpNameForSAMLSession());
        // The name is static; the next test starts, as a new process would, without it.
        SamlSessionManager.setIdpNameForSAMLSession(null);
    }

    @Test
    public void signUpClosesWithAnErrorWhenTheOrganizationHasNoSignUpPage() {
        // Without a directory choice, the organization gives the sign-up screen no page. The
        // screen then finishes at once and shows the generic server-error toast.
        startApp();
        Activity signUp = open(WPAPIPrelogin.makeSignUpIntent(app()));
        assertTrue(signUp.isFinishing());
        assertEquals(app().getString(R.string.wp_generic_servererror), ShadowToast.getTextOfLatestToast());
    }
}
