/*
 * Wires a ParticipantRemoteThumbView's name label, mic icon and camera icon to views in its
 * layout, after the superclass constructor has wired the shared ParticipantView fields. Each
 * lookup is optional, so an id missing from the layout leaves its field null. unbind nulls these
 * three fields before handing off to the superclass, and a second call throws
 * IllegalStateException.
 */
package com.twilio.video.app.ui.room;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.twilio.video.app.R;

public class ParticipantRemoteThumbView_ViewBinding extends ParticipantView_ViewBinding {
  private ParticipantRemoteThumbView target;

  /**
   * Uses the view itself as the hierarchy to search for child ids.
   */
  public ParticipantRemoteThumbView_ViewBinding(ParticipantRemoteThumbView target) {
    this(target, target);
  }

  public ParticipantRemoteThumbView_ViewBinding(ParticipantRemoteThumbView target, View source) {
    super(target, source);

    this.target = target;

    target.mRemoteNameTV = Utils.findOptionalViewAsType(source, R.id.remoteNameTV, "field 'mRemoteNameTV'", TextView.class);
    target.mParticipantNoRemoteAudioIV = Utils.findOptionalViewAsType(source, R.id.participantNoRemoteAudioIV, "field 'mParticipantNoRemoteAudioIV'", ImageView.class);
    target.mCamOnOffStateIV = Utils.findOptionalViewAsType(source, R.id.camOnOffStateIV, "field 'mCamOnOffStateIV'", ImageView.class);
  }

  @Override
  public void unbind() {
    ParticipantRemoteThumbView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRemoteNameTV = null;
    target.mParticipantNoRemoteAudioIV = null;
    target.mCamOnOffStateIV = null;

    super.unbind();
  }
}
