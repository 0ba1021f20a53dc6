/*
 * Checks the TokenManager module and SignInManager.getToken against the local auth API. Tests
 * write the username, password and client secret into the secured preference store as the app
 * would, call the module with a promise, and use settled to wait until it resolves or rejects. The
 * issued user token is compared with the last app token the server recorded for the patient.
 */
package com.bradenex.mybswhealth.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.bradenex.mybswhealth.api.authentication.UserManager;
import com.bradenex.mybswhealth.storage.SecureStorage;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;

import devliving.online.securedpreferencestore.SecuredPreferenceStore;
import se.simbio.encryption.Encryption;

/** The app account's tokens (TokenManager and SignInManager.getToken) against the local auth API. */
public class TokenManagerModuleTest extends AppShellTestCase {

    /** Writes the secure store as the app's sign-in screen does. */
    private static void storeSecurely(String key, String value) {
        // Calls through SecureStorage once and discards the answer, before the shared store is
        // written directly.
        SecureStorage.INSTANCE.getSignedInUserName();
        SecuredPreferenceStore.getSharedInstance().edit().putString(key, value).apply();
    }

    /**
     * Blocks through waitFor until the promise settles either way, then returns it so calls can be
     * chained.
     */
    private static Promise settled(Promise promise) {
        waitFor("the promise", () -> promise.isResolved() || promise.isRejected());
        return promise;
    }

    /** Signs the stored user in again, as the app does when its token runs out. */
    private static Promise refreshWithStoredPassword(String password) {
        startApp();
        // The refresh reads the stored credentials from these keys.
        storeSecurely("mybsw_signedInUserNameKey", "patient");
        storeSecurely("mybsw_signedInUserPasswordKey", password);
        Promise refresh = new Promise();
        TokenManagerModule tokenManager = module("TokenManager");
        tokenManager.refreshUserToken(refresh);
        return settled(refresh);
    }

    private JsonArray patientTokens() {
        // Returns the appTokens array of the user named patient; the test treats its last entry as
        // the token just issued.
        for (JsonElement user : server.store().root().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals("patient")) {
                return user.getAsJsonObject().getAsJsonArray("appTokens");
            }
        }
        throw new AssertionError("no patient in the data file");
    }

    @Test
    public void refreshUserTokenSignsInAgainAndGetTokenAnswersTheNewUserToken() throws Exception {
        Promise refresh = refreshWithStoredPassword("Passw0rd!");

        assertTrue("rejected: " + refresh.getRejectMessage(), refresh.isResolved());
        ReadableMap answer = (ReadableMap) refresh.getValue();
        String issued = patientTokens().get(patientTokens().size() - 1).getAsString();
        assertEquals(issued, answer.getString("accessToken"));
        // A successful refresh also loads the user's profile into UserManager.
        assertEquals("Jamie", UserManager.getCurrentUser().getFirstName());

        Promise userToken = new Promise();
        SignInManager signIn = module("SignInManager");
        signIn.getToken("user", userToken);
        // The same token comes back for the user type, which shows the refresh stored it.
        assertEquals(issued, userToken.getValue());
    }

    @Test
    public void refreshUserTokenWithAWrongStoredPasswordRejects() throws Exception {
        Promise refresh = refreshWithStoredPassword("wrong");

        assertTrue(refresh.isRejected());
        assertEquals("invalid_grant", refresh.getRejectCode());
        assertEquals("The user name or password is incorrect.", refresh.getRejectMessage());
    }

    @Test
    public void clientTokenUsesTheStoredClientSecretAndUnknownTypesAnswerTokenError() throws Exception {
        startApp();
        TokenManagerModule tokenManager = module("TokenManager");
        // Without a stored client secret there is nothing to decrypt.
        Promise noSecret = new Promise();
        tokenManager.getToken("client", noSecret);
        assertTrue(noSecret.isRejected());

        // Stores a key and a salt, then the client secret encrypted with them, so the module can
        // decrypt it using what it reads from the same store.
        storeSecurely("mybsw_byteKKey", "local-key");
        storeSecurely("mybsw_byteSKey", "local-salt");
        storeSecurely("mybsw_clientSKey",
                Encryption.getDefault("local-key", "local-salt", new byte[16]).encrypt("local-client-secret"));
        // The synchronous overload returns the client token as a string, here 32 characters long.
        String token = tokenManager.getToken("client");
        assertEquals(32, token.length());

        Promise unknown = new Promise();
        // An unknown token type still resolves, with token_error as its value, instead of
        // rejecting.
        tokenManager.getToken("refresh", unknown);
        assertEquals("token_error", unknown.getValue());
    }
}
