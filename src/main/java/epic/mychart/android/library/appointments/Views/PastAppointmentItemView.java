/*
 * Shows one past appointment as a list row, filled in from a PastAppointmentItemViewModel. All
 * three constructors share commonInit, which inflates the row layout, caches its child views and
 * applies the organization's background color. setViewModel must come after that: it fills the
 * date box and text labels, rebuilds the icon strip and binds the unread flag. The unread flag
 * switches text weight, text color and an accessibility marker. It then wires the row, the AVS
 * button and the notes button to the view model's tap methods. Every click handler reads the
 * _viewModel field at click time, so it acts on whichever model was set last.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentItemViewModel;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.shared.Views.HorizontalIconTextButton;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * A custom view which displays a past appointment cell
 */
public class PastAppointmentItemView extends FrameLayout implements IAppointmentListItemView {

    private DateView _dateView;
    private TextView _visitNameLabel;
    private TextView _departmentLabel;
    private TextView _providerLabel;
    private TextView _dischargeDateLabel;
    private HorizontalIconTextButton _notesButton;
    private HorizontalIconTextButton _avsButton;
    /**
     * Sits between the AVS and notes buttons; after setViewModel it is visible only when both
     * buttons are shown.
     */
    private View _buttonMiddleSpacerView;
    /**
     * Holds the icons added at run time by handleIcons; it is emptied on each call.
     */
    private LinearLayout _iconLinearLayout;
    private LinearLayout _avsClickableLinearLayout;
    /**
     * Stays null until the first accepted view model; the click handlers check it before use.
     */
    private PastAppointmentItemViewModel _viewModel;
    /**
     * Toggled between VISIBLE and INVISIBLE by the unread binding, never GONE, so it keeps its
     * place in the layout.
     */
    private View _unreadAccessibilityView;

    public PastAppointmentItemView(Context context) {
        super(context);
        commonInit();
    }

