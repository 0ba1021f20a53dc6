package epic.mychart.android.library.googlefit;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles all {@link JobScheduler} operations for the Google Fit services.
 *
 */
public final class GoogleFitJobScheduler {

    /* Keys for the extras of the sync job. */
    static final String KEY_ORG_ID ="epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid";
    /**
     * These keys live in persisted job extras. Renaming one leaves the extras of already scheduled
     * jobs unreadable.
     */
    static final String KEY_WPR_ID ="epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid";
    static final String KEY_LINK_ID = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid";
    static final String KEY_MULTI_ROW = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#multirow";
    static final String KEY_ENABLED_ROWS = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows";
    static final String KEY_DISABLED_ROWS = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows";
    static final String KEY_WIFI_ONLY = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly";
    static final String KEY_CLIENT_ID = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid";
    static final String KEY_CLIENT_SECRET = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret";
    static final String KEY_REFRESH_TOKEN = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken";
    static final String KEY_DECIMALS = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#decimals";
    static final String KEY_UNIT = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit";
    static final String KEY_SERVER_URL = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl";
    static final String KEY_MAX_SYNC_DAYS = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays";
    static final String KEY_SKIP_INITIAL_SYNC = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync";
    static final String SYNCING_ROWS_DELIMITER=":";

    /**
     * Whether or not only sync the data when wifi is on the mobile phone. By default the value will
     *  be true.
     */
    private static final boolean SYNC_ONLY_ON_WIFI_BY_DEFAULT = true;

    /** Whether or not to run the sync process when the device is idle. */
    private static final boolean SYNC_ONLY_WHEN_DEVICE_IDLE = false;

    /** Whether or not to run the sync process when the device is charging. */
    private static final boolean SYNC_ONLY_WHEN_CHARGING = false;

    /** Whether or not the sync process should resume on reboot. */
    private static final boolean SYNC_PERSISTED_ON_REBOOT = true;

    /** How often in minutes the sync process should run. */
    private static final long SYNC_INTERVAL_IN_MINUTES = 30;

    // There is only one Google Fit sync job at any given time, so all of them are labeled
    // with the single int ID below.
    @SuppressWarnings("all")
    private final int _googleFitJobSchedulerId = "GoogleFitJobScheduler".hashCode();
    private Context _context;
    private final JobScheduler _googleFitJobScheduler;

