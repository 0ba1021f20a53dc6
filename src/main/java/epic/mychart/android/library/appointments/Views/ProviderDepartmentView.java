/*
 * Shows an appointment's provider and department on a card and keeps it in step with a
 * ProviderDepartmentViewModel. The constructors inflate one layout and cache its child views.
 * setViewModel then binds one listener per view-model observable, and each listener turns a
 * StringBox or button model into text, visibility, click handlers or accessibility settings on
 * those cached views. Arrival instructions are collapsed or expanded through a flag on the view
 * model: onLayout sets it from whether the label's text is truncated, a tap on the label or its
 * show-more button clears it, and a listener applies it to the button and to the line limit.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.ProviderDepartmentViewModel;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * A UI element that displays the information about the provider and department an appointment is at
 */
public class ProviderDepartmentView extends FrameLayout implements IFutureDetailsSectionView {
    /**
     * Top-level layout view; removePadding zeroes its padding.
     */
    private FrameLayout _root;
    /**
     * Card that wraps the content; removeCardShadow sets its elevation to zero.
     */
    private CardView _cardView;
    private ProviderImageView _providerImageView;
    private TextView _providerNameLabel;
    private TextView _providerTypeLabel;
    private TextView _departmentLabel;
    private TextView _arrivalInfoLabel;
    private TextView _addressLabel;
    private TextView _arrivalInstructionsLabel;
    private TextView _phoneNumberLabel;
    private VerticalIconTextButton _callButton;
    private VerticalIconTextButton _mapButton;
    /**
     * Visible only while the arrival instructions are collapsed; tapping it expands them through
     * tryExpandArrivalInstructions.
     */
    private Button _arrivalInstructionShowMoreButton;

    /**
     * Most recently accepted view model, null until setViewModel receives a
     * ProviderDepartmentViewModel. Click handlers, onLayout and the image binding read this field
     * when they run, and they skip their work while it is null.
     */
    private ProviderDepartmentViewModel _viewModel;

    /**
     * All three constructors run the same commonInit, so a view built in code and one inflated
     * from XML end up with the same children.
     */
    public ProviderDepartmentView(Context context) {
        super(context);
        commonInit();
    }

    public ProviderDepartmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public ProviderDepartmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    /**
     * Inflates the layout directly into this FrameLayout, which is passed as the parent, and then
     * looks up every child the bindings use. A field stays null if the layout has no view with
     * that id, so the ids here must match the layout.
     */
    private void commonInit() {
        inflate(getContext(), R.layout.wp_provider_department_view, this);

        _root = findViewById(R.id.wp_root);
        _cardView = findViewById(R.id.wp_card_view);
        _providerNameLabel = findViewById(R.id.wp_provider_name_label);
        _providerTypeLabel = findViewById(R.id.wp_provider_type_label);
        _departmentLabel = findViewById(R.id.wp_department_name_label);
        _arrivalInfoLabel = findViewById(R.id.wp_arrival_location_label);
        _addressLabel = findViewById(R.id.wp_department_address_label);
        _arrivalInstructionsLabel = findViewById(R.id.wp_arrival_instructions_label);
        _arrivalInstructionShowMoreButton = findViewById(R.id.wp_arrival_instructions_showmorebutton);
        _phoneNumberLabel = findViewById(R.id.wp_department_phone_label);
        _providerImageView = findViewById(R.id.wp_provider_image_view);
        _callButton = findViewById(R.id.wp_call_button);
        _mapButton = findViewById(R.id.wp_map_button);
    }

