/*
 * Shows a horizontal banner in the theme's informational color, or a fixed color without a theme,
 * with a hidden spinner and a text. updateBannerText records the status, picks the out-of-date,
 * loading or error message for the feature, and shows the spinner only while loading. setupBanner
 * stores the delegate and makes taps call it unless a refresh is in progress. The text stays empty
 * until updateBannerText is called.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * A banner saying that a feature's data from linked organizations may be out of date, offering to
 * refresh it, and showing the refresh's progress or failure.
 */
public class CommunityDataSourceRefreshView extends LinearLayout {

    /**
     * NORMAL shows the out-of-date message, LOADING shows the loading message with the spinner,
     * and ERROR shows the error message.
     */
    public enum CommunityDataRefreshStatus {
        NORMAL,
        LOADING,
        ERROR
    }

    /**
     * Told when the user taps the banner to refresh the data.
     */
    public interface IOnRefreshBannerTappedDelegate {
        void launchRefreshView();
    }

    private TextView _text;
    private ProgressBar _progress;
    private IOnRefreshBannerTappedDelegate _delegate;
    /**
     * Read by the tap handler to ignore taps while loading. It starts as NORMAL.
     */
    private CommunityDataRefreshStatus _status = CommunityDataRefreshStatus.NORMAL;

    public CommunityDataSourceRefreshView(Context context) {
        super(context);
        init(context);
    }

    public CommunityDataSourceRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommunityDataSourceRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp of padding, also used as the gap between the spinner and the text.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        setBackgroundColor(theme != null ? theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR)
                : Color.rgb(0xE3, 0xF2, 0xFD));
        _progress = new ProgressBar(context);
        // A 20 dp square spinner, kept GONE until the status is LOADING.
        int size = Math.round(20 * getResources().getDisplayMetrics().density);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.setMarginEnd(padding);
        addView(_progress, progressParams);
        _progress.setVisibility(GONE);
        _text = new TextView(context);
        _text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Zero width with weight 1 gives the text all the width left after the spinner, so long
        // messages wrap.
        addView(_text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Makes a tap on the banner (when not refreshing) call the delegate.
     */
    public void setupBanner(Context context, IOnRefreshBannerTappedDelegate delegate) {
        _delegate = delegate;
        // Replaces any earlier click listener. A second call swaps the delegate but keeps the same
        // behaviour.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during LOADING do nothing, so a refresh cannot be launched again while one
                // is running.
                if (_delegate != null && _status != CommunityDataRefreshStatus.LOADING) {
                    _delegate.launchRefreshView();
                }
            }
        });
    }

    public boolean isBannerSetup() {
        // True after setupBanner has been called with a non-null delegate.
        return _delegate != null;
    }

    /**
     * @param featureName the feature's name as it reads inside a sentence, such as "appointments"
     */
    public void updateBannerText(String featureName, CommunityDataRefreshStatus status) {
        updateBannerText(featureName, R.string.wp_community_refresh_banner_out_of_date, status);
    }

    /**
     * @param outOfDateMessage the text for the NORMAL status; it may take the feature name as its
     *                         argument
     */
    public void updateBannerText(String featureName, @StringRes int outOfDateMessage, CommunityDataRefreshStatus status) {
        // A null status is treated as NORMAL.
        _status = status != null ? status : CommunityDataRefreshStatus.NORMAL;
        Context context = getContext();
        switch (_status) {
            case LOADING:
                _text.setText(context.getString(R.string.wp_community_refresh_banner_loading, featureName));
                break;
            case ERROR:
                _text.setText(context.getString(R.string.wp_community_refresh_banner_error, featureName));
                break;
            case NORMAL:
            default:
                // The feature name is always passed as the format argument. A message with no
                // placeholder simply ignores it.
                _text.setText(context.getString(outOfDateMessage, featureName));
                break;
        }
        // The spinner is shown only for LOADING and removed from the layout otherwise.
        _progress.setVisibility(_status == CommunityDataRefreshStatus.LOADING ? VISIBLE : GONE);
    }
}
