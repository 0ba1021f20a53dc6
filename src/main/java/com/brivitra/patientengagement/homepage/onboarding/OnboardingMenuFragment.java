/*
 * Supplies the onboarding page that introduces the menu, built on the shared page fragment.
 * Besides the title, description and main circle image that the base class shows, it stacks three
 * extra image views, centered, in the upper frame. The base class calls inflateExtraViews before
 * setUpContent, and setUpContent calls setImages. This order ensures the three views exist before
 * their drawables are assigned.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

public class OnboardingMenuFragment extends OnboardingPageFragment {

    // Views
    private ImageView _menuBarsView;
    private ImageView _smallCirclesView;
    private ImageView _iconsView;


    /***
     * Creates a new instance of OnboardingMenuFragment
     *
     * @param userContext The user context associated with the current session
     * @param isFirst Defines if the desired page is the first in the sequence
     * @param isLast Defines if the desired page is the last in the sequence
     * @return A new instance of OnboardingMenuFragment
     */
    public static OnboardingMenuFragment getInstance(UserContext userContext, boolean isFirst, boolean isLast) {
        // Settings are packed into the fragment arguments by putArgs and read back by getArgs when
        // the view is created.
        OnboardingMenuFragment fragment = new OnboardingMenuFragment();
        Bundle args = putArgs(userContext, isFirst, isLast);
        fragment.setArguments(args);
        return fragment;
    }

    protected void setImages() {
        super.setImages();
        _menuBarsView.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_ms_menu_bars));
        _smallCirclesView.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_ms_circles));
        _iconsView.setImageDrawable(getResources().getDrawable(R.drawable.onboarding_ms_icons));
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.wp_home_onboarding_menu_title);
    }

    @Override
    protected String getDescription() {
        return getResources().getString(R.string.wp_home_onboarding_menu_description);
    }

    @Override
    protected Drawable getImage() {
        return getResources().getDrawable(R.drawable.onboarding_ms_main_circle);
    }

    /**
     * Each view is capped at the onboarding image size in both dimensions and keeps its aspect
     * ratio through adjustViewBounds and FIT_CENTER. A single layout params object, centered and
     * wrapping content, is shared by all three addView calls.
     */
    @Override
    protected void inflateExtraViews(LayoutInflater inflater) {
        _menuBarsView = new ImageView(getContext());
        _smallCirclesView = new ImageView(getContext());
        _iconsView = new ImageView(getContext());
        FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout_params.gravity = Gravity.CENTER;

        _menuBarsView.setMaxHeight((int) getResources().getDimension(R.dimen.wp_onboarding_image_size));
        _menuBarsView.setMaxWidth((int) getResources().getDimension(R.dimen.wp_onboarding_image_size));
        _menuBarsView.setAdjustViewBounds(true);
        _menuBarsView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        _smallCirclesView.setMaxHeight((int) getResources().getDimension(R.dimen.wp_onboarding_image_size));
        _smallCirclesView.setMaxWidth((int) getResources().getDimension(R.dimen.wp_onboarding_image_size));
        _smallCirclesView.setAdjustViewBounds(true);
        _smallCirclesView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        _iconsView.setMaxHeight((int) getResources().getDimension(R.dimen.wp_onboarding_image_size));
        _iconsView.setMaxWidth((int) getResources().getDimension(R.dimen.wp_onboarding_image_size));
        _iconsView.setAdjustViewBounds(true);
        _iconsView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Added in this order, so the icons are drawn over the circles, the circles over the menu
        // bars, and all three over whatever the upper frame already holds from the layout.
        _upperView.addView(_menuBarsView, layout_params);
        _upperView.addView(_smallCirclesView, layout_params);
        _upperView.addView(_iconsView, layout_params);
    }
}
