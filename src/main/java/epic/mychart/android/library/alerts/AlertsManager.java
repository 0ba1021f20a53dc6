package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;

import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Provides functionality to load and manage alerts for patient(s)
 */
public class AlertsManager
{

    /**
     * Created eagerly. Every public method is synchronized on this single instance, so all
     * listener, cache and queue state is guarded by one lock.
     */
    private static final AlertsManager ALERT_MANAGER_INSTANCE = new AlertsManager();

    /**
     * The key used to retrieve a patient from the notification intent.
     */
    private static final String PATIENT_INDEX_KEY = "patient_intent_index_key";

    /**
     * Array of registered listeners for this patient. The keys of the array are associated with patient index, and the values are
     * lists of listeners (weak references to listeners). Listeners that have been garbage collected will be removed in
     * clearNullListeners method.
     */
    private final SparseArray<List<WeakReference<IPatientAlertListener>>> _listeners = new SparseArray<>();

    /**
     * Ordered by the index Session reports for each patient. Two PatientAccess objects with the
     * same index count as the same key, so lookups match by index, not identity.
     * getAllCachedAlerts returns patients in ascending index order.
     */
    private final SortedMap<PatientAccess, PatientAlerts> _patientAlerts = new TreeMap<>(new Comparator<PatientAccess>()
    {
        @Override
        public int compare(final PatientAccess patientAccess, final PatientAccess patientAccess2)
        {
            final int index1 = Session.getPatientIndex(patientAccess);
            final int index2 = Session.getPatientIndex(patientAccess2);
            if (index1 == index2)
            {
                return 0;
            }
            return index1 > index2 ? 1 : -1;
        }
    });

    /**
     * FIFO queue of patients waiting for a server load. While it is non-empty, the head is the
     * patient whose request is in flight. Membership and removal use equals.
     */
    private final List<PatientAccess> _loadingPatients = new LinkedList<>();

    private AlertsManager()
    {

    }

    public static AlertsManager getInstance()
    {
        return ALERT_MANAGER_INSTANCE;
    }

    /**
     * Subscribes a listener to an aggregate feed of all patients. Use only in applicable cases.
     *
     * @param listener Listener to subscribe. If a listener was already subscribed, this will result in duplication of the listener
     */
    public synchronized void subscribeToPatientAlerts(IPatientAlertListener listener)
    {
        // A null patient means every patient in Session's list at this moment. Patients added to
        // the session later are not covered.
        subscribeToPatientAlerts(listener, null);
    }

    /**
     * Subscribe to alerts for a list of patients.
     *
     * @param listener Listener to subscribe.
     * @param iwpPatients List of patients to subscribe to.
     */
    public synchronized void subscribeToPatientsAlerts(IPatientAlertListener listener, List<IWPPatient> iwpPatients)
    {
        for (IWPPatient iwpPatient : iwpPatients)
        {
            // Patients not found in Session's list are skipped without any notice.
            int index = Session.getPatientList().indexOf(iwpPatient);
            if (index >= 0)
            {
                subscribeToPatientAlerts(listener, Session.getPatientList().get(index));
            }
        }
    }

    /**
     * Subscribes a listener to the alerts of a patient.
     *
     * @param listener Listener to subscribe
     * @param patientAccess Patient to subscribe to. If null, will subscribe to all patients
     */
    public synchronized void subscribeToPatientAlerts(IPatientAlertListener listener, PatientAccess patientAccess)
    {
        // Populate list of patient indexes to subscribe to
        List<Integer> patientIndexes;
        if (patientAccess == null)
        {
            // Subscribe to all patients
            patientIndexes = new ArrayList<>();
            for (PatientAccess allPatientAccess : Session.getPatientList())
            {
                patientIndexes.add(allPatientAccess.getPatientIndex());
            }
        }
        else
        {
            // Subscribe to single patient
            patientIndexes = Collections.singletonList(patientAccess.getPatientIndex());
        }

        // Do the same thing to each patient index
        for (Integer patientIndex : patientIndexes)
        {
            // Lists are created on first subscription for an index. Entries are never removed from
            // the array, only emptied.
            if (_listeners.get(patientIndex) == null)
            {
                _listeners.put(patientIndex, new ArrayList<WeakReference<IPatientAlertListener>>());
            }
            // No duplicate check, so subscribing twice means two callbacks per update. Only a weak
            // reference is kept: the caller must hold the listener strongly or it stops receiving
            // callbacks once collected.
            _listeners.get(patientIndex).add(new WeakReference<IPatientAlertListener>(listener));
        }
    }

