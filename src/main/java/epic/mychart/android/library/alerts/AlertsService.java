package epic.mychart.android.library.alerts;

import android.content.Context;

import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.VisitSummaryAlert;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Crypto;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Secrets;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The Service class responsible for loading and processing alerts.
 */
public final class AlertsService
{

    /**
     * Disable explicitly calling the constructor for this class.
     */
    private AlertsService()
    {

    }

    /**
     * @param iwpPatient The patient to check alert permissions for.
     * @return Whether or not the current patient has access to view alerts
     */
    public static boolean hasSecurityForAlerts(IWPPatient iwpPatient)
    {
        // Permission is the per-patient "ALERTS" feature flag in Session.
        return Session.isFeatureEnabled("ALERTS", iwpPatient);
    }

    /**
     * Call the alerts endpoint for all given patients.
     */
    public static void loadPatientsAlerts(final Context context, List<IWPPatient> iwpPatients, IPatientsAlertsCallback callback)
    {
        // Copied because loadNextPatientsAlerts consumes the list with remove(0). The caller's
        // list is left intact.
        final LinkedList<IWPPatient> patients = new LinkedList<>(iwpPatients);
        List<Alert> loadedAlerts = new ArrayList<>();
        loadNextPatientsAlerts(context, patients, loadedAlerts, false, callback);
    }

    /**
     * Call the alerts endpoint for one patient, then the alerts endpoint for next, etc.
     */
    private static void loadNextPatientsAlerts(final Context context, final List<IWPPatient> patients, final List<Alert> loadedAlerts, final boolean loadSucceeded, final IPatientsAlertsCallback callback)
    {
        // Patients are loaded strictly one after another. The next request starts only from the
        // previous one's callback.
        if (patients.size() > 0)
        {
            final IWPPatient nextPatient = patients.remove(0);

            // Load the next patient's alerts
            loadPatientAlerts(context, nextPatient, new IPatientsAlertsCallback()
            {
                @Override
                public void onAlertsLoadSuccess(List<Alert> alertMessages)
                {
                    loadedAlerts.addAll(alertMessages);
                    loadNextPatientsAlerts(context, patients, loadedAlerts, true, callback);
                }

                @Override
                public void onAlertsLoadFailed(IWPPatient iwpPatient, CallInformation callInformation)
                {
                    // A failure not flagged to suppress warnings is reported per patient, and loading
                    // goes on either way. loadSucceeded keeps whatever an earlier patient set.
                    if (!callInformation.getSupressWarning())
                    {
                        callback.onAlertsLoadFailed(nextPatient, callInformation);
                    }
                    loadNextPatientsAlerts(context, patients, loadedAlerts, loadSucceeded, callback);
                }
            });
        }
        else if (loadSucceeded)
        { // All patients have been loaded and at least one of them loaded successfully
            // Success fires once, with every loaded patient's alerts, only if at least one load
            // succeeded. An empty input list, or all loads failing, produces no success callback.
            callback.onAlertsLoadSuccess(loadedAlerts);
        }
    }

