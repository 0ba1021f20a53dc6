package com.twilio.video.app.data.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The internal flavor's token server; it answers the token as plain text.
 */
public interface VideoAppService {
    @GET("api/v1/token")
    Call<ResponseBody> getToken(@Query("identity") String identity, @Query("roomName") String roomName);
}
