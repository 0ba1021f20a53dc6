/*
 * Fills one row of the upcoming-appointments list from an UpcomingAppointmentItemViewModel. The
 * layout is inflated once and its child views are cached in fields; each setViewModel call then
 * rewrites every part of the row: the arrival panel, the date, the provider image, three label
 * groups, the icon strip, the bottom buttons and the row's tap handling. Because every part is
 * reset on each call, the same view can be bound to a different model without keeping anything
 * from the last one. The click listeners read the _viewModel field when they fire, not when they
 * are created, so taps always go to the most recently bound model. The arrival panel is updated
 * through an observer binding, which is removed and set up again on each bind.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentArrivalViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentItemViewModel;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Date;

/**
 * A view representing an appointment in the "Upcoming" section of the appointments list.
 */
public class UpcomingAppointmentItemView extends FrameLayout implements IAppointmentListItemView {
    private TextView _visitNameLabel;
    private TextView _startDateLabel;
    private TextView _startTimeLabel;
    private TextView _arrivalTimeLabel;
    private TextView _providerNameLabel;
    private TextView _departmentLabel;
    private TextView _locationLabel;
    private TextView _arrivalLocationLabel;
    private TextView _addressLabel;
    private TextView _durationLabel;
    private TextView _procedureCountLabel;
    /**
     * Emptied and filled again by handleIcons on every bind, so its children are only the icons
     * for the current model.
     */
    private LinearLayout _iconLinearLayout;
    /**
     * Its visibility is chosen in setViewModel from the four middle labels and the provider name.
     */
    private LinearLayout _middleLabelGroup;
    private ProviderImageView _providerImageView;

    /**
     * Built in code rather than taken from the layout, and added once to
     * _userInitiatedArrivalLayout; later binds reuse it and pass it a new arrival model.
     */
    private UpcomingAppointmentArrivalView _userInitiatedArrivalView;

    private LinearLayout _userInitiatedArrivalLayout;

    private LinearLayout _buttonBottomContainer;
    private HorizontalIconTextButton _cancelButton;
    private View _cancelButtonTopSeparator;
    private HorizontalIconTextButton _echeckinButton;
    private ImageView _eVisitImageView;
    private View _echeckinButtonTopSeparator;

    private DateView _dateView;

    /**
     * Null until an upcoming-appointment model is bound; the click listeners check for null
     * because a tap can arrive before any bind.
     */
    private UpcomingAppointmentItemViewModel _viewModel;

    /**
     * Constructor
     * @param context the context in which the view will be created
     */
    public UpcomingAppointmentItemView(Context context) {
        super(context);
        commonInit();
    }

    /**
     * Constructor
     * @param context the context in which the view will be created
     * @param attrs the attributes assigned to the view in xml
     */
    public UpcomingAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    /**
     * Constructor
     * @param context the context in which the view will be created
     * @param attrs the attributes assigned to the view in xml
     * @param defStyleAttr the default style to apply to the view
     */
    public UpcomingAppointmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        // Because this view is passed as the parent, the layout is attached to it, and the
        // findViewById calls below search this view's own tree.
        View root = inflate(getContext(), R.layout.wp_appointment_list_upcoming_item_view, this);

        _userInitiatedArrivalLayout = root.findViewById(R.id.wp_user_initiated_arrival_group);

        _dateView = root.findViewById(R.id.wp_upcoming_appointment_item_date_view);
        _providerImageView = root.findViewById(R.id.wp_provider_image);

        _visitNameLabel = root.findViewById(R.id.wp_appointment_visit_title);
        _startDateLabel = root.findViewById(R.id.wp_appointment_start_date_label);
        _startTimeLabel = root.findViewById(R.id.wp_appointment_start_time_label);
        _middleLabelGroup = root.findViewById(R.id.wp_middle_label_group);
        _arrivalTimeLabel = root.findViewById(R.id.wp_appointment_arrival_time_label);
        _durationLabel = root.findViewById(R.id.wp_appointment_duration_label);
        _procedureCountLabel = root.findViewById(R.id.wp_appointment_number_upcoming_procedures);
        _providerNameLabel = root.findViewById(R.id.wp_provider_label);
        _departmentLabel = root.findViewById(R.id.wp_department_label);
        _locationLabel = root.findViewById(R.id.wp_location_label);
        _arrivalLocationLabel = root.findViewById(R.id.wp_appointment_arrival_location_label);

