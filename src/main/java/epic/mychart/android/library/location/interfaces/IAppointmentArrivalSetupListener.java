package epic.mychart.android.library.location.interfaces;

/**
 * An interface to allow a class to listen for when the user goes through all steps of setting up a patient's appointment.
 */
public interface IAppointmentArrivalSetupListener {
    /**
     * <h1>onAppointmentArrivalSetupWorkflowFinished</h1>
     * <p>
     *     Called when the workflow has been completed.
     * </p>
     * @param didCompleteSuccessfully If the workflow finished successfully or not.
     */
    void onAppointmentArrivalSetupWorkflowFinished(boolean didCompleteSuccessfully);
}
