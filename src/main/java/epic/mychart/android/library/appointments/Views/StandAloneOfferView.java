/*
 * Shows a stand-alone offer of an appointment: a prompt, the offered appointment's details, and
 * accept and decline buttons that report taps to a StandAloneOfferViewModel. commonInit builds the
 * layout, the click handlers and the themed prompt background once. setViewModel fills in the
 * prompt and the details, and then setupAccessibility composes screen-reader descriptions by
 * reading back the text the details view now shows.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.StandAloneOfferViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListAppointmentInfoViewModel;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * An implementation of IAppointmentListItemView. It represents an offer for an appointment.
 */
public class StandAloneOfferView extends FrameLayout implements IAppointmentListItemView {
    private TextView _promptLabel;
    private WaitListAppointmentInfoView _offeredAppointmentInfoView;
    private Button _acceptOfferButton;
    private Button _declineOfferButton;
    /**
     * Null until setViewModel receives a StandAloneOfferViewModel; both button handlers ignore
     * taps until then.
     */
    private StandAloneOfferViewModel _viewModel;

    public StandAloneOfferView(Context context) {
        super(context);
        commonInit();
    }

    public StandAloneOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public StandAloneOfferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    private void commonInit() {
        // The layout is inflated without a parent and added as this view's only child, filling it.
        // setupAccessibility relies on it being child 0.
        View root = inflate(getContext(), R.layout.wp_standalone_offer_view, null);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _promptLabel = root.findViewById(R.id.wp_wait_list_offer_prompt_label);
        _offeredAppointmentInfoView = root.findViewById(R.id.wp_offered_appointment_info_view);

        _acceptOfferButton = root.findViewById(R.id.wp_accept_offer_text_view_button);
        _declineOfferButton = root.findViewById(R.id.wp_decline_offer_text_view_button);
        // The root is one accessibility node, and the details view is hidden from accessibility
        // together with all its descendants, so the details are spoken through the root's combined
        // content description.
        root.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        _offeredAppointmentInfoView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        _acceptOfferButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_viewModel == null) {
                    return;
                }

                _viewModel.tappedAcceptOffer();
            }
        });

        _declineOfferButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_viewModel == null) {
                    return;
                }

                _viewModel.tappedDeclineOffer();
            }
        });

        // The warning background is applied only when a theme is available for the current
        // organization; otherwise the layout's own background stays.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _promptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel viewModel) {
        // Other list item types are ignored, and the previous offer stays on screen.
        if (!(viewModel instanceof StandAloneOfferViewModel)) {
            return;
        }

        final StandAloneOfferViewModel offerViewModel = (StandAloneOfferViewModel) viewModel;
        _viewModel = offerViewModel;

        CharSequence prompt = offerViewModel.getPrompt(getContext());
        GenericUtil.showIfPresent(_promptLabel, prompt);

        WaitListAppointmentInfoViewModel offeredInfoViewModel = offerViewModel.getOfferedAppointmentInfoViewModel();
        // With no offered-appointment model, the details view is hidden; otherwise it is shown and
        // populated before the accessibility text is built from it.
        if (offeredInfoViewModel == null) {
            _offeredAppointmentInfoView.setVisibility(GONE);
        } else {
            _offeredAppointmentInfoView.setVisibility(VISIBLE);
            _offeredAppointmentInfoView.setViewModel(offeredInfoViewModel);
        }
        setupAccessibility(offerViewModel.getExpirationStringForEntry(getContext()));
    }

    /**
     * Builds three descriptions from the details view's current text. The root gets the offer
     * summary (visit name, date, time, provider and department) followed directly by the
     * expiration string. Decline and accept get the same values without the visit name. The date
     * is the month text followed immediately by the day text, with nothing between them.
     */
    private void setupAccessibility(String expirationString) {
        StringBuilder accString = new StringBuilder();
        accString.append(
                getContext().getString(R.string.wp_appointment_acc_fast_pass_new_offer,
                        _offeredAppointmentInfoView.getVisitName(),
                        _offeredAppointmentInfoView.getDateView().getMonthText() + _offeredAppointmentInfoView.getDateView().getDayText(),
                        _offeredAppointmentInfoView.getTime(),
                        _offeredAppointmentInfoView.getProviderName(),
                        _offeredAppointmentInfoView.getDepartmentName()));
        accString.append(expirationString);

        // Child 0 is the root inflated in commonInit, which is the node marked important for
        // accessibility.
        getChildAt(0).setContentDescription(accString);

        _declineOfferButton.setContentDescription(getContext().getString(R.string.wp_appointment_acc_standalone_fast_pass_offer_decline_button,
                _offeredAppointmentInfoView.getDateView().getMonthText() + _offeredAppointmentInfoView.getDateView().getDayText(),
                _offeredAppointmentInfoView.getTime(),
                _offeredAppointmentInfoView.getProviderName(),
                _offeredAppointmentInfoView.getDepartmentName()));

        _acceptOfferButton.setContentDescription(getContext().getString(R.string.wp_appointment_acc_shared_fast_pass_offer_accept_button,
                _offeredAppointmentInfoView.getDateView().getMonthText() + _offeredAppointmentInfoView.getDateView().getDayText(),
                _offeredAppointmentInfoView.getTime(),
                _offeredAppointmentInfoView.getProviderName(),
                _offeredAppointmentInfoView.getDepartmentName()));
    }
}
