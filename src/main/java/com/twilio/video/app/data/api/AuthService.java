package com.twilio.video.app.data.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The community token server: posts user_identity, room_name and passcode, and answers
 * {"token": "..."}; a refused passcode answers 401, an expired one 403.
 */
public interface AuthService {
    @POST("token")
    Call<JsonObject> getToken(@Body Map<String, String> body);
}
