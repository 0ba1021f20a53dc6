/*
 * Builds the "get ready" card that offers the patient visit guide for a future appointment.
 * populate first runs shouldDisplayItem, and only when that passes does it mark the item not
 * loading and action incomplete, then fill the header, details and button from string resources.
 * shouldDisplayItem checks the appointment's context and type, two session feature checks, and
 * whether the appointment or any of its component appointments has the guide available. A tap
 * reaches the delegate stored by setItemDelegate.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.ListUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.Session;

/**
 * A view model for a PVG item with an action view
 */

public class VisitGuideDetailViewModel extends FutureDetailItemViewModel implements IGetReadyItemViewModel
{
    private IVisitGuideDetailViewModelDelegate _delegate;

    @Override
    public void setItemDelegate(Object delegate)
    {
        // A delegate of any other type, or null, is ignored and the earlier delegate is kept, so
        // _delegate can stay null.
        if (delegate instanceof IVisitGuideDetailViewModelDelegate)
        {
            _delegate = (IVisitGuideDetailViewModelDelegate)delegate;
        }
    }

    @Override
    public void populate(@NonNull GetReadyItemViewModelPopulator populator)
    {
        // A hidden item returns before any strings are set, so the header, details and button keep
        // whatever they held before.
        if (!shouldDisplayItem(populator))
        {
            return;
        }

        indicateNotLoading();
        indicateActionIncomplete();

        setHeaderString(new StringBox.StringResourceBox(R.string.wp_future_appointment_visit_guide_detail_title));
        setDetailsString(new StringBox.StringResourceBox(R.string.wp_future_appointment_visit_guide_detail_message));
        setButtonViewModel(new IconTextButtonViewModel(new StringBox.StringResourceBox(R.string.wp_future_appointment_view_visit_guide_button_title), R.drawable.wp_icon_appointments_pvg));
    }

    /**
     * Returns whether or not this item should be displayed in the get ready section
     */
    public static boolean shouldDisplayItem(@NonNull GetReadyItemViewModelPopulator populator)
    {
        // Inpatient appointments with no procedures are rejected here. Outpatient ones, or
        // inpatient ones with for example 2 procedures, go on to the checks below.
        if (!populator._appointment.isInpatientContext() || populator._appointment.getProcedureCount() != 0)
        {
            if (populator._appointment.isUpcomingED())
            {
                return false;
            }

            if (populator._appointment.isExternal())
            {
                return false;
            }

            // Both feature checks must pass, and the guide must be available on at least one
            // component appointment or on the appointment itself. For example, with both features
            // on, an appointment whose second component has the guide available returns true even
            // if the parent does not.
            return Session.isFeatureEnabled("PATIENTVISITGUIDE")
                    && (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.VISIT_GUIDE)
                    && (ListUtil.containsWhere(populator._appointment.getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>() {
                        @Override
                        public boolean apply(Appointment appt)
                        {
                            return appt.isPVGAvailable();
                        }
                    }) || populator._appointment.isPVGAvailable()));
        }
        return false;
    }

    /**
     * Called when the user taps on the item. Triggers the delegate method for this class
     */
    @SuppressWarnings("unused")
    public void tappedOpenVisitGuide()
    {
        // Null when setItemDelegate never got a matching delegate, so the tap does nothing.
        if (_delegate != null)
        {
            _delegate.openVisitGuide();
        }
    }

    public interface IVisitGuideDetailViewModelDelegate
    {
        /**
         * Called when the user taps on the item. Opens the PVG
         */
        void openVisitGuide();
    }
}
