/*
 * Renders appointment time details: an arrival time row with an optional early arrival info
 * button, the start time, the duration, and a row of icon buttons for changing the appointment and
 * for the calendar. Unlike the observable-bound views beside it, setViewModel reads each value
 * from the TimeViewModel once and sets labels, styles, visibility and listeners directly, so it
 * has to be called again to show new data. The model is kept in a field that the click listeners
 * read at tap time, so taps go to whichever model was set last.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.ViewModels.TimeViewModel;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * A View that displays appointment time information.
 */
public class TimeView extends LinearLayout {
    private LinearLayout _arrivalTimeInfoContainer;
    private TextView _arrivalTimeLabel;
    private ImageView _earlyArrivalReasonButton;
    private TextView _startTimeLabel;
    private TextView _durationLabel;
    private LinearLayout _buttonContainer;
    private VerticalIconTextButton _cancelButton;
    private VerticalIconTextButton _calendarButton;

    /**
     * Set at the top of setViewModel, before any listener is attached. Each listener null-checks
     * it before dispatching.
     */
    private TimeViewModel _viewModel;

    public TimeView(Context context) {
        super(context);
        commonInit();
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        inflate(getContext(), R.layout.wp_apt_future_appointment_time, this);
        _arrivalTimeInfoContainer = (LinearLayout) findViewById(R.id.wp_arrival_info_container);
        _arrivalTimeLabel = (TextView) findViewById(R.id.wp_arrival_time_label);
        _earlyArrivalReasonButton = (ImageView) findViewById(R.id.wp_early_arrival_reason_button_image_view);
        _startTimeLabel = (TextView) findViewById(R.id.wp_start_time_label);
        _durationLabel = (TextView) findViewById(R.id.wp_duration_label);
        _buttonContainer = (LinearLayout) findViewById(R.id.wp_icon_button_container);
        _cancelButton = (VerticalIconTextButton) findViewById(R.id.wp_cancel_button);
        _calendarButton = (VerticalIconTextButton) findViewById(R.id.wp_calendar_button);
        // Tints the early arrival icon's drawable once, at inflation; setViewModel never touches
        // the tint.
        UiUtil.colorifyDrawable(getContext(), _earlyArrivalReasonButton.getDrawable());
    }

    public void setViewModel(TimeViewModel viewModel) {
        _viewModel = viewModel;
        final Context context = getContext();

        // Arrival time information
        String arriveByString = viewModel.getArriveByString(context);
        GenericUtil.showIfPresent(_arrivalTimeLabel, arriveByString);
        if (StringUtils.isNullOrWhiteSpace(arriveByString)) {
            // Without an arrival time, the start time is shown as the most prominent label.
            _startTimeLabel.setTextAppearance(context, R.style.WP_Text_Title3);
            // Applied after setTextAppearance, which also sets a color from the style, so this
            // theme attribute color overrides the style's color.
            _startTimeLabel.setTextColor(UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary));
        } else {
            _startTimeLabel.setTextAppearance(context, R.style.WP_Text_Callout_Secondary);
            _startTimeLabel.setTextColor(UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary));
        }

        // The early arrival listener uses the context captured when setViewModel ran. Hiding the
        // button also clears its listener so a stale one cannot fire.
        if (viewModel.shouldShowEarlyArrivalInfoButton(context)) {
            _earlyArrivalReasonButton.setVisibility(VISIBLE);
            _earlyArrivalReasonButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_viewModel != null) _viewModel.earlyArrivalInfoButtonTapped(context);
                }
            });
        } else {
            _earlyArrivalReasonButton.setVisibility(GONE);
            _earlyArrivalReasonButton.setOnClickListener(null);
        }

        // If we have an arrival time to show, or have an early arrival reason button, show the container.
        // Otherwise, hide it.
        if (StringUtils.isNullOrWhiteSpace(arriveByString) && !viewModel.shouldShowEarlyArrivalInfoButton(context)) {
            _arrivalTimeInfoContainer.setVisibility(GONE);
        } else {
            _arrivalTimeInfoContainer.setVisibility(VISIBLE);
        }

        // Start date/time info
        GenericUtil.showIfPresent(_startTimeLabel, viewModel.getStartTimeString(context));

        // Duration info
        GenericUtil.showIfPresent(_durationLabel, viewModel.getDurationString(context));

        // Set the icon button view models appropriately
        final IconTextButtonViewModel changeAppointmentButtonVM = viewModel.getChangeAppointmentButtonInfo();
        // The change appointment button has a listener only while its model is non-null. A null
        // model both detaches the listener and collapses the button.
        if (changeAppointmentButtonVM == null) {
            _cancelButton.setOnClickListener(null);
            _cancelButton.setVisibility(GONE);
        } else {
            _cancelButton.setVisibility(VISIBLE);
            _cancelButton.setViewModel(changeAppointmentButtonVM);
            _cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_viewModel != null)
                        _viewModel.tappedChangeAppointment();
                }
            });
            AppointmentService.CancelRescheduleAvailability cancelAvailability = viewModel.getCancelRescheduleAvailability();
            // Only the combined cancel-and-reschedule case switches to the smaller dimension. It
            // is read in pixels and applied with COMPLEX_UNIT_PX so no further scaling happens.
            // Other availabilities keep whatever size the button already has.
            if(cancelAvailability == AppointmentService.CancelRescheduleAvailability.CANCEL_RESCHEDULE) {
                float textSize = context.getResources().getDimension(R.dimen.wp_future_appt_icon_text_size_small);
                _cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        // The accessibility description is set even when the button is hidden.
        _cancelButton.setContentDescription(viewModel.getChangeAppointmentAccessibilityString(context));

        final IconTextButtonViewModel calendarButtonVM = viewModel.getCalendarButtonInfo();
        // Follows the same pattern as the change button: null detaches and hides, and non-null
        // shows the button, binds its model and routes taps to tappedCalendarButton.
        if (calendarButtonVM == null) {
            _calendarButton.setOnClickListener(null);
            _calendarButton.setVisibility(GONE);
        } else {
            _calendarButton.setVisibility(VISIBLE);
            _calendarButton.setViewModel(calendarButtonVM);
            _calendarButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_viewModel != null)
                        _viewModel.tappedCalendarButton();
                }
            });
        }

        // Control visibility of icon buttons
        if (calendarButtonVM == null && changeAppointmentButtonVM == null) {
            // The container collapses only when both button models are null, so a single visible
            // button keeps the row shown.
            _buttonContainer.setVisibility(GONE);
        } else {
            _buttonContainer.setVisibility(VISIBLE);
        }
    }
}
