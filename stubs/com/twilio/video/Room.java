// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// A room: connecting checks the access token and gives a room holding the local participant.
// Rooms of the same name connected in one application see each other as remote participants,
// which publish the tracks their room connected with: a room's peers subscribe to them and hear
// when they are enabled or disabled.
// The listeners are called on the connecting thread's looper, as the SDK does.
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Room {
    /**
     * Unlike the SDK's public Room.State, this one is private, has no RECONNECTING state and
     * cannot be read through getState().
     */
    private enum State {
        CONNECTING, CONNECTED, DISCONNECTED
    }

    /**
     * Only five of the SDK's Room.Listener callbacks are here; onReconnecting, onReconnected,
     * onDominantSpeakerChanged, onRecordingStarted and onRecordingStopped are absent and never
     * called, so a dominant speaker enabled in ConnectOptions is never reported.
     */
    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);
    }

    private static final Map<Context, Map<String, List<Room>>> CONNECTED_ROOMS = new WeakHashMap<>();

    private final Map<String, List<Room>> connectedRooms;
    private final Handler handler;
    private final Listener listener;
    private final List<RemoteParticipant> remoteParticipants = new ArrayList<>();
    private String name;
    private String sid = "";
    private State state = State.CONNECTING;
    private LocalParticipant localParticipant;
    private List<LocalAudioTrack> audioTracks = Collections.emptyList();
    private List<LocalVideoTrack> videoTracks = Collections.emptyList();

    Room(Context context, String name, Listener listener) {
        synchronized (CONNECTED_ROOMS) {
            Map<String, List<Room>> rooms = CONNECTED_ROOMS.get(context.getApplicationContext());
            if (rooms == null) {
                rooms = new HashMap<>();
                CONNECTED_ROOMS.put(context.getApplicationContext(), rooms);
            }
            this.connectedRooms = rooms;
        }
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        synchronized (connectedRooms) {
            return name;
        }
    }

    public String getSid() {
        synchronized (connectedRooms) {
            return sid;
        }
    }

    public LocalParticipant getLocalParticipant() {
        synchronized (connectedRooms) {
            return localParticipant;
        }
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        synchronized (connectedRooms) {
            return new ArrayList<>(remoteParticipants);
        }
    }

    public void disconnect() {
        RemoteParticipant me = null;
        List<Room> peers = new ArrayList<>();
        synchronized (connectedRooms) {
            if (state == State.DISCONNECTED) return;
            if (state == State.CONNECTED) {
                me = asRemote();
                List<Room> sameName = connectedRooms.get(name);
                sameName.remove(this);
                if (sameName.isEmpty()) connectedRooms.remove(name);
                peers.addAll(sameName);
            }
            state = State.DISCONNECTED;
            localParticipant = null;
            remoteParticipants.clear();
        }
        handler.post(() -> listener.onDisconnected(this, null));
        for (Room peer : peers) {
            RemoteParticipant left = me;
            peer.handler.post(() -> peer.participantDisconnected(left));
        }
    }

    void connect(ConnectOptions options) {
        handler.post(() -> {
            AccessToken token;
            try {
                token = AccessToken.parse(options.getAccessToken());
            } catch (TwilioException e) {
                fail(e);
                return;
            }
            String roomName = options.getRoomName() != null ? options.getRoomName() : token.room;
            if (roomName == null || roomName.isEmpty() || roomName.length() > 128) {
                fail(new TwilioException(TwilioException.ROOM_NAME_INVALID_EXCEPTION,
                        "Room name is invalid", "Room name is empty or longer than 128 characters"));
                return;
            }
            List<Room> peers;
            synchronized (connectedRooms) {
                if (state != State.CONNECTING) return;
                List<Room> sameName = connectedRooms.get(roomName);
                if (sameName == null) {
                    sameName = new ArrayList<>();
                    connectedRooms.put(roomName, sameName);
                }
                peers = new ArrayList<>(sameName);
                name = roomName;
                sid = peers.isEmpty() ? AccessToken.newSid("RM") : peers.get(0).sid;
                localParticipant = new LocalParticipant(token.identity, AccessToken.newSid("PA"));
                audioTracks = options.getAudioTracks();
                videoTracks = options.getVideoTracks();
                for (LocalAudioTrack track : audioTracks) track.rooms.add(this);
                for (LocalVideoTrack track : videoTracks) track.rooms.add(this);
                for (Room peer : peers) remoteParticipants.add(peer.asRemote());
                sameName.add(this);
                state = State.CONNECTED;
            }
            listener.onConnected(this);
            for (RemoteParticipant participant : getRemoteParticipants()) subscribe(participant);
            for (Room peer : peers) {
                RemoteParticipant me = getRemote();
                peer.handler.post(() -> peer.participantConnected(me));
            }
        });
    }

    void trackEnabled(Object track, boolean enabled) {
        List<Room> peers;
        String sid;
        synchronized (connectedRooms) {
            if (state != State.CONNECTED) return;
            peers = new ArrayList<>(connectedRooms.get(name));
            peers.remove(this);
            sid = localParticipant.getSid();
        }
        for (Room peer : peers) peer.handler.post(() -> {
            RemoteParticipant participant = peer.known(sid);
            if (participant != null) participant.sourceEnabled(track, enabled);
        });
    }

    private void subscribe(RemoteParticipant participant) {
        handler.post(() -> {
            if (known(participant.getSid()) == participant) participant.subscribed();
        });
    }

    private RemoteParticipant known(String sid) {
        synchronized (connectedRooms) {
            if (state != State.CONNECTED) return null;
            for (RemoteParticipant participant : remoteParticipants) {
                if (participant.getSid().equals(sid)) return participant;
            }
            return null;
        }
    }

    private RemoteParticipant getRemote() {
        synchronized (connectedRooms) {
            return localParticipant == null ? null : asRemote();
        }
    }

    private RemoteParticipant asRemote() {
        return new RemoteParticipant(localParticipant.getIdentity(), localParticipant.getSid(), audioTracks, videoTracks);
    }

    private void participantConnected(RemoteParticipant participant) {
        synchronized (connectedRooms) {
            if (state != State.CONNECTED || participant == null) return;
            remoteParticipants.add(participant);
        }
        listener.onParticipantConnected(this, participant);
        subscribe(participant);
    }

    private void participantDisconnected(RemoteParticipant participant) {
        synchronized (connectedRooms) {
            if (state != State.CONNECTED) return;
            boolean removed = false;
            for (int i = remoteParticipants.size() - 1; i >= 0; i--) {
                if (remoteParticipants.get(i).getSid().equals(participant.getSid())) {
                    remoteParticipants.remove(i);
                    removed = true;
                }
            }
            if (!removed) return;
        }
        listener.onParticipantDisconnected(this, participant);
    }

    private void fail(TwilioException e) {
        synchronized (connectedRooms) {
            if (state != State.CONNECTING) return;
            state = State.DISCONNECTED;
        }
        listener.onConnectFailure(this, e);
    }
}
