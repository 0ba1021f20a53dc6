/*
 * Inflates the primary tile's layout into itself and binds its views. It then replays identity,
 * state, mirror and scale type from fields inherited from ParticipantView, so the inflated views
 * show those values from the start.
 */
package com.twilio.video.app.ui.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.twilio.video.app.R;

/**
 * The large tile of the room screen, showing the primary participant.
 */
public class ParticipantPrimaryView extends ParticipantView {

    public ParticipantPrimaryView(Context context) {
        super(context);
        init(context);
    }

    public ParticipantPrimaryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.participant_primary_view, this);
        ButterKnife.bind(this, view);
        setIdentity(identity);
        setState(state);
        setMirror(mirror);
        setScaleType(scaleType);
    }
}
