/*
 * Screen that creates share tokens. It shows a how-to video card, a branded description, optional
 * organization text and a request button at the bottom. Tapping the button disables it and opens
 * the name dialog as a child fragment. Confirming sends the web request while a loading indicator
 * shows. On success the button fades out and a token child fragment slides in, and on failure the
 * button is enabled again. When the token fragment is dismissed or expires it slides out and the
 * button returns. The patient context is carried in the fragment arguments. A token that arrives
 * while the fragment is not resumed waits in _pendingShareToken until onResume.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.utilities.AnimationUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Date;

/**
 * Responsible for displaying a fragment to request a share token, as well as the result of the share token generation.
 */
public class ShareEverywhereFragment extends Fragment implements Observer<VideoResponse>,
                                                                 ShareEverywhereRequestTokenAlertFragment.IOnShareEverywhereRequestTokenAlertListener,
                                                                 ShareEverywhereTokenFragment.IOnShareEverywhereTokenListener {

    /**
     * Key under which getInstance stores the context in the arguments; getPatientContext reads it
     * back.
     */
    private static final String KEY_PATIENT_CONTEXT = "ShareEverywhereFragment_PatientContext";
    /**
     * Tags that let the child fragment manager find the dialog and the token fragment again;
     * removeShareTokenFragment looks up the token fragment by its tag.
     */
    private static final String TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT = ".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT";
    private static final String TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN = ".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN";

    /**
     * Set only when the attaching activity implements IComponentHost and stays null otherwise. In
     * that case failures fall back to the generic toast.
     */
    private IComponentHost _componentHost;
    private VideoCardView _videoCardView;
    private BottomButton _requestShareTokenButton;
    private ScrollView _scrollView;
    private LinearLayout _scrollViewContent;
    /**
     * Shows a token that arrived while the fragment was not resumed, once it resumes.
     */
    private Runnable _pendingShareToken;

    /**
     * @return A new instance of {@link ShareEverywhereFragment}.
     */
    public static Fragment getInstance(PatientContext patientContext) {
        // The context is stored in the arguments rather than a field, so it survives the system
        // recreating the fragment.
        ShareEverywhereFragment fragment = new ShareEverywhereFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

    /**
     * Returns null when there are no arguments or the key is absent. That is why callers check the
     * result before reading its organization.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_sew2_fragment, container, false);
        _videoCardView = v.findViewById(R.id.wp_video_card_container);
        // The host may be null here if the activity does not implement IComponentHost.
        _videoCardView.setComponentHost(_componentHost);
        if(getPatientContext() != null && getPatientContext().getOrganization() != null) {
            _videoCardView.applyTheme(getPatientContext().getOrganization().getTheme());
        }
        // The view model is scoped to the activity, so it is shared with the activity's other
        // fragments and outlives this fragment's view. The LiveData is observed with this fragment
        // as both owner and observer, so each VideoResponse reaches onChanged.
        final VideoResponseViewModel videoResponseViewModel = ViewModelProviders.of(getActivity()).get(VideoResponseViewModel.class);
        videoResponseViewModel.loadVideoLink(getPatientContext(), "ShareEverywhereHowToMobile").observe(this, this);
        TextView descriptionText = v.findViewById(R.id.wp_share_everywhere_description_text);
        if(getPatientContext() != null && getPatientContext().getOrganization() != null) {
            // The background color and the branded description are set only when an organization
            // is known; otherwise the layout defaults remain.
            v.setBackgroundColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            String brandName = getPatientContext().getOrganization().getMyChartBrandName();
            descriptionText.setText(getContext().getString(R.string.wp_share_everywhere_description_text, brandName));
        }

        // show the organization's additional text, if any
        TextView customDisclaimerTextView = v.findViewById(R.id.wp_custom_disclaimer_text);
        String customDisclaimerString = null;
        if(getPatientContext() != null && getPatientContext().getOrganization() != null) {
            customDisclaimerString = getPatientContext().getOrganization().getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.ShareEverywhereAdditionalText);
        }
        // Blank or whitespace text, such as "  ", hides the view entirely.
        if(StringUtils.isNullOrWhiteSpace(customDisclaimerString)) {
            customDisclaimerTextView.setVisibility(View.GONE);
        } else {
            customDisclaimerTextView.setVisibility(View.VISIBLE);
            customDisclaimerTextView.setText(customDisclaimerString);
        }

        _scrollView = v.findViewById(R.id.wp_share_everywhere_scroll_view);
        _scrollViewContent = v.findViewById(R.id.wp_share_everywhere_scroll_view_content);
        _requestShareTokenButton = v.findViewById(R.id.wp_share_everywhere_request_token_button);
        _requestShareTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRequestShareTokenButton();
            }
        });

        // Posted so the padding is computed after layout. Before layout the button's height reads
        // as 0, which would leave no room for the button.
        _scrollViewContent.post(new Runnable() {
            @Override
            public void run() {
                updateScrollViewContentPadding(true);
            }
        });

        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title;
        // The title comes from the global ContextProvider organization, not from the context in
        // the arguments.
        if (getContext() != null && ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            title = ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.ShareEverywhere);
        } else {
            title = "";
        }

        // A blank custom title falls back to the default string resource.
        if (getContext() != null && StringUtils.isNullOrWhiteSpace(title)) {
            title = getContext().getString(R.string.wp_share_everywhere_title);
        }

        getActivity().setTitle(title);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The pending action is copied and cleared before it runs, so it runs once. The replayed
        // onObtainedShareToken call now sees the fragment resumed and shows the token instead of
        // storing it again.
        if (_pendingShareToken != null) {
            Runnable showShareToken = _pendingShareToken;
            _pendingShareToken = null;
            showShareToken.run();
        }
    }

    @Override
    public void onChanged(VideoResponse videoResponse) {
        // setupContext reports whether the response has a video to show; the card is hidden when
        // it does not.
        boolean canShowVideo = _videoCardView.setupContext(videoResponse);
        if (canShowVideo) {
            _videoCardView.setVisibility(View.VISIBLE);
        } else {
            _videoCardView.setVisibility(View.GONE);
        }
    }

    private void onClickRequestShareTokenButton() {
        // Stays disabled until cancel, failure, dismissal or expiry enables it again, so further
        // taps cannot open a second dialog meanwhile.
        _requestShareTokenButton.setEnabled(false);
        FragmentManager fragmentManager = getChildFragmentManager();

        ShareEverywhereRequestTokenAlertFragment requestDialog = ShareEverywhereRequestTokenAlertFragment.newInstance();
        requestDialog.setListener(this);
        requestDialog.show(fragmentManager, TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT);
    }

    @Override
    public void onConfirmTokenRequest(final String name) {
        // The indicator goes up before the request; both the success and the failure path take it
        // down.
        LoadingDialog.showLoadingIndicator(this);
        // The service is built from the shared API object and given both listeners, and run starts
        // it. The typed name is sent exactly as entered.
        GeneratedShareEverywhereWebServiceAPI.getApi().requestShareEverywhereToken(getPatientContext(), name).setCompleteListener(new OnWebServiceCompleteListener<ShareTokenResponse>() {
            @Override
            public void onWebServiceComplete(ShareTokenResponse result) {
                // The token and expiration come from the response, and the name comes from the
                // dialog value captured by this method.
                onObtainedShareToken(result.getShareEverywhereToken(), result.getExpiration(), name);
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException exception) {
                onFailedToObtainShareToken(exception);
            }
        }).run();
    }

    @Override
    public void onCancelTokenRequest() {
        _requestShareTokenButton.setEnabled(true);
    }

    public void onObtainedShareToken(String token, Date expirationDate, String recipientName) {
        // A result that arrives while the fragment is not resumed is displayed once it resumes;
        // the indicator is dismissed at once.
        LoadingDialog.dismissLoadingIndicator(this);
        if (!isResumed()) {
            // The lambda captures all three values, and onResume replays this same call with them.
            // A second result before resuming replaces the first.
            _pendingShareToken = () -> onObtainedShareToken(token, expirationDate, recipientName);
            return;
        }
        // The button fades out and its bottom padding is removed before the token fragment is
        // added.
        setRequestShareTokenButtonVisible(false);
        addShareTokenFragment(token, expirationDate, recipientName);
    }

    public void onFailedToObtainShareToken(WebServiceFailedException exception) {
        LoadingDialog.dismissLoadingIndicator(this);
        // The host gets the first chance to handle the failure; the toast appears only when there
        // is no host or the host returns false.
        if (_componentHost != null) {
            if (!_componentHost.handleWebServiceTaskFailed(exception)) {
                showGenericErrorAlert();
            }
        } else {
            showGenericErrorAlert();
        }

        // Enabled again so the user can retry after any failure.
        _requestShareTokenButton.setEnabled(true);
    }

    private void showGenericErrorAlert() {
        ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShareTokenDismissed(String token) {
        // Dismissal and expiry reset the screen the same way: the token fragment slides out, and
        // the button fades back in with its padding restored.
        removeShareTokenFragment();
        setRequestShareTokenButtonVisible(true);
        _requestShareTokenButton.setEnabled(true);
    }

    @Override
    public void onShareTokenExpired(String token) {
        removeShareTokenFragment();
        setRequestShareTokenButtonVisible(true);
        _requestShareTokenButton.setEnabled(true);
    }

    private void setRequestShareTokenButtonVisible(boolean visible) {
        if (visible) {
            AnimationUtil.doFadeIn(getContext(), _requestShareTokenButton, -1L);
        } else {
            AnimationUtil.doFadeOut(getContext(), _requestShareTokenButton, -1L);
        }
        // The padding changes at once, while the fade animation is still running.
        updateScrollViewContentPadding(visible);
    }

    private void updateScrollViewContentPadding(boolean buttonVisible) {
        // make room for the button to appear at the bottom if it can be seen
        int spaceNeededForButton = _requestShareTokenButton.getHeight() + (int)getContext().getResources().getDimension(R.dimen.wp_general_padding);
        int paddingAtBottom = buttonVisible ? spaceNeededForButton : 0;
        _scrollViewContent.setPadding(0, 0, 0, paddingAtBottom);
    }

    private void addShareTokenFragment(String token, Date expirationDate, String name) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only an enter animation, a slide in from the bottom, is set. Removal animates the view
        // by hand in removeShareTokenFragment.
        transaction.setCustomAnimations(R.anim.wp_in_bottom, 0);

        ShareEverywhereTokenFragment shareTokenFragment = ShareEverywhereTokenFragment.newInstance(token, expirationDate, name, getPatientContext());
        // When newInstance returns null nothing is added, and the empty transaction is not
        // committed.
        if (shareTokenFragment != null) {
            shareTokenFragment.setListener(this);
            transaction.add(R.id.wp_share_everywhere_token_fragment_container, shareTokenFragment, TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN);
        }

        if (!transaction.isEmpty()) {
            // commitNow applies the add synchronously, before the scroll below is posted.
            transaction.commitNow();
        }

        // Posted so the scroll happens after the new content is laid out, which brings the token
        // into view.
        _scrollView.post(new Runnable() {
            public void run() {
                _scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void removeShareTokenFragment() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        final Fragment shareTokenFragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN);
        // Returns without doing anything when no token fragment is found, for example on a second
        // dismissal.
        if (shareTokenFragment == null) {
            return;
        }

        _scrollView.post(new Runnable() {
            public void run() {
                _scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // The fragment is removed only in onAnimationEnd, so its view stays on screen until the
        // slide-out finishes.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(shareTokenFragment);
                if (!transaction.isEmpty()) {
                    transaction.commitNow();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starting the animation on the child's view is what later triggers the removal in
        // onAnimationEnd.
        shareTokenFragment.getView().startAnimation(animation);
    }

}
