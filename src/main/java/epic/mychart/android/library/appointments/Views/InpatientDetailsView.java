/*
 * Shows the inpatient location section of a future appointment's details. The constructor inflates
 * a layout and caches its labels, buttons and address container. setViewModel then binds each
 * observable of an InpatientDetailsViewModel to one of those views, so a change in the model
 * updates the matching label text, button model, click listener or content description. Labels
 * receive the StringBox resolved against this view's context, or null when the box is null. The
 * address container's visibility is derived from the address label and the map button, so the
 * listeners for both recompute it through onAddressInfoChanged.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.InpatientDetailsViewModel;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * A view which represents the Inpatient Details section of a future appointment's details.
 */
public class InpatientDetailsView extends FrameLayout implements IFutureDetailsSectionView {

    /**
     * The model last accepted by setViewModel. Click listeners read it at tap time rather than
     * capturing a model, and it stays null until a matching model arrives, which is why each
     * listener checks for null.
     */
    private InpatientDetailsViewModel _viewModel;

    private TextView _locationNameLabel;
    private TextView _arrivalInfoLabel;
    private TextView _locationAddressLabel;
    private TextView _arrivalInstructionsLabel;
    private TextView _phoneNumberLabel;

    private VerticalIconTextButton _mapButton;
    private VerticalIconTextButton _calendarButton;
    private VerticalIconTextButton _callButton;
    /**
     * Groups the address label and map button. Its visibility is set only by onAddressInfoChanged,
     * never by a binding directly.
     */
    private LinearLayout _addressInfoContainer;

    public InpatientDetailsView(Context context) {
        super(context);
        commonInit();
    }

    public InpatientDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public InpatientDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    /**
     * Inflates with this view as the parent, so findViewById on this finds the children. All three
     * constructors call it, so every field is set before setViewModel can run.
     */
    private void commonInit() {
        inflate(getContext(), R.layout.wp_apt_future_appointment_inpatient_location, this);
        _locationNameLabel = findViewById(R.id.wp_location_name_label);
        _arrivalInfoLabel = findViewById(R.id.wp_futureappointment_arrivallocation);
        _locationAddressLabel = findViewById(R.id.wp_location_address_label);
        _arrivalInstructionsLabel = findViewById(R.id.wp_arrival_instructions_label);
        _phoneNumberLabel = findViewById(R.id.wp_location_phone_label);
        _mapButton = findViewById(R.id.wp_map_button);
        _calendarButton = findViewById(R.id.wp_calendar_button);
        _callButton = findViewById(R.id.wp_call_button);
        _addressInfoContainer = findViewById(R.id.wp_address_information_container);
    }

