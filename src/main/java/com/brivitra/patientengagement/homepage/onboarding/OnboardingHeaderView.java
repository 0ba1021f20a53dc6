/*
 * Draws the onboarding pager's header, an inflated layout holding a skip button and the
 * organization's logo. Construction inflates the layout and wires the button. setUpContent must
 * then supply the session and listener; it styles the button, starts the asynchronous logo load
 * and sets the skip label. Skip taps are forwarded to the listener and ignored until one is set.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.HomePageDimensions;
import com.brivitra.patientengagement.homepage.R;

public class OnboardingHeaderView extends LinearLayout {
    // Views
    private LinearLayout _mainView;
    private TextView _skipButton;
    private ImageView _logoView;

    private IOnboardingHeaderListener _headerListener;
    private UserContext _userContext;


    public OnboardingHeaderView(Context context) {
        super(context);
        shareInit();
    }

    public OnboardingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public OnboardingHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    private void shareInit() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent and then added explicitly, so the layout params given here
        // apply: full width, height wrapping the content.
        _mainView = (LinearLayout) inflater.inflate(R.layout.wp_hmp_onboarding_header, null);
        addView(_mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _skipButton = (TextView) _mainView.findViewById(R.id.wp_skip_button);
        _logoView = (ImageView) _mainView.findViewById(R.id.wp_logo_view);

        int padding = (int) getResources().getDimension(R.dimen.wp_general_padding);
        int bottomPadding = (int) getResources().getDimension(R.dimen.wp_general_padding_half);
        // The top padding comes from HomePageDimensions.safeAreaTopInset instead of the general
        // padding, the sides use the general padding, and the bottom uses half of it.
        _mainView.setPadding(padding, HomePageDimensions.safeAreaTopInset(getContext()), padding, bottomPadding);

        _skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipTapped();
            }
        });
    }

    /**
     * Stores the context and listener before applyTheme, which reads _userContext; calling this
     * again replaces both and loads the logo again.
     */
    public void setUpContent(UserContext userContext, IOnboardingHeaderListener headerListener) {
        _userContext = userContext;
        _headerListener = headerListener;
        applyTheme();
        setViewStrings();
    }

    /**
     * Sends a focus accessibility event for the skip button, so accessibility services move to it.
     */
    public void focusSkip() {
        _skipButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private void applyTheme() {
        _skipButton.setTextColor(getResources().getColor(R.color.wp_White));
        _skipButton.setBackgroundColor(Color.TRANSPARENT);

        // Button colors are set even without an organization; only the logo load is skipped, and
        // the logo view keeps its inflated state.
        if (_userContext == null || _userContext.getOrganization() == null) {
            return;
        }

        // The logo arrives through a callback. On failure the view becomes INVISIBLE rather than
        // GONE, so it keeps its space in the header.
        _userContext.getOrganization().getBrandLogo(getContext(), new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource) {
                _logoView.setImageDrawable(bitmapDrawable);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource imageDataSource) {
                _logoView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setViewStrings() { _skipButton.setText(R.string.wp_home_onboarding_skip); }

    /**
     * Covers taps that arrive before setUpContent has supplied a listener.
     */
    private void onSkipTapped() {
        if (_headerListener == null) {
            return;
        }
        _headerListener.skipTapped();
    }

}
