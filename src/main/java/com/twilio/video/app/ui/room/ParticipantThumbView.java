/*
 * Sets up like the primary tile but with the thumbnail layout, and adds a cover and icon that are
 * shown only while the state is SWITCHED_OFF.
 */
package com.twilio.video.app.ui.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.twilio.video.app.R;

/**
 * Thumbnail tile of the local participant; a switched-off track shows its own cover.
 */
public class ParticipantThumbView extends ParticipantView {
    @BindView(R.id.participant_track_switch_off_background)
    View trackSwitchOffBackground;

    @BindView(R.id.participant_track_switch_off_icon)
    ImageView trackSwitchOffImage;

    public ParticipantThumbView(Context context) {
        super(context);
        init(context);
    }

    public ParticipantThumbView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.participant_thumb_view, this);
        ButterKnife.bind(this, view);
        // Replaying the state runs the override below, which needs the switch-off views bound, so
        // this must come after ButterKnife.bind.
        setIdentity(identity);
        setState(state);
        setMirror(mirror);
        setScaleType(scaleType);
    }

    @Override
    public void setState(@State int state) {
        super.setState(state);
        // Every other state hides the cover, so leaving SWITCHED_OFF clears it.
        int switchedOff = state == State.SWITCHED_OFF ? VISIBLE : GONE;
        trackSwitchOffBackground.setVisibility(switchedOff);
        trackSwitchOffImage.setVisibility(switchedOff);
    }
}