    public GoogleFitJobScheduler(Context context) {
        _context = context;
        _googleFitJobScheduler = (JobScheduler) _context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * @return Whether or not there is a pending Google Fit JobScheduler registered for the currently signed-in patient.
     */
    public boolean hasCurrentPatientSignedIn() {
        // A job matches only when both its org ID and WPR ID extras equal the current session's.
        return hasPendingJob(CustomStrings.getOrgId(), Session.getWprId());
    }

    /**
     * @return Whether or not there is a pending Google Fit JobScheduler registered for any given signed-in patient.
     */
    public boolean hasSomePatientSignedIn() {
        return hasPendingJob();
    }

    /**
     * Determines if {@link JobScheduler} is scheduled.
     *
     * @param organizationId The MyChart application identifier (Org ID).
     * @param wprId The patient WPR ID.
     * @return {@code true} if {@link GoogleFitSyncService} job is found; {@code false} otherwise.
     */
    public boolean hasPendingJob(String organizationId, String wprId) {
        List<JobInfo> jobs = _googleFitJobScheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            // String.hashCode is fixed by the language, so the ID still matches jobs persisted
            // before an app restart.
            if(job.getId() == _googleFitJobSchedulerId) {
                PersistableBundle extras = job.getExtras();
                // A missing extra reads as "", so it matches only an empty ID. A null argument
                // never matches.
                boolean hasOrgId = extras.getString(KEY_ORG_ID, "").equals(organizationId);
                boolean hasWprId = extras.getString(KEY_WPR_ID, "").equals(wprId);
                if (hasOrgId && hasWprId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether has {@link JobInfo} job whose identifier matches the identifier of the Google Fit
     * sync job.
     */
    public boolean hasPendingJob() {
        // A job for any patient counts here.
        List<JobInfo> jobs = _googleFitJobScheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            if(job.getId() == _googleFitJobSchedulerId) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The ID assigned to the currently-signed-in user's account for partner-based linking.
     */
    public String getLinkId() {
        return getExtra(KEY_LINK_ID);
    }

    /**
     * @return The refresh token set for the currently-signed-in user's account for linking.
     */
    public String getRefreshToken(){
        return getExtra(KEY_REFRESH_TOKEN);
    }

    /**
     * Returns the specified extra of the pending Google Fit sync job, if that job belongs to the
     * currently signed-in patient.
     *
     * @param key The key of which data field is to return.
     * @return The value of the extra, or an empty string if there is none.
     */
    private String getExtra(String key){
        String extra = "";
        // This returns "" unless the pending job belongs to the current patient.
        if (!this.hasCurrentPatientSignedIn()) {
            return extra;
        }
        List<JobInfo> jobs = _googleFitJobScheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            // Only one job uses this ID, so the first match is the current patient's job.
            if(job.getId() != _googleFitJobSchedulerId) {
                continue;
            }
            PersistableBundle extras = job.getExtras();
            extra = extras.getString(key, "");
            break;
        }
        return extra;
    }

    boolean isWifiOnly() {
        // With no job for the current patient, the Wi-Fi-only default of true applies.
        if (!this.hasCurrentPatientSignedIn())
            return SYNC_ONLY_ON_WIFI_BY_DEFAULT;

        boolean wifiOnly = true;
        List<JobInfo> jobs = _googleFitJobScheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            if(job.getId() != _googleFitJobSchedulerId) {
                continue;
            }
            PersistableBundle extras = job.getExtras();
            // A missing extra defaults to 1. Any non-zero value means Wi-Fi only.
            int wifiOnlyInt = extras.getInt(KEY_WIFI_ONLY,1);
            wifiOnly = (wifiOnlyInt != 0); // only if 0 then not wifi only
            break;
        }

        return wifiOnly;
    }

    /**
     * @return An array of the row types that are enabled for sync.
     */
    public int[] getEnabledRowTypes() {
        return getRowTypes(true);
    }

    /**
     * @return An array of the row types that are disabled for sync.
     */
    public int[] getDisabledRowTypes(){
        return getRowTypes(false);
    }

    /**
     * @param isEnabled If {@code true} to return an array of the row types that are enabled for sync;
     *                  {@code false} to return an array of the row types that are disabled for sync.
     * @return An array of the row types, or {@code null} if there are none.
     */
    private int[] getRowTypes(boolean isEnabled){
        // The result is null, never an empty array, when there is no job for this patient or the
        // extra is missing or empty.
        int[] emptyReturn = null;
        if (!this.hasCurrentPatientSignedIn()) {
            return emptyReturn;
        }

        String extraRowFieldKey;
        if (isEnabled) {
            extraRowFieldKey = KEY_ENABLED_ROWS;
        } else {
            extraRowFieldKey = KEY_DISABLED_ROWS;
        }
        List<JobInfo> jobs = _googleFitJobScheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            if(job.getId() != _googleFitJobSchedulerId) {
                continue;
            }
            PersistableBundle extras = job.getExtras();

            int[] returnVal = extras.getIntArray(extraRowFieldKey);
            if (returnVal != null && returnVal.length != 0) {
                return returnVal;
            }
            else
            {
                return emptyReturn;
            }

        }
        return emptyReturn;
    }

    /**
     * Cancels the pending Google Fit sync job, if there is one, and removes the stored Google Fit
     * access token for the current link ID.
     */
    public void cancelJobScheduler() {
        // The job is cancelled whichever patient owns it, since every job shares one ID.
        String linkId = getLinkId();
        if (this.hasPendingJob()) {
            _googleFitJobScheduler.cancel(_googleFitJobSchedulerId);
        }
        ThisDevice.removeGoogleFitAccessToken(linkId);
    }

    /**
     * Schedules the periodic Google Fit sync job, replacing any pending one.
     * @param wifOnly Whether or not the wifionly phone setting should be set.
     * @param extras The persistable bundle of extra information to be attached to the sync job.
     */
    void setupJobScheduler(boolean wifOnly, PersistableBundle extras) {
        ComponentName componentName = new ComponentName(_context, GoogleFitSyncService.class);

        // Every sync job uses this one ID, so at most one exists at a time.
        JobInfo jobInfo = new JobInfo.Builder(_googleFitJobSchedulerId, componentName)
                .setRequiredNetworkType(getNetworkType(wifOnly))
                .setRequiresCharging(SYNC_ONLY_WHEN_CHARGING)
                .setRequiresDeviceIdle(SYNC_ONLY_WHEN_DEVICE_IDLE)
                .setPersisted(SYNC_PERSISTED_ON_REBOOT)
                .setPeriodic(TimeUnit.MINUTES.toMillis(SYNC_INTERVAL_IN_MINUTES))
                .setExtras(extras)
                .build();

        // Any pending sync job is replaced, whichever patient it belongs to.
        if (hasPendingJob()) {
            // Cancelling also removes the stored Google Fit access token.
            cancelJobScheduler();
        }
        _googleFitJobScheduler.schedule(jobInfo);
    }

    private int getNetworkType(boolean wifiOnly) {
        if(wifiOnly){
            // An unmetered network stands in for Wi-Fi only.
            return JobInfo.NETWORK_TYPE_UNMETERED;
        }
        else{
            return JobInfo.NETWORK_TYPE_ANY;
        }
    }
}
