/*
 * Builds a token login request: a Token element under AuthenticateTokenRequest, where, unlike the
 * password variant, the caller decides whether the username counts as encrypted.
 */
package epic.mychart.android.library.general;

/**
 * Class for making a token authentication request
 */
public class AuthenticateTokenRequest extends AuthenticateRequest {
    public AuthenticateTokenRequest(String username, String token, String websiteName, boolean usernameEncrypted) {
        super(username, token, websiteName, usernameEncrypted);
    }

    @Override
    String getAuthRequestRootTag() {
        return "AuthenticateTokenRequest";
    }

    @Override
    String getAuthTokenTag() {
        return "Token";
    }
}
