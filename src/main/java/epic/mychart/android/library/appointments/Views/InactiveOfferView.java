/*
 * Shows a prompt for an inactive offer as an appointment list row. It inflates its layout into
 * this frame and, when a theme exists for the current organization, sets the label's background to
 * that theme's warning background color. setViewModel accepts only an InactiveOfferViewModel and
 * passes its text to showIfPresent.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.InactiveOfferViewModel;
import epic.mychart.android.library.utilities.GenericUtil;

public class InactiveOfferView extends FrameLayout implements IAppointmentListItemView {
    //region member variables
    private TextView _promptLabel;
    //endregion

    public InactiveOfferView(Context context) {
        super(context);
        commonInit();
    }

    public InactiveOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public InactiveOfferView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        // Inflated with this view as the parent, so the returned root is this view and
        // findViewById searches the inflated children.
        View root = inflate(getContext(), R.layout.wp_appointment_inactive_offer_view, this);
        // get the label
        _promptLabel = (TextView) root.findViewById(R.id.wp_inactive_offer_prompt_label);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the label keeps the background set in the layout.
        if (theme != null) {
            _promptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    @Override
    public void setViewModel(AppointmentListItemViewModel vm) {
        // Other view model types leave the label as it was.
        if (!(vm instanceof InactiveOfferViewModel)) {
            return;
        }
        InactiveOfferViewModel viewModel = (InactiveOfferViewModel)vm;

        // The text is resolved with this view's context before being handed to showIfPresent.
        GenericUtil.showIfPresent(_promptLabel, viewModel.getText(getContext()));
    }
}
