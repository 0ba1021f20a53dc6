/*
 * Shows the back, next and play buttons of an onboarding page and forwards their taps to a
 * navigation listener. Construction inflates the layout and attaches the click handlers.
 * setUpContent then supplies the session and listener, styles the buttons and sets their labels.
 * The page fragment adjusts the view afterwards: it hides back on the first page, relabels next on
 * the last page and shows play once a video link is known.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ActionButton;

public class OnboardingNavigationControlView extends LinearLayout {
    // Views
    private ActionButton _backButton;
    private ActionButton _nextButton;
    private ActionButton _playButton;

    private IOnboardingNavigationListener _navigationListener;
    private UserContext _userContext;


    public OnboardingNavigationControlView(Context context) {
        super(context);
        shareInit();
    }

    public OnboardingNavigationControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public OnboardingNavigationControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    private void shareInit() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.wp_hmp_onboarding_navigation_control, null);
        // Inflated without a parent and added to fill this view's full width and height.
        addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _backButton = (ActionButton) mainView.findViewById(R.id.wp_back_button);
        _nextButton = (ActionButton) mainView.findViewById(R.id.wp_next_button);
        _playButton = (ActionButton) mainView.findViewById(R.id.wp_play_button);

        // Each handler goes through a method that drops the tap while no listener is set.
        _backButton.setOnClickListener(view -> onBackTapped());
        _nextButton.setOnClickListener(view -> onNextTapped());
        _playButton.setOnClickListener(view -> onPlayTapped());
    }

    /**
     * Sets the default labels, so setCompleteButton must be called after this or its text is
     * overwritten by the plain next label.
     */
    public void setUpContent(UserContext userContext, IOnboardingNavigationListener navigationListener) {
        _userContext = userContext;
        _navigationListener = navigationListener;
        applyTheme();
        setViewStrings();
    }

    /**
     * Disabled as well as GONE, so the button takes no space and cannot fire. A later applyTheme
     * would enable it again, but it would stay hidden.
     */
    public void hideBack() {
        _backButton.setEnabled(false);
        _backButton.setVisibility(View.GONE);
    }

    /**
     * This class only shows the play button and never hides it, so its state before this call
     * comes from the layout.
     */
    public void showPlay() {
        _playButton.setEnabled(true);
        _playButton.setVisibility(View.VISIBLE);
    }

    public void setCompleteButton() {
        _nextButton.setText(R.string.wp_home_onboarding_complete);
    }

    /**
     * Without an organization theme the buttons keep the enabled state and style from the layout.
     * With a theme, all three are enabled and styled primary, secondary and tertiary, and their
     * visibility is left unchanged.
     */
    private void applyTheme() {
        if (_userContext == null || _userContext.getOrganization() == null) {
            return;
        }

        if (_userContext.getOrganization().getTheme() == null) {
            return;
        }

        _nextButton.setEnabled(true);
        _nextButton.setStyle(ActionButton.ButtonStyle.PRIMARY);

        _backButton.setEnabled(true);
        _backButton.setStyle(ActionButton.ButtonStyle.SECONDARY);

        _playButton.setEnabled(true);
        _playButton.setStyle(ActionButton.ButtonStyle.TERTIARY);
    }

    private void setViewStrings() {
        _backButton.setText(R.string.wp_home_onboarding_back);
        _nextButton.setText(R.string.wp_home_onboarding_next);
        _playButton.setText(R.string.wp_home_onboarding_how_to_video);
    }

    private void onBackTapped() {
        if (_navigationListener == null) {
            return;
        }
        _navigationListener.backTapped();
    }

    private void onNextTapped() {
        if (_navigationListener == null) {
            return;
        }
        _navigationListener.nextTapped();
    }

    private void onPlayTapped() {
        if (_navigationListener == null) {
            return;
        }
        _navigationListener.playTapped();
    }
}
