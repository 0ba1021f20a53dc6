// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// Reads an access token (a JWT) as the cloud would: its identity, its room grant and its expiry.
package com.twilio.video;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

final class AccessToken {
    private static final SecureRandom RANDOM = new SecureRandom();

    final String identity;
    final String room;

    private AccessToken(String identity, String room) {
        this.identity = identity;
        this.room = room;
    }

    static AccessToken parse(String jwt) throws TwilioException {
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        if (parts.length != 3) throw invalid("The access token is not a JWT");
        try {
            // Only the payload is decoded and the signature is never checked, so any three-part
            // token with a grants object passes, whereas the video cloud rejects tokens not signed
            // with a valid API key secret.
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            long exp = claims.optLong("exp", 0);
            if (exp != 0 && exp * 1000 < System.currentTimeMillis()) {
                throw new TwilioException(TwilioException.ACCESS_TOKEN_EXPIRED_EXCEPTION,
                        "Access Token expired or expiration date invalid", "The access token has expired");
            }
            JSONObject grants = claims.optJSONObject("grants");
            if (grants == null) throw invalid("The access token has no grants");
            JSONObject video = grants.optJSONObject("video");
            String room = video != null ? video.optString("room", null) : null;
            return new AccessToken(grants.optString("identity", ""), room);
        } catch (JSONException | IllegalArgumentException e) {
            throw invalid("The access token payload is not JSON");
        }
    }

    static String newSid(String prefix) {
        StringBuilder sid = new StringBuilder(prefix);
        for (int i = 0; i < 32; i++) sid.append(Character.forDigit(RANDOM.nextInt(16), 16));
        return sid.toString();
    }

    private static TwilioException invalid(String explanation) {
        return new TwilioException(TwilioException.ACCESS_TOKEN_INVALID_EXCEPTION, "Invalid Access Token", explanation);
    }
}
