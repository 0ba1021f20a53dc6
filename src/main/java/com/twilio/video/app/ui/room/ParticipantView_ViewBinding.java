/*
 * Connects the fields that ParticipantView declares for its child views to the views with matching
 * ids under a source view, and releases them again on unbind. Every lookup is optional, so a
 * layout that omits an id leaves that field null. Subclass bindings call this constructor first
 * and this unbind last. The target reference doubles as a once-only guard: unbind clears it, and
 * calling unbind again throws IllegalStateException.
 */
package com.twilio.video.app.ui.room;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.twilio.video.VideoTextureView;
import com.twilio.video.app.R;

public class ParticipantView_ViewBinding implements Unbinder {
  private ParticipantView target;

  /**
   * Searches the target's own hierarchy, which suits a view that inflated its layout into itself.
   */
  public ParticipantView_ViewBinding(ParticipantView target) {
    this(target, target);
  }

  public ParticipantView_ViewBinding(ParticipantView target, View source) {
    this.target = target;

    target.videoLayout = Utils.findOptionalViewAsType(source, R.id.participant_video_layout, "field 'videoLayout'", ConstraintLayout.class);
    target.participantBGCL = Utils.findOptionalViewAsType(source, R.id.participantThumbBG, "field 'participantBGCL'", ConstraintLayout.class);
    target.videoView = Utils.findOptionalViewAsType(source, R.id.participant_video, "field 'videoView'", VideoTextureView.class);
    target.selectedLayout = Utils.findOptionalViewAsType(source, R.id.participant_selected_layout, "field 'selectedLayout'", RelativeLayout.class);
    target.networkQualityLevelImg = Utils.findOptionalViewAsType(source, R.id.network_quality_level_img, "field 'networkQualityLevelImg'", ImageView.class);
    target.selectedIdentity = Utils.findOptionalViewAsType(source, R.id.participant_selected_identity, "field 'selectedIdentity'", TextView.class);
    target.audioToggle = Utils.findOptionalViewAsType(source, R.id.participant_no_audio, "field 'audioToggle'", ImageView.class);
    target.pinImage = Utils.findOptionalViewAsType(source, R.id.participant_pin, "field 'pinImage'", ImageView.class);
  }

  /**
   * Nulls every field so that the target no longer holds its child views once unbound.
   */
  @Override
  public void unbind() {
    ParticipantView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoLayout = null;
    target.participantBGCL = null;
    target.videoView = null;
    target.selectedLayout = null;
    target.networkQualityLevelImg = null;
    target.selectedIdentity = null;
    target.audioToggle = null;
    target.pinImage = null;
  }
}
