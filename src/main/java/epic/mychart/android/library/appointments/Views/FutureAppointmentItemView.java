/*
 * Card for one upcoming appointment in the appointment list, filled from a
 * FutureAppointmentItemViewModel. commonInit inflates the card layout, caches its child views and
 * applies the organization's branded background when a theme exists. setViewModel copies the date,
 * the text fields and the icons from the view model. It makes the card tappable only when future
 * details are available. The icon row is rebuilt on every call, and both the card and the
 * external-data icon report taps back to the view model held in the shared field.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentItemViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * The view for a Future Appointment item.
 */
public class FutureAppointmentItemView extends FrameLayout implements IAppointmentListItemView {

    /**
     * These child views are found once in commonInit and reused by every setViewModel call.
     */
    private CardView _cardView;
    private DateView _dateView;
    private TextView _visitNameLabel;
    private TextView _providerLabel;
    private TextView _departmentLabel;
    private TextView _locationLabel;
    private TextView _arriveTimeLabel;
    private TextView _startTimeLabel;
    private LinearLayout _iconLinearLayout;

    /**
     * The click listeners read this field at tap time, so taps reach the view model that was set
     * most recently.
     */
    private FutureAppointmentItemViewModel _viewModel;

    public FutureAppointmentItemView(Context context) {
        super(context);
        commonInit();
    }

    public FutureAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public FutureAppointmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        // The layout is inflated with this view as its root, so its content becomes this frame's
        // children.
        View rootView = inflate(getContext(), R.layout.wp_apt_item_simple_future, this);
        _cardView = rootView.findViewById(R.id.wp_future_appointment_card_view);
        _dateView = rootView.findViewById(R.id.wp_future_appointment_date_view);
        _visitNameLabel = rootView.findViewById(R.id.wp_appointment_visit_title);
        _providerLabel = rootView.findViewById(R.id.wp_provider_name_label);
        _departmentLabel = rootView.findViewById(R.id.wp_department_name_label);
        _locationLabel = rootView.findViewById(R.id.wp_location_name_label);
        _arriveTimeLabel = rootView.findViewById(R.id.wp_arrive_time_label);
        _startTimeLabel = rootView.findViewById(R.id.wp_start_time_label);
        _iconLinearLayout = rootView.findViewById(R.id.wp_appointment_icon_linear_layout);

        // With no theme for the current organization, the layout's own background is kept.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel viewModel) {
        // Other list item view models are ignored and the previous content stays.
        if (!(viewModel instanceof FutureAppointmentItemViewModel)) {
            return;
        }

        _viewModel = (FutureAppointmentItemViewModel) viewModel;
        Context context = getContext();

        if (_viewModel.getDateViewModel() != null) {
            _dateView.setViewModel(_viewModel.getDateViewModel());
            _dateView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the date view's space in the layout when there is
            // no date.
            _dateView.setVisibility(View.INVISIBLE);
        }

        // Each label gets its text from the view model through showIfPresent, with every string
        // built using the current context.
        GenericUtil.showIfPresent(_visitNameLabel, _viewModel.getVisitName(getContext()));

        GenericUtil.showIfPresent(_providerLabel, _viewModel.getProviderNameString(context));
        GenericUtil.showIfPresent(_departmentLabel, _viewModel.getDepartmentNameString(context));
        GenericUtil.showIfPresent(_locationLabel, _viewModel.getLocationName(context));
        GenericUtil.showIfPresent(_arriveTimeLabel, _viewModel.getArriveByString(getContext()));
        GenericUtil.showIfPresent(_startTimeLabel, _viewModel.getStartTimeString(getContext()));

        handleIcons(_viewModel);

        // Taps are enabled only when details exist. Otherwise the listener is cleared as well as
        // the card being disabled, so a card that had a listener from an earlier view model loses
        // it.
        if (_viewModel.isFutureDetailsAvailable()) {
            _cardView.setEnabled(true);
            _cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_viewModel == null) {
                        return;
                    }

                    _viewModel.tappedFutureAppointment();
                }
            });
        } else {
            _cardView.setOnClickListener(null);
            _cardView.setEnabled(false);
        }
    }

    private void handleIcons(FutureAppointmentItemViewModel viewModel) {
        // Clearing first means a repeated setViewModel replaces the icons instead of adding a
        // second set.
        _iconLinearLayout.removeAllViews();
        // At most one video icon is added, and the available icon wins when both flags are true;
        // the order in the row is then video, barcode, external.
        if (viewModel.showAvailableVideoVisitIcon()) {
            addIcon(R.drawable.wp_video_visit_list);
        } else if (viewModel.showGreyVideoVisitIcon()) {
            addIcon(R.drawable.wp_video_visit_list_disabled);
        }

        if (viewModel.showBarcodeIcon()) {
            addIcon(R.drawable.wp_icon_2d_barcode);
        }

        if (viewModel.showExternalIcon()) {
            addExternalIcon(R.drawable.wp_external_data, R.dimen.wp_external_image_medium_size);
        }
    }

    /**
     * Adds a wrap-content icon with zero weight and equal padding on all sides, so it keeps its
     * natural size in the row.
     */
    private void addIcon(int imageResID) {
        ImageView iconView = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

        // getDimension returns pixels as a float, and rounding gives the int padding, e.g. 4.5
        // becomes 5.
        int cellIconPadding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));
        iconView.setLayoutParams(lp);
        iconView.setImageResource(imageResID);
        iconView.setPadding(cellIconPadding, cellIconPadding, cellIconPadding, cellIconPadding);

        _iconLinearLayout.addView(iconView);
    }

    /**
     * Adds the tappable external-data icon as a fixed square whose side is read from the given
     * dimension resource, with its own click handling and content description.
     */
    private void addExternalIcon(int imageResID, int iconSizeResID) {
        ImageView iconView = new ImageView(getContext());
        int iconSize = Math.round(getContext().getResources().getDimension(iconSizeResID));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize, 0.0f); // Set the ImageView size and weight.

        int generalMarginHalf = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_margin_half));

        // The top margin is added only when icons are already in the row; as the only icon it gets
        // no margin.
        if (_iconLinearLayout.getChildCount() != 0) {
            lp.topMargin = generalMarginHalf;
        }

        iconView.setLayoutParams(lp);
        iconView.setImageResource(imageResID);

        int cellIconPadding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));
        iconView.setPadding(cellIconPadding, cellIconPadding, cellIconPadding, cellIconPadding);
        // Making it clickable with a content description lets it act as a button for taps and for
        // accessibility services.
        iconView.setClickable(true);
        iconView.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_viewModel == null) {
                    return;
                }

                _viewModel.tappedExternalDataIcon();
            }
        });

        _iconLinearLayout.addView(iconView);
    }
}
