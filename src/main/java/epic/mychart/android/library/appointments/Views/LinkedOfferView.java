/*
 * Shows a wait-list offer that pairs an already scheduled appointment with an offered one, using a
 * prompt, two WaitListAppointmentInfoView children and accept/decline buttons that forward taps to
 * a LinkedOfferViewModel. It serves both as an appointment list item and as a future details
 * section, and both setViewModel overloads funnel into setViewModelInternal. That method sets the
 * prompt, binds the two child info views, then builds accessibility descriptions by reading text
 * back from those children. The bindings must therefore come before setupAccessibility. The theme
 * color and the feature-dependent child order are applied once, at construction.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.LinkedOfferViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListAppointmentInfoViewModel;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * A UI-layer class used to represent a Linked Offer Cell, complete with two instances of WaitListAppointmentInfoView.
 */

public class LinkedOfferView extends FrameLayout implements IAppointmentListItemView, IFutureDetailsSectionView {
    private LinearLayout _cardLinearLayout;
    private TextView _promptLabel;
    private WaitListAppointmentInfoView _scheduledAppointmentInfoView;
    private WaitListAppointmentInfoView _offeredAppointmentInfoView;
    private Button _acceptOfferButton;
    private Button _declineOfferButton;
    /**
     * Set by either setViewModel overload. The button handlers read it at tap time and do nothing
     * while it is null.
     */
    private LinkedOfferViewModel _viewModel;

    public LinkedOfferView(Context context) {
        super(context);
        commonInit();
    }