    @Override
    public void setViewModel(IFutureDetailsSectionViewModel viewModel) {
        // Only a ProviderDepartmentViewModel is accepted. Any other section view model, or null,
        // returns early and leaves the current bindings and _viewModel unchanged.
        if (!(viewModel instanceof ProviderDepartmentViewModel)) {
            return;
        }
        final ProviderDepartmentViewModel providerDepartmentViewModel = (ProviderDepartmentViewModel) viewModel;
        _viewModel = providerDepartmentViewModel;

        // Removes bindings already registered for this view, so a second call does not leave
        // listeners from the earlier view model updating these views.
        PEBindingManager.removeBindingsFromObserver(this);
        // Each text binding follows the same pattern: a null StringBox becomes a null string, the
        // string is resolved against this view's context, and the result is handed to
        // showIfPresent together with its label.
        providerDepartmentViewModel._providerNameInfoObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, StringBox>() {
            @Override
            public void onChange(ProviderDepartmentView observer,
                                 StringBox oldValue,
                                 StringBox newValue) {
                String providerName = null;
                if (newValue != null) {
                    providerName = newValue.getString(getContext());
                }

                GenericUtil.showIfPresent(observer._providerNameLabel, providerName);
            }
        });
        providerDepartmentViewModel._providerTypeStringInfoObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, StringBox>() {
            @Override
            public void onChange(ProviderDepartmentView observer,
                                 StringBox oldValue,
                                 StringBox newValue) {
                String providerTypeString = null;
                if (newValue != null) {
                    providerTypeString = newValue.getString(getContext());
                }

                GenericUtil.showIfPresent(observer._providerTypeLabel, providerTypeString);
            }
        });
        providerDepartmentViewModel._departmentStringInfoObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, StringBox>() {
            @Override
            public void onChange(ProviderDepartmentView observer, StringBox oldValue, StringBox newValue) {
                String departmentString = null;
                if (newValue != null) {
                    departmentString = newValue.getString(getContext());
                }

                GenericUtil.showIfPresent(observer._departmentLabel, departmentString);
            }
        });
        providerDepartmentViewModel._arrivalInfoStringInfoObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, StringBox>() {
            @Override
            public void onChange(ProviderDepartmentView observer,
                                 StringBox oldValue,
                                 StringBox newValue) {
                String arrivalInfoString = null;
                if (newValue != null) {
                    arrivalInfoString = newValue.getString(getContext());
                }

                GenericUtil.showIfPresent(observer._arrivalInfoLabel, arrivalInfoString);
            }
        });
        providerDepartmentViewModel._addressStringInfoObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, StringBox>() {
            @Override
            public void onChange(ProviderDepartmentView observer,
                                 StringBox oldValue,
                                 StringBox newValue) {
                String addressString = null;
                if (newValue != null) {
                    addressString = newValue.getString(getContext());
                }

                GenericUtil.showIfPresent(observer._addressLabel, addressString);
            }
        });
        // Besides setting the text, this listener re-attaches both click listeners and re-applies
        // the show-more text and its link colour every time the instructions value changes. The
        // label and the button both lead to tryExpandArrivalInstructions.
        providerDepartmentViewModel._arrivalInstructionsInfoObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, StringBox>() {
            @Override
            public void onChange(final ProviderDepartmentView observer,
                                 StringBox oldValue,
                                 StringBox newValue) {
                String arrivalInstructionsString = null;
                if (newValue != null) {
                    arrivalInstructionsString = newValue.getString(getContext());
                }

                GenericUtil.showIfPresent(observer._arrivalInstructionsLabel, arrivalInstructionsString);
                observer._arrivalInstructionsLabel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        observer.tryExpandArrivalInstructions();
                    }
                });

                observer._arrivalInstructionShowMoreButton.setText(R.string.wp_generic_show_more);
                // The theme comes from the organization on the global context provider rather than
                // from this view, but the colour itself is resolved with this view's context.
                IPETheme theme = ContextProvider.get().getContext().getOrganization().getTheme();
                observer._arrivalInstructionShowMoreButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR));
                observer._arrivalInstructionShowMoreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        observer.tryExpandArrivalInstructions();
                    }
                });
            }
        });
        // Unlike its siblings, this binding uses bind rather than bindAndFire. The flag is written
        // by onLayout and by tryExpandArrivalInstructions.
        providerDepartmentViewModel._shouldCollapseArrivalInstructions.bind(this,
                new IPEChangeEventListener<ProviderDepartmentView, Boolean>() {
            @Override
            public void onChange(ProviderDepartmentView observer, Boolean oldValue, Boolean newValue) {
                // true shows the show-more button and caps the label at 4 lines. false hides the
                // button and lifts the cap, so after a tap sets the flag to false the full text is
                // shown and the button is gone.
                int visibility = newValue ? View.VISIBLE : View.GONE;
                observer._arrivalInstructionShowMoreButton.setVisibility(visibility);
                observer._arrivalInstructionsLabel.setMaxLines(newValue ? 4 :
                        Integer.MAX_VALUE);
            }
        });
        providerDepartmentViewModel._phoneNumberInfoObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, StringBox>() {
            @Override
            public void onChange(ProviderDepartmentView observer, StringBox oldValue, StringBox newValue) {
                String phoneNumberString = null;
                if (newValue != null) {
                    phoneNumberString = newValue.getString(getContext());
                }

                GenericUtil.showIfPresent(observer._phoneNumberLabel, phoneNumberString);
            }
        });
        providerDepartmentViewModel._callButtonInfoObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final ProviderDepartmentView observer,
                                 IconTextButtonViewModel oldValue,
                                 IconTextButtonViewModel newValue) {
                // With no call button model, the button is hidden, its click handler is removed,
                // and the phone label returns to AUTO accessibility so it can be announced on its
                // own.
                if (newValue == null) {
                    observer._callButton.setOnClickListener(null);
                    observer._callButton.setVisibility(View.GONE);
                    observer._phoneNumberLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    return;
                }

                observer._callButton.setVisibility(View.VISIBLE);
                observer._callButton.setViewModel(newValue);
                // While the call button is visible, the phone label is excluded from
                // accessibility, and the button with its own content description is the element
                // that gets read out.
                observer._phoneNumberLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                observer._callButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the view's current _viewModel when the tap happens, not the view
                        // model captured when the binding was made.
                        if (observer._viewModel != null) {
                            observer._viewModel.tappedCallButton(getContext());
                        }
                    }
                });
            }
        });
        providerDepartmentViewModel._callButtonAccessibilityStringObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, StringBox>() {
            @Override
            public void onChange(ProviderDepartmentView observer,
                                 StringBox oldValue,
                                 StringBox newValue) {
                String accessibilityString = null;
                if (newValue != null) {
                    accessibilityString = newValue.getString(getContext());
                }

                // A null StringBox sets a null content description on the call button.
                observer._callButton.setContentDescription(accessibilityString);
            }
        });
        providerDepartmentViewModel._mapButtonInfoObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, IconTextButtonViewModel>() {
            @Override
            public void onChange(final ProviderDepartmentView observer,
                                 IconTextButtonViewModel oldValue,
                                 IconTextButtonViewModel newValue) {
                // Handles the map button and address label the same way the call button and phone
                // label are handled above.
                if (newValue == null) {
                    observer._mapButton.setVisibility(View.GONE);
                    observer._mapButton.setOnClickListener(null);
                    observer._addressLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    return;
                }

                observer._mapButton.setVisibility(View.VISIBLE);
                observer._mapButton.setViewModel(newValue);
                observer._addressLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                observer._mapButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (observer._viewModel != null) {
                            observer._viewModel.tappedMapButton(getContext());
                        }
                    }
                });
            }
        });
        providerDepartmentViewModel._mapButtonAccessibilityStringObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, StringBox>() {
            @Override
            public void onChange(ProviderDepartmentView observer,
                                 StringBox oldValue,
                                 StringBox newValue) {
                String accessibilityString = null;
                if (newValue != null) {
                    accessibilityString = newValue.getString(getContext());
                }

                observer._mapButton.setContentDescription(accessibilityString);
            }
        });
        providerDepartmentViewModel._providerImageSourceObservable.bindAndFire(this,
                new IPEChangeEventListener<ProviderDepartmentView, IProviderImageSource>() {
            @Override
            public void onChange(ProviderDepartmentView observer,
                                 IProviderImageSource oldValue,
                                 IProviderImageSource newValue) {

                // With no image source, the image view is hidden. Otherwise the image is set
                // together with the provider name taken from the name observable's current value.
                // An empty string is used when the view model, the StringBox or the resolved
                // string is null.
                if (newValue == null) {
                    observer._providerImageView.setVisibility(View.GONE);
                } else {
                    observer._providerImageView.setVisibility(View.VISIBLE);
                    StringBox providerNameStringBox = null;
                    if (_viewModel != null) {
                        providerNameStringBox = _viewModel._providerNameInfoObservable.getValue();
                    }
                    String providerName = null;
                    if (providerNameStringBox != null) {
                        providerName = providerNameStringBox.getString(getContext());
                    }

                    observer._providerImageView.setProviderImage(newValue,
                            providerName != null ? providerName : "");
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout runs first, so the label has been laid out before it is checked for
        // truncation.
        super.onLayout(changed, l, t, r, b);

        if (changed && _viewModel != null) {
            // Set whether to collapse arrival info if the layout has changed and we know whether the arrival info is
            // long.
            Boolean collapseArrivalInstructions =
                    (!StringUtils.isNullOrWhiteSpace(_arrivalInstructionsLabel.getText())) &&
                            UiUtil.isTextViewTruncated(_arrivalInstructionsLabel);
            // Writing the flag reaches the _shouldCollapseArrivalInstructions listener bound in
            // setViewModel. For example, blank instructions give false without any truncation
            // check, so the show-more button is hidden.
            _viewModel._shouldCollapseArrivalInstructions.setValue(collapseArrivalInstructions);
        }
    }

    /**
     * Flattens the card by setting its elevation to 0; no method here restores it.
     */
    public void removeCardShadow() {
        _cardView.setElevation(0);
    }

    /**
     * Zeroes the root layout's padding on all four sides.
     */
    public void removePadding() {
        _root.setPadding(0, 0, 0, 0);
    }

    /**
     * Shared by the label and show-more button clicks. Setting false expands the instructions
     * through the collapse listener; before a view model is set, it does nothing.
     */
    private void tryExpandArrivalInstructions() {
        if (_viewModel != null) {
            _viewModel._shouldCollapseArrivalInstructions.setValue(false);
        }
    }
}