    @Override
    public void setViewModel(IFutureDetailsSectionViewModel futureDetailsSectionViewModel) {
        // Any other section model is ignored. The current bindings and _viewModel are left as they
        // were.
        if (!(futureDetailsSectionViewModel instanceof InpatientDetailsViewModel)) {
            return;
        }

        _viewModel = (InpatientDetailsViewModel) futureDetailsSectionViewModel;
        // Drops this view's bindings from an earlier model before binding the new one. Without
        // this, a reused view could be updated by two models.
        PEBindingManager.removeBindingsFromObserver(this);


        // Listeners reach the views through the observer argument. A null StringBox is passed on
        // as a null string.
        _viewModel._locationNameInfoObservable.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, StringBox>() {
            @Override
            public void onChange(InpatientDetailsView observer, StringBox oldValue, StringBox newValue) {
                GenericUtil.showIfPresent(observer._locationNameLabel,
                        newValue == null ? null : newValue.getString(observer.getContext()));
            }
        });
        _viewModel._arrivalInfoStringInfoObservable.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, StringBox>() {
            @Override
            public void onChange(InpatientDetailsView observer, StringBox oldValue, StringBox newValue) {
                GenericUtil.showIfPresent(observer._arrivalInfoLabel,
                        newValue == null ? null : newValue.getString(observer.getContext()));
            }
        });
        _viewModel._addressInfoObservable.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, StringBox>() {
            @Override
            public void onChange(InpatientDetailsView observer, StringBox oldValue, StringBox newValue) {
                GenericUtil.showIfPresent(observer._locationAddressLabel,
                        newValue == null ? null : newValue.getString(observer.getContext()));
                // The address label's visibility may have just changed, so the container is
                // re-evaluated. When this runs before the map listener, it sees the map button as
                // it was inflated or last set. The map listener's own call corrects the result.
                observer.onAddressInfoChanged();

            }
        });
        _viewModel._arrivalInstructionsInfoObservable.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, StringBox>() {
            @Override
            public void onChange(InpatientDetailsView observer, StringBox oldValue, StringBox newValue) {
                GenericUtil.showIfPresent(observer._arrivalInstructionsLabel,
                        newValue == null ? null : newValue.getString(observer.getContext()));
            }
        });
        _viewModel._phoneNumberInfoObservable.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, StringBox>() {
            @Override
            public void onChange(InpatientDetailsView observer, StringBox oldValue, StringBox newValue) {
                GenericUtil.showIfPresent(observer._phoneNumberLabel,
                        newValue == null ? null : newValue.getString(observer.getContext()));
            }
        });
        _viewModel._callButtonInfoObservable.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final InpatientDetailsView observer, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                // With no call button, the phone label goes back to AUTO accessibility and the
                // button loses its listener. While the button is shown, the label is excluded from
                // accessibility so its text is not read alongside the button.
                if (newValue == null) {
                    observer._callButton.setOnClickListener(null);
                    observer._callButton.setVisibility(GONE);
                    observer._phoneNumberLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                } else {
                    observer._callButton.setVisibility(View.VISIBLE);
                    observer._callButton.setViewModel(newValue);
                    observer._phoneNumberLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    // The tap goes to observer._viewModel as it is at tap time, not to newValue. A
                    // later setViewModel therefore changes which model handles the tap.
                    observer._callButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (observer._viewModel != null) {
                                observer._viewModel.tappedCallButton(observer.getContext());
                            }
                        }
                    });
                }
            }
        });
        // The description comes from its own observable, so it can change without the button model
        // changing. Null clears it.
        _viewModel._callButtonAccessibilityStringObservable.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, StringBox>() {
            @Override
            public void onChange(InpatientDetailsView observer, StringBox oldValue, StringBox newValue) {
                observer._callButton.setContentDescription(newValue == null ? null : newValue.getString(observer.getContext()));
            }
        });
        // Same pattern as the call button, but this button's visibility also feeds the address
        // container.
        _viewModel._mapButtonInfoObservable.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final InpatientDetailsView observer, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                if (newValue == null) {
                    observer._mapButton.setVisibility(GONE);
                    observer._mapButton.setOnClickListener(null);
                } else {
                    observer._mapButton.setVisibility(VISIBLE);
                    observer._mapButton.setViewModel(newValue);
                    observer._mapButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (observer._viewModel != null) {
                                observer._viewModel.tappedMapButton(observer.getContext());
                            }
                        }
                    });
                }

                // Runs after either branch, because hiding or showing the map button can make the
                // container empty or non-empty.
                observer.onAddressInfoChanged();
            }
        });
        _viewModel._mapButtonAccessibilityStringObservable.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, StringBox>() {
            @Override
            public void onChange(InpatientDetailsView observer, StringBox oldValue, StringBox newValue) {
                observer._mapButton.setContentDescription(newValue == null ? null : newValue.getString(observer.getContext()));
            }
        });
        _viewModel._calendarButtonInfoObservable.bindAndFire(this, new IPEChangeEventListener<InpatientDetailsView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final InpatientDetailsView observer, IconTextButtonViewModel oldValue, IconTextButtonViewModel newValue) {
                if (newValue == null) {
                    observer._calendarButton.setVisibility(GONE);
                    observer._calendarButton.setOnClickListener(null);
                } else {
                    observer._calendarButton.setVisibility(VISIBLE);
                    observer._calendarButton.setViewModel(newValue);
                    observer._calendarButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (observer._viewModel != null) {
                                // Unlike the call and map taps, this one passes no context to the
                                // model.
                                observer._viewModel.tappedCalendarButton();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The container is hidden only when neither the map button nor the address label is VISIBLE;
     * INVISIBLE counts as not shown. For example, a label shown with the map button GONE keeps the
     * container visible, and both GONE hides it.
     */
    private void onAddressInfoChanged() {
        // Hide the container if it's empty.
        if (_mapButton.getVisibility() != View.VISIBLE && _locationAddressLabel.getVisibility() != VISIBLE) {
            _addressInfoContainer.setVisibility(GONE);
        } else {
            _addressInfoContainer.setVisibility(VISIBLE);
        }
    }
}
