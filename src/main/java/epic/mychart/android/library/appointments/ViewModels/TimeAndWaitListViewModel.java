/*
 * Builds the time and wait-list part of a future appointment's details screen and relays taps from
 * its two child view models to one outer delegate. populate fills both observables: it gives every
 * appointment outside an inpatient context a TimeViewModel, and it adds a WaitListDetailViewModel
 * only when the wait-list check passes, storing null otherwise. Each child callback is forwarded
 * unchanged to the delegate given to setSectionDelegate, and it is dropped while no delegate is
 * set. confirmedWaitListRemoval carries a confirmation the other way, down to the current
 * wait-list child.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.CallInformation;

public class TimeAndWaitListViewModel implements IFutureDetailsSectionViewModel, TimeViewModel.ITimeViewModelDelegate, WaitListDetailViewModel.IWaitListDetailViewModelDelegate {
    /**
     * Both observables start as null. If shouldDisplaySection is false, populate returns before
     * touching them, so they keep whatever they held before.
     */
    public final PEChangeObservable<TimeViewModel> _timeViewModelObservable = new PEChangeObservable<TimeViewModel>(null);
    public final PEChangeObservable<WaitListDetailViewModel> _waitListDetailViewModelObservable = new PEChangeObservable<WaitListDetailViewModel>(null);

    public interface ITimeAndWaitListViewModelDelegate{
        void tappedCancelOrReschedule(Appointment appointment);
        void reschedule(Appointment appointment);
        void cancelDirect(Appointment appointment);
        void cancelRequest(Appointment appointment);
        void cancelCall(Appointment appointment);
        void errorCannotCancelAppointment(Appointment appointment);
        void showEarlyArrivalReason(String earlyArrivalReason, String arriveBy);
        void addToCalendar(Appointment appointment);
        void confirmWaitListRemoval();
        void errorAddingToWaitList(CallInformation callInformation);
        void errorRemovingFromWaitList(CallInformation callInformation);
    }

    /**
     * Stays null until setSectionDelegate receives an object that implements the interface.
     */
    private ITimeAndWaitListViewModelDelegate _delegate;

    @Override
    public void setSectionDelegate(Object delegate) {
        // A null argument or an object of another type leaves the previous delegate in place
        // rather than clearing it.
        if(delegate instanceof ITimeAndWaitListViewModelDelegate){
            _delegate = (ITimeAndWaitListViewModelDelegate) delegate;
        }
    }

    @Override
    public void populate(FutureDetailsSectionViewModelPopulator futureDetailsSectionViewModelPopulator) {
        if (!shouldDisplaySection(futureDetailsSectionViewModelPopulator)){
            //Don't do anything at this point.
            return;
        }
        Appointment appointment =futureDetailsSectionViewModelPopulator._appointment;
        // Each populate builds fresh children from the same appointment and passes this as their
        // delegate, so their callbacks come back to the methods below.
        _timeViewModelObservable.setValue(new TimeViewModel(appointment, this));
        if (WaitListDetailViewModel.shouldDisplayWaitListActionView(appointment)) {
            _waitListDetailViewModelObservable.setValue(new WaitListDetailViewModel(appointment, this));
        }else{
            // Setting null explicitly removes a wait-list child left over from an earlier
            // populate.
            _waitListDetailViewModelObservable.setValue(null);
        }
    }

    public static boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator futureDetailsSectionViewModelPopulator){
        // Reads _appointment with no null check, so the populator must carry an appointment.
        return !futureDetailsSectionViewModelPopulator._appointment.isInpatientContext();
    }

    public void confirmedWaitListRemoval() {
        // The child is read at call time. When no wait-list view is shown, the confirmation is
        // ignored.
        WaitListDetailViewModel waitListDetailViewModel = _waitListDetailViewModelObservable.getValue();
        if(waitListDetailViewModel == null){
            return;
        }
        waitListDetailViewModel.confirmedWaitListRemoval();
    }

    //region TimeViewModel Delegate
    @Override
    public void tappedCancelOrReschedule(Appointment appointment) {
        // This and every forwarding method below do nothing while no delegate is set, so a tap
        // made before setSectionDelegate is lost, not queued.
        if(_delegate != null){
            _delegate.tappedCancelOrReschedule(appointment);
        }
    }

    @Override
    public void reschedule(Appointment appointment) {
        if(_delegate != null){
            _delegate.reschedule(appointment);
        }
    }

    @Override
    public void cancelDirect(Appointment appointment) {
        if(_delegate != null){
            _delegate.cancelDirect(appointment);
        }
    }

    @Override
    public  void cancelRequest(Appointment appointment) {
        if(_delegate != null){
            _delegate.cancelRequest(appointment);
        }
    }

    @Override
    public void cancelCall(Appointment appointment) {
        if(_delegate != null){
            _delegate.cancelCall(appointment);
        }
    }

    @Override
    public void errorCannotCancelAppointment(Appointment appointment) {
        if(_delegate != null){
            _delegate.errorCannotCancelAppointment(appointment);
        }
    }

    @Override
    public void showEarlyArrivalReason(String earlyArrivalReason, String arriveBy) {
        if(_delegate != null){
            _delegate.showEarlyArrivalReason(earlyArrivalReason, arriveBy);
        }
    }

    @Override
    public void addToCalendar(Appointment appointment) {
        if(_delegate != null){
            _delegate.addToCalendar(appointment);
        }
    }
    //endregion

    //region WaitlistDetailViewModel Delegate
    @Override
    public void confirmWaitListRemoval() {
        // The wait-list child asks for confirmation through this call. The outer delegate answers
        // by calling confirmedWaitListRemoval.
        if(_delegate != null){
            _delegate.confirmWaitListRemoval();
        }
    }

    @Override
    public void errorAddingToWaitList(CallInformation callInformation) {
        if(_delegate != null){
            _delegate.errorAddingToWaitList(callInformation);
        }
    }

    @Override
    public void errorRemovingFromWaitList(CallInformation callInformation) {
        if(_delegate != null){
            _delegate.errorRemovingFromWaitList(callInformation);
        }
    }
    //endregion
}
