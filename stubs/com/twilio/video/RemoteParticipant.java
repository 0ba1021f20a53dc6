// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// Another participant of the room, with the tracks it publishes; its listener hears of them
// on the room's looper.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class RemoteParticipant {
    /**
     * This listener holds only seven of the SDK's callbacks: track published, unpublished,
     * subscription failed, audio unsubscribed and data track events are absent, and none of the
     * stub classes calls onVideoTrackUnsubscribed, which the SDK calls when a subscribed video
     * track goes away.
     */
    public interface Listener {
        void onAudioTrackSubscribed(RemoteParticipant remoteParticipant,
                                    RemoteAudioTrackPublication remoteAudioTrackPublication,
                                    RemoteAudioTrack remoteAudioTrack);

        void onVideoTrackSubscribed(RemoteParticipant remoteParticipant,
                                    RemoteVideoTrackPublication remoteVideoTrackPublication,
                                    RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant,
                                      RemoteVideoTrackPublication remoteVideoTrackPublication,
                                      RemoteVideoTrack remoteVideoTrack);

        void onAudioTrackEnabled(RemoteParticipant remoteParticipant,
                                 RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackDisabled(RemoteParticipant remoteParticipant,
                                  RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onVideoTrackEnabled(RemoteParticipant remoteParticipant,
                                 RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackDisabled(RemoteParticipant remoteParticipant,
                                  RemoteVideoTrackPublication remoteVideoTrackPublication);
    }

    private final String identity;
    private final String sid;
    private final List<RemoteAudioTrackPublication> audioTracks = new ArrayList<>();
    private final List<RemoteVideoTrackPublication> videoTracks = new ArrayList<>();
    private Listener listener;

    RemoteParticipant(String identity, String sid, List<LocalAudioTrack> audioTracks, List<LocalVideoTrack> videoTracks) {
        this.identity = identity;
        this.sid = sid;
        for (LocalAudioTrack track : audioTracks) this.audioTracks.add(new RemoteAudioTrackPublication(new RemoteAudioTrack(track)));
        for (LocalVideoTrack track : videoTracks) this.videoTracks.add(new RemoteVideoTrackPublication(new RemoteVideoTrack(track)));
    }

    public String getIdentity() {
        return identity;
    }

    public String getSid() {
        return sid;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void subscribed() {
        if (listener == null) return;
        for (RemoteAudioTrackPublication publication : audioTracks) {
            listener.onAudioTrackSubscribed(this, publication, publication.track);
        }
        for (RemoteVideoTrackPublication publication : videoTracks) {
            listener.onVideoTrackSubscribed(this, publication, publication.track);
        }
    }

    void sourceEnabled(Object source, boolean enabled) {
        for (RemoteAudioTrackPublication publication : audioTracks) {
            if (publication.track.source != source) continue;
            publication.track.enabled = enabled;
            if (listener == null) continue;
            if (enabled) listener.onAudioTrackEnabled(this, publication);
            else listener.onAudioTrackDisabled(this, publication);
        }
        for (RemoteVideoTrackPublication publication : videoTracks) {
            if (publication.track.source != source) continue;
            publication.track.enabled = enabled;
            if (listener == null) continue;
            if (enabled) listener.onVideoTrackEnabled(this, publication);
            else listener.onVideoTrackDisabled(this, publication);
        }
    }
}
