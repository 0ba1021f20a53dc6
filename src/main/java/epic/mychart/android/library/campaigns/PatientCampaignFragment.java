/*
 * Shows one patient campaign card, built from the CampaignCard that newInstance places in the
 * argument bundle and that onCreate reads back before onCreateView fills the views. The card can
 * have a title, image, body text, info link, status, action button and last-visited date. Tapping
 * the info link or the action button opens a URL, a deep link or an activity, and then audits the
 * click through CampaignsService. An action click also notifies the listener and broadcasts a
 * refresh. A dismissal either removes the card at once or asks first, and whether that dialog was
 * open survives recreation through the saved state.
 */
package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.images.IImageLoaderListener;
import epic.mychart.android.library.images.IImageSource;
import epic.mychart.android.library.images.ImageLoader;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * A fragment representing a single Patient Campaign item.
 */
public class PatientCampaignFragment extends MyChartFragment {

    /**
     * The host must implement this interface. onAttach checks the host activity first, then the
     * parent fragment, and throws if neither implements it.
     */
    public interface ICampaignListener {
        void onRemoveCampaign(PatientCampaignFragment fragment);
        void onCampaignActionInitiated();
    }

    /**
     * These are bundle keys. One carries the parcelable card, and the other records whether the
     * dismiss confirmation was showing when state was saved.
     */
    private static final String ARG_CAMPAIGN = ".springboard.WPPatientCampaignFragment#ARG_CAMPAIGN";
    private static final String DISMISS_DIALOG_VISIBILE = ".springboard.WPPatientCampaignFragment#DISMISS_DIALOG_VISIBLE";
    /**
     * Set to true when the confirmation dialog opens and cleared by any of the dialog's three
     * callbacks. It is saved and read back so the dialog can be shown again after recreation.
     */
    private boolean _isDismissDialogVisible;
    private ImageView _campaignImageView;
    private ImageView _campaignDismissButton;
    private TextView _campaignTextView;
    private TextView _campaignInfoLink;
    private ImageView _campaignActionStatusIcon;
    private TextView _campaignActionStatusText;
    private RelativeLayout _campaignActionStatus;
    private View _campaignSeperator;
    private RelativeLayout _campaignActionButton;
    private ImageView _campaignActionButtonIcon;
    private TextView _campaignActionButtonText;
    private TextView _campaignActionLastVisitedText;
    /**
     * Set only between onAttach and onDetach. dismissCampaign and action clicks call it, so they
     * depend on the fragment being attached.
     */
    private ICampaignListener _listener;

    private CampaignCard _campaign;

    /**
     * The card goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read the card back even after a configuration change.
     */
    public static PatientCampaignFragment newInstance(CampaignCard campaign) {
        PatientCampaignFragment fragment = new PatientCampaignFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CAMPAIGN, campaign);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this empty public constructor to recreate the fragment. The card arrives
     * only through the arguments.
     */
    public PatientCampaignFragment() {
    }

