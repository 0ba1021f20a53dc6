/*
 * Turns a token request into a blocking HTTP GET against one of three environment services,
 * picking the service from a preference on every call so a settings change applies to the next
 * request without rebuilding anything. A non-2xx answer or a missing body becomes an IOException;
 * otherwise the body text is returned as the token.
 */
package com.twilio.video.app.data.api;

import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Asks the token server of the environment chosen in the settings (pref_environment).
 */
public class VideoAppServiceDelegate implements TokenService {
    /**
     * Preference key read on each getToken; when it is unset the production service is used.
     */
    static final String PREF_ENVIRONMENT = "pref_environment";

    private final SharedPreferences sharedPreferences;
    private final VideoAppService videoAppServiceDev;
    private final VideoAppService videoAppServiceStage;
    private final VideoAppService videoAppServiceProd;

    public VideoAppServiceDelegate(SharedPreferences sharedPreferences,
                                   VideoAppService videoAppServiceDev,
                                   VideoAppService videoAppServiceStage,
                                   VideoAppService videoAppServiceProd) {
        this.sharedPreferences = sharedPreferences;
        this.videoAppServiceDev = videoAppServiceDev;
        this.videoAppServiceStage = videoAppServiceStage;
        this.videoAppServiceProd = videoAppServiceProd;
    }

    @Override
    public String getToken(String identity, String roomName) throws IOException {
        // execute() blocks the calling thread until the response arrives.
        Response<ResponseBody> response = service().getToken(identity, roomName).execute();
        ResponseBody body = response.body();
        // Checked before reading the body so an error answer is never returned as a token; a 500,
        // for example, yields "Token request failed with HTTP 500".
        if (!response.isSuccessful() || body == null) {
            throw new IOException("Token request failed with HTTP " + response.code());
        }
        return body.string();
    }

    private VideoAppService service() {
        // Matching ignores case and accepts long or short names: "STAGE" and "Staging" both select
        // staging, while any other value, including an unknown one, falls through to production.
        String environment = sharedPreferences.getString(PREF_ENVIRONMENT, "Production");
        if ("Development".equalsIgnoreCase(environment) || "dev".equalsIgnoreCase(environment)) {
            return videoAppServiceDev;
        }
        if ("Staging".equalsIgnoreCase(environment) || "stage".equalsIgnoreCase(environment)) {
            return videoAppServiceStage;
        }
        return videoAppServiceProd;
    }
}
