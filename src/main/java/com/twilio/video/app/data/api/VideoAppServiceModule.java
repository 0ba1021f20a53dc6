/*
 * Builds the token-service graph for this flavor. One HTTP client with 10 s connect and 30 s read
 * timeouts is shared by three Retrofit services that differ only in base URL. Those three are
 * wrapped in a delegate that is also exposed as the TokenService, so anyone asking for a
 * TokenService gets environment switching through preferences.
 */
package com.twilio.video.app.data.api;

import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The internal flavor's token services, one per environment.
 */
public class VideoAppServiceModule {
    static final String DEV_URL = "https://video-app-dev.example/";
    static final String STAGE_URL = "https://video-app-stage.example/";
    static final String PROD_URL = "https://video-app.example/";

    OkHttpClient providesOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    VideoAppService providesVideoAppServiceDev(OkHttpClient okHttpClient) {
        return create(DEV_URL, okHttpClient);
    }

    VideoAppService providesVideoAppServiceStage(OkHttpClient okHttpClient) {
        return create(STAGE_URL, okHttpClient);
    }

    VideoAppService providesVideoAppServiceProd(OkHttpClient okHttpClient) {
        return create(PROD_URL, okHttpClient);
    }

    VideoAppServiceDelegate providesVideoAppServiceDelegate(SharedPreferences sharedPreferences,
                                                            VideoAppService videoAppServiceDev,
                                                            VideoAppService videoAppServiceStage,
                                                            VideoAppService videoAppServiceProd) {
        return new VideoAppServiceDelegate(sharedPreferences, videoAppServiceDev,
                videoAppServiceStage, videoAppServiceProd);
    }

    /**
     * The delegate itself is returned, so the TokenService and VideoAppServiceDelegate bindings
     * resolve to the same object.
     */
    TokenService providesTokenService(VideoAppServiceDelegate videoAppServiceDelegate) {
        return videoAppServiceDelegate;
    }

    /**
     * No converter factory is added; the service's ResponseBody return type is handled by Retrofit
     * without one. Each base URL ends in a slash, which Retrofit requires before it resolves
     * relative paths such as "api/v1/token".
     */
    private static VideoAppService create(String baseUrl, OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build()
                .create(VideoAppService.class);
    }
}
