/*
 * Builds and publishes the custom feature rows linked to an upcoming appointment. populate applies
 * the same gates as shouldDisplayItem, then matches each of the appointment's additional action
 * ids against the session's feature map, skipping the appointment's own FDI id. It wraps each
 * match in a detail view model with this section as its delegate. A tap on a row comes back
 * through launchCustomFeature and is forwarded to the section's own delegate, if one is set.
 * getFdiContextItems supplies the CSN and DAT items used for that tap.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FdiContextItem;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A view model to represent a selection of custom features linked to a future appointment
 *
 */
public class CustomFeatureSectionViewModel implements IGetReadyItemViewModel, CustomFeatureDetailViewModel.ICustomFeatureDetailViewModelDelegate {

    /**
     * Delegate for CustomFeatureSectionViewModel
     */
    public interface ICustomFeatureSectionViewModelDelegate {
        void launchCustomFeature(CustomFeature feature, List<FdiContextItem> contextItems);
    }

    private ICustomFeatureSectionViewModelDelegate _delegate;
    /**
     * Starts as an empty list. Every path through populate sets a new list, which is empty when
     * nothing should show, so rows from an earlier populate never linger.
     */
    public final PEChangeObservable<ArrayList<CustomFeatureDetailViewModel>> _customFeatureDetailViewModelsObservable = new PEChangeObservable<>(new ArrayList<CustomFeatureDetailViewModel>());

    //Delegate set

    public void setItemDelegate(Object del) {
        // Any object is accepted. One that does not implement the delegate interface is ignored,
        // and the previous delegate is kept.
        if (del instanceof ICustomFeatureSectionViewModelDelegate) {
            _delegate = (ICustomFeatureSectionViewModelDelegate) del;
        }
    }

    //IGetReadyItemViewModel methods

    @Override
    public void populate(GetReadyItemViewModelPopulator populator) {

        Appointment appt = populator._appointment;
        if(!shouldDisplayItem(populator)) {
            // Publishing an empty list here clears any rows shown for a previous appointment.
            _customFeatureDetailViewModelsObservable.setValue(new ArrayList<CustomFeatureDetailViewModel>());
            return;
        }

        HashMap<String, CustomFeature> links = Session.getUpcomingAppointmentLinks();
        if(links==null || links.size() == 0) {
            _customFeatureDetailViewModelsObservable.setValue(new ArrayList<CustomFeatureDetailViewModel>());
            return;
        }

        List<String> actions = appt.getAdditionalActions();
        if(actions.size() == 0) {
            _customFeatureDetailViewModelsObservable.setValue(new ArrayList<CustomFeatureDetailViewModel>());
            return;
        }

        ArrayList<CustomFeatureDetailViewModel> newModels = new ArrayList<>();
        String apptFdiId = appt.getFdiID();
        for(String action : actions) {
            CustomFeature fdi = links.get(action);
            // An action becomes a row only when the session has a feature for its id and that id
            // differs from the appointment's FDI id. For example, actions [A, B] with features for
            // both and FDI id B give one row, for A.
            if(fdi != null && !action.equals(apptFdiId)) {
                // This changes the type on the feature object held in the session map itself,
                // before it is wrapped.
                fdi.setType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
                newModels.add(new CustomFeatureDetailViewModel(appt, fdi, CustomFeatureSectionViewModel.this));
            }
        }

        _customFeatureDetailViewModelsObservable.setValue(newModels);
    }

    /**
     * Checks if the link section should display for the given appointment
     * @param populator The populator for the appointment
     * @return True if the link section should display, false otherwise
     */
    public static boolean shouldDisplayItem(GetReadyItemViewModelPopulator populator) {
        Appointment appt = populator._appointment;
        if(appt.isExternal()) {
            return false;
        }

        // The section is hidden unless the server reports the appointment FDI links feature as
        // available.
        if (!Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.APPOINTMENT_FDI_LINKS)) {
            return false;
        }

        HashMap<String, CustomFeature> links = Session.getUpcomingAppointmentLinks();
        if(links==null || links.size() == 0) {
            return false;
        }

        List<String> actions = appt.getAdditionalActions();
        if(actions.size() == 0) {
            return false;
        }

        // This uses the same match rule as populate and returns true on the first match, so when
        // it returns true populate builds at least one row.
        String apptFdiId = appt.getFdiID();
        for(String action : actions) {
            CustomFeature fdi = links.get(action);
            if(fdi!=null && !action.equals(apptFdiId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns list of fdi context items based on Appointment.
     * @param appt Appointment to be have fdi context items added to them
     * @return List of FdiContextItems that represent the appointment, null if a CSN or DAT cannot be found.
     */
    static List<FdiContextItem> getFdiContextItems(Appointment appt){
        // Either value being null or only whitespace gives null rather than a partial list.
        if (StringUtils.isNullOrWhiteSpace(appt.getCsn()) || StringUtils.isNullOrWhiteSpace(appt.getDat())) {
            return null;
        }

        // On success the list always holds exactly two items, CSN first and then DAT.
        List<FdiContextItem> fdiContexts = new ArrayList<>(2);
        fdiContexts.add(new FdiContextItem("1", "CSN", appt.getCsn()));
        fdiContexts.add(new FdiContextItem("1", "DAT", appt.getDat()));
        return fdiContexts;
    }

    //CustomFeatureDetailViewModel.ICustomFeatureDetailViewModelDelegate methods

    public void launchCustomFeature(CustomFeature feature, List<FdiContextItem> contextItems) {

        // The delegate is read into a local once, so the check and the call use the same
        // reference.
        ICustomFeatureSectionViewModelDelegate del = _delegate;
        if(del != null) {
            del.launchCustomFeature(feature, contextItems);
        }
    }
}
