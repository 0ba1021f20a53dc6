package com.brivitra.patientengagement.mychartnow.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.google.android.material.appbar.AppBarLayout;

/**
 * The MyChart Now fullscreen fragment.  This fragment holds a header area with a large profile
 * pic and a main content area with the now feed.  As the app bar collapses, the header
 * shrinks into a collapsing toolbar style view.  Shared element transitions fade the main
 * content in and out and animate the background color.
 *
 * If the loaded now info has no encounter, the now context is cleared and the fragment closes itself.
 */
public class MyChartNowFullscreenFragment extends MyChartNowFragment implements AppBarLayout.OnOffsetChangedListener {

    private NestedScrollView _nestedScrollView;
    private View _headerContainerView;
    private View _mainContent;
    private Button _backHomeButton;
    private TextView _closeButtonDesc;
    private AppBarLayout _appBarLayout;
    private TextView _toolbarTitle;
    private PersonImageView _toolbarProfileImage;
    private ConstraintLayout _toolbarContainer;

    private int _themeBackgroundColor;
    private TextView _closeActionButton;

    private ExpandTransitionListener _expandTransitionListener;
    private CollapseTransitionListener _collapseTransitionListener;

    public static Fragment getInstance(PatientContext patientContext) {
        Fragment fragment = new MyChartNowFullscreenFragment();
        Bundle args = new Bundle();
        args.putParcelable("MyChartNowFragment.KEY_PATIENT_CONTEXT",patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    public MyChartNowFullscreenFragment() {
        super();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.wp_mychart_now_fullscreen_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        _nestedScrollView = view.findViewById(R.id.wp_mychart_now_fullscreen_scrollview);
        _headerContainerView = view.findViewById(R.id.header_fragment_holder);
        _mainContent = view.findViewById(R.id.wp_mychart_now_fullscreen_main_content);
        _backHomeButton = view.findViewById(R.id.wp_mychart_now_fullscreen_close_button);
        _closeButtonDesc = view.findViewById(R.id.wp_now_home_desc);
        _appBarLayout = view.findViewById(R.id.wp_mychart_now_fullscreen_appBarLayout);
        _toolbarTitle = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_title);
        _toolbarProfileImage = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_profileImage);
        _toolbarContainer = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_container);
        // The fragment supplies its own toolbar, so any activity action bar is hidden.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if(actionBar != null) {
                actionBar.hide();
            }
        }

        Toolbar toolbar = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar);
        toolbar.inflateMenu(R.menu.wp_mychart_now_close_menu);
        if(_appBarLayout != null) {
            _appBarLayout.addOnOffsetChangedListener(this);
            // When accessibility focus lands in the app bar, expand it and scroll back to the top.
            _appBarLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    // Expanding without animation and scrolling to the top brings the focused
                    // header content on screen straight away.
                    if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        if(_appBarLayout != null && _nestedScrollView != null) {
                            _appBarLayout.setExpanded(true, false);

                            _nestedScrollView.fullScroll(View.FOCUS_UP);
                        }
                    }

                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }
        if(_mainContent != null) {
            // Collapses the app bar layout when accessibility focus lands in the main content.
            _mainContent.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        if(_appBarLayout != null) {
                            // Collapsing without animation keeps as much of the focused main
                            // content as possible on screen.
                            _appBarLayout.setExpanded(false, false);
                        }
                    }

                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }

        /*
         * The close button stays hidden until the now info has loaded.
         */
        if(_backHomeButton != null) {
            _backHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithAnimations();
                }
            });
            // Hidden until onNowInfoLoaded sees an encounter.
            _backHomeButton.setVisibility(View.GONE);
        }

        PatientContext patientContext = getPatientContext();
        // Stays empty when there is no patient context, so the description view shows no text.
        String closeButtonDescription = "";
        if(patientContext != null) {
            String orgName = "";
            IPEOrganization org = getPatientContext().getOrganization();
            if (org != null) {
                orgName = org.getMyChartBrandName();
            }

            if(patientContext.isPatientProxy()) {
                String patName = "";
                if(patientContext.getPatient() != null) {
                    patName = patientContext.getPatient().getNickname();
                }

                // A proxy patient with a missing or blank nickname gets the variant of the string
                // without a name.
                if(StringUtils.isNullOrWhiteSpace(patName)) {
                    closeButtonDescription = getString(R.string.wp_now_home_desc_proxy_no_name, orgName);
                } else {
                    closeButtonDescription = getString(R.string.wp_now_home_desc_proxy, orgName, patName);
                }
            } else {
                closeButtonDescription = getString(R.string.wp_now_home_desc, orgName);
            }
        }
        _closeButtonDesc.setText(closeButtonDescription);

        MenuItem closeItem = toolbar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item);
        _closeActionButton = (TextView)closeItem.getActionView();
        if(_closeActionButton != null) {
            _closeActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithAnimations();
                }
            });
            // Hidden until onNowInfoLoaded sees an encounter.
            _closeActionButton.setVisibility(View.GONE);
        }

        /*
                |   Setup the profile pic and color theme.
                |   If we have the now context id we use its header color and text color.
          */
        if(patientContext != null && patientContext.getPatient() != null) {
            // White is the default when there is no organization, and it matches the start colour
            // of the expand animation. If there is no patient context or patient, the field keeps
            // its int default of 0.
            _themeBackgroundColor = Color.WHITE;
            if(patientContext.getOrganization() != null) {
                _themeBackgroundColor = patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            }

            if(_toolbarProfileImage != null) {
                // Rendered at 80dp converted to pixels for this screen's density.
                int pixelSize = (int) (UiUtil.convertDPtoPX(getContext(), 80));
                _toolbarProfileImage.setPerson(patientContext.getPatient(), pixelSize);
                // A top-left pivot keeps the image anchored at the corner that the left/top
                // translation in onOffsetChanged is computed from.
                _toolbarProfileImage.setPivotX(0);
                _toolbarProfileImage.setPivotY(0);
            }

            // When the id does not resolve, the status bar, toolbar text and app bar keep their
            // default colours.
            NowContextID nowContextID = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
            if(nowContextID != null) {
                int backgroundColor = nowContextID.getHeaderBackgroundColor(getContext());
                int textColor = nowContextID.getItemFeedHeaderTextColor(getContext());

                getActivity().getWindow().setStatusBarColor(backgroundColor);
                toolbar.setTitleTextColor(textColor);
                toolbar.setSubtitleTextColor(textColor);
                MenuItem menuItem = toolbar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item);
                TextView menuItemView = (TextView)menuItem.getActionView();
                if(menuItemView != null) {
                    // The close item text takes the theme background colour here, but when a theme
                    // exists the neutral button text colour set further down overrides it.
                    menuItemView.setTextColor(_themeBackgroundColor);
                }
                if(_appBarLayout != null) {
                    _appBarLayout.setBackgroundColor(backgroundColor);
                }

                String toolbarDescription = nowContextID.getShortDescription(getContext(), patientContext).toString();
                if(_toolbarTitle != null && !StringUtils.isNullOrWhiteSpace(toolbarDescription)) {
                    _toolbarTitle.setText(toolbarDescription);
                    _toolbarTitle.setTextColor(textColor);
                }
            }
        }

        if(getActivity() != null && getActivity().getWindow() != null) {
            // Detach listeners left from an earlier view of this fragment before adding new ones.
            if(_expandTransitionListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(_expandTransitionListener);
            }
            if(_collapseTransitionListener != null) {
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(_collapseTransitionListener);
            }
            // Set the return transition to be the same as the entry transition
            getActivity().getWindow().setSharedElementReturnTransition(getActivity().getWindow().getSharedElementEnterTransition().clone());

            // Add listeners for the enter/return transitions that fade the main content and close button in / out
            // and animate the background color.
            _expandTransitionListener = new ExpandTransitionListener();
            getActivity().getWindow().getSharedElementEnterTransition().addListener(_expandTransitionListener);
            _collapseTransitionListener = new CollapseTransitionListener();
            getActivity().getWindow().getSharedElementReturnTransition().addListener(_collapseTransitionListener);
        }

        /* Setup the colored UI pieces */
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int brandedColor;

            brandedColor =  theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
            // Runs after the now context colours, so these branded colours win for both close
            // buttons. Both buttons are used without a null check here.
            _backHomeButton.setBackgroundColor(brandedColor);
            UiUtil.colorifyDrawable(_closeActionButton.getBackground(), brandedColor);

            brandedColor =  theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
            _backHomeButton.setTextColor(brandedColor);
            _closeActionButton.setTextColor(brandedColor);
        }

        // The base class runs last, after every field above is bound.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The window's transitions belong to the activity and can outlive this fragment, so both
        // listeners are detached here and the fields cleared so this does not run twice.
        if(getActivity() != null && getActivity().getWindow() != null) {
            if(_expandTransitionListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(_expandTransitionListener);
                _expandTransitionListener = null;
            }

            if(_collapseTransitionListener != null) {
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(_collapseTransitionListener);
                _collapseTransitionListener = null;
            }
        }

        super.onDestroy();
    }

    @Override
    void onNowInfoLoaded(NowInfo nowInfo) {
        // With no encounter, the now context id is cleared, alerts are invalidated and the
        // fragment closes. Returning before super leaves the close buttons hidden.
        if (nowInfo.getEncounter() == null) {
            //
            // No encounter.  So just invalidate the now context and close ourselves.
            //
            getPatientContext().getPatient().setNowContextId(null);
            IMyChartRefComponentAPI mychartRef = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef,IMyChartRefComponentAPI.class);
            if(mychartRef != null) {
                mychartRef.invalidateAlertsForPatient(getContext());
            }

            if (getComponentHost() != null) {
                getComponentHost().closeComponentFragment(getId());
            }
            return;
        }
        super.onNowInfoLoaded(nowInfo);
        // The close buttons are shown only after a load that has an encounter. _closeActionButton
        // is made visible under the same check as the other two views.
        if(_backHomeButton != null && _closeButtonDesc != null) {
            _backHomeButton.setVisibility(View.VISIBLE);
            _closeButtonDesc.setVisibility(View.VISIBLE);

            _closeActionButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Appbar layout collapse/expand callback.
     * Switches what text (or images) to show on the collapsing toolbar and/or alpha/translation those views.
     * @param appBarLayout - appbarlayout view this callback is associated with.
     * @param i            - vertical offset (distance scrolled).  Zero is appbar expanded.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // All five views must be bound, or the callback does nothing. The header image check below
        // is separate and may be skipped while the rest still runs.
        if (_appBarLayout != null && _toolbarTitle != null && _toolbarProfileImage != null && _toolbarContainer != null && _headerContainerView != null) {
            /*
             * Fraction of the collapse: abs(i) / scrollRange
             */
            float transitionRatio = ((float) Math.abs(i) / appBarLayout.getTotalScrollRange());
            float flippedTransitionRatio = 1 - transitionRatio;

            /*
             * The app bar background fades in over the first half of the collapse.
             */
            Drawable appBarBackground = _appBarLayout.getBackground();
            // Alpha reaches full at the halfway point and stays there. Ratio 0.25 gives 255 * 0.5
            // = 127, and any ratio of 0.5 or more gives 255.
            appBarBackground.setAlpha((int) (255 * Math.min(2 * transitionRatio, 1)));

            /*
             * toolbarTitle fades in over the second half of the collapse.
             */
            _toolbarTitle.setAlpha(Math.max(2 * transitionRatio - 1, 0));

            /*
             * headerContainer fades in over the second half of the expansion.
             */
            _headerContainerView.setAlpha(Math.max(2 * flippedTransitionRatio - 1, 0));

            /*
             * Move and resize the toolbar profile image so it lines up with the header profile image.
             */
            PersonImageView headerItemProfileImage = null;
            // Alignment runs only when the header fragment exposes its profile image. If it does
            // not, the visibility branches below leave the header image untouched.
            if (getContext() != null && getHeaderFragment() != null && getHeaderFragment().getProfileImageView() != null) {
                headerItemProfileImage = getHeaderFragment().getProfileImageView();

                // Offset of the header image from the toolbar image, shrinking to zero as the app bar collapses.
                float xOffset = (headerItemProfileImage.getLeft() - _toolbarProfileImage.getLeft() - _toolbarContainer.getLeft()) * flippedTransitionRatio;
                float yOffset = (headerItemProfileImage.getTop() - _toolbarProfileImage.getTop()) * flippedTransitionRatio;

                _toolbarProfileImage.setTranslationX(xOffset);
                _toolbarProfileImage.setTranslationY(yOffset);

                // Change the size of the toolbar profile image when collapsed
                float toolbarImageTransition = flippedTransitionRatio * (getContext().getResources().getDimensionPixelSize(R.dimen.now_header_profile_image_size) - getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size));
                int imageSize = (int) (getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size) + toolbarImageTransition);
                ViewGroup.LayoutParams layoutParams = _toolbarProfileImage.getLayoutParams();
                // The listener runs on every layout pass, so the size is set (and a new layout
                // requested) only when it changes.
                if (layoutParams.width != imageSize || layoutParams.height != imageSize) {
                    layoutParams.width = imageSize;
                    layoutParams.height = imageSize;
                    _toolbarProfileImage.setLayoutParams(layoutParams);
                }

                // We changed the size of the toolbar image so translate over the toolbar title
                _toolbarTitle.setTranslationX(-toolbarImageTransition);
            }

            // These three states decide which profile image is visible. The two images are never
            // both visible: the header image shows only at offset 0.
            if (i == 0) {
                // Fully expanded show large header pic and hide the collapsed.
                _toolbarTitle.setVisibility(View.INVISIBLE);
                _toolbarProfileImage.setVisibility(View.INVISIBLE);
                _headerContainerView.setVisibility(View.VISIBLE);
                if (headerItemProfileImage != null) {
                    headerItemProfileImage.setVisibility(View.VISIBLE);
                }
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                // Fully collapsed show toolbar pic + title, but hide the header.
                _toolbarTitle.setVisibility(View.VISIBLE);
                _toolbarProfileImage.setVisibility(View.VISIBLE);
                _headerContainerView.setVisibility(View.INVISIBLE);
                if (headerItemProfileImage != null) {
                    headerItemProfileImage.setVisibility(View.INVISIBLE);
                }
            } else {
                // In between: show the toolbar pic, title and header, but hide the header pic.
                _toolbarTitle.setVisibility(View.VISIBLE);
                _toolbarProfileImage.setVisibility(View.VISIBLE);
                _headerContainerView.setVisibility(View.VISIBLE);
                if (headerItemProfileImage != null) {
                    headerItemProfileImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void closeWithAnimations() {
        if(_appBarLayout != null) {
            // Expand the app bar layout before closing.
            _appBarLayout.setExpanded(true, false);
        }

        if(getComponentHost() != null) {
            getComponentHost().closeComponentFragment(getId());
        }
    }


    /**
     * Listener that is used for the enter transition.  Added to
     * shared element enter transition.
     *
     * Triggered when the transition starts; sets the main content and close
     * button to alpha zero and animates them to alpha one.
     *
     * It also animates the view's background color from white
     * to the theme background color.
     */
    private class ExpandTransitionListener implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
            if (getView() != null && _mainContent != null && _closeActionButton != null) {
                // Start out hidden
                _mainContent.setAlpha(0f);
                _closeActionButton.setAlpha(0f);

                // then fade in close button and main content.
                _mainContent.animate().alpha(1.0f);
                _closeActionButton.animate().alpha(1.0f);

                // Animate the background color from white to the theme background color
                getView().setBackgroundColor(Color.WHITE);
                // ArgbEvaluator blends each colour channel separately, from white to the theme
                // background.
                ValueAnimator colorFade = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, _themeBackgroundColor);
                colorFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if(getView() != null) {
                            getView().setBackgroundColor((int)animator.getAnimatedValue());
                        }
                    }
                });
                colorFade.start();
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

    /**
     * Listener that is used for the return transition.  Added to
     * shared element return transition.
     *
     * Triggered when the transition starts; animates the main content
     * and close button to alpha zero.
     *
     * It also animates the view's background color from the theme
     * background color to white.
     */
    private class CollapseTransitionListener implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
            // Without a view, main content and close button, nothing fades or changes colour.
            if(getView() != null && _mainContent != null && _closeActionButton != null) {
                _mainContent.animate().alpha(0.0f);
                _closeActionButton.animate().alpha(0.0f);

                // Starting from the theme colour keeps the first frames consistent with the
                // animation's start value.
                getView().setBackgroundColor(_themeBackgroundColor);
                ValueAnimator colorFade = ValueAnimator.ofObject(new ArgbEvaluator(), _themeBackgroundColor, Color.WHITE);
                colorFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if(getView() != null) {
                            getView().setBackgroundColor((int)animator.getAnimatedValue());
                        }
                    }
                });
                colorFade.start();
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

}