    /**
     * Call the alerts endpoint for a patient.
     */
    public static void loadPatientAlerts(final Context context, final IWPPatient iwpPatient, final IPatientsAlertsCallback callback)
    {
        final CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<ObjectList<DummyAlert>>()
        {
            /*
             * This method is called when a response from the server has been received, and passes the data from the
             * response to this method. If the server returns an error, onTaskFailed is called instead.
             *
             * @param objectList The object list returned from the server.
             */
            @Override
            public void onTaskCompleted(final ObjectList<DummyAlert> objectList)
            {
                callback.onAlertsLoadSuccess(processAlerts(context, objectList, iwpPatient));
            }

            @Override
            public void onTaskFailed(CallInformation callInformation)
            {
                // The callback is told of every failure; it can check the suppress warning flag
                if (callback != null)
                {
                    // When the callback is null, no callback runs at all.
                    callback.onAlertsLoadFailed(iwpPatient, callInformation);
                }
            }
        });
        if (is2016AlertsEnabled())
        {
            // Without the 2016 alerts feature, the task keeps its default namespace.
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        }
        task.setRequiresTicket(true);
        task.getList("alerts", null, DummyAlert.class, "Alert", Session.getPatientIndex(iwpPatient), true);
    }

    /**
     * Returns whether or not the MyChart 2016 alerts feature is enabled.
     */
    public static boolean is2016AlertsEnabled()
    {
        return Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.ALERTS);
    }

    /**
     * Process alerts.
     *
     * @param context     The current context
     * @param objectList  The server response
     * @param iwpPatient  The patient to which the server response applies
     * @return List<Alert>  processed alerts
     */
    private static List<Alert> processAlerts(Context context, ObjectList<DummyAlert> objectList, IWPPatient iwpPatient)
    {
        // A null response is treated as an empty server list, so the local additions below still
        // apply.
        List<Alert> alerts = AlertUtil.getAlerts(context, objectList == null ? new ArrayList<DummyAlert>() : createAlertsFromServer(objectList, Session.getPatientIndex(iwpPatient)));

        // If needed, trim out alerts not compatible with old Community
        if (!is2016AlertsEnabled())
        {
            filter2016PlusAlerts(alerts);
        }

        // If needed, remove already viewed VisitSummary Alerts
        if (!Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.RECENT_ENCOUNTER_ALERT))
        {
            // Returns a new list rather than filtering in place, hence the reassignment.
            alerts = removeViewedVisitSummaryAlerts(alerts, iwpPatient);
        }

        // Add in a Proxy Access Expiration Alert if needed.
        addProxyAccessExpirationAlert(context, Session.getPatientIndex(iwpPatient), alerts);

        if (!WebPageService.isMobileOptimizedFeatureAvailable())
        {
            removeCommunityConnectionAlert(alerts);
        }

        if (Session.getPatientIndex(iwpPatient) == 0) //Currently we only support adding new feature alerts to the first account
        {
            addNewFeatureAlerts(alerts, context);
        }

        return alerts;
    }

    /**
     * Create a List of Alerts from the ObjectList received as a server response.
     *
     * @param objectList The server's response.
     * @return List<Alert> The alerts specified in the server response.
     */
    private static List<DummyAlert> createAlertsFromServer(final ObjectList<DummyAlert> objectList, final int patientIndex)
    {
        // The returned list is the response's own list, with patient indexes set in place.
        List<DummyAlert> alerts = objectList.getObjectList();
        setPatientIndexForAlerts(patientIndex, alerts);

        return alerts;
    }

    /**
     * Set the alerts' patient index.
     *
     * @param index  The index to set.
     * @param alerts The Alerts to which the index will be set.
     */
    private static void setPatientIndexForAlerts(int index, Iterable<? extends DummyAlert> alerts)
    {
        for (DummyAlert dummyAlert : alerts)
        {
            dummyAlert.setPatientIndex(index);
        }
    }

    /**
     * Adds a Proxy Access Expiration Alert to the top of the alerts list if the passed patient account is an expiring proxy account.
     *
     * @param context The current context.
     * @param patientIndex The account index of the desired patientAccess.
     * @param alerts The list of alerts.
     */
    private static void addProxyAccessExpirationAlert(Context context, int patientIndex, List<Alert> alerts)
    {
        PatientAccess proxyPatient = Session.getPatientAtIndex(patientIndex);
        // The expiration alert is inserted first, ahead of the server alerts.
        if (proxyPatient != null && proxyPatient.getStatus().equals(AccessStatus.EXPIRING_SOON))
        {
            String date = proxyPatient.getProxyExpirationDate(context);
            alerts.add(0, AlertUtil.makeAccessExpirationAlert(patientIndex, date));
        }
    }

    /**
     * Filters out alerts that are not compatible with old Community from the given list of alerts. Used when the Available2016 'alerts' feature is false.
     *
     * @param alerts The list of server alerts.
     *
     */
    private static void filter2016PlusAlerts(List<Alert> alerts)
    {
        for (int i = alerts.size() - 1; i >= 0; i--)
        {
            Alert alert = alerts.get(i);
            if (alert.is2016PlusAlert())
            {
                alerts.remove(i);
            }
        }
    }

    /**
     * Removes 'new community connection' alerts. Used when the mobile optimized feature is false.
     *
     * @param alerts The list of server alerts.
     */
    private static void removeCommunityConnectionAlert(List<Alert> alerts)
    {
        for (int i = alerts.size() - 1; i >= 0; i--)
        {
            Alert alert = alerts.get(i);
            if (alert.getAlertType() == AlertType.NEW_COMMUNITY_CONNECTION)
            {
                alerts.remove(i);
            }
        }
    }

    /**
     * Adds a "New Feature" alert to the given alerts list if needed.
     *
     * @param alerts The list of server and local alerts.
     * @param context
     */
    private static void addNewFeatureAlerts(List<Alert> alerts, Context context)
    {
        if (AlertUtil.shouldAddNewFeatureAlert(IWPNewFeatureAlert.WPAPINewFeatureKey.HappyTogether))
        {
            Alert alert = AlertUtil.makeNewFeatureAlert(context, IWPNewFeatureAlert.WPAPINewFeatureKey.HappyTogether);
            if (alert != null)
            {
                // Each new feature alert goes to position 0. When both are added, FamilyAccess
                // ends up ahead of HappyTogether.
                alerts.add(0, alert);
            }
        }

        if (AlertUtil.shouldAddNewFeatureAlert(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess))
        {
            Alert alert = AlertUtil.makeNewFeatureAlert(context, IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess);
            if (alert != null)
            {
                alerts.add(0, alert);
            }
        }
    }

    /**
     * Remove VisitSummary Alerts that have already been viewed from the given list of alerts.
     * Used when the Available2018 Recent Encounter Alerts feature is false.
     *
     * @param alerts The list of alerts.
     * @param patient The patient to which the alerts apply.
     */
    private static List<Alert> removeViewedVisitSummaryAlerts(List<Alert> alerts, IWPPatient patient)
    {
        // The storage key is built per server org, user and patient account, so viewed markers
        // never mix across accounts.
        final String key = Crypto.encrypt(Session.getServer().getOrgId() + "-" + Session.getUserWprId() + "-" + patient.getAccountId() + "-AVS_Alert_Viewed", Secrets.SCRAMBLE_KEY);
        Set<String> dats = Storage.getApplicationHashSet(key);

        // With nothing recorded as viewed, the same list is returned unchanged and storage is not
        // rewritten.
        if (dats.isEmpty())
        {
            return alerts;
        }
        else
        {
            Set<String> validDats = new HashSet<>(); // The VisitSummary alerts that are valid and should be stored.
            List<Alert> filteredAlerts = new LinkedList<>(); // The alerts to return
            for (Alert alert : alerts)
            {
                // If the alert is a VisitSummaryAlert, check to see if it's already been viewed.
                if (alert.getAlertType() == AlertType.RECENT_ENCOUNTER)
                {
                    // Relies on every RECENT_ENCOUNTER alert being a VisitSummaryAlert; any other
                    // class throws ClassCastException here.
                    VisitSummaryAlert visitAlert = (VisitSummaryAlert)alert;
                    String alertDAT = visitAlert.getVisitDAT();

                    if (!dats.contains(alertDAT))
                    {
                        filteredAlerts.add(alert);
                    }
                    else
                    {
                        // Only viewed markers whose alert still arrives are kept. For example, if
                        // 3 visits are stored and the server now sends 1 of them, the stored set
                        // drops to that 1.
                        validDats.add(alertDAT); // Add to the list of valid dats to store.
                    }
                }
                else
                {
                    filteredAlerts.add(alert);
                }
            }

            // Overwrites the stored set, so markers for alerts no longer sent by the server are
            // forgotten.
            Storage.setApplicationStringSet(key, validDats); // Store the still valid dats.
            return filteredAlerts;
        }
    }


    /**
     * A callback for processing the list of Alerts returned from the server.
     */
    public interface IPatientsAlertsCallback
    {
        void onAlertsLoadSuccess(List<Alert> alerts);

        void onAlertsLoadFailed(IWPPatient iwpPatient, CallInformation callInformation);
    }
}
