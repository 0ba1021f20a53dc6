/*
 * Base tile that renders one participant's video and, when there is no video, a layer showing the
 * participant's initials. Video frames arrive through the VideoSink callback and are passed to the
 * bound VideoTextureView. Child views are filled in by a binding class after a subclass inflates
 * its layout, so the constructors only record XML attributes in fields. setState later switches
 * between the video layer and the initials layer, and identity strings are reduced to initials
 * before display.
 */
package com.twilio.video.app.ui.room;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.Optional;

import com.twilio.video.VideoScaleType;
import com.twilio.video.VideoTextureView;
import com.twilio.video.VideoTrack;
import com.twilio.video.app.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tvi.webrtc.VideoFrame;
import tvi.webrtc.VideoSink;

abstract class ParticipantView extends FrameLayout implements VideoSink {
    @BindView(R.id.participant_video)
    VideoTextureView videoView;

    @BindView(R.id.participant_selected_layout)
    RelativeLayout selectedLayout;

    @BindView(R.id.network_quality_level_img)
    ImageView networkQualityLevelImg;

    @BindView(R.id.participant_selected_identity)
    TextView selectedIdentity;

    @BindView(R.id.participant_no_audio)
    ImageView audioToggle;

    @BindView(R.id.participant_pin)
    ImageView pinImage;

    @BindView(R.id.participant_video_layout)
    ConstraintLayout videoLayout;

    @BindView(R.id.participantThumbBG)
    ConstraintLayout participantBGCL;

    /**
     * setState switches on these four values, and the same ints are stored from the state XML
     * attribute.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
        int VIDEO = 0;
        int NO_VIDEO = 1;
        int SELECTED = 2;
        int SWITCHED_OFF = 3;
    }

    public ParticipantView(Context context) {
        super(context);
        initParams(context, null);
    }

    public ParticipantView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initParams(context, attributeSet);
    }

    public ParticipantView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initParams(context, attributeSet);
    }

    ParticipantView(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
        initParams(context, attributeSet);
    }

    /**
     * Defaults for a view created without XML attributes: NO_VIDEO state, no mirroring, and the
     * ASPECT_FIT scale stored as its enum ordinal.
     */
    private static final VideoScaleType DEFAULT_VIDEO_SCALE_TYPE = VideoScaleType.ASPECT_FIT;
    VideoTrack videoTrack;
    String identity = "";
    int state = State.NO_VIDEO;
    boolean mirror = false;
    int scaleType = DEFAULT_VIDEO_SCALE_TYPE.ordinal();

    /**
     * Hides the video layer and shows the initials layer; it dereferences all four views, so all
     * four must have been found in the layout.
     */
    @Optional
    private void noVideo() {
        videoLayout.setVisibility(GONE);
        videoView.setVisibility(GONE);
        selectedLayout.setVisibility(VISIBLE);
        selectedIdentity.setVisibility(VISIBLE);
    }

    @Optional
    private void videoState() {
        selectedLayout.setVisibility(GONE);
        selectedIdentity.setVisibility(GONE);
        videoLayout.setVisibility(VISIBLE);
        videoView.setVisibility(VISIBLE);
    }

