/*
 * Thumbnail tile for a remote participant that adds a name label, a microphone icon and a camera
 * icon on top of ParticipantView. Each constructor lets the superclass read its XML attributes
 * first, then inflates the row layout into this view and binds the fields. The setters therefore
 * work only once construction has finished. setState here replaces the superclass version: it
 * records the state and swaps the camera icon, without toggling the video and initials layers.
 */
package com.twilio.video.app.ui.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.twilio.video.app.R;

public class ParticipantRemoteThumbView extends ParticipantView {
    @BindView(R.id.participantNoRemoteAudioIV) ImageView mParticipantNoRemoteAudioIV;
    @BindView(R.id.remoteNameTV) TextView mRemoteNameTV;
    @BindView(R.id.camOnOffStateIV) ImageView mCamOnOffStateIV;



    public ParticipantRemoteThumbView(Context context) {
        super(context);
        init(context);
    }

    public ParticipantRemoteThumbView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public ParticipantRemoteThumbView(Context context, AttributeSet attributeSet, int attributeValue) {
        super(context, attributeSet, attributeValue);
        init(context);
    }

    public ParticipantRemoteThumbView(Context context, AttributeSet attributeSet, int attributeValue, int styleValue) {
        super(context, attributeSet, attributeValue, styleValue);
        init(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children to it. Binding afterwards
     * fills these three fields and the inherited ParticipantView fields through the matching
     * binding class, whose constructor chains to the ParticipantView binding.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_thumbnail_participant, this);
        ButterKnife.bind(this, view);
    }

    public void setNameTitle(String title) {
        mRemoteNameTV.setText(title);
    }

    /**
     * True shows the mic-off icon and false the mic-on icon; the icon view must have been found in
     * the layout.
     */
    public void setMicState(boolean isMuted) {
        if (isMuted) mParticipantNoRemoteAudioIV.setImageResource(R.drawable.icons_small_twilio_mic_off);
        else mParticipantNoRemoteAudioIV.setImageResource(R.drawable.icons_small_twilio_mic_on);
    }

    /**
     * This does not call super.setState, so the video and initials layers stay as they were.
     * SWITCHED_OFF shows the camera-on icon like VIDEO, while NO_VIDEO and SELECTED both show
     * camera-off. Any other value is stored with no icon change.
     */
    @Override
    public void setState(@ParticipantThumbView.State int state) {
        this.state = state;
        switch (state) {
            case ParticipantThumbView.State.VIDEO:
                mCamOnOffStateIV.setImageResource(R.drawable.icons_small_twilio_cam_on);
                break;
            case ParticipantThumbView.State.NO_VIDEO:
            case ParticipantThumbView.State.SELECTED:
                mCamOnOffStateIV.setImageResource(R.drawable.icons_small_twilio_cam_off);
                break;
            case ParticipantThumbView.State.SWITCHED_OFF:
                mCamOnOffStateIV.setImageResource(R.drawable.icons_small_twilio_cam_on);
                break;
        }
    }


}