    public PastAppointmentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public PastAppointmentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    /**
     * Every field read by setViewModel is assigned here, so this must finish before any view model
     * is set.
     */
    private void commonInit() {
        View root = inflate(getContext(), R.layout.wp_apt_item_simple_past, this);
        _unreadAccessibilityView = root.findViewById(R.id.wp_unread_accessibility_view);
        _dateView = (DateView)root.findViewById(R.id.wp_past_appointment_date_view);
        _visitNameLabel = (TextView)root.findViewById(R.id.wp_appointment_visit_name_label);
        _providerLabel = (TextView)root.findViewById(R.id.wp_provider_external_label);
        _departmentLabel = (TextView)root.findViewById(R.id.wp_department_label);
        _iconLinearLayout = (LinearLayout)root.findViewById(R.id.wp_appointment_icon_linear_layout);
        _avsClickableLinearLayout = (LinearLayout)root.findViewById(R.id.wp_past_appointment_clickable_view);
        _dischargeDateLabel = (TextView)root.findViewById(R.id.wp_appointment_discharge_date_label);
        _notesButton = (HorizontalIconTextButton)root.findViewById(R.id.wp_past_appointment_notes_icon_text_button);
        _avsButton = (HorizontalIconTextButton)root.findViewById(R.id.wp_past_appointment_avs_icon_text_button);
        _buttonMiddleSpacerView = root.findViewById(R.id.wp_button_spacer_middle);

        // Set background color.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        // With no theme the background keeps whatever the inflated layout or the frame gives it.
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel appointmentViewModel) {
        // Only past-appointment models are handled; any other type returns at once and leaves the
        // earlier model, bindings and displayed content as they were.
        if (!(appointmentViewModel instanceof PastAppointmentItemViewModel)) {
            return;
        }
        _viewModel = (PastAppointmentItemViewModel)appointmentViewModel;

        // Runs before the unread observable is bound below.
        PEBindingManager.removeBindingsFromObserver(this);

        final Context context = getContext();
        DateViewModel dateViewModel = _viewModel.getDateViewModel();
        if (dateViewModel == null) {
            //Hide the date box but show placeholder. 
            _dateView.setVisibility(View.INVISIBLE);
        } else {
            // INVISIBLE in the other branch keeps the date box's space, so text in rows with and
            // without a date starts at the same place.
            _dateView.setVisibility(View.VISIBLE);
            _dateView.setViewModel(dateViewModel);
        }
        // Each label gets its string resolved with the view's context, and
        // GenericUtil.showIfPresent is left to set it.
        GenericUtil.showIfPresent(_visitNameLabel, _viewModel.getVisitName(context));
        GenericUtil.showIfPresent(_dischargeDateLabel, _viewModel.getDischargeDateString(context));

        String providerExternal = _viewModel.getProviderName(context);
        GenericUtil.showIfPresent(_providerLabel, providerExternal);

        String departmentName = _viewModel.getDepartmentName(context);
        GenericUtil.showIfPresent(_departmentLabel, departmentName);

        // Handle icons
        handleIcons(_viewModel);

        // Styling for unread objects
        _viewModel.getIndicateUnreadObservable().bindAndFire(this,
                new IPEChangeEventListener<PastAppointmentItemView, Boolean>() {
                    @Override
                    public void onChange(PastAppointmentItemView view, Boolean oldValue, Boolean indicateUnread) {
                        // Both colors are read from the current theme's primary and secondary text
                        // attributes on every change; the visit name only changes weight, never
                        // color.
                        int titleColor = UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary);
                        int descriptionColor = UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary);
                        // A null flag counts as read, giving normal weight and secondary color.
                        indicateUnread = indicateUnread != null ? indicateUnread : Boolean.FALSE;
                        view._notesButton.setUnread(indicateUnread);
                        view._avsButton.setUnread(indicateUnread);
                        if (indicateUnread) {
                            _unreadAccessibilityView.setVisibility(VISIBLE);
                            view._visitNameLabel.setTypeface(null, Typeface.BOLD);
                            view._dischargeDateLabel.setTextColor(titleColor);
                            view._dischargeDateLabel.setTypeface(null, Typeface.BOLD);
                            view._providerLabel.setTextColor(titleColor);
                            view._providerLabel.setTypeface(null, Typeface.BOLD);
                            view._departmentLabel.setTextColor(titleColor);
                            view._departmentLabel.setTypeface(null, Typeface.BOLD);
                        } else {
                            // INVISIBLE rather than GONE keeps the layout from shifting when the
                            // unread state flips.
                            _unreadAccessibilityView.setVisibility(INVISIBLE);
                            view._visitNameLabel.setTypeface(null, Typeface.NORMAL);
                            view._dischargeDateLabel.setTextColor(descriptionColor);
                            view._dischargeDateLabel.setTypeface(null, Typeface.NORMAL);
                            view._providerLabel.setTextColor(descriptionColor);
                            view._providerLabel.setTypeface(null, Typeface.NORMAL);
                            view._departmentLabel.setTextColor(descriptionColor);
                            view._departmentLabel.setTypeface(null, Typeface.NORMAL);

                        }
                    }
                }
        );

        // Handle showing past appointment details.
        if (_viewModel.isPastDetailsAvailable()) {
            // Tapping anywhere in the clickable row area calls tappedPastAppointment, the same
            // call the AVS button makes.
            _avsClickableLinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (_viewModel == null) {
                        return;
                    }
                    _viewModel.tappedPastAppointment();
                }
            });
            // Showing the AVS button also shows the spacer; the notes check below can hide the
            // spacer again.
            if (_viewModel.showAvsButton()) {
                _avsButton.setVisibility(View.VISIBLE);
                _buttonMiddleSpacerView.setVisibility(View.VISIBLE);
                _avsButton.setViewModel(_viewModel.getAvsButtonViewModel());
                _avsButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_viewModel != null) {
                            _viewModel.tappedPastAppointment();
                        }
                    }
                });
            } else {
                _avsButton.setVisibility(View.GONE);
                _buttonMiddleSpacerView.setVisibility(View.GONE);
            }
            // This check runs after the AVS one, so hiding notes hides the spacer even when AVS is
            // shown. For example, AVS yes and notes no leaves the spacer GONE.
            if (_viewModel.showNotesButton()) {
                _notesButton.setVisibility(View.VISIBLE);
                _notesButton.setViewModel(_viewModel.getNotesButtonViewModel());
                _notesButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_viewModel != null) {
                            _viewModel.tappedNotes();
                        }
                    }
                });
            } else {
                _notesButton.setVisibility(View.GONE);
                _buttonMiddleSpacerView.setVisibility(View.GONE);
            }

        } else {
            // Removes the row listener so a view that earlier showed a model with details no
            // longer reacts to taps.
            _avsClickableLinearLayout.setOnClickListener(null);
            _notesButton.setVisibility(View.GONE);
            _avsButton.setVisibility(View.GONE);
            _buttonMiddleSpacerView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the various icons that can be displayed in this cell
     */
    private void handleIcons(PastAppointmentItemViewModel viewModel) {
        // Without this, each setViewModel call on a reused view would add another icon.
        _iconLinearLayout.removeAllViews();

        if (viewModel.showExternalIcon()) {
            addExternalIcon(R.drawable.wp_external_data, R.dimen.wp_external_image_medium_size);
        }
    }

    /**
     * Adds an external data icon to the screen.
     * @param resource The ID of the resource we are displaying
     * @param imageSize The size of the image
     */
    private void addExternalIcon(int resource, int imageSize) {
        ImageView imageView = new ImageView(getContext());
        // getDimension gives pixels as a float; the value is rounded and used for both width and
        // height. For example, 31.5 becomes 32, giving a 32×32 square with weight 0.
        int imageDimensionSize = Math.round(getContext().getResources().getDimension(imageSize));
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imageDimensionSize, imageDimensionSize, 0);
        // The same padding on all four sides is inside the square, so the drawable is drawn
        // smaller than imageDimensionSize.
        int padding = Math.round(getContext().getResources().getDimension(R.dimen.wp_general_celliconpadding));
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setImageResource(resource);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setClickable(true);
        // Screen readers announce this label for the icon.
        imageView.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_label));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when clicked, so the icon calls into the model current at that
                // moment.
                if (_viewModel == null) {
                    return;
                }
                _viewModel.tappedExternalDataIcon();
            }
        });
        _iconLinearLayout.addView(imageView);
    }
}