    /**
     * Runs inside the constructors, before any subclass inflates its layout, so it only sets
     * fields; the bound child views are still null at this point. A null attribute set keeps the
     * defaults, and a missing identity resource yields an empty identity. The TypedArray is
     * recycled once all four values are read.
     */
    void initParams(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) return;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ParticipantView, 0, 0);
        int identityResId = typedArray.getResourceId(R.styleable.ParticipantView_identity, -1);
        String identityValue = "";
        if (identityResId != -1) identityValue = context.getString(identityResId);
        this.identity = identityValue;

        this.state = typedArray.getInt(R.styleable.ParticipantView_state, State.NO_VIDEO);

        this.mirror = typedArray.getBoolean(R.styleable.ParticipantView_mirror, false);

        this.scaleType = typedArray.getInt(R.styleable.ParticipantView_type, DEFAULT_VIDEO_SCALE_TYPE.ordinal());

        typedArray.recycle();
    }

    /**
     * Builds up to two upper-case initials. With a comma the name is read as "Last, First":
     * "Smith, John" splits to ["Smith", " John"] and gives "JS", while "Smith," drops the trailing
     * empty piece and gives "S". Without a comma it takes the first and last space-separated
     * words: "Mary Ann Lee" gives "ML" and "Cher" gives "C". Blank input gives "".
     */
    private String getNameInitials(String name) {
        String nameInitials = "";
        try {
            if (name.trim().length() > 0) {
                    if (name.contains(","))
                    {
                        // ",John" splits to ["", "John"], so charAt(0) on the empty first piece
                        // throws and the catch returns "".
                        String[] nameArr = name.trim().split(",");
                        if (nameArr.length > 1)
                        {
                            Character nameInitialLast = nameArr[0].trim().toUpperCase().charAt(0);
                            Character nameInitialFirst = nameArr[1].trim().toUpperCase().charAt(0);
                            nameInitials = nameInitialFirst.toString() + nameInitialLast.toString();
                        }
                        else if (nameArr.length > 0)
                        {
                            nameInitials = nameArr[0].toUpperCase().charAt(0) + "";
                        }
                    } else {
                        // A leading space leaves an empty first piece, so " John" makes charAt(0)
                        // throw. nameInitials is assigned only after both characters are read, so
                        // the catch returns "".
                        String[] nameArr = name.split(" ");
                        if (nameArr.length > 1)
                        {
                            Character nameInitialLast = nameArr[nameArr.length - 1].trim().toUpperCase().charAt(0);
                            Character nameInitialFirst = nameArr[0].trim().toUpperCase().charAt(0);

                            nameInitials = nameInitialFirst.toString() + nameInitialLast.toString();

                        }
                        else
                        {
                            nameInitials = nameArr[0].toUpperCase().charAt(0) + "";
                        }
                    }
            }
        }
        catch (StringIndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        return nameInitials;
    }

    /**
     * Forwards each frame straight to the bound VideoTextureView, which does the drawing.
     */
    @Override
    public void onFrame(VideoFrame videoFrame) {
        videoView.onFrame(videoFrame);
    }

    /**
     * Keeps the full identity but displays initials from the part after the last '|': "42|Jane
     * Doe" shows "JD". Without a '|', lastIndexOf returns -1, so the whole string is used.
     */
    public void setIdentity(String identity) {
        this.identity = identity;
        String participantName = identity.substring(identity.lastIndexOf("|") + 1);
        this.selectedIdentity.setText(getNameInitials(participantName));
    }

    public void setParticipantName(String name) {
        this.selectedIdentity.setText(getNameInitials(name));
    }

    public void setPinned(boolean pinned) {
        // pinImage and audioToggle are bound optionally, so when a layout lacks them the field is
        // null and these setters do nothing.
        if (pinImage != null)
            pinImage.setVisibility(pinned ? VISIBLE : GONE);
    }

    @Optional
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        videoView.setMirror(mirror);
    }

    /**
     * scaleType is an ordinal into VideoScaleType.values(); a value outside that range is stored
     * and then throws ArrayIndexOutOfBoundsException before the video view changes.
     */
    @Optional
    void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        this.videoView.setVideoScaleType(VideoScaleType.values()[this.scaleType]);
    }

    /**
     * Active tiles get a red border drawable and inactive ones a white border.
     */
    @Optional
    public void setParticipantBackground(boolean isActive) {
        if (isActive) {
            participantBGCL.setBackground(getResources().getDrawable(R.drawable.rect_red_border));
        } else
            participantBGCL.setBackground(getResources().getDrawable(R.drawable.rect_white_border));
    }

    /**
     * VIDEO and SWITCHED_OFF both show the video layer, while NO_VIDEO and SELECTED both show the
     * initials layer. Any other value is only stored.
     */
    public void setState(@State int state) {
        this.state = state;
        switch (state) {
            case State.VIDEO:
            case State.SWITCHED_OFF:
                videoState();
                break;
            case State.NO_VIDEO:
                noVideo();
                break;
            case State.SELECTED:
                noVideo();
                break;
        }
    }

    public void setMuted(boolean muted) {
        if (audioToggle != null)
            audioToggle.setVisibility(muted ? VISIBLE : GONE);
    }
}
