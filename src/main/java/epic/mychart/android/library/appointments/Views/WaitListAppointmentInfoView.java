/*
 * Shows a summary of a wait-list offer: a header, a date block, the time, visit name, provider and
 * department, filled from a WaitListAppointmentInfoViewModel. Every constructor runs commonInit,
 * which inflates the layout into this LinearLayout, caches the child views and tints the header
 * when a theme exists. setViewModel is called after construction and hands each string to
 * GenericUtil.showIfPresent. The getters read back the text the labels currently hold, so they
 * reflect the last setViewModel call.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.WaitListAppointmentInfoViewModel;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.utilities.GenericUtil;

public class WaitListAppointmentInfoView extends LinearLayout {
    // region Views
    private TextView _headerLabel;
    private TextView _visitNameLabel;
    private DateView _dateView;
    private TextView _timeLabel;
    private TextView _providerNameLabel;
    private TextView _departmentNameLabel;
    // endregion

    public WaitListAppointmentInfoView(Context context) {
        super(context);
        commonInit();
    }

    public WaitListAppointmentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public WaitListAppointmentInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    /**
     * Inflates and initializes the view from the view layout.
     */
    private void commonInit(){
        // Passing this as the root attaches the layout's children to this view, so the
        // findViewById calls below search the inflated hierarchy.
        View view = inflate(getContext(), R.layout.wp_wait_list_appointment_info_view, this);

        _headerLabel = view.findViewById(R.id.wp_offer_info_header);
        _dateView = view.findViewById(R.id.wp_offer_date_view);
        _timeLabel = view.findViewById(R.id.wp_offer_info_time_label);
        _visitNameLabel = view.findViewById(R.id.wp_offer_info_visit_type_label);
        _providerNameLabel = view.findViewById(R.id.wp_offer_info_provider_label);
        _departmentNameLabel = view.findViewById(R.id.wp_offer_info_department_label);

        // The theme may be null; in that case the header keeps the color given by the layout.
        IPETheme ipeTheme = ContextProvider.getThemeForCurrentOrganization();
        if (ipeTheme != null) {
            _headerLabel.setTextColor(ipeTheme.getBrandedColor(getContext(),IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    /**
     * Update the content in the view based on the information in the ViewModel.
     * @param viewModel Required ViewModel representing the data to be shown/updated in the View.
     */
    public void setViewModel(WaitListAppointmentInfoViewModel viewModel) {
        // viewModel is dereferenced for every field, so it must not be null; showIfPresent decides
        // each label's display from the string it receives.
        Context context = getContext();
        GenericUtil.showIfPresent(_headerLabel, viewModel.getHeaderString(context));

        DateViewModel dateViewModel = viewModel.getDateModel();
        if (dateViewModel != null) {
            _dateView.setVisibility(View.VISIBLE);
            _dateView.setViewModel(dateViewModel);
        } else {
            // If the view is gone, it will result in the labels jumping around and being misaligned.
            // Making the view invisible avoids this issue.
            _dateView.setVisibility(View.INVISIBLE);
        }

        GenericUtil.showIfPresent(_timeLabel, viewModel.getTimeString(context));
        GenericUtil.showIfPresent(_visitNameLabel, viewModel.getVisitTitle(context));
        GenericUtil.showIfPresent(_providerNameLabel, viewModel.getProviderName(context));
        GenericUtil.showIfPresent(_departmentNameLabel, viewModel.getDepartmentName(context));
    }

    /**
     * Returns the label's current text, which is what setViewModel last set; before any
     * setViewModel call it is whatever the inflated layout holds.
     */
    public String getVisitName() {
        return _visitNameLabel.getText().toString();
    }

    /**
     * Exposes the child DateView itself rather than its text, so callers can read or change it
     * directly.
     */
    public DateView getDateView() {
        return _dateView;
    }

    public String getTime() {
        return _timeLabel.getText().toString();
    }

    public String getProviderName() {
        return _providerNameLabel.getText().toString();
    }

    public String getDepartmentName() {
        return _departmentNameLabel.getText().toString();
    }
}
