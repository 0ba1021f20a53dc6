/*
 * Moves the primary view between participants. Before showing a new item it detaches the previous
 * item's video track from the view when that track differs. It then copies identity, mute and
 * mirror, attaches the new track or shows the no-video state, and finally passes the item to the
 * header.
 */
package com.twilio.video.app.ui.room;

import com.twilio.video.VideoTrack;

/**
 * Shows one participant in the primary view and tells the header who that is.
 */
class PrimaryParticipantController {
    private final ParticipantView primaryView;
    private final IHeaderUpdateView headerUpdateView;
    private Item primaryItem;

    PrimaryParticipantController(ParticipantView primaryView, IHeaderUpdateView headerUpdateView) {
        this.primaryView = primaryView;
        this.headerUpdateView = headerUpdateView;
    }

    void renderAsPrimary(Item item) {
        // The old track is detached only when it differs from the new one, so the view stops
        // receiving frames from a participant it no longer shows.
        if (primaryItem != null && primaryItem.videoTrack != null && primaryItem.videoTrack != item.videoTrack) {
            primaryItem.videoTrack.removeSink(primaryView);
        }
        primaryItem = item;
        primaryView.setIdentity(item.identity);
        primaryView.setMuted(item.muted);
        primaryView.setMirror(item.mirror);
        if (item.hasVideo()) {
            item.videoTrack.addSink(primaryView);
            primaryView.setState(ParticipantView.State.VIDEO);
        } else {
            // A track that is present but disabled is detached as well, so its frames don't reach
            // the view while NO_VIDEO is shown.
            if (item.videoTrack != null) item.videoTrack.removeSink(primaryView);
            primaryView.setState(ParticipantView.State.NO_VIDEO);
        }
        headerUpdateView.headerViewUpdate(item);
    }

    /**
     * A participant of the room as its tiles show it.
     */
    static class Item {
        final String sid;
        final String identity;
        final boolean local;
        VideoTrack videoTrack;
        boolean muted;
        boolean mirror;

        Item(String sid, String identity, boolean local) {
            this.sid = sid;
            this.identity = identity;
            this.local = local;
        }

        /**
         * Both checks are needed: a track that exists but is disabled counts as no video.
         */
        boolean hasVideo() {
            return videoTrack != null && videoTrack.isEnabled();
        }
    }
}
