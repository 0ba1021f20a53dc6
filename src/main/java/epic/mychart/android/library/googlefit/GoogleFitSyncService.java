/*
 * Runs one scheduled Google Fit sync. onStartJob reads its settings from the job's extras into
 * fields, hands them to a FetchGoogleFitDataTask on the thread pool, and passes the fetched
 * readings to GoogleFitService.addGoogleFitReadings for upload. The fields are filled on each
 * start and later read by the task callbacks, so they must be set before fetchGoogleFitData runs.
 * Every path that ends the work calls jobFinished without asking for a reschedule, while onStopJob
 * cancels the running task and asks the system to reschedule.
 */
package epic.mychart.android.library.googlefit;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JobService run by the job scheduler.
 * It loads google fit data and sends it to the server.
 */
public class GoogleFitSyncService extends JobService
{
    /**
     * Minimum gap in minutes between two syncs for the same link, used by isTooSoonToSync.
     */
    private static final int SYNC_MIN_INTERVAL = 10; // min

    /**
     * Maps row type to decimal places; rebuilt from the decimals extra on every start and passed
     * to the upload.
     */
    private final Map<Integer, Integer> _decimalMap = new HashMap<>();
    /**
     * Maps row type to unit text; filled by setupUnit and passed to the fetch task.
     */
    private final Map<Integer, String> _unitMap = new HashMap<>();

    private String _serverUrl;
    private String _deviceId;
    private boolean _multiRow;

    private String _refreshToken;
    private String _clientId;
    private String _clientSecret;

    private String _linkId;
    private int[] _enabledRowTypes;
    private int _maxSyncDays;
    private boolean _wifiOnly;

    /**
     * Kept so onStopJob can cancel a fetch that is still running.
     */
    private FetchGoogleFitDataTask _fetchGoogleFitDataTask;

