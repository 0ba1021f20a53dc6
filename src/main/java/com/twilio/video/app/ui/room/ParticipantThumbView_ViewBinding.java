/*
 * Binds the switch-off background and icon of a ParticipantThumbView on top of the shared
 * ParticipantView bindings that the superclass constructor sets up. Unlike the other lookups, both
 * of these are required, so a layout without either id fails at bind time instead of leaving a
 * null field. unbind clears these two fields and then the inherited ones, and it refuses a second
 * call.
 */
package com.twilio.video.app.ui.room;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.twilio.video.app.R;

public class ParticipantThumbView_ViewBinding extends ParticipantView_ViewBinding {
    private ParticipantThumbView target;

    public ParticipantThumbView_ViewBinding(ParticipantThumbView target) {
        this(target, target);
    }

    public ParticipantThumbView_ViewBinding(ParticipantThumbView target, View source) {
        super(target, source);

        this.target = target;

        target.trackSwitchOffBackground =
                Utils.findRequiredView(
                        source, R.id.participant_track_switch_off_background, "field 'trackSwitchOffBackground'");
        target.trackSwitchOffImage =
                Utils.findRequiredViewAsType(
                        source, R.id.participant_track_switch_off_icon, "field 'trackSwitchOffImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        ParticipantThumbView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.trackSwitchOffBackground = null;
        target.trackSwitchOffImage = null;

        super.unbind();
    }
}
