/*
 * Reads the video preferences each time options are built, so changes made in settings take effect
 * on the next connect without recreating the factory. Insights, network quality and dominant
 * speaker default to on, and the codec defaults to VP8 without simulcast. The media region is left
 * to the SDK unless a non-empty one is stored.
 */
package com.twilio.video.app.sdk;

import android.content.SharedPreferences;

import com.twilio.video.ConnectOptions;
import com.twilio.video.H264Codec;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.VideoCodec;
import com.twilio.video.Vp8Codec;

import java.util.Collections;

/**
 * Builds the connect options of a room from the video preferences (the pref_* settings).
 */
public class ConnectOptionsFactory {
    public static final String PREF_VIDEO_CODEC = "pref_video_codecs";
    public static final String PREF_VP8_SIMULCAST = "pref_vp8_simulcast";
    public static final String PREF_ENABLE_INSIGHTS = "pref_enable_insights";
    public static final String PREF_ENABLE_NETWORK_QUALITY_LEVEL = "pref_enable_network_quality_level";
    public static final String PREF_ENABLE_DOMINANT_SPEAKER = "pref_enable_dominant_speaker";
    public static final String PREF_MEDIA_REGION = "mediaRegion";

    private final SharedPreferences sharedPreferences;

    public ConnectOptionsFactory(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public ConnectOptions newConnectOptions(String token, String roomName,
                                            LocalAudioTrack audioTrack, LocalVideoTrack videoTrack) {
        // Exactly one codec is passed, so the codec chosen in settings is the only one preferred.
        ConnectOptions.Builder builder = new ConnectOptions.Builder(token)
                .roomName(roomName)
                .enableInsights(sharedPreferences.getBoolean(PREF_ENABLE_INSIGHTS, true))
                .enableNetworkQuality(sharedPreferences.getBoolean(PREF_ENABLE_NETWORK_QUALITY_LEVEL, true))
                .enableDominantSpeaker(sharedPreferences.getBoolean(PREF_ENABLE_DOMINANT_SPEAKER, true))
                .preferVideoCodecs(Collections.singletonList(videoCodec()));
        // A null track is simply not added, so connecting with only audio, only video or neither
        // goes through the same call.
        if (audioTrack != null) builder.audioTracks(Collections.singletonList(audioTrack));
        if (videoTrack != null) builder.videoTracks(Collections.singletonList(videoTrack));
        String region = sharedPreferences.getString(PREF_MEDIA_REGION, null);
        // Both null and "" leave the region unset, so the SDK's default applies.
        if (region != null && !region.isEmpty()) builder.region(region);
        return builder.build();
    }

    private VideoCodec videoCodec() {
        // Anything other than a case-insensitive match of the H.264 name, including a missing or
        // unknown value, falls back to VP8. The simulcast preference applies only in the VP8 case.
        if (H264Codec.NAME.equalsIgnoreCase(sharedPreferences.getString(PREF_VIDEO_CODEC, Vp8Codec.NAME))) {
            return new H264Codec();
        }
        return new Vp8Codec(sharedPreferences.getBoolean(PREF_VP8_SIMULCAST, false));
    }
}