    public CampaignCard getCampaign() { return _campaign; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, _campaign stays null. Every setup method in onCreateView reads
            // it, so the fragment must be built through newInstance.
            _campaign = arguments.getParcelable(ARG_CAMPAIGN);
        }
    }

    @Override
    public void onAttach(Context parentContext) {
        super.onAttach(parentContext);
        if (parentContext instanceof ICampaignListener) {
            _listener = (ICampaignListener) parentContext;
        } else if (getParentFragment() instanceof ICampaignListener) {
            _listener = (ICampaignListener) getParentFragment();
        } else {
            // Attachment fails here rather than letting the fragment run without a listener to
            // notify.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer refers to its host.
        _listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wp_spr_patient_campaigns_item_fragment, container, false);

        // Set the campaign card's title
        TextView campaignTitle = (TextView) view.findViewById(R.id.wp_campaigncardlistitem_title);
        campaignTitle.setText(_campaign.getTitle());

        // Set up image
        _campaignImageView = (ImageView) view.findViewById(R.id.wp_campaigncardlistitem_image);
        // Each setup method called below hides its view when the card has nothing for it, so the
        // layout collapses around missing parts.
        setupCampaignImage();

        // Set up dismiss button
        _campaignDismissButton = (ImageView) view.findViewById(R.id.wp_campaigncardlistitem_dismiss);
        setupDismissButton();

        // Set up text
        _campaignTextView = (TextView) view.findViewById(R.id.wp_campaigncardlistitem_text);
        setupCampaignText();

        // Set up info link
        _campaignInfoLink = (TextView) view.findViewById(R.id.wp_campaigncardlistitem_infoLink);
        setupInfoLink();

        // Set up action status
        _campaignActionStatus = (RelativeLayout) view.findViewById(R.id.wp_campaigncardlistitem_actionStatus);
        _campaignActionStatusIcon = (ImageView) view.findViewById(R.id.wp_campaigncardlistitem_actionStatusIcon);
        _campaignActionStatusText = (TextView) view.findViewById(R.id.wp_campaigncardlistitem_actionStatusText);
        setupCampaignActionStatusText();

        // Set up action button separator
        _campaignSeperator = view.findViewById(R.id.wp_campaigncardlistitem_action_separator);

        // Set up action button
        _campaignActionButton = (RelativeLayout) view.findViewById(R.id.wp_campaigncardlistitem_action_link);
        _campaignActionButtonIcon = (ImageView) view.findViewById(R.id.wp_campaigncardlistitem_action_link_icon);
        _campaignActionButtonText = (TextView) view.findViewById(R.id.wp_campaigncardlistitem_action_link_text);
        setupActionButton();

        // Set up last visited text
        _campaignActionLastVisitedText = (TextView) view.findViewById(R.id.wp_campaigncardlistitem_action_link_last_visited_text);
        setupLastVisitedText();

        return view;
    }

    /**
     * Loads the image through ImageLoader's cacheable path and fills the view from the listener
     * callback. The view is hidden when the card cannot supply an image or when loading fails, so
     * no blank space is left.
     */
    private void setupCampaignImage() {
        // Load the image if we have one
        if (ImageLoader.canLoadImage(_campaign)) {
            IImageLoaderListener listener = new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable image, IImageSource imageSource) {
                    _campaignImageView.setImageDrawable(image);
                }

                @Override
                public void onImageLoadFailed(IImageSource imageSource) {
                    // Image load failed. Hide the image view.
                    _campaignImageView.setVisibility(View.GONE);
                }
            };

            ImageLoader.loadCacheableImage(getActivity(), _campaign, listener);
        } else {
            _campaignImageView.setVisibility(View.GONE);
        }
    }

    private void setupDismissButton() {
        int defaultColor = Color.GRAY;
        Drawable drawable = _campaignDismissButton.getDrawable();
        // Tints the dismiss icon gray, then sends clicks into the dismissal flow.
        UiUtil.colorifyDrawable(drawable, defaultColor);

        _campaignDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCampaignDismissal(_campaign);
            }
        });
    }

    private void setupCampaignText() {
        String text = _campaign.getText();
        // getText must not return null, since isEmpty is called on it directly. An empty string
        // hides the text view.
        if (!text.isEmpty()) {
            _campaignTextView.setText(text);
        } else {
            _campaignTextView.setVisibility(View.GONE);
        }
    }

    private void setupInfoLink() {

        CampaignButton infoButton = _campaign.getInfoButton();
        if (infoButton != null) {
            _campaignInfoLink.setVisibility(View.VISIBLE);
            _campaignInfoLink.setText(infoButton.getLabel());

            // Uses the organization's tint colour when a theme is available. Otherwise the colour
            // from the layout stays.
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                _campaignInfoLink.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }

            // Set up an onClick listener to launch the intent
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleInfoLinkClicked(_campaign);
                }
            };
            _campaignInfoLink.setOnClickListener(onClickListener);
        } else {
            _campaignInfoLink.setVisibility(View.GONE);
        }
    }

    private void setupCampaignActionStatusText() {
        String statusText;
        // Both shown states use the same completed-step icon, and only the text differs. A card
        // that reports both scheduled and requested shows "scheduled".
        int statusIconResourceId = R.drawable.wp_icon_prep_step_complete;
        boolean shouldDisplayActionStatus;
        if (_campaign.wasScheduled()) {
            statusText = getContext().getString(R.string.wp_campaign_action_status_scheduled);
            shouldDisplayActionStatus = true;
        } else if (_campaign.wasRequested()) {
            statusText = getContext().getString(R.string.wp_campaign_action_status_requested);
            shouldDisplayActionStatus = true;
        } else {
            statusText = "";
            shouldDisplayActionStatus = false;
        }

        if (shouldDisplayActionStatus) {
            _campaignActionStatus.setVisibility(View.VISIBLE);
            _campaignActionStatusIcon.setImageResource(statusIconResourceId);
            _campaignActionStatusText.setText(statusText);
        } else {
            _campaignActionStatus.setVisibility(View.GONE);
        }
    }
    
    private void setupActionButton() {
        // A completed action hides the button, whatever button the card carries.
        if (_campaign.isActionConsideredComplete()) {
            hideActionButton();
        } else {
            CampaignButton actionButton = _campaign.getActionButton();
            boolean shouldShowButton = actionButton != null;
            if (shouldShowButton) {
                _campaignSeperator.setVisibility(View.VISIBLE);
                _campaignActionButton.setVisibility(View.VISIBLE);
                IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
                if (theme != null) {
                    _campaignActionButtonText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                }
                _campaignActionButtonText.setText(actionButton.getLabel());

                // A hyperlink gets the open-URL icon. Scheduling is shown only while web
                // scheduling is allowed. Any other type hides the button. The click listener below
                // is attached in every branch, but a view set to GONE receives no taps.
                switch(actionButton.getActionButtonType()) {
                    case HYPERLINK:
                        _campaignActionButtonIcon.setImageResource(R.drawable.wp_icon_openurl);
                        break;
                    case SCHEDULING:
                        if (AppointmentService.isWebSchedulingAllowed()) {
                            _campaignActionButtonIcon.setImageResource(R.drawable.wp_icon_action_schedule);
                        } else {
                            hideActionButton();
                        }
                        break;
                    default:
                        hideActionButton();
                }

                // The icon is tinted only when the button stayed visible, which means a hyperlink
                // or permitted scheduling.
                if(_campaignActionButton.getVisibility() == View.VISIBLE) {
                    UiUtil.colorifyDrawable(getContext(), _campaignActionButtonIcon.getDrawable());
                }

                // Set up an onClick listener to launch the intent
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleActionLinkClicked(_campaign);
                    }
                };
                _campaignActionButton.setOnClickListener(onClickListener);

            } else {
                hideActionButton();
            }
        }
    }

    private void setupLastVisitedText() {
        // Check if the user has navigated this link before
        boolean hasClickedBefore = _campaign.hasLastVisitedDate();

        if (hasClickedBefore) {
            _campaignActionLastVisitedText.setVisibility(View.VISIBLE);
            // The formatted last-click date is passed as the format argument of the localized
            // last-visited string.
            String dateString = DateUtil.dateToString(getContext(), _campaign.getActionLinkLastClickedDate());
            _campaignActionLastVisitedText.setText(String.format(getContext().getString(R.string.wp_campaign_action_last_visited), dateString));
        } else {
            _campaignActionLastVisitedText.setVisibility(View.GONE);
        }

    }

    /**
     * The separator and button are hidden together, so a divider never shows without its button.
     */
    private void hideActionButton() {
        _campaignSeperator.setVisibility(View.GONE);
        _campaignActionButton.setVisibility(View.GONE);
    }

    /**
     * Opens the info destination: a hyperlink goes through launchFromUrl and a popup goes to
     * CampaignDetailActivity. The audit runs only when the switch reaches its end, so a URL launch
     * returning false or an unknown type skips it. Any exception shows a generic error snackbar if
     * the view still exists.
     */
    private void handleInfoLinkClicked(CampaignCard campaign) {
        try {
            if (campaign != null) {

                CampaignButton infoButton = campaign.getInfoButton();

                switch (infoButton.getInfoButtonType()) {
                    case HYPERLINK:
                        String linkAddress = infoButton.getDestinationURL();
                        if (!launchFromUrl(linkAddress)) {
                            return;
                        }
                        break;
                    case POPUP:
                        Intent intent = CampaignDetailActivity.makeIntent(getContext(), campaign);
                        if (intent != null) {
                            startActivityForResult(intent, 0);
                        }
                        break;
                    default:
                        return;
                }
                CampaignsService.auditCampaigns(campaign.getCampaignID(), CampaignsService.CampaignAuditAction.INFOLINKCLICK);
            }
        }catch(Exception ex) {
            View view = getView();
            if(view != null) {
                Snackbar.make(view, getString(R.string.wp_generic_servererror), Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Opens the action destination: a hyperlink through launchFromUrl, or scheduling through the
     * web scheduling flow. Scheduling returns without auditing when no intent can be built. After
     * a launch, the method audits the click, notifies the listener and broadcasts the campaigns
     * refresh action with the current patient's index.
     */
    private void handleActionLinkClicked(CampaignCard campaign) {
        try {
            if (campaign != null) {
                CampaignButton actionButton = campaign.getActionButton();

                switch (actionButton.getActionButtonType()) {
                    case HYPERLINK:
                        String linkAddress = actionButton.getDestinationURL();
                        if (!launchFromUrl(linkAddress)) {
                            return;
                        }
                        break;
                    case SCHEDULING:
                        Intent intent = WebSchedulingActivity.makeCampaignSchedulingIntent(getContext(), campaign);
                        if (intent != null) {
                            startActivityForResult(intent, 0);
                        } else {
                            return;
                        }
                        break;
                    default:
                        return;
                }
                CampaignsService.auditCampaigns(campaign.getCampaignID(), CampaignsService.CampaignAuditAction.ACTIONLINKCLICK);
                _listener.onCampaignActionInitiated();

                // A local broadcast reaches only receivers registered inside this app process. The
                // extra carries which patient the refresh is for.
                Intent fetchIntent = new Intent("WPCampaigns.PatientCampaignsRefresh");
                fetchIntent.putExtra("patient_intent_index_key", Session.getCurrentPatient().getPatientIndex());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(fetchIntent);
            }
        }catch(Exception ex) {
            View view = getView();
            if(view != null) {
                Snackbar.make(view, getString(R.string.wp_generic_servererror), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes the card without asking when nothing is left to act on: the action is complete, the
     * link was visited before, or there is no action button. Otherwise it asks for confirmation,
     * using a message that depends on the action type.
     */
    private void handleCampaignDismissal(CampaignCard campaignCard) {
        CampaignButton actionButton = campaignCard.getActionButton();
        if (campaignCard.isActionConsideredComplete() || campaignCard.hasLastVisitedDate() || actionButton == null) {
            dismissCampaign();
        } else {
            String title = campaignCard.getTitle();
            // Stays empty for any action type other than scheduling or hyperlink.
            String message = "";
            if (actionButton.getActionButtonType() == CampaignButton.ActionButtonType.SCHEDULING) {
                message = getString(R.string.wp_schedcampaign_removal_confirm_msg);
            } else if (actionButton.getActionButtonType() == CampaignButton.ActionButtonType.HYPERLINK) {
                message = getString(R.string.wp_hyperlinkcampaign_removal_confirm_msg);
            }

            String yesString = getString(R.string.wp_campaign_removal_confirm_action);
            String noString = getString(R.string.wp_campaign_removal_cancel_action);
            DialogUtil.IOnTwoButtonClickListener listener = new DialogUtil.IOnTwoButtonClickListener() {
                @Override
                public void onYesClick(DialogInterface dialogInterface, int i) {
                    dismissCampaign();
                    _isDismissDialogVisible = false;
                }

                @Override
                public void onNoClick(DialogInterface dialogInterface, int i) {
                    _isDismissDialogVisible = false;
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    _isDismissDialogVisible = false;
                }
            };

            DialogUtil.showYesNoDialog(getContext(), title, message, yesString, noString, listener);
            // The flag is set once the dialog has been shown, so onSaveInstanceState records it.
            // The callbacks clear it when the user answers or the dialog closes.
            _isDismissDialogVisible = true;
        }
    }

    /**
     * Tells the host to remove this fragment first, then reports the dismissal to the service by
     * campaign ID.
     */
    private void dismissCampaign() {
        _listener.onRemoveCampaign(this);
        CampaignsService.dismissCampaign(_campaign.getCampaignID());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(DISMISS_DIALOG_VISIBILE, _isDismissDialogVisible);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Re-runs the dismissal flow after recreation. Because handleCampaignDismissal checks
            // the card again, the card may be removed directly instead of the dialog reappearing.
            _isDismissDialogVisible = savedInstanceState.getBoolean(DISMISS_DIALOG_VISIBILE);
            if (_isDismissDialogVisible) {
                handleCampaignDismissal(_campaign);
            }
        }
    }

    /**
     * Method to determine if user is viewing this view.
     */
    public boolean isVisibleToUser() {
        // getGlobalVisibleRect returns true when any part of the view is on screen, and the rect
        // itself is discarded. A fragment without a view counts as not visible.
        Rect scrollBounds = new Rect();
        View parent = getView();
        return parent != null && parent.getGlobalVisibleRect(scrollBounds);
    }

    /**
     * Returns false, so the caller skips auditing, when the URL has no scheme or when a deep-link
     * launch failed and an error toast was shown. URLs that DeepLinkManager recognizes open inside
     * the app. Other URLs get a browser intent, which is started only if one can be built.
     */
    private boolean launchFromUrl(String url) {
        Uri linkUri = Uri.parse(url);
        if (!StringUtil.isNullOrEmpty(linkUri.getScheme())) {
            if (DeepLinkManager.isEpicHttpDeepLinkUrl(url)) {
                DeepLinkManager.DeepLinkLaunchResult result = DeepLinkManager.launchActivityForEpicHttpDeepLink(getContext(), url, null);
                if (result != DeepLinkManager.DeepLinkLaunchResult.LaunchSuccess) {
                    String toastText = DeepLinkManager.getErrorMessageForDeepLinkLaunchResult(getContext(), result);
                    if (!StringUtil.isNullOrEmpty(toastText)) {
                        Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            } else {
                Intent intent = IntentUtil.getBrowserIntent(url);
                if (intent != null) {
                    startActivityForResult(intent, 0);
                }
            }
        } else {
            // A URL without a scheme, such as a relative path, cannot be launched, so the user
            // sees the relative-URL error instead.
            Toast.makeText(getContext(), getString(R.string.wp_campaign_relative_url_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
