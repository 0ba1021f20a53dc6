/*
 * Base for onboarding pager pages. It inflates a shared page layout and fills its text, image and
 * theme from hooks that subclasses override. It turns navigation button taps into back, next or
 * dismiss calls on the page listener. Page settings arrive through fragment arguments built by
 * putArgs. The first page also observes a view model for a welcome video link and shows the play
 * button once a non-blank link arrives; play launches the video as an alert through the component
 * host, which the owner sets along with the listener.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;

public abstract class OnboardingPageFragment extends Fragment implements Observer<VideoResponse>, IOnboardingNavigationListener {
    // Views
    protected FrameLayout _upperView;
    protected ImageView _circleView;
    protected ImageView _imageView;
    protected OnboardingTextContentView _textContentView;
    protected OnboardingNavigationControlView _navigationControlView;

    /**
     * Starts empty, so playTapped does nothing until onChanged stores a non-blank link.
     */
    private String _videoURL = "";
    protected IOnboardingPageFragmentListener _listener;
    protected IComponentHost _componentHost;
    protected UserContext _userContext;
    protected boolean _isFirst = false;
    protected boolean _isLast = false;

    /**
     * These keys must match those read in getArgs; the user context travels as a Parcelable.
     */
    protected static Bundle putArgs(UserContext userContext, boolean isFirst, boolean isLast) {
        Bundle args = new Bundle();
        args.putParcelable("Onboarding_UserContext", userContext);
        args.putBoolean("Onboarding_IsFirst", isFirst);
        args.putBoolean("Onboarding_IsLast", isLast);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_hmp_onboarding_page, container, false);

        _upperView = (FrameLayout) view.findViewById(R.id.wp_upper_view);
        _circleView = (ImageView) view.findViewById(R.id.wp_circle_view);
        _imageView = (ImageView) view.findViewById(R.id.wp_image_view);
        _textContentView = (OnboardingTextContentView) view.findViewById(R.id.wp_onboarding_text_content);
        _navigationControlView = (OnboardingNavigationControlView) view.findViewById(R.id.wp_onboarding_navigation_control);

        // Subclass views are added before setUpContent, so setImages can fill them.
        inflateExtraViews(inflater);
        setUpContent(view);

        // Runs after setUpContent, so _userContext and the first and last flags have already been
        // read. The branches are exclusive: a page marked both first and last gets the complete
        // label, keeps its back button and never loads the video.
        _navigationControlView.setUpContent(_userContext, this);
        if (_isLast) {
            _navigationControlView.setCompleteButton();
        } else if (_isFirst) {
            _navigationControlView.hideBack();
            // The view model is scoped to the activity, so all pages share it. The returned
            // LiveData is observed with this fragment as both lifecycle owner and observer, so
            // results arrive in onChanged.
            VideoResponseViewModel viewModel = ViewModelProviders.of(getActivity()).get(VideoResponseViewModel.class);
            viewModel.loadVideoLink(_userContext, "OnboardingVideoWelcomeMobile").observe(this, this);
        }

        return view;
    }

    /**
     * getArgs must run first, because the strings, theme and images can read _userContext and the
     * flags; a subclass description, for example, checks for proxy subjects.
     */
    public void setUpContent(View view) {
        getArgs();
        setViewStrings();
        applyTheme(view);
        setImages();
        setUpAccessibility();
    }

    public void setUpAccessibility() {}

    /**
     * Without arguments the fields keep their defaults: a null context and both flags false. The
     * page then behaves as a middle page and skips theming.
     */
    public void getArgs() {
        Bundle args = getArguments();
        if (args != null) {
            _userContext = args.getParcelable("Onboarding_UserContext");
            _isFirst = args.getBoolean("Onboarding_IsFirst");
            _isLast = args.getBoolean("Onboarding_IsLast");
        }
    }

    protected void setViewStrings() { _textContentView.setViewStrings(getTitle(), getDescription()); }

    @Override
    public void backTapped() {
        if (_listener != null) {
            _listener.back();
        }
    }

    /**
     * On the last page next dismisses the pager instead of advancing; taps before setListener are
     * dropped.
     */
    @Override
    public void nextTapped() {
        if (_listener != null) {
            if (_isLast) {
                _listener.dismissPager();
            } else {
                _listener.next();
            }
        }
    }

    @Override
    public void playTapped() {
        // Needs both a non-blank link and a host. After launching, the video is marked handled and
        // its view is logged under the same key used to load it.
        if (!StringUtils.isNullOrWhiteSpace(_videoURL) && _componentHost != null) {
            EmbeddedVideoFragment fragment = EmbeddedVideoFragment.getInstance(_videoURL);
            fragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
            _componentHost.launchComponentFragment(fragment, NavigationType.ALERT);
            VideoResponseViewModel.setVideoHandled("OnboardingVideoWelcomeMobile");
            VideoResponseViewModel.logVideoView("OnboardingVideoWelcomeMobile");
        }
    }

    /**
     * Returns without changes when the context, the organization or its theme is missing, leaving
     * the layout defaults in place.
     */
    protected void applyTheme(View view) {
        if (_userContext == null || _userContext.getOrganization() == null) {
            return;
        }

        IPETheme theme = _userContext.getOrganization().getTheme();

        if (theme == null) {
            return;
        }

        view.setBackgroundColor(getResources().getColor(R.color.wp_White));
        _upperView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
        // At alpha 0.1 the circle shows only as a faint shape over the branded header color.
        _circleView.setAlpha(0.1f);
        _textContentView.applyTheme(theme);
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Default hooks give empty text and no image; subclasses override the ones they need.
     */
    protected String getTitle() { return ""; }
    protected void inflateExtraViews(LayoutInflater inflater) {}
    protected String getDescription() { return ""; }
    protected Drawable getImage() { return null; }

    protected void setImages() {
        _imageView.setImageDrawable(getImage());
    }


    @Override
    public void onChanged(VideoResponse videoResponse) {
        if (videoResponse == null) {
            return;
        }

        _videoURL = videoResponse.getVideoURL();
        if (!StringUtils.isNullOrWhiteSpace(_videoURL)) {
            _navigationControlView.showPlay();
        }
    }

    public void setListener(IOnboardingPageFragmentListener listener) {
        _listener = listener;
    }

    public void setComponentHost(IComponentHost componentHost) {
        _componentHost = componentHost;
    }
}
