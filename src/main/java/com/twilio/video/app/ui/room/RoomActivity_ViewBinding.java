/*
 * Connects RoomActivity's view fields to views in a layout and routes clicks and text edits on
 * those views to the activity's handler methods; unbind undoes all of it. Views the code treats as
 * required are looked up with Butter Knife's findRequiredView helpers, which throw if the layout
 * lacks them; optional ones are looked up with plain findViewById and handled only when present.
 * Each view that gets a listener is also kept in a field of this class, so unbind can detach the
 * listener later. One instance binds one activity, and unbind may run only once.
 */
package com.twilio.video.app.ui.room;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.twilio.video.app.R;

/**
 * Binds the {@link RoomActivity} UI.
 */
public class RoomActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, and a second unbind call detects that null.
     */
    private RoomActivity target;

    /**
     * These fields hold the views that received listeners so unbind can detach them; the fields
     * for optional views stay null when the layout has no such view.
     */
    private View cameraFlipView;
    private View settingView;
    private View bottomSliderView;
    private View audioTypeView;
    private View connectView;
    private View disconnectView;
    private View primaryVideoView;
    private View localVideoView;
    private View localAudioView;
    private View bottomPanelView;
    private View roomEditTextView;
    /**
     * The watcher instance is kept because removeTextChangedListener needs the same object that
     * was added.
     */
    private TextWatcher roomEditTextWatcher;
    private View inviteGuestView;
    private View backToMainView;

    /**
     * Searches the window's decor view, so the activity's content view must already be set or the
     * required lookups below throw.
     */
    public RoomActivity_ViewBinding(RoomActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each field is assigned before its listener is attached, and every lookup runs in this
     * constructor, so a required view missing from the layout stops binding here with Butter
     * Knife's error, which names the field from the description string.
     */
    public RoomActivity_ViewBinding(final RoomActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The optional lookup leaves videoIdentity null when the layout has no matching view,
        // rather than throwing.
        target.videoIdentity = Utils.findOptionalViewAsType(source, R.id.participant_video_identity, "field 'videoIdentity'", TextView.class);

        View view;
        // A plain findViewById makes this button optional: when it is missing the field becomes
        // null and the null check skips the listener, so cameraFlipView stays null too.
        view = source.findViewById(R.id.cameraFlipIBtn);
        target.camreraFlipIBtn = Utils.castView(view, R.id.cameraFlipIBtn, "field 'camreraFlipIBtn'", ImageButton.class);
        if (view != null) {
            cameraFlipView = view;
            // Butter Knife's debouncing listener drops a repeat click that arrives before the
            // previous click's reset has run, so a quick double tap calls the handler once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.cameraFlipBtnClick();
                }
            });
        }

        target.supportPanelLL = Utils.findOptionalViewAsType(source, R.id.supportPanelLL, "field 'supportPanelLL'", LinearLayout.class);

        // Same optional pattern as the camera flip button; settingBtnClick runs only if settingRL
        // exists in this layout.
        view = source.findViewById(R.id.settingRL);
        target.settingRL = Utils.castView(view, R.id.settingRL, "field 'settingRL'", RelativeLayout.class);
        if (view != null) {
            settingView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.settingBtnClick();
                }
            });
        }

        target.identityValueTV = Utils.findOptionalViewAsType(source, R.id.identityValueTV, "field 'identityValueTV'", TextView.class);
        target.developerToolsTextView = Utils.findOptionalViewAsType(source, R.id.developerToolsTextView, "field 'developerToolsTextView'", TextView.class);

        // Optional as well; bottomSheetSlideBtnClick is wired only when the slider button is
        // inflated.
        view = source.findViewById(R.id.bottomSliderImgBtn);
        target.bottomSliderImgBtn = Utils.castView(view, R.id.bottomSliderImgBtn, "field 'bottomSliderImgBtn'", ImageButton.class);
        if (view != null) {
            bottomSliderView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.bottomSheetSlideBtnClick();
                }
            });
        }

        target.settingPanelLL = Utils.findOptionalViewAsType(source, R.id.settingPanelLL, "field 'settingPanelLL'", LinearLayout.class);

        view = source.findViewById(R.id.audioTypeRL);
        target.audioTypeRL = Utils.castView(view, R.id.audioTypeRL, "field 'audioTypeRL'", RelativeLayout.class);
        if (view != null) {
            audioTypeView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.deviceInputBtnClick();
                }
            });
        }

        target.deviceInputSelectedValueTV = Utils.findOptionalViewAsType(source, R.id.deviceValueTV, "field 'deviceInputSelectedValueTV'", TextView.class);
        target.totalParticipantTV = Utils.findOptionalViewAsType(source, R.id.totalParticipantTV, "field 'totalParticipantTV'", TextView.class);
        target.networkQltLevelImg = Utils.findOptionalViewAsType(source, R.id.network_quality_level_img_view, "field 'networkQltLevelImg'", ImageView.class);

        // From here on, views are looked up as required, so no null check follows and their
        // listener fields are always set once the constructor finishes.
        view = Utils.findRequiredView(source, R.id.connect, "field 'connect' and method 'connectButtonClick'");
        target.connect = Utils.castView(view,R.id.connect, "field 'connect'", Button.class);
        connectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.connectButtonClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.disconnect, "field 'disconnectButton' and method 'disconnectButtonClick'");
        target.disconnectButton = Utils.castView(view, R.id.disconnect, "field 'disconnectButton'", ImageButton.class);
        disconnectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.disconnectButtonClick();
            }
        });

        // Unlike most handlers here, onPrimaryVideoClick receives the clicked view itself.
        view = Utils.findRequiredView(source, R.id.primary_video, "field 'primaryVideoView' and method 'onPrimaryVideoClick'");
        target.primaryVideoView = Utils.castView(view, R.id.primary_video, "field 'primaryVideoView'", ParticipantPrimaryView.class);
        primaryVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPrimaryVideoClick(view);
            }
        });

        target.thumbnailRecyclerView = Utils.findRequiredViewAsType(source, R.id.remote_video_thumbnails, "field 'thumbnailRecyclerView'", RecyclerView.class);
        target.remoteVideoNameRV = Utils.findRequiredViewAsType(source, R.id.remoteVideoNameRV, "field 'remoteVideoNameRV'", RecyclerView.class);

        view = Utils.findRequiredView(source, R.id.local_video_image_button, "field 'localVideoImageButton' and method 'toggleLocalVideo'");
        target.localVideoImageButton = Utils.castView(view, R.id.local_video_image_button, "field 'localVideoImageButton'", ImageButton.class);
        localVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.toggleLocalVideo();
            }
        });

        view = Utils.findRequiredView(source, R.id.local_audio_image_button, "field 'localAudioImageButton' and method 'toggleLocalAudio'");
        target.localAudioImageButton = Utils.castView(view, R.id.local_audio_image_button, "field 'localAudioImageButton'", ImageButton.class);
        localAudioView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.toggleLocalAudio();
            }
        });

        // The description string names only the method, yet the view is also cast and stored in
        // bottomPanelLL.
        view = Utils.findRequiredView(source, R.id.bottom_feature_panel_ll, "method 'onBottomSheetClick'");
        target.bottomPanelLL = Utils.castView(view, R.id.bottom_feature_panel_ll,"field 'bottomPanelLL'",LinearLayout.class);
        bottomPanelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBottomSheetClick(view);
            }
        });

        target.bottomSheetNestedScrollView = Utils.findOptionalViewAsType(source, R.id.bottomScrollView, "field 'bottomSheetNestedScrollView'", NestedScrollView.class);
        target.layoutTopOverlay = Utils.findOptionalViewAsType(source, R.id.layout_top_overlay, "field 'layoutTopOverlay'", LinearLayout.class);
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'frameLayout'", FrameLayout.class);
        target.joinRoomLayout = Utils.findRequiredViewAsType(source, R.id.join_room_layout, "field 'joinRoomLayout'", LinearLayout.class);

        // Of the three TextWatcher callbacks, only afterTextChanged forwards anything; the first
        // two are left empty.
        view = Utils.findRequiredView(source, R.id.room_edit_text, "field 'roomEditText' and method 'onTextChanged'");
        target.roomEditText = Utils.castView(view, R.id.room_edit_text, "field 'roomEditText'", ClearableEditText.class);
        roomEditTextView = view;
        roomEditTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable p0) {
                // The Editable is passed on as a CharSequence, which Editable implements, so the
                // activity receives the full current text after each edit.
                target.onTextChanged(Utils.castParam(p0, "afterTextChanged", 0, "onTextChanged", 0, CharSequence.class));
            }
        };
        ((TextView) view).addTextChangedListener(roomEditTextWatcher);

        target.joinStatusLayout = Utils.findRequiredViewAsType(source, R.id.join_status_layout, "field 'joinStatusLayout'", LinearLayout.class);
        target.joinStatusTextView = Utils.findRequiredViewAsType(source, R.id.join_status, "field 'joinStatusTextView'", TextView.class);
        target.joinRoomNameTextView = Utils.findRequiredViewAsType(source, R.id.join_room_name, "field 'joinRoomNameTextView'", TextView.class);
        target.recordingNoticeTextView = Utils.findRequiredViewAsType(source, R.id.recording_notice, "field 'recordingNoticeTextView'", TextView.class);
        target.statsRecyclerView = Utils.findRequiredViewAsType(source, R.id.stats_recycler_view, "field 'statsRecyclerView'", RecyclerView.class);

        target.statsDisabledLayout = Utils.findRequiredViewAsType(source, R.id.stats_disabled, "field 'statsDisabledLayout'", LinearLayout.class);
        target.statsDisabledTitleTextView = Utils.findRequiredViewAsType(source, R.id.stats_disabled_title, "field 'statsDisabledTitleTextView'", TextView.class);
        target.statsDisabledDescTextView = Utils.findRequiredViewAsType(source, R.id.stats_disabled_description, "field 'statsDisabledDescTextView'", TextView.class);

        target.topologySelectedTextView = Utils.findOptionalViewAsType(source, R.id.topologySelectedTextView, "field 'topologySelectedTextView'", TextView.class);

        // The invite button is optional like the earlier ones; inviteGuest is wired only when the
        // view exists.
        view = source.findViewById(R.id.inviteGuestTV);
        target.inviteGuestTv = Utils.castView(view, R.id.inviteGuestTV, "field 'inviteGuestTv'", TextView.class);
        if (view != null) {
            inviteGuestView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.inviteGuest();
                }
            });
        }

        target.inviteGuestContainerLL = Utils.findOptionalViewAsType(source, R.id.inviteGuestContainerLL, "field 'inviteGuestContainerLL'", LinearLayout.class);
        target.videoCodecSelectedTextView = Utils.findOptionalViewAsType(source, R.id.videoCodecSelectedTextView, "field 'videoCodecSelectedTextView'", TextView.class);
        target.networkLevelToggle = Utils.findOptionalViewAsType(source, R.id.networkLevelToggle, "field 'networkLevelToggle'", ToggleButton.class);
        target.bandwidthProfileModeSelectedTextView = Utils.findOptionalViewAsType(source, R.id.bandwidthProfileModeSelectedTextView, "field 'bandwidthProfileModeSelectedTextView'", TextView.class);
        target.insightsToggle = Utils.findOptionalViewAsType(source, R.id.insightsToggle, "field 'insightsToggle'", ToggleButton.class);
        target.statsToggle = Utils.findOptionalViewAsType(source, R.id.statsToggle, "field 'statsToggle'", ToggleButton.class);

        // The back row calls the activity's general onClick with the view, so that handler must
        // tell its callers apart by the view it gets.
        view = Utils.findRequiredView(source, R.id.backToMainLL, "method 'onClick'");
        target.backToMainLL = Utils.castView(view, R.id.backToMainLL, "field 'backToMainLL'", LinearLayout.class);
        backToMainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        target.bottomContainerLL = Utils.findOptionalViewAsType(source, R.id.bottomContainerLL, "field 'bottomContainerLL'", LinearLayout.class);
        target.videoThumbnailsFL = Utils.findOptionalViewAsType(source, R.id.video_thumbnails_fl, "field 'videoThumbnailsFL'", FrameLayout.class);
        target.framesPerSecondTextView = Utils.findOptionalViewAsType(source, R.id.framesPerSecondTextView, "field 'framesPerSecondTextView'", TextView.class);
        target.videoDimensionsTextView = Utils.findOptionalViewAsType(source, R.id.videoDimensionsTextView, "field 'videoDimensionsTextView'", TextView.class);
    }

    /**
     * Releases the activity's references to its views and detaches every listener, so the views no
     * longer hold the activity through the listeners.
     */
    @Override
    public void unbind() {
        RoomActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The local copy is used for the rest of the method because the field is cleared at once.
        this.target = null;

        // Every bound field of the activity, optional or required, is reset to null.
        target.toolbar = null;
        target.videoIdentity = null;
        target.camreraFlipIBtn = null;
        target.supportPanelLL = null;
        target.settingRL = null;
        target.identityValueTV = null;
        target.developerToolsTextView = null;
        target.bottomSliderImgBtn = null;
        target.settingPanelLL = null;
        target.audioTypeRL = null;
        target.deviceInputSelectedValueTV = null;
        target.totalParticipantTV = null;
        target.networkQltLevelImg = null;
        target.connect = null;
        target.disconnectButton = null;
        target.primaryVideoView = null;
        target.thumbnailRecyclerView = null;
        target.remoteVideoNameRV = null;
        target.localVideoImageButton = null;
        target.localAudioImageButton = null;
        target.bottomPanelLL = null;
        target.bottomSheetNestedScrollView = null;
        target.layoutTopOverlay = null;
        target.frameLayout = null;
        target.joinRoomLayout = null;
        target.roomEditText = null;
        target.joinStatusLayout = null;
        target.joinStatusTextView = null;
        target.joinRoomNameTextView = null;
        target.recordingNoticeTextView = null;
        target.statsRecyclerView = null;
        target.statsDisabledLayout = null;
        target.statsDisabledTitleTextView = null;
        target.statsDisabledDescTextView = null;
        target.topologySelectedTextView = null;
        target.inviteGuestTv = null;
        target.inviteGuestContainerLL = null;
        target.videoCodecSelectedTextView = null;
        target.networkLevelToggle = null;
        target.bandwidthProfileModeSelectedTextView = null;
        target.insightsToggle = null;
        target.statsToggle = null;
        target.backToMainLL = null;
        target.bottomContainerLL = null;
        target.videoThumbnailsFL = null;
        target.framesPerSecondTextView = null;
        target.videoDimensionsTextView = null;

        // Optional views are null-checked because they may never have been found or given a
        // listener.
        if (cameraFlipView != null) {
            cameraFlipView.setOnClickListener(null);
            cameraFlipView = null;
        }
        if (settingView != null) {
            settingView.setOnClickListener(null);
            settingView = null;
        }
        if (bottomSliderView != null) {
            bottomSliderView.setOnClickListener(null);
            bottomSliderView = null;
        }
        if (audioTypeView != null) {
            audioTypeView.setOnClickListener(null);
            audioTypeView = null;
        }
        // Required views were assigned without fail in the constructor, so these fields are not
        // null-checked.
        connectView.setOnClickListener(null);
        connectView = null;
        disconnectView.setOnClickListener(null);
        disconnectView = null;
        primaryVideoView.setOnClickListener(null);
        primaryVideoView = null;
        localVideoView.setOnClickListener(null);
        localVideoView = null;
        localAudioView.setOnClickListener(null);
        localAudioView = null;
        bottomPanelView.setOnClickListener(null);
        bottomPanelView = null;
        ((TextView) roomEditTextView).removeTextChangedListener(roomEditTextWatcher);
        // The watcher reference is dropped only after the line above removed it from the text
        // view, since removal needs this same instance.
        roomEditTextWatcher = null;
        roomEditTextView = null;
        if (inviteGuestView != null) {
            inviteGuestView.setOnClickListener(null);
            inviteGuestView = null;
        }
        backToMainView.setOnClickListener(null);
        backToMainView = null;
    }
}
