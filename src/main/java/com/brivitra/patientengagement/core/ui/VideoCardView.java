package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A card offering a how-to video; tapping it plays the video through the component host.
 */
public class VideoCardView extends FrameLayout {

    private TextView _title;
    private IComponentHost _componentHost;
    private String _videoUrl;

    public VideoCardView(Context context) {
        super(context);
        init(context);
    }

    public VideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        _title = new TextView(context);
        _title.setText(R.string.wp_video_card_title);
        _title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        _title.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        _title.setPadding(padding, padding, padding, padding);
        _title.setCompoundDrawablesRelativeWithIntrinsicBounds(android.R.drawable.ic_media_play, 0, 0, 0);
        _title.setCompoundDrawablePadding(padding / 2);
        addView(_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });
    }

    public void setComponentHost(IComponentHost componentHost) {
        _componentHost = componentHost;
    }

    public void applyTheme(IPETheme theme) {
        if (theme != null) {
            int tint = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            _title.setTextColor(tint);
            for (android.graphics.drawable.Drawable drawable : _title.getCompoundDrawablesRelative()) {
                if (drawable != null) {
                    drawable.mutate().setTint(tint);
                }
            }
        }
    }

    /**
     * @return whether the response has a video to play; only then does the card play it.
     */
    public boolean setupContext(VideoResponse videoResponse) {
        _videoUrl = videoResponse != null ? videoResponse.getVideoURL() : null;
        return !StringUtils.isNullOrWhiteSpace(_videoUrl);
    }

    private void playVideo() {
        if (_componentHost != null && !StringUtils.isNullOrWhiteSpace(_videoUrl)) {
            EmbeddedVideoFragment fragment = EmbeddedVideoFragment.getInstance(_videoUrl);
            fragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
            _componentHost.launchComponentFragment(fragment, NavigationType.ALERT);
        }
    }
}
