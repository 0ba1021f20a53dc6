package epic.mychart.android.library.location.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * An abstract {@link Fragment} showing information for the appointment arrival workflow.
 */
public abstract class AppointmentArrivalInformationFragment extends Fragment {
    /**
     * Bundle key shared by getBundleInfo and getUserContext; both must use the same key or the
     * user context reads back as null.
     */
    private static final String ARG_KEY_USER_CONTEXT = "userContext";

    private View _contentContainerView;
    private TextView _descriptionTextView;
    private BottomButton _negativeButton;
    private TextView _neutralButton;
    private BottomButton _positiveButton;
    private ImageView _imageView;
    private TextView _titleTextView;
    private View _imageContainerView;
    private View _circleView;
    private TextView _centerImageViewTextView;
    private ImageView _overlayImageView;
    /**
     * Assigned only when the attaching context implements IComponentHost; otherwise it stays null.
     * Subclasses must check it before launching fragments.
     */
    IComponentHost _componentHost;

    /**
     * @param userContext {@link UserContext} to pass to the fragment.
     * @return the arguments passed to the fragment
     */
    static Bundle getBundleInfo(UserContext userContext) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_USER_CONTEXT, userContext);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement IComponentHost is accepted; navigation from this fragment
        // then becomes a no-op.
        if(context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view must be bound before setUpView runs, because subclasses call setViewStrings,
        // setImage and setupOnClickListeners from it, and those touch these fields.
        View view = inflater.inflate(R.layout.wp_apt_arrival_info_fragment, container, false);

        _imageContainerView = view.findViewById(R.id.wp_image_container_view);
        _circleView = view.findViewById(R.id.wp_circle_view);
        _centerImageViewTextView = view.findViewById(R.id.wp_image_text_view);
        _contentContainerView = view.findViewById(R.id.wp_content_container_view);
        _titleTextView = view.findViewById(R.id.wp_title_text_view);
        _descriptionTextView = view.findViewById(R.id.wp_description_text_view);
        _positiveButton = view.findViewById(R.id.wp_positive_button);
        _negativeButton = view.findViewById(R.id.wp_negative_button);
        _neutralButton = view.findViewById(R.id.wp_neutral_button);
        _imageView = view.findViewById(R.id.wp_image_view);
        _overlayImageView = view.findViewById(R.id.wp_overlay_image);

        // setupActionBar reads getUserContext().getOrganization() with no null check, so the
        // fragment must be created with getBundleInfo arguments.
        setupActionBar();
        setUpView();
        // Theming runs after setUpView, so branded colors override anything setUpView leaves on
        // the themed views.
        applyTheme(view);
        _circleView.setAlpha(0.1f);

        // In right-to-left layouts the center text is pulled 48 raw pixels toward the start edge
        // (a start margin of 100 becomes 52). The value is not scaled by screen density.
        if (LocaleUtil.isRightToLeft(getActivity())){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) _centerImageViewTextView.getLayoutParams();
            params.setMarginStart(params.getMarginStart() - 48);
            _centerImageViewTextView.setLayoutParams(params);
        }
        return view;
    }

    /**
     * Initializes the view for this fragment
     */
    abstract void setUpView();

    /**
     * Setup the ActionBar and apply the organization's brand logo.
     */
    private void setupActionBar() {
        // The branded action bar is only applied when the host is an AppCompatActivity with a
        // support action bar. Otherwise the method returns without changes.
        if(!(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        getUserContext().getOrganization().getBrandLogo(getContext(), new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                // The logo loads asynchronously and may arrive after the fragment is detached. A
                // null context means the result is dropped.
                if (getContext() != null) {
                    final ImageView actionBarLogoImageView = new ImageView(getContext());
                    actionBarLogoImageView.setImageDrawable(image);
                    actionBar.setCustomView(actionBarLogoImageView);
                    // -1 is the sentinel for "no announcement". Subclasses override
                    // getAccessibilityAlertStringResource to opt in.
                    if (getAccessibilityAlertStringResource() != -1){
                        // Posted so the event fires after the new custom view has been attached.
                        actionBarLogoImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                actionBarLogoImageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                actionBarLogoImageView.announceForAccessibility(getResources().
                                        getString(getAccessibilityAlertStringResource()));
                            }
                        });
                    }
                }
            }
            @Override
            public void onImageLoadFailed(IImageDataSource source) {
            }
        });
    }

    /**
     * Set the primary image of this fragment.
     * @param imageId resource id of the image
     */
    void setImage(int imageId) {
        _imageView.setImageResource(imageId);
    }

    /**
     * Set the overlay image of this fragment.
     * @param overlayImageId resource id of the image
     */
    void setOverlayImage(int overlayImageId) {
        _overlayImageView.setImageResource(overlayImageId);
    }

    /**
     * Set the overlay image of this fragment and animate to a second image.
     * @param overlayImageId resource id of the image
     * @param animateToImage second overlay image resource id after animating.
     */
    void setOverlayImage(int overlayImageId, final int animateToImage) {
        _overlayImageView.setImageResource(overlayImageId);
        // First half of a flip-like swap: shrinks the overlay from full size to zero around its
        // center over 500 ms, accelerating.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The image is replaced only after the shrink ends, while it is scaled to zero. It
                // then grows back with a bounce over another 500 ms, about one second in total.
                _overlayImageView.setImageResource(animateToImage);
                ScaleAnimation scaleAnimationReverse = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                scaleAnimationReverse.setDuration(500);
                scaleAnimationReverse.setInterpolator(new BounceInterpolator());
                _overlayImageView.setAnimation(scaleAnimationReverse);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        _overlayImageView.setAnimation(scaleAnimation);
    }

    /**
     * Sets all text on the fragment.
     * @param centerImageText text in the center of the image of this fragment.
     * @param title title of the fragment
     * @param description description of the fragment
     * @param positiveButtonText text on the positive button
     * @param negativeButtonText text on the negative button
     * @param neutralButtonText text on the neutral button
     */
    void setViewStrings(String centerImageText, String title, String description,  String positiveButtonText, String negativeButtonText, String neutralButtonText) {
        // Null or whitespace-only text hides the view with GONE, so it takes no layout space; the
        // same rule applies to each button below.
        if (StringUtils.isNullOrWhiteSpace(centerImageText)) {
            _centerImageViewTextView.setVisibility(View.GONE);
        } else {
            _centerImageViewTextView.setVisibility(View.VISIBLE);
            _centerImageViewTextView.setText(centerImageText);
        }
        _titleTextView.setText(title);
        _descriptionTextView.setText(description);
        if(StringUtils.isNullOrWhiteSpace(positiveButtonText))  {
            _positiveButton.setVisibility(View.GONE);
        } else {
            // The style is set on every show, so a reused button always gets its intended style.
            // The neutral button is a plain TextView and is colored in applyTheme instead.
            _positiveButton.setStyle(BottomButton.BottomButtonStyle.POSITIVE);
            _positiveButton.setVisibility(View.VISIBLE);
            _positiveButton.setText(positiveButtonText);
        }
        if(StringUtils.isNullOrWhiteSpace(negativeButtonText))  {
            _negativeButton.setVisibility(View.GONE);
        } else {
            _negativeButton.setStyle(BottomButton.BottomButtonStyle.SECONDARY_NEGATIVE);
            _negativeButton.setVisibility(View.VISIBLE);
            _negativeButton.setText(negativeButtonText);
        }

        if(StringUtils.isNullOrWhiteSpace(neutralButtonText))  {
            _neutralButton.setVisibility(View.GONE);
        } else {
            _neutralButton.setVisibility(View.VISIBLE);
            _neutralButton.setText(neutralButtonText);
        }

        // Focus starts on the title so accessibility services read the screen from the top.
        _titleTextView.requestFocus();
    }


    /**
     * Sets the listeners for views in this fragment.
     * @param onPositiveButtonClickListener clickListener to be added onto the positive button
     * @param onNegativeButtonClickListener clickListener to be added onto the negative button
     * @param onNeutralButtonClickListener clickListener to be added onto the neutral button
     */
    void setupOnClickListeners(View.OnClickListener onPositiveButtonClickListener, View.OnClickListener onNegativeButtonClickListener, View.OnClickListener onNeutralButtonClickListener) {
        // Any listener may be null, which leaves that button without a click action.
        _positiveButton.setOnClickListener(onPositiveButtonClickListener);
        _negativeButton.setOnClickListener(onNegativeButtonClickListener);
        _neutralButton.setOnClickListener(onNeutralButtonClickListener);
    }


    /**
     * Apply the theme to the fragment
     */
    private void applyTheme(View rootView) {
        // Without a user context, organization or theme, the layout's own colors are kept.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }
        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }
        rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        _imageContainerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
        _contentContainerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        _titleTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        _neutralButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    /**
     * @return The user context given to this component
     */
    UserContext getUserContext() {
        // Returns null when no arguments were set or the key is absent.
        if (getArguments() != null && getArguments().containsKey(ARG_KEY_USER_CONTEXT)) {
            return getArguments().getParcelable(ARG_KEY_USER_CONTEXT);
        }
        return null;
    }

    /**
     * Returns the text for alerting accessibility service, upon this fragment gaining focus in Accessibility mode.
     * This text will not be announced if -1 is returned.
     */
    public int getAccessibilityAlertStringResource() {
        return -1;
    }

}
