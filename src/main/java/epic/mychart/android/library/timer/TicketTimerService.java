package epic.mychart.android.library.timer;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;

/**
 * Simple class to handle communication between the {@link TicketTimer} and
 * the MyChart web service for updating the ticket
 */
final class TicketTimerService {
    private TicketTimerService() {}

    /**
     * The callback may be null. It is called when the call completes, whether it succeeded or failed.
     */
    static void refreshTicket(final TicketTimer.IOnTicketRefreshListener callback) {
        CustomAsyncTask task = new CustomAsyncTask<>(
                new IAsyncListener<String>() {
                    @Override
                    public void onTaskCompleted(String result) {
                        // if there was a callback then notify it
                        if (callback != null) {
                            callback.onTicketRefreshed();
                        }
                    }

                    @Override
                    public void onTaskFailed(CallInformation callInformation) {
                        // notify the callback so the timer can schedule the next refresh
                        if (callback != null) {
                            callback.onTicketRefreshed();
                        }
                    }
                }
        );
        // The endpoint depends on whether the server reports the 2018 LOGOUT feature. The newer
        // service gets the patient index, and the older one gets the fixed argument shown.
        if (Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.LOGOUT)) {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
            task.get("UpdateTicket", Session.getPatientIndex());
        } else {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2010_Service);
            task.get("updateTicket", -1);
        }
    }
}
