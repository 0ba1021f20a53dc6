/*
 * Sends a streaming status update to the server in the background each time the service is started
 * with an intent. onStartCommand reads the status code, the dat and key strings, the external flag
 * and the org ID from the extras, builds the request body with TelemedicineUtil.streamingStatusXML
 * and posts it to Telemedicine/SetStreamingStatus for the current patient index. Callers supply
 * the values under the EXTRAS_ keys declared here.
 */
package epic.mychart.android.library.telemedicine;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;

public class StreamingStatusService extends Service {
    public static final String EXTRAS_STREAMINGSTATUS = "streamingstatusvalue";
    public static final String EXTRAS_STREAMINGDAT = "streamingstatusdat";
    public static final String EXTRAS_STREAMINGKEY = "streamingstatusvideokey";
    public static final String EXTRAS_STREAMINGISEXT = "streamingstatusisexternal";
    public static final String EXTRAS_STREAMINGORGID = "streamingstatusorgid";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Bundle extras = intent.getExtras();
        // Bundle getters fall back to defaults for absent keys: 0 for the status, false for the
        // external flag and null for the strings, which are passed on to the XML builder
        // unchanged.
        int streamingStatus = extras.getInt(EXTRAS_STREAMINGSTATUS);
        String dat = extras.getString(EXTRAS_STREAMINGDAT);
        String key = extras.getString(EXTRAS_STREAMINGKEY);
        boolean isExternal = extras.getBoolean(EXTRAS_STREAMINGISEXT);
        String orgID = extras.getString(EXTRAS_STREAMINGORGID);


        // Success and failure both just stop the service for this start. Nothing is reported back
        // to the caller.
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String returnObj) {
                // stopSelf(startId) stops the service only if startId is the latest start, so when
                // several updates overlap the service keeps running until the most recent one
                // finishes.
                stopSelf(startId);
            }

            @Override
            public void onTaskFailed(CallInformation returnInfo) throws Throwable {
                stopSelf(startId);
            }

        });

        task.setShowDialog(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2013_Service);
        String input = TelemedicineUtil.streamingStatusXML(dat, key, Integer.toString(streamingStatus), isExternal, orgID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.postSync("Telemedicine/SetStreamingStatus", input, Session.getPatientIndex());
        } else {
            task.post("Telemedicine/SetStreamingStatus", input, Session.getPatientIndex());
        }

        // If the process is killed before the post completes, the system restarts the service and
        // redelivers this same intent, so the update is sent again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start requests.
        return null;
    }
}