        _iconLinearLayout = root.findViewById(R.id.wp_appointment_icon_linear_layout);
        _buttonBottomContainer = root.findViewById(R.id.wp_bottom_buttons_container);
        _cancelButton = root.findViewById((R.id.wp_appointment_cancel_icon_text_button));

        _echeckinButton = root.findViewById((R.id.wp_appointment_echeckin_icon_text_button));

        _addressLabel = root.findViewById(R.id.wp_appointment_department_address_label);
        _cancelButtonTopSeparator = root.findViewById(R.id.wp_cancel_button_top_separator);
        _echeckinButtonTopSeparator = root.findViewById(R.id.wp_echeckin_button_top_separator);
        _eVisitImageView = root.findViewById(R.id.wp_upcoming_appointment_item_evisit_icon);

        _userInitiatedArrivalView = new UpcomingAppointmentArrivalView(getContext());
        // Fills the arrival group's width and takes only the height its content needs.
        _userInitiatedArrivalView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _userInitiatedArrivalLayout.addView(_userInitiatedArrivalView);
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel viewModel) {
        // Any other model type is ignored, so the view keeps whatever it showed and the _viewModel
        // it held before.
        if (!(viewModel instanceof UpcomingAppointmentItemViewModel)) {
            return;
        }

        _viewModel = (UpcomingAppointmentItemViewModel)viewModel;

        // Drops the binding left from an earlier model before binding the new one, so that model's
        // arrival changes can no longer reach this view.
        PEBindingManager.removeBindingsFromObserver(this);

        final Context context = getContext();

        // While the arrival model is non-null, the arrival group is shown and the sub-view gets
        // the new value; when it becomes null, the group is hidden with GONE so it takes no space.
        _viewModel._arrivalViewModel.bindAndFire(this, new IPEChangeEventListener<UpcomingAppointmentItemView, UpcomingAppointmentArrivalViewModel>() {
            @Override
            public void onChange(UpcomingAppointmentItemView upcomingAppointmentItemView, UpcomingAppointmentArrivalViewModel oldValue, UpcomingAppointmentArrivalViewModel newValue) {
                if (newValue != null) {
                    _userInitiatedArrivalLayout.setVisibility(View.VISIBLE);
                    _userInitiatedArrivalView.setViewModel(newValue);
                } else {
                    _userInitiatedArrivalLayout.setVisibility(View.GONE);
                }
            }
        });

        // Set the date view model
        DateViewModel dateViewModel = _viewModel.getDateViewModel();
        // With no date model, a placeholder for the current date is still set, and the date view
        // is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (dateViewModel == null) {
            _dateView.setViewModel(new DateViewModel(new Date(), null));
            _dateView.setVisibility(INVISIBLE);
        } else {
            _dateView.setVisibility(VISIBLE);
            _dateView.setViewModel(dateViewModel);
        }

        // Set the provider image
        String providerName = _viewModel.getProviderName(context);
        IProviderImageSource imageSource = _viewModel.getProviderImageSource();
        // Without an image source the image view is set to GONE, so the row leaves no empty slot
        // for it.
        if (imageSource != null) {
            _providerImageView.setProviderImage(imageSource, providerName);
            _providerImageView.setVisibility(VISIBLE);
        } else {
            _providerImageView.setVisibility(GONE);
        }

        GenericUtil.showIfPresent(_visitNameLabel, _viewModel.getVisitName(context));
        GenericUtil.showIfPresent(_startDateLabel, _viewModel.getStartDateString(context));
        // Styling reads the visibility that the lines above leave. If the visit name is hidden,
        // the start date becomes the title-styled label of this group.
        setLabelGroupStyling(new TextView[] { _visitNameLabel, _startDateLabel });

        GenericUtil.showIfPresent(_arrivalTimeLabel, _viewModel.getArrivalTimeString(context));
        GenericUtil.showIfPresent(_startTimeLabel, _viewModel.getStartTime(context));
        GenericUtil.showIfPresent(_procedureCountLabel, _viewModel.getProcedureCountString(context));
        GenericUtil.showIfPresent(_durationLabel, _viewModel.getDurationString(context));
        setLabelGroupStyling(new TextView[] {_arrivalTimeLabel, _startTimeLabel, _procedureCountLabel, _durationLabel});

        // Determine value for visibility of middle label group
        TextView[] middleLabels = new TextView[] {_arrivalTimeLabel, _startTimeLabel, _procedureCountLabel, _durationLabel};
        setLabelGroupStyling(middleLabels);
        // The group is hidden only when none of the four labels is VISIBLE and the provider name
        // is null or empty. For example, with no times, no procedures, no duration and a provider
        // of "", it is GONE; with a provider name set, it stays VISIBLE even if all four labels
        // are hidden.
        if (!areAnyTextViewsVisible(middleLabels) && StringUtil.isNullOrEmpty(providerName)) {
            _middleLabelGroup.setVisibility(GONE);
        } else {
            _middleLabelGroup.setVisibility(VISIBLE);
        }

        GenericUtil.showIfPresent(_providerNameLabel, providerName);
        GenericUtil.showIfPresent(_departmentLabel, _viewModel.getDepartmentName(context));
        GenericUtil.showIfPresent(_locationLabel, _viewModel.getLocationString(context));
        GenericUtil.showIfPresent(_arrivalLocationLabel, _viewModel.getArrivalLocationString(context));
        GenericUtil.showIfPresent(_addressLabel, _viewModel.getAddressString(context));
        // In this group the provider name, when shown, is the primary label; otherwise the first
        // visible label of department, location, arrival location and address is.
        setLabelGroupStyling(new TextView[] {_providerNameLabel, _departmentLabel, _locationLabel, _arrivalLocationLabel, _addressLabel});


        // Set icons
        handleIcons(_viewModel);
        handleBottomActionButtons(_viewModel);

        // The row can only be tapped when future details are available; otherwise the listener is
        // removed and the view is disabled.
        if (_viewModel.isFutureDetailsAvailable()) {
            setEnabled(true);
            setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (_viewModel == null) {
                                return;
                            }
                            _viewModel.tappedUpcomingAppointment();
                        }
                    }
            );
        } else {
            setOnClickListener(null);
            setEnabled(false);
        }
    }

    private void handleIcons(UpcomingAppointmentItemViewModel viewModel) {
        // Clearing first stops icons from piling up when the view is bound again.
        _iconLinearLayout.removeAllViews();
        boolean iconAdded = false;
        // The two video icons exclude each other: when the available icon is shown, the grey icon
        // is never checked.
        if (viewModel.showAvailableVideoVisitIcon()) {
            iconAdded = true;
            addIcon(R.drawable.wp_video_visit_list, false);
        }
        else if (viewModel.showGreyVideoVisitIcon()) {
            iconAdded = true;
            addIcon(R.drawable.wp_video_visit_list_disabled, false);
        }
        // Icons are added in a fixed order: video, barcode, external data, then the arrival icon.
        // That order is their order in the strip.
        if (viewModel.showBarcodeIcon()) {
            iconAdded = true;
            addIcon(R.drawable.wp_icon_2d_barcode, false);
        }
        if (viewModel.showExternalIcon()) {
            iconAdded = true;
            addExternalIcon(R.drawable.wp_external_data, R.dimen.wp_external_image_medium_size);
        }
        if (viewModel.showAppointmentArrivalIcon(getContext())) {
            iconAdded = true;
            addIcon(R.drawable.wp_icon_geo_monitored_active_animated, true);
        }
        // The strip is hidden when no icon was added, so an empty strip takes no space.
        _iconLinearLayout.setVisibility(iconAdded ? VISIBLE : GONE);

        // The e-visit image is a separate view in the layout, not part of the icon strip.
        _eVisitImageView.setVisibility(viewModel.isEVisit() ? View.VISIBLE : View.GONE);
    }

    /**
     * The icon wraps its content with a weight of 0, so it keeps its natural size and does not
     * stretch. Only the arrival icon call passes true for tinting.
     */
    private void addIcon(int drawableResourceId, boolean colorifyDrawable) {
        ImageView icon = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        // The dimension is in pixels, a float, and is rounded to a whole number for the padding;
        // for example, 7.5 becomes 8.
        int dimension = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));
        icon.setLayoutParams(params);
        icon.setImageResource(drawableResourceId);
        icon.setPadding(dimension, dimension, dimension, dimension);
        if (colorifyDrawable) {
            UiUtil.colorifyDrawable(getContext(), icon.getDrawable());
        }

        // Animate GeoFence icon and any other icon that has been animated.
        if (icon.getDrawable() instanceof Animatable) {
            Animatable animatable = (Animatable)icon.getDrawable();
            if (!animatable.isRunning()) {
                animatable.start();
            }
        }

        _iconLinearLayout.addView(icon);
    }

    /**
     * Unlike addIcon, this uses a fixed square size taken from dimensionResourceId, and the icon
     * can be tapped on its own, separately from the row.
     */
    private void addExternalIcon(int resourceId, int dimensionResourceId) {
        ImageView externalIcon = new ImageView(getContext());
        int dimension = Math.round(getContext().getResources().getDimension(dimensionResourceId));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimension, dimension, 0);
        int topMargin = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin_half));
        // Adds a top gap only when another icon is already in the strip. For example, after the
        // barcode icon the child count is 1, so the margin is applied; as the first icon it gets
        // no margin.
        if (_iconLinearLayout.getChildCount() != 0) {
            params.topMargin = topMargin;
        }
        externalIcon.setLayoutParams(params);
        externalIcon.setImageResource(resourceId);
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));
        externalIcon.setPadding(padding, padding, padding, padding);
        externalIcon.setClickable(true);
        // Clickable icons need a spoken description, since they have no visible text.
        externalIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        externalIcon.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_viewModel == null) {
                            return;
                        }
                        // Goes to the model bound when the tap happens, not the one bound when the
                        // icon was created.
                        _viewModel.tappedExternalDataIcon();
                    }
                }
        );
        _iconLinearLayout.addView(externalIcon);
    }

    private void handleBottomActionButtons(UpcomingAppointmentItemViewModel viewModel) {
        boolean showEcheckinButton = viewModel.showEcheckinButton();
        boolean showCancelButton = viewModel.showCancelButton();
        // The container is shown if either button is needed; each button and its top separator are
        // then shown or hidden together.
        if (showEcheckinButton || showCancelButton) {
            _buttonBottomContainer.setVisibility(VISIBLE);
            if (showEcheckinButton) {
                _echeckinButton.setVisibility(VISIBLE);
                _echeckinButtonTopSeparator.setVisibility(VISIBLE);
                _echeckinButton.setViewModel(viewModel.getEcheckinButtonViewModel());
                // A new listener is set on every bind where the button is shown; it calls the
                // current _viewModel when tapped.
                _echeckinButton.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (_viewModel == null) {
                                    return;
                                }
                                _viewModel.echeckinPressed();
                            }
                        }
                );
            }
            else {
                _echeckinButtonTopSeparator.setVisibility(GONE);
                _echeckinButton.setVisibility(GONE);
            }
            if (showCancelButton) {
                _cancelButton.setVisibility(VISIBLE);
                _cancelButtonTopSeparator.setVisibility(VISIBLE);
                _cancelButton.setViewModel(viewModel.getCancelButtonViewModel());
                _cancelButton.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (_viewModel == null) {
                                    return;
                                }
                                _viewModel.cancelPressed();
                            }
                        }
                );
            }
            else {
                _cancelButton.setVisibility(GONE);
                _cancelButtonTopSeparator.setVisibility(GONE);
            }

        } else {
            // When neither button is needed, only the container is hidden; the buttons inside keep
            // their earlier visibility, but they cannot be seen.
            _buttonBottomContainer.setVisibility(GONE);
        }
    }

    // Sets the style of the first visible label in the group as primary text - the rest of
    // the labels in the group are set as secondary text.
    private void setLabelGroupStyling(TextView[] labelGroup) {
        int primaryTextStyle = R.style.WP_Text_Title3;
        int secondaryTextStyle = R.style.WP_Text_Callout_Secondary;

        // Every label is reset to secondary first, so a label that was primary in an earlier bind
        // does not keep the title style.
        for (TextView label : labelGroup) {
            label.setTextAppearance(getContext(), secondaryTextStyle);
        }

        // Find first visible and set as primary
        for (TextView label : labelGroup) {
            if (label.getVisibility() == View.VISIBLE) {
                label.setTextAppearance(getContext(), primaryTextStyle);
                return;
            }
        }
    }

    // Returns whether any of the textviews in the textview array are visible. Textviews are
    // considered visible if they are not null and their visibility is set to VISIBLE.
    private boolean areAnyTextViewsVisible(TextView[] viewSet) {
        // A null array is treated as having no visible views, so the caller gets false.
        if (viewSet == null) {
            return false;
        }

        for (TextView view : viewSet) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
