/*
 * Shows a full-screen overlay where the user picks a person to act for and may ask for that choice
 * to be remembered. setUpView themes the background, the header and the remember-choice switch. It
 * then hands the user context to the embedded selection view, with itself as the listener. When a
 * person is picked, it may save them as the default and places a label-less copy of the tapped
 * cell over the original. After the selection has faded, it moves and shrinks that copy onto the
 * header's patient image. When the motion ends, the owner is told who was chosen and asked to
 * dismiss the overlay.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.HomePageDimensions;
import com.brivitra.patientengagement.homepage.HomePageExtensions;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.header.HeaderView;

public class ProxySplashScreenView extends FrameLayout implements ProxySplashScreenSelectionView.ISplashScreenPersonSelectedListener {

    private ProxySplashScreenSelectionView _splashScreen;
    private HeaderView _headerView;
    private View _rememberMyChoiceContainer;
    private Switch _rememberMyChoiceSwitch;
    private TextView _rememberMyChoiceDescription;
    private UserContext _userContext;
    private IProxySplashScreenListener _listener;

    public ProxySplashScreenView(Context context) {
        super(context);
    }

    public ProxySplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProxySplashScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the child views from the layout; updateViews runs this lazily the first time the
     * header is missing, and that is also when the touch-swallowing listener is attached.
     */
    private void initView() {
        _headerView = (HeaderView) findViewById(R.id.wp_plain_header);
        _splashScreen = (ProxySplashScreenSelectionView) findViewById(R.id.wp_splash_screen_selection);
        _rememberMyChoiceContainer = findViewById(R.id.wp_remember_container);
        _rememberMyChoiceSwitch = (Switch) findViewById(R.id.wp_remember_switch);
        _rememberMyChoiceDescription = (TextView) findViewById(R.id.wp_remember_description);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true; //consume touches so they don't reach the views underneath
            }
        });
    }

    /**
     * All theming and wiring happen in updateViews; nothing is set up before a context arrives.
     */
    public void setUpView(UserContext context, IProxySplashScreenListener listener) {
        _userContext = context;
        _listener = listener;
        updateViews();
    }

    private void updateViews() {
        if (_userContext == null) {
            return;
        }
        if (_headerView == null) {
            initView();
        }

        IPETheme theme = _userContext.getOrganization().getTheme();
        setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // Puts the header into its splash-screen mode; its patient image is where the selection
        // animation ends.
        _headerView.setUserContext(_userContext, null);
        _headerView.toggleUIElementsForProxySplashScreen(true);
        _splashScreen.setUpContent(_userContext, this);

        // Pushes the selection view's title down by the expanded header height so that the list
        // starts below the header.
        updateTopMarginInset();
        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        // Alpha 37 of 255, about 15 %, gives a faint wash of the tint colour behind the switch
        // row.
        _rememberMyChoiceContainer.setBackgroundColor(Color.argb(37, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)));
        // Tapping anywhere in the row flips the switch, not only tapping the switch itself.
        _rememberMyChoiceContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _rememberMyChoiceSwitch.setChecked(!_rememberMyChoiceSwitch.isChecked());
            }
        });
        // The checked entry must come before the empty state set, because the first matching entry
        // wins and an empty set matches every state; the thumb is the tint colour when on and grey
        // when off.
        DrawableCompat.setTintList(_rememberMyChoiceSwitch.getThumbDrawable(),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{}
                        },
                        new int[]{
                                tintColor,
                                getContext().getResources().getColor(R.color.wp_Grey)
                        }
                )
        );
        // The track uses the tint colour at alpha 204 of 255 (80 %) when checked and grey
        // otherwise.
        DrawableCompat.setTintList(_rememberMyChoiceSwitch.getTrackDrawable(),
                new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{}
                        },
                        new int[]{
                                Color.argb(204, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)),
                                getContext().getResources().getColor(R.color.wp_Grey)
                        }
                )
        );

        // With TalkBack on, the switch is read after the selection view's sublabel, and its spoken
        // label gets the explanatory text appended after a comma.
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            ViewCompat.setAccessibilityDelegate(_rememberMyChoiceSwitch, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(_splashScreen.getLastTitleLabel());
                }
            });
            String combinedContentDescription = _rememberMyChoiceSwitch.getContentDescription().toString() + "," + _rememberMyChoiceDescription.getText().toString();
            _rememberMyChoiceSwitch.setContentDescription(combinedContentDescription);
        }
    }

    public void updateTopMarginInset() {
        _splashScreen.updateTopMarginInset(defaultOffsetHeight());
    }

    private int defaultOffsetHeight() {
        return HomePageDimensions.headerBackgroundHeightExpanded(getContext());
    }

    @Override
    public void onPersonSelected(final IPEPerson person, View selectedView) {
        // Saved before any animation starts, so the choice is stored even if the overlay goes away
        // before the motion ends.
        if (_rememberMyChoiceSwitch.isChecked()) {
            HomePageExtensions.setDefaultPerson(_userContext, person);
        }
        // A fresh copy of the cell is animated because the original cells are fading out inside
        // the selection view.
        View proxyImage = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
        ProxySplashScreenSelectionView.ProxySplashScreenViewHolder holder = new ProxySplashScreenSelectionView.ProxySplashScreenViewHolder(proxyImage);
        holder.bind(person);
        holder.hideLabel();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Position relative to this overlay, so the copy starts exactly over the tapped cell.
        int[] margins = getMarginsForView(this, selectedView);
        layoutParams.setMarginStart(margins[0]);
        layoutParams.topMargin = margins[1];
        addView(proxyImage, layoutParams);

        animateImageToHeaderPosition(person, selectedView, proxyImage, holder.getPersonImage());

        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        // Disabled so the switch cannot be changed once the choice has already been acted on.
        _rememberMyChoiceSwitch.setEnabled(false);
        animation.setDuration(ProxySplashScreenSelectionView.FADE_LENGTH);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                _rememberMyChoiceContainer.setVisibility(INVISIBLE);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        _rememberMyChoiceContainer.startAnimation(animation);
    }

    private void animateImageToHeaderPosition(final IPEPerson person, View selectedView, final View animateView, final View imageView) {
        // Start and end positions and sizes are captured once; the header image is not re-measured
        // while the copy moves.
        final int[] fromMargins = getMarginsForView(this, selectedView);
        final int[] toMargins = getMarginsForView(this, _headerView.getPatientImage());
        final int startWidth = selectedView.getWidth();
        final int endWidth = _headerView.getPatientImage().getMeasuredWidth();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams layoutParams = (LayoutParams) animateView.getLayoutParams();
                // interpolatedTime is already shaped by the AccelerateInterpolator. Over the first
                // three tenths the copy completes its horizontal move in equal thirds while moving
                // down only a quarter of the way (nothing, then 1/8, then 1/8). The remaining
                // seven tenths finish the vertical move and shrink the copy.
                if (interpolatedTime < 0.1f) {
                    float animatedValue = interpolatedTime / 0.1f * 1 / 3f;
                    layoutParams.setMarginStart(getInterpolatedValue(animatedValue, fromMargins[0], toMargins[0]));
                    layoutParams.topMargin = fromMargins[1];
                } else if (interpolatedTime < 0.2f) {
                    // Example: at 0.15 animatedValue is 0.5, giving a horizontal fraction of 1/3 +
                    // 1/6 = 1/2 and a vertical fraction of 1/16.
                    float animatedValue = (interpolatedTime - 0.1f) / 0.1f;
                    layoutParams.setMarginStart(getInterpolatedValue((1 / 3f + animatedValue * 1 / 3f), fromMargins[0], toMargins[0]));
                    layoutParams.topMargin = getInterpolatedValue(animatedValue * 1 / 8, fromMargins[1], toMargins[1]);
                } else if (interpolatedTime < 0.3f) {
                    float animatedValue = (interpolatedTime - 0.2f) / 0.1f;
                    layoutParams.setMarginStart(getInterpolatedValue((2 / 3f + animatedValue * 1 / 3f), fromMargins[0], toMargins[0]));
                    layoutParams.topMargin = getInterpolatedValue((1 / 8f + animatedValue * 1 / 8f), fromMargins[1], toMargins[1]);
                } else {
                    // Example: at 0.65 animatedValue is 0.5, so the top is 2/8 + 3/8 = 5/8 of the
                    // way down and the width is halfway between the start and end widths.
                    float animatedValue = (interpolatedTime - 0.3f) / 0.7f;
                    layoutParams.setMarginStart(toMargins[0]);
                    layoutParams.topMargin = getInterpolatedValue((2 / 8f + animatedValue * 6 / 8f), fromMargins[1], toMargins[1]);
                    layoutParams.width = getInterpolatedValue(animatedValue, startWidth, endWidth);
                    // The image's parent in the item layout must be a RelativeLayout; width and
                    // height share the same values so the image stays square.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = getInterpolatedValue(animatedValue, startWidth, endWidth);
                    params.height = getInterpolatedValue(animatedValue, startWidth, endWidth);
                    imageView.setLayoutParams(params);
                }
                animateView.setLayoutParams(layoutParams);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The selected person is handed over before dismissal, so the owner knows the
                // choice while the overlay is being removed.
                if (_listener != null) {
                    _listener.setSelectedPersonFromSplash(person);
                    _listener.dismissOverlayViewController();
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {}
        });
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        // The motion waits for the 250 ms fades to finish and then runs for 300 ms.
        animation.setStartOffset(ProxySplashScreenSelectionView.FADE_LENGTH);
        animateView.startAnimation(animation);
    }

    /**
     * Returns {start offset, top offset} of a view within the container, from screen coordinates.
     * Example: a container at x 0 with width 1080 and a view at x 100 with width 300 give 100 left
     * to right, or 1080 − (100 + 300) = 680 right to left.
     */
    private int[] getMarginsForView(View containingView, View viewToFindMarginsFor) {
        int[] containersXY = new int[2];
        containingView.getLocationOnScreen(containersXY);
        int[] viewsXY = new int[2];
        viewToFindMarginsFor.getLocationOnScreen(viewsXY);
        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            //For RTL languages, reverse the coordinates to calculate the distance from the right
            return new int[]{containingView.getWidth() - ((viewsXY[0] - containersXY[0]) + viewToFindMarginsFor.getWidth()), viewsXY[1] - containersXY[1]};
        } else {
            return new int[]{viewsXY[0] - containersXY[0], viewsXY[1] - containersXY[1]};
        }
    }

    /**
     * Linear blend, truncated toward zero; from 300 to 120 at 0.5 gives 300 − 90 = 210.
     */
    protected static int getInterpolatedValue(float interpolation, int start, int end) {
        return (int) (start + (end - start) * interpolation);
    }

    public interface IProxySplashScreenListener {
        void dismissOverlayViewController();
        void setSelectedPersonFromSplash(IPEPerson person);
    }
}
