/*
 * Builds a password login request: the root element is Authenticate, the secret goes in a Password
 * element, and the username is never marked encrypted.
 */
package epic.mychart.android.library.general;

public class AuthenticatePasswordRequest extends AuthenticateRequest {

    public AuthenticatePasswordRequest(String username, String password, String websiteName) {
        super(username, password, websiteName, false);
    }

    @Override
    String getAuthRequestRootTag() {
        return "Authenticate";
    }

    @Override
    String getAuthTokenTag() {
        return "Password";
    }
}