    // Called by system automatically
    @Override
    public boolean onStartJob(final JobParameters jobParameters)
    {
        // Storage must be set up before the skip flag below can be read.
        Storage.initStorage(this);

        if (Storage.getApplicationBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false))
        {
            // The flag is cleared as it is consumed, so only one run is skipped and later runs
            // sync normally.
            Storage.setApplicationBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);
            jobFinished(jobParameters, false);
            return false;
        }

        // _linkId must be read before isTooSoonToSync, because that check looks up the last sync
        // time by link.
        _linkId = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", "");
        _enabledRowTypes = jobParameters.getExtras().getIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");

        if (isTooSoonToSync())
        {
            jobFinished(jobParameters, false);
            return false;
        }

        _serverUrl = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", "");
        _deviceId = ThisDevice.id();
        _multiRow = jobParameters.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#multirow", 0) != 0;
        _decimalMap.clear();
        _decimalMap.putAll(getDecimals(jobParameters.getExtras().getIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#decimals")));

        _refreshToken = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", "");
        _clientId = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", "");
        _clientSecret = jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", "");

        _maxSyncDays = jobParameters.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", GoogleFitInfo.DEFAULT_MAX_SYNC_DAYS);
        // A missing extra falls back to 1, so uploads are Wi-Fi only unless the scheduler passes
        // 0.
        _wifiOnly = jobParameters.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", 1) != 0;

        setupUnit(jobParameters.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", ""));

        fetchGoogleFitData(jobParameters);

        // Returning true tells the system the work goes on in the background, so one of the task
        // callbacks must later call jobFinished.
        return true;
    }

    // Called by system automatically
    @Override
    public boolean onStopJob(final JobParameters jobParameters)
    {
        if (_fetchGoogleFitDataTask != null)
        {
            _fetchGoogleFitDataTask.cancel(true);
            _fetchGoogleFitDataTask = null;
        }

        // Ask the system to reschedule the job
        return true;
    }

    private void fetchGoogleFitData(final JobParameters jobParameters)
    {
        // Both callbacks end the job: onDataFetched does so through the upload in
        // saveGoogleFitData, and onNoData does so directly.
        _fetchGoogleFitDataTask = new FetchGoogleFitDataTask(this, _linkId, _refreshToken, _clientId, _clientSecret, _maxSyncDays, _enabledRowTypes, _unitMap, new FetchGoogleFitDataTask.IOnFetchGoogleFitDataListener()
        {
            @Override
            public void onDataFetched(List<FlowsheetReading> streamSetList, final Map<Integer, String> pageTokenMap)
            {
                saveGoogleFitData(jobParameters, streamSetList, pageTokenMap);
            }

            @Override
            public void onNoData()
            {
                jobFinished(jobParameters, false);
                playSoundForDebug();
            }
        });

        // Uses the shared thread pool, so this fetch does not wait behind other AsyncTasks on the
        // default serial executor.
        _fetchGoogleFitDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void saveGoogleFitData(final JobParameters jobParameters, List<FlowsheetReading> streamSetList, final Map<Integer, String> pageTokenMap)
    {
        GoogleFitService.addGoogleFitReadings(_serverUrl, _deviceId, _linkId, _multiRow, _decimalMap, streamSetList, _wifiOnly, getEnabledRows(), false, new GoogleFitService.IOnAddGoogleFitReadingsListener()
        {
            @Override
            public void onFinished(GoogleFitSyncResult syncResult)
            {
                // The job is reported finished before the result is handled, and no reschedule is
                // requested whatever the outcome.
                jobFinished(jobParameters, false);

                // On DISCONNECTED the periodic job is cancelled and this device is unlinked, and
                // the page tokens from this fetch are not stored.
                if (syncResult == GoogleFitSyncResult.DISCONNECTED)
                {
                    GoogleFitJobScheduler jobScheduler = new GoogleFitJobScheduler(GoogleFitSyncService.this);
                    jobScheduler.cancelJobScheduler();
                    GoogleFitService.unlinkGoogleFit(ThisDevice.id(), null);
                }
                else
                {
                    // Tokens are stored per row type only after the upload returns a result, so an
                    // upload that never calls back leaves the stored tokens unchanged.
                    for (int rowType : pageTokenMap.keySet())
                    {
                        GoogleFitPageToken.setPageToken(_linkId, rowType, pageTokenMap.get(rowType));
                    }
                }

                playSoundForDebug();
            }
        });
    }

    /**
     * Reads the flat array as pairs of row type and decimal count: {3, 1, 5, 0} gives 3 to 1 and 5
     * to 0. A null or empty array gives an empty map.
     */
    private HashMap<Integer, Integer> getDecimals(int[] decimals)
    {
        HashMap<Integer, Integer> decimalMap = new HashMap<>();

        if (decimals == null || decimals.length == 0)
        {
            return decimalMap;
        }

        for (int i = 0; i < decimals.length; i += 2)
        {
            decimalMap.put(decimals[i], decimals[i + 1]);
        }

        return decimalMap;
    }

    /**
     * Joins the enum names of the enabled row types with ", " for the upload. A null or empty
     * array gives an empty string.
     */
    private String getEnabledRows()
    {
        if(_enabledRowTypes == null || _enabledRowTypes.length == 0)
        {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder(FlowsheetDataType.toDataType(_enabledRowTypes[0]).name());
        for(int enableRow = 1; enableRow < _enabledRowTypes.length; enableRow++)
        {
            stringBuilder.append(", ").append(FlowsheetDataType.toDataType(_enabledRowTypes[enableRow]).name());
        }

        return stringBuilder.toString();
    }

    /**
     * Adds type-to-unit pairs to _unitMap from a colon-separated string: "1:a:2:b" adds 1 to "a"
     * and 2 to "b". A trailing type with no unit is ignored, and a pair whose type is not an
     * integer is skipped. An empty string adds nothing, because it splits into one empty element.
     */
    private void setupUnit(final String unit)
    {
        //Unit format - "type1:unit1:type2:unit2"
        String[] unitSplitBySemicolon = unit.split(":");

        for (int i = 0; i < unitSplitBySemicolon.length; i += 2)
        {
            if (i + 1 < unitSplitBySemicolon.length)
            {
                try
                {
                    int unitSourceDataType = Integer.parseInt(unitSplitBySemicolon[i]);
                    String unitMapString = unitSplitBySemicolon[i + 1];
                    _unitMap.put(unitSourceDataType, unitMapString);
                }
                catch(NumberFormatException ignored)
                {
                }
            }
        }
    }

    /**
     * True when the last sync for _linkId was less than SYNC_MIN_INTERVAL minutes ago. At 12:00
     * the cutoff is 11:50, so a sync at 11:55 blocks this run and one at 11:45 does not. A stored
     * time of 0 never blocks a run.
     */
    private boolean isTooSoonToSync()
    {
        long lastSyncTime = FetchGoogleFitDataTask.getLastSyncTime(_linkId);
        if(lastSyncTime == 0)
        {
            return false;
        }

        Calendar minNextSyncTime = Calendar.getInstance(LocaleUtil.getFormatterLocale());
        minNextSyncTime.add(Calendar.MINUTE, -SYNC_MIN_INTERVAL);

        return minNextSyncTime.getTime().before(new Date(lastSyncTime));
    }

    private void playSoundForDebug()
    {
    }
}
