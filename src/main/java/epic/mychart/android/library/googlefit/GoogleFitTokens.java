package epic.mychart.android.library.googlefit;

/**
 * Wrapper class for Google Fit OAuth tokens.
 */
final class GoogleFitTokens
{
    /**
     * Use this refresh token to get new access token from Google server.
     */
    private String _refreshToken;

    /**
     * Use this access token to get user's google fit data.
     */
    private String _accessToken;

    /**
     * Need to get new access token when this time expires.
     */
    private long _accessTokenExpireIn;

    /**
     * Make sure GoogleFitTokens' members get initialized.
     */
    public GoogleFitTokens()
    {
        // Empty strings and a zero expiry keep the getters from returning null for a default
        // instance.
        this("", "", 0);
    }

    public GoogleFitTokens(String accessToken, long expireIn)
    {
        // The refresh token is left empty when only an access token and its expiry are known.
        this("", accessToken, expireIn);
    }

    public GoogleFitTokens(String refreshToken, String accessToken, long expireIn)
    {
        _refreshToken = refreshToken;
        _accessToken = accessToken;
        _accessTokenExpireIn = expireIn;
    }

    String getRefreshToken()
    {
        return _refreshToken;
    }

    String getAccessToken()
    {
        return _accessToken;
    }

    long getAccessTokenExpireIn()
    {
        return _accessTokenExpireIn;
    }
}