    /**
     * Unsubscribes the listener(s) from receiving callbacks of alert info
     *
     * @param alertsSubscriber The listener previously subscribed, which should no longer receive callbacks
     */
    public synchronized void unsubscribeToPatientAlerts(IPatientAlertListener alertsSubscriber)
    {
        // Removes every entry equal to the subscriber, across all patients. Lists emptied here
        // stay in the array.
        for (int i = 0; i < _listeners.size(); i++)
        {
            int key = _listeners.keyAt(i);
            if (_listeners.get(key) == null)
            {
                continue;
            }
            // Walks backwards so that remove(j) does not shift entries that have not been visited
            // yet.
            for (int j = _listeners.get(key).size() - 1; j >= 0; j--)
            {
                IPatientAlertListener listener = _listeners.get(key).get(j).get();
                if (listener != null && listener.equals(alertsSubscriber))
                {
                    _listeners.get(key).remove(j);
                }
            }
        }
    }

    /**
     * Request the listener, previously subscribed to the alerts manager, to have their callback(s) updated.
     * Patients with valid cached alerts are reported right away; the others are reloaded.
     *
     * @param context
     * @param listener Listener to be updated
     */
    public synchronized void requestUpdate(final Context context, final IPatientAlertListener listener)
    {
        // Only patients this listener is subscribed to. An unsubscribed listener gets no callback
        // at all.
        final List<PatientAccess> relevantPatients = getPatientsForListener(listener);

        for (PatientAccess patientAccess : relevantPatients)
        {
            // A valid cache is reported synchronously to this listener only. Otherwise the result
            // arrives later, through notifyListenersForPatient, and goes to every listener of that
            // patient.
            if (_patientAlerts.containsKey(patientAccess) && _patientAlerts.get(patientAccess).isValid())
            {
                listener.onAlertsUpdated(patientAccess, getCachedAlertsForPatient(patientAccess));
            }
            else
            {
                reloadAlertsForPatient(context, patientAccess);
            }
        }
    }