    public LinkedOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public LinkedOfferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    private void commonInit() {
        // Inflated without a parent and then added as this FrameLayout's only child, so
        // getChildAt(0) in setupAccessibility is this root.
        View rootView = inflate(getContext(), R.layout.wp_linked_offer_view, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _cardLinearLayout = rootView.findViewById(R.id.wp_appointment_info_linear_layout);
        _promptLabel = rootView.findViewById(R.id.wp_wait_list_offer_prompt_label);
        _scheduledAppointmentInfoView = rootView.findViewById(R.id.wp_scheduled_appointment_info_view);
        _offeredAppointmentInfoView = rootView.findViewById(R.id.wp_offered_appointment_info_view);

        _acceptOfferButton = rootView.findViewById(R.id.wp_accept_offer_text_view_button);
        _declineOfferButton = rootView.findViewById(R.id.wp_decline_offer_text_view_button);

        // The root is made focusable for accessibility while both info views hide their
        // descendants. A screen reader then announces the root's combined description instead of
        // each child's text.
        rootView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        _scheduledAppointmentInfoView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        _offeredAppointmentInfoView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        _acceptOfferButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_viewModel == null) {
                    return;
                }
                _viewModel.tappedAcceptOffer();
            }
        });

        _declineOfferButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_viewModel == null) {
                    return;
                }
                _viewModel.tappedDeclineOffer();
            }
        });

        // Move the first child of the card to the end.
        if (!Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.HomePage)) {
            // Runs only when the HomePage feature is unavailable. With children [A, B, C], the
            // card becomes [B, C, A]. Because commonInit runs only from constructors, this happens
            // once per view.
            View firstChild = _cardLinearLayout.getChildAt(0);
            _cardLinearLayout.removeViewAt(0);
            _cardLinearLayout.addView(firstChild);
        }


        // Without a theme, the prompt keeps the background the layout gives it.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _promptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel appointmentListItemViewModel) {
        // A non-matching list item model is ignored, and the previous model and bindings stay in
        // place.
        if (!(appointmentListItemViewModel instanceof LinkedOfferViewModel)) {
            return;
        }
        _viewModel = (LinkedOfferViewModel) appointmentListItemViewModel;
        setViewModelInternal(_viewModel);
    }

    @Override
    public void setViewModel(IFutureDetailsSectionViewModel futureDetailsSectionViewModel) {
        if (!(futureDetailsSectionViewModel instanceof LinkedOfferViewModel)) {
            return;
        }
        _viewModel = (LinkedOfferViewModel) futureDetailsSectionViewModel;
        setViewModelInternal(_viewModel);
    }

    private void setViewModelInternal(LinkedOfferViewModel viewModel) {
        // The prompt is read once per setViewModel call, not bound. It changes only when a model
        // is set again.
        GenericUtil.showIfPresent(_promptLabel, viewModel.getPrompt(getContext()));

        // Removes bindings left by an earlier model so a recycled view is not updated by two
        // models.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel._offeredAppointmentInfoViewModelObservable.bindAndFire(this, new IPEChangeEventListener<LinkedOfferView, WaitListAppointmentInfoViewModel>() {
            @Override
            public void onChange(LinkedOfferView observer, WaitListAppointmentInfoViewModel oldValue, WaitListAppointmentInfoViewModel newValue) {
                if (newValue == null) {
                    observer._offeredAppointmentInfoView.setVisibility(GONE);
                } else {
                    observer._offeredAppointmentInfoView.setVisibility(VISIBLE);
                    observer._offeredAppointmentInfoView.setViewModel(newValue);
                }
            }
        });

        viewModel._scheduledAppointmentInfoViewModelObservable.bindAndFire(this, new IPEChangeEventListener<LinkedOfferView, WaitListAppointmentInfoViewModel>() {
            @Override
            public void onChange(LinkedOfferView observer, WaitListAppointmentInfoViewModel oldValue, WaitListAppointmentInfoViewModel newValue) {
                if (newValue == null) {
                    observer._scheduledAppointmentInfoView.setVisibility(GONE);
                } else {
                    observer._scheduledAppointmentInfoView.setVisibility(VISIBLE);
                    observer._scheduledAppointmentInfoView.setViewModel(newValue);
                }
            }
        });
        // Called after both bindings have pushed models into the child views, since it reads their
        // text. It is not re-run when those observables change later, so the descriptions reflect
        // the children at this moment.
        setupAccessibility(viewModel.getExpirationStringForEntry(getContext()));
    }

    /**
     * The root description is the offered appointment's sentence, then the scheduled one's, then
     * the expiration string, appended with no separator added here. Each date is month text
     * followed directly by day text. The decline button is described with the scheduled
     * appointment and the accept button with the offered one. Hidden child views are still read.
     */
    private void setupAccessibility(String expirationString) {
        StringBuilder contentDescription = new StringBuilder();

        String offeredLocation = _offeredAppointmentInfoView.getDepartmentName();
        String sharedOfferAppointmentDescription = getContext().getString(R.string.wp_appointment_acc_fast_pass_new_offer, _offeredAppointmentInfoView.getVisitName(),
                _offeredAppointmentInfoView.getDateView().getMonthText() + _offeredAppointmentInfoView.getDateView().getDayText(),
                _offeredAppointmentInfoView.getTime(), _offeredAppointmentInfoView.getProviderName(), offeredLocation);

        contentDescription.append(sharedOfferAppointmentDescription);

        String scheduledLocation = _scheduledAppointmentInfoView.getDepartmentName();
        String scheduledAppointmentDescription = getContext().getString(R.string.wp_appointment_acc_linked_fast_pass_offer, _scheduledAppointmentInfoView.getVisitName(),
                _scheduledAppointmentInfoView.getDateView().getMonthText() + _scheduledAppointmentInfoView.getDateView().getDayText(),
                _scheduledAppointmentInfoView.getTime(), _scheduledAppointmentInfoView.getProviderName(), scheduledLocation);

        contentDescription.append(scheduledAppointmentDescription)
                .append(expirationString);
        // Child 0 is the root inflated in commonInit, which was marked important for
        // accessibility.
        getChildAt(0).setContentDescription(contentDescription);

        _declineOfferButton.setContentDescription(getContext().getString(R.string.wp_appointment_acc_linked_fast_pass_offer_keep_button,
                _scheduledAppointmentInfoView.getDateView().getMonthText() + _scheduledAppointmentInfoView.getDateView().getDayText(),
                _scheduledAppointmentInfoView.getTime(), _scheduledAppointmentInfoView.getProviderName(), scheduledLocation));

        _acceptOfferButton.setContentDescription(getContext().getString(R.string.wp_appointment_acc_shared_fast_pass_offer_accept_button,
                _offeredAppointmentInfoView.getDateView().getMonthText() + _offeredAppointmentInfoView.getDateView().getDayText(),
                _offeredAppointmentInfoView.getTime(), _offeredAppointmentInfoView.getProviderName(), offeredLocation));
    }
}
