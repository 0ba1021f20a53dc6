// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// What a connect asks for: token, room, tracks and media options.
package com.twilio.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectOptions {
    private final Builder builder;

    private ConnectOptions(Builder builder) {
        this.builder = builder;
    }

    public String getAccessToken() {
        return builder.accessToken;
    }

    public String getRoomName() {
        return builder.roomName;
    }

    List<LocalAudioTrack> getAudioTracks() {
        return builder.audioTracks;
    }

    List<LocalVideoTrack> getVideoTracks() {
        return builder.videoTracks;
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private List<LocalAudioTrack> audioTracks = Collections.emptyList();
        private List<LocalVideoTrack> videoTracks = Collections.emptyList();
        /**
         * The codec, insights, network quality, dominant speaker and region settings are stored,
         * but ConnectOptions gives no way to read them, so they change nothing in this stub,
         * unlike the SDK, where they shape the connection.
         */
        private List<VideoCodec> preferredVideoCodecs = Collections.emptyList();
        private boolean enableInsights = true;
        private boolean enableNetworkQuality;
        private boolean enableDominantSpeaker;
        private String region = "gll";

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            this.audioTracks = new ArrayList<>(audioTracks);
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            this.videoTracks = new ArrayList<>(videoTracks);
            return this;
        }

        public Builder preferVideoCodecs(List<VideoCodec> codecs) {
            this.preferredVideoCodecs = new ArrayList<>(codecs);
            return this;
        }

        public Builder enableInsights(boolean enable) {
            this.enableInsights = enable;
            return this;
        }

        public Builder enableNetworkQuality(boolean enable) {
            this.enableNetworkQuality = enable;
            return this;
        }

        public Builder enableDominantSpeaker(boolean enable) {
            this.enableDominantSpeaker = enable;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