    /**
     * Returns a list of patient alerts, cached locally. Returns an empty list if the requested alerts are not cached for that patient.
     *
     * @param access the patient to get the cached alerts for
     */
    public synchronized List<Alert> getCachedAlertsForPatient(PatientAccess access)
    {
        if (_patientAlerts.containsKey(access))
        {
            // Returns a fresh list, so callers cannot change the cache through it.
            return new ArrayList<>(_patientAlerts.get(access).getAlerts());
        }
        // Immutable; callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * Returns a list of all cached alerts, from all patients. Use only if necessary.
     * Alerts are stored per patient; if you want to know which patient is associated
     * with a specific Alert, call `Alert.getPatientIndex()` or
     * `Session.getPatientAtIndex(alertMessage.getPatientIndex());`.
     */
    public synchronized List<Alert> getAllCachedAlerts()
    {
        final List<Alert> list = new ArrayList<>();
        for (PatientAccess patientAccess : _patientAlerts.keySet())
        {
            list.addAll(_patientAlerts.get(patientAccess).getAlerts());
        }
        return list;
    }

    /**
     * Returns a list of cached server alerts, not including local alerts. Returns an empty list if the requested alerts are not cached for that patient.
     *
     * @param access the patient to get the cached alerts for
     */
    public synchronized List<Alert> getCachedServerAlertsForPatient(final PatientAccess access)
    {
        if (_patientAlerts.containsKey(access))
        {
            return new ArrayList<>(_patientAlerts.get(access).getServerAlerts());
        }
        return Collections.emptyList();
    }

    /**
     * Returns a list of all cached server alerts, not including local alerts, for the specified patients.
     * Alerts are stored per patient; if you want to know which patient is associated
     * with a specific Alert, call `Alert.getPatientIndex()` or
     * `Session.getPatientAtIndex(alertMessage.getPatientIndex());`.
     */
    public synchronized List<Alert> getAllCachedServerAlertsForPatients(List<IWPPatient> patients)
    {
        List<Alert> serverAlerts = new ArrayList<>();

        for (IWPPatient patient : patients)
        {
            // Only PatientAccess instances can be cache keys, so other IWPPatient implementations
            // contribute nothing.
            if (patient instanceof PatientAccess)
            {
                PatientAccess patientAccess = (PatientAccess)patient;
                if (_patientAlerts.containsKey(patient))
                {
                    serverAlerts.addAll(_patientAlerts.get(patientAccess).getServerAlerts());
                }
            }
        }

        return serverAlerts;
    }

    /**
     * Returns whether or not this manager is in the process of loading alerts for any patient
     */
    public synchronized boolean isLoadingAlerts()
    {
        // True from the moment a patient is queued until its result or skip is processed.
        return (_loadingPatients.size() > 0);
    }

    /**
     * Returns whether or not this specific listener is associated with any patient(s) are in the process of loading
     */
    public synchronized boolean isLoadingAlerts(IPatientAlertListener listener)
    {
        for (PatientAccess access : getPatientsForListener(listener))
        {
            if (_loadingPatients.contains(access))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a local alert for the specified patient. To clear the alert call dismissLocalAlertType
     *
     * @param context
     * @param alert   the local alert
     */
    public synchronized void addLocalAlert(Context context, Alert alert)
    {
        // If no patient exists at the alert's index, the alert is dropped and no listener is told.
        final PatientAccess patientAccess = Session.getPatientAtIndex(alert.getPatientIndex());
        if (patientAccess == null)
        {
            return;
        }
        if (!_patientAlerts.containsKey(patientAccess))
        {
            // The placeholder entry is invalid, so the next requestUpdate or queued load still
            // fetches from the server while the local alert is already visible.
            _patientAlerts.put(patientAccess, new PatientAlerts());
        }
        _patientAlerts.get(patientAccess).addLocalAlert(alert);
        // Reported as a successful update, so listeners receive the cached list including the new
        // local alert.
        notifyListenersForPatient(context, patientAccess, true);
    }

    /**
     * Dismiss local alert of a certain type
     *
     * @param context
     * @param alertType the alert type to be dismissed
     */
    public synchronized void dismissLocalAlertType(Context context, PatientAccess patientAccess, AlertType alertType)
    {
        // For a patient with no cache entry this does nothing and sends no notification.
        if (_patientAlerts.containsKey(patientAccess))
        {
            _patientAlerts.get(patientAccess).dismissLocalAlert(alertType);
            notifyListenersForPatient(context, patientAccess, true);
        }
    }

    /**
     * Changes the internal alerts cache to force future calls to getAlerts to fetch from server. Previous callbacks will be
     * updated with results
     */
    public synchronized void invalidateAlertsForAllPatients(Context context)
    {
        // A null context returns before any invalidation or feed notification.
        if (context == null)
        {
            return;
        }

        // Passing false makes the home page feed get notified once after the loop, not once per
        // patient.
        for (PatientAccess patientAccess : _patientAlerts.keySet())
        {
            invalidateAlertsForPatient(context, patientAccess, false);
        }

        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageComponentAPI != null)
        {
          homePageComponentAPI.notifyFeedInvalidated(context);
        }
    }

    /**
     * Changes the internal alerts cache to force future calls to getAlerts to fetch from server. Previous callbacks will be
     * updated with results
     */
    public synchronized void invalidateAlertsForPatient(Context context, final PatientAccess patientAccess)
    {
        invalidateAlertsForPatient(context, patientAccess, true);
    }

    /**
     * Only patients that already have a cache entry are reloaded and broadcast. The feed
     * notification still runs for uncached patients when requested.
     */
    private synchronized void invalidateAlertsForPatient(Context context, final PatientAccess patientAccess, boolean shouldUpdateAlertFeed)
    {
        if (_patientAlerts.containsKey(patientAccess))
        {
            // Must precede the reload; otherwise loadNextPatient would see a valid cache and skip
            // the fetch.
            _patientAlerts.get(patientAccess).invalidateAlerts();
            reloadAlertsForPatient(context, patientAccess);
            notifyBroadcastsPatientInvalidated(context, patientAccess);
        }

        if (shouldUpdateAlertFeed)
        {
            IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (homePageComponentAPI != null)
            {
                homePageComponentAPI.notifyFeedInvalidated(context);
            }
        }
    }

    /**
     * Sends a broadcast that a patients alert cache has been invalidated
     *
     * @param context
     * @param patientAccess
     */
    private synchronized void notifyBroadcastsPatientInvalidated(Context context, final PatientAccess patientAccess)
    {
        // Receivers must register for this exact action. The index extra is read back by
        // getPatientFromBroadcastIntent.
        final Intent intent = new Intent("WPAPIAlerts.Patient_Alert_Invalidated");
        intent.putExtra(PATIENT_INDEX_KEY, patientAccess.getPatientIndex());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Retrieves a patient from alert related broadcast intents.
     *
     * @param intent The intent that was broadcast for alerts.
     * @return IWPPatient The patient specified in the intent.
     */
    public static IWPPatient getPatientFromBroadcastIntent(final Intent intent)
    {
        if (intent.hasExtra(PATIENT_INDEX_KEY))
        {
            // The default 0 is never used, because hasExtra was checked first.
            return Session.getPatientAtIndex(intent.getIntExtra(PATIENT_INDEX_KEY, 0));
        }
        return null;
    }

    /**
     * Reset the AlertsServiceManager, clearing all cached alerts, loading patients and listeners.
     */
    public synchronized void resetAlertsServiceManager()
    {
        // Listeners are cleared too, so subscribers must subscribe again. A load already in flight
        // still delivers its result afterwards and recreates that patient's cache entry.
        _patientAlerts.clear();
        _loadingPatients.clear();
        _listeners.clear();
    }

    /**
     * Returns a list of all patients that are associated with this alerts listener
     *
     * @param listener reference of listener to find
     */
    private synchronized List<PatientAccess> getPatientsForListener(IPatientAlertListener listener)
    {
        // Collects each patient index at most once. The break stops a listener subscribed twice
        // from producing the same patient twice.
        List<Integer> patientIndexesToGet = new ArrayList<>();
        for (int i = 0; i < _listeners.size(); i++)
        {
            Integer key = _listeners.keyAt(i);
            if (_listeners.get(key) == null)
            {
                continue;
            }
            for (WeakReference<IPatientAlertListener> patientListener : _listeners.get(key))
            {
                IPatientAlertListener actualListener = patientListener.get();
                if (actualListener != null && actualListener.equals(listener))
                {
                    patientIndexesToGet.add(key);
                    break;
                }
            }
        }

        if (patientIndexesToGet.isEmpty())
        {
            return Collections.emptyList();
        }

        // Fetch PatientAccess objects for all associated patients
        List<PatientAccess> relevantPatients = new ArrayList<>();
        for (Integer i : patientIndexesToGet)
        {
            relevantPatients.add(Session.getPatientAtIndex(i));
        }
        return relevantPatients;
    }

    /**
     * Retrieves reloads the cached alerts for a given patient
     *
     * @param context
     * @param access
     */
    private synchronized void reloadAlertsForPatient(Context context, PatientAccess access)
    {
        // Read before adding. A non-empty queue means a load chain is already running and will
        // reach this patient when it gets there.
        boolean currentlyLoading = !_loadingPatients.isEmpty();
        // A patient already queued is not added again, so repeated requests collapse into one
        // load.
        if (!_loadingPatients.contains(access))
        {
            _loadingPatients.add(access);
        }

        // If there are no patients currently being loaded, begin loading in this one. Else it will be loaded in after the current one is completed
        if (!currentlyLoading)
        {
            loadNextPatient(context);
        }
    }

    /**
     * Begins a request for alerts from the alerts service.
     */
    private synchronized void loadNextPatient(Context context)
    {
        // Precondition: the queue is non-empty. Every caller checks this first.
        final PatientAccess patient = _loadingPatients.get(0);

        // Skip patients with valid cached alerts or without permission to view alerts
        if (hasValidCachedAlertsForPatient(patient) || !AlertsService.hasSecurityForAlerts(patient))
        {
            _loadingPatients.remove(0);
            notifyListenersForPatient(context, patient, false);
            if (_loadingPatients.size() > 0)
            {
                // Skipped patients are chained synchronously. The recursion depth is bounded by
                // the queue length.
                loadNextPatient(context);
            }
            return;
        }

        // Asynchronous. The callbacks re-enter through synchronized onReceivedAlerts, which
        // removes this patient and starts the next one.
        AlertsService.loadPatientAlerts(context, patient, new AlertsService.IPatientsAlertsCallback()
        {
            @Override
            public void onAlertsLoadSuccess(List<Alert> alerts)
            {
                onReceivedAlerts(context, alerts, patient);
            }

            @Override
            public void onAlertsLoadFailed(IWPPatient iwpPatient, CallInformation callInformation)
            {
                // Null marks failure. The cache entry is left untouched and listeners receive
                // onAlertsFailed.
                onReceivedAlerts(context, null, patient);
            }
        });

    }

    /**
     * Processes the alerts object received from the alerts service. Will notify listeners of updates
     */
    private synchronized void onReceivedAlerts(Context context, List<Alert> alerts, PatientAccess patientAccess)
    {
        //Update internal alerts list
        if (alerts != null)
        {
            // Copied before consolidation and filtering, which change alerts in place. The server
            // list therefore keeps everything as received.
            List<Alert> serverAlerts = new ArrayList<>(alerts);
            AlertUtil.consolidateAlerts(alerts);
            if (!AlertsService.is2016AlertsEnabled())
            {
                AlertUtil.removeWebOnlyAlerts(alerts);
            }

            // Updating an existing entry keeps its local alerts. A new entry starts with none.
            if (_patientAlerts.containsKey(patientAccess))
            {
                _patientAlerts.get(patientAccess).updateAlerts(alerts, serverAlerts);
            }
            else
            {
                _patientAlerts.put(patientAccess, new PatientAlerts(alerts, serverAlerts));
            }
        }

        // Removed by equals, wherever the patient sits in the queue.
        _loadingPatients.remove(patientAccess);
        // A non-null list is reported as an update, null as a failure.
        notifyListenersForPatient(context, patientAccess, alerts != null);

        // If there are alerts to be synced still, start loading them in now
        if (_loadingPatients.size() > 0)
        {
            loadNextPatient(context);
        }
    }

    /**
     * Notifies all listener(s) associated with given patient(s)
     *
     * @param context
     * @param patientAccess  Patient that was updated
     * @param alertReceived Whether or not the update was successful
     */
    private synchronized void notifyListenersForPatient(Context context, PatientAccess patientAccess, boolean alertReceived)
    {
        // A null patient skips callbacks and the broadcast, but dead references are still cleared.
        if (patientAccess != null)
        {
            int index = patientAccess.getPatientIndex();
            if (_listeners.get(index) != null)
            {
                for (int i = 0; i < _listeners.get(index).size(); i++)
                {
                    IPatientAlertListener listener = _listeners.get(index).get(i).get();
                    if (listener != null)
                    {
                        if (alertReceived)
                        {
                            // Each listener gets its own copy of the cached list.
                            listener.onAlertsUpdated(patientAccess, getCachedAlertsForPatient(patientAccess));
                        }
                        else
                        {
                            listener.onAlertsFailed(patientAccess);
                        }
                    }
                }
            }

            // Send patient broadcast in case aggregate subscribers only care about when a patient is reloaded (rather than all of them in general)
            notifyBroadcastsPatientInvalidated(context, patientAccess);
        }

        // Clear all null listeners (WeakReferences that have been garbage collected)
        clearNullListeners();
    }

    /**
     * Returns whether or not this manager has a cache of ___valid___ alerts for the given patient
     */
    private synchronized boolean hasValidCachedAlertsForPatient(PatientAccess patient)
    {
        return _patientAlerts.containsKey(patient) && _patientAlerts.get(patient).isValid();
    }

    /**
     * Clears all listener lists of listeners that have been garbage collected
     */
    private synchronized void clearNullListeners()
    {
        for (int i = 0; i < _listeners.size(); i++)
        {
            Integer key = _listeners.keyAt(i);
            if (_listeners.get(key) == null)
            {
                continue;
            }
            // Backwards for the same reason as in unsubscribeToPatientAlerts.
            for (int j = _listeners.get(key).size() - 1; j >= 0; j--)
            {
                if (_listeners.get(key).get(j).get() == null)
                {
                    _listeners.get(key).remove(j);
                }
            }
        }
    }

    /**
     * Listener class to subscribe to manager for specific patient's alert data
     */
    public interface IPatientAlertListener
    {
        void onAlertsUpdated(PatientAccess patientAccess, List<Alert> alerts);

        void onAlertsFailed(PatientAccess patientAccess);
    }

    /**
     * Per-patient cache. _valid covers only the server part. Local alerts survive both
     * invalidation and server updates, and leave only through dismissLocalAlert.
     */
    private static class PatientAlerts
    {
        List<Alert> _alerts = new ArrayList<>();
        List<Alert> _localAlerts = new ArrayList<>();
        List<Alert> _serverAlerts = new ArrayList<>();
        boolean _valid;

        /**
         * Constructs an empty, invalid PatientAlerts
         */
        private PatientAlerts()
        {
            _valid = false;
        }

        /**
         * Constructs a valid PatientAlerts
         *
         * @param alerts       alerts to keep cached
         * @param serverAlerts server alerts to keep cached
         */
        private PatientAlerts(List<Alert> alerts, List<Alert> serverAlerts)
        {
            // Leaves the entry valid.
            updateAlerts(alerts, serverAlerts);
        }

        /**
         * Returns a list of alerts including local alerts
         */
        public List<Alert> getAlerts()
        {
            List<Alert> alerts = new ArrayList<>();
            // Local alerts come before server alerts in the combined list.
            alerts.addAll(_localAlerts);
            alerts.addAll(_alerts);
            return alerts;
        }

        /**
         * Returns a list of alerts not including local alerts
         */
        public List<Alert> getServerAlerts()
        {
            return new ArrayList<>(_serverAlerts);
        }

        /**
         * Invalid these alerts to force an update on the next getAlerts call
         */
        private void invalidateAlerts()
        {
            _valid = false;
        }

        /**
         * Updates list with all alerts
         *
         * @param alerts       alerts to keep cached
         * @param serverAlerts server alerts to keep cached
         */
        private void updateAlerts(List<Alert> alerts, List<Alert> serverAlerts)
        {
            // Stores the given lists by reference. onReceivedAlerts passes lists it does not touch
            // again.
            _alerts = alerts;
            _serverAlerts = serverAlerts;
            _valid = true;
        }

        /**
         * Returns whether these alerts are valid, or needs to be fetched from the server
         */
        public boolean isValid()
        {
            return _valid;
        }

        /**
         * Adds a local alert
         *
         * @param alert the local alert
         */
        private void addLocalAlert(Alert alert)
        {
            _localAlerts.add(alert);
        }

        /**
         * Removes a local alert of a certain type
         */
        private void dismissLocalAlert(AlertType alertType)
        {
            // Removes every local alert of that type, walking backwards so the removals do not
            // skip entries.
            for (int i = _localAlerts.size() - 1; i >= 0; i--)
            {
                if (_localAlerts.get(i).getAlertType().equals(alertType))
                {
                    _localAlerts.remove(i);
                }
            }
        }
    }
}
