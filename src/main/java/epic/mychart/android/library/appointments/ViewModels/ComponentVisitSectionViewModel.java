/*
 * Builds, for a composite appointment, one ComponentVisitViewModel per component appointment and
 * publishes the list through an observable. It also passes each child's actions (maps, phone call,
 * early arrival reason, add to calendar) up to the section delegate the screen sets. populate does
 * nothing unless the appointment is composite. The forwarding methods read _delegate when each
 * action arrives, so the delegate may be set before or after populate.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * The filler/panel section for composite appointments (ie appointments with multiple component appointments)
 */
public class ComponentVisitSectionViewModel implements IFutureDetailsSectionViewModel, ComponentVisitViewModel.IDelegate {

    /**
     * A list of ComponentVisitViewModels.
     */
    public final PEChangeObservable<ArrayList<ComponentVisitViewModel>> _componentVisitViewModelsObservable = new PEChangeObservable<>(new ArrayList<ComponentVisitViewModel>());

    /**
     * Stays null until setSectionDelegate receives an object of this interface type; while null,
     * every forwarding method drops the call.
     */
    private IComponentVisitSectionViewModelDelegate _delegate;

    @Override
    public void populate(FutureDetailsSectionViewModelPopulator populator) {
        // A non-composite appointment returns here, so the observable keeps its previous list,
        // which starts out empty.
        if (!shouldDisplaySection(populator)) return;

        final Appointment appt = populator._appointment;

        // create an array of component details view models, which represent the component appointments of this composite appt
        ArrayList<ComponentVisitViewModel> vms = new ArrayList<>();
        List<Appointment> componentAppointments = appt.getComponentAppointments();
        // The loop index is the child's position; the child shows it one-based in its
        // accessibility text, so index 0 becomes visit "1".
        for (int i = 0; i < componentAppointments.size(); i++) {
            Appointment componentAppt = componentAppointments.get(i);
            ComponentVisitViewModel vm = new ComponentVisitViewModel(componentAppt, i);
            // Each child reports its taps to this section, which relays them through the methods
            // below.
            vm.setDelegate(this);
            vms.add(vm);
        }
        // The list is published only once it is fully built, so observers get a single change
        // holding every child.
        _componentVisitViewModelsObservable.setValue(vms);
    }

    public static boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator populator) {
        return populator._appointment.isCompositeAppointment();
    }

    @Override
    public void setSectionDelegate(Object delegate) {
        // Objects of other types are ignored, and any delegate set earlier stays in place.
        if (delegate instanceof IComponentVisitSectionViewModelDelegate) {
            _delegate = (IComponentVisitSectionViewModelDelegate)delegate;
        }
    }

    @Override
    public void launchMaps(String address, LatLng location) {
        if (_delegate != null) {
            _delegate.launchMaps(address, location);
        }
    }

    @Override
    public void callPhoneNumber(String phoneNumber) {
        if (_delegate != null) {
            _delegate.callPhoneNumber(phoneNumber);
        }
    }

    @Override
    public void showEarlyArrivalReason(String arrivalReason, String arrivalTime) {
        if (_delegate != null) {
            _delegate.showEarlyArrivalReason(arrivalReason, arrivalTime);
        }
    }

    @Override
    public void addToCalendar(Appointment appointment) {
        if (_delegate != null) {
            _delegate.addToCalendar(appointment);
        }
    }

    public interface IComponentVisitSectionViewModelDelegate {
        void launchMaps(String address, LatLng location);
        void callPhoneNumber(String phoneNumber);
        void showEarlyArrivalReason(String arrivalReason, String arrivalTime);
        void addToCalendar(Appointment appointment);
    }
}
