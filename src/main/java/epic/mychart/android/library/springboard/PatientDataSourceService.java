/*
 * Loads and caches springboard data for each patient index: the care team, the organizations that
 * failed to return it, goals and campaigns. loadClinicalDataForSpringboard answers at once from
 * cache when the care team, goals and campaigns are all present. Otherwise it registers the
 * listener as pending and starts retrieval of each missing piece. Each branch shown in the
 * retrieve methods, whether success, failure or feature disabled, stores a value through a
 * synchronized cache method. Each cache method then calls onUpdateListener, which notifies and
 * drops the pending listeners once all three are cached. Nothing is stored while logged out, and
 * reset empties every cache and the pending listeners.
 */
package epic.mychart.android.library.springboard;

import android.util.SparseArray;

import epic.mychart.android.library.campaigns.CampaignCard;
import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.clinical.ClinicalService;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Patient data related service. It supports goal, care team and campaign data.
 */
public final class PatientDataSourceService {
    /**
     * Keyed by patient index. A key holding an empty list means the data was loaded and empty; a
     * missing key means it is not loaded yet.
     */
    private static final SparseArray<List<Provider>> _cachedCareTeams = new SparseArray<>();
    private static final SparseArray<List<Goal>> _cachedGoals = new SparseArray<>();
    private static final SparseArray<List<CampaignCard>> _cachedCampaigns = new SparseArray<>();
    /**
     * Listeners waiting for a patient's data; a patient's entry is removed as a whole when that
     * patient's data is complete.
     */
    private static final Map<Integer, List<IPatientDataSourceListener>> _pendingListeners = new ConcurrentHashMap<>();
    // Organizations that failed to return care team data, per patient.
    private static final SparseArray<List<OrganizationInfo>> _cachedFailedOrgsForCareTeam = new SparseArray<>();

    //*****************************************************************************
    // Prevent construction of an instance
    private PatientDataSourceService() {}
    //*****************************************************************************

    /**
     * Loads the clinical data required for the springboard, including the care team
     * and the list of organizations that failed to return care team data.
     * @param patientIndex The index of the patient.
     * @param filteredFeatures The features that should be skipped.
     * @param listener A listener that handles the loaded data
     */
    public static void loadClinicalDataForSpringboard(int patientIndex, List<String> filteredFeatures, IPatientDataSourceListener listener){
        // A filtered care team is cached up front as empty lists, so the checks below treat it as
        // loaded and no care-team request is made. This happens only while logged in.
        if(BaseFeatureType.isFeatureFiltered(BaseFeatureType.CARE_TEAM, filteredFeatures)){
            cacheCareTeam(patientIndex, Collections.emptyList(), Collections.emptyList());
        }

        // Check cache.
        if (hasCachedCareTeam(patientIndex) && hasCachedGoals(patientIndex) && hasCachedCampaigns(patientIndex)) {
            // Return cached data.
            listener.onClinicalDataForSpringboardLoaded(getCachedGoals(patientIndex), getCachedCareTeam(patientIndex),
                    getCachedCampaigns(patientIndex), getCachedFailedOrgsForCareTeam(patientIndex), false);
        } else {
            // The call returns false when an equal listener is already pending, and then no new
            // retrievals start. A different listener added while a load is running does start
            // retrieval of whatever is still uncached.
            if (addListenerToMap(patientIndex, listener)) {
                // Data is not cached for this patient. Retrieve care team, goals, and campaign data.
                if (!hasCachedCareTeam(patientIndex)) {
                    retrieveCareTeam(patientIndex);
                }
                if (!hasCachedGoals(patientIndex)) {
                    retrieveGoals(patientIndex);
                }
                if (!hasCachedCampaigns(patientIndex)) {
                    retrieveCampaigns(patientIndex);
                }
            }
        }
    }

    /**
     * A disabled feature and a failed request both cache empty lists. Because of this, the
     * care-team key gets set and pending listeners can still complete.
     */
    private static void retrieveCareTeam(final int patientIndex) {
        if(ClinicalService.isCareTeamFeatureEnabled(Session.getPatientAtIndex(patientIndex))) {
            ClinicalService.getProviders(patientIndex, new ClinicalService.IOnGetProviders() {
                @Override
                public void onGetCareTeam(List<Provider> members, List<OrganizationInfo> organizationInfos) {
                    cacheCareTeam(patientIndex, members, organizationInfos);
                }

                @Override
                public void onNotGetCareTeam() {
                    cacheCareTeam(patientIndex, Collections.<Provider>emptyList(), Collections.<OrganizationInfo>emptyList());
                }
            });
        }else{
            cacheCareTeam(patientIndex, Collections.<Provider>emptyList(), Collections.<OrganizationInfo>emptyList());
        }
    }

    /**
     * Mirrors retrieveCareTeam: disabled or failed goal loads cache an empty list so the patient's
     * data can still count as complete.
     */
    private static void retrieveGoals(final int patientIndex) {
        if(ClinicalService.isGoalsFeatureEnabled(Session.getPatientAtIndex(patientIndex))) {
            ClinicalService.getGoals(patientIndex, "", new ClinicalService.IOnGetGoals() {
                @Override
                public void onGetGoals(List<Goal> goals, boolean isSharingNotesEnabled) {
                    cacheGoals(patientIndex, goals, isSharingNotesEnabled);
                }

                @Override
                public void onNotGetGoals() {
                    cacheGoals(patientIndex, Collections.<Goal>emptyList(), false);
                }
            });
        }else{
            cacheGoals(patientIndex, Collections.<Goal>emptyList(), false);
        }
    }

    /**
     * Campaigns are fetched only when the campaign server is available. In every other case an
     * empty list is cached so completion is not blocked.
     */
    private static void retrieveCampaigns(final int patientIndex) {
        // Only retrieve Campaigns for patient if campaign server is available
        if (CampaignsService.isCampaignsServerAvailable()) {
            CampaignsService.getCampaigns(patientIndex, new CampaignsService.IOnLoadCampaignsListener() {
                @Override
                public void onLoadCampaignsCompleted(List<CampaignCard> campaigns) {
                    cacheCampaigns(patientIndex, campaigns);
                }

                @Override
                public void onLoadCampaignsFailed() {
                    cacheCampaigns(patientIndex, Collections.<CampaignCard>emptyList());
                }
            });
        } else {
            cacheCampaigns(patientIndex,  Collections.<CampaignCard>emptyList());
        }
    }

    /**
     * Synchronized, so callbacks arriving together store their values and check for completion one
     * at a time. While logged out, the result is dropped and pending listeners keep waiting.
     */
    private static synchronized void cacheCareTeam(int patientIndex, List<Provider> careTeam, List<OrganizationInfo> failedOrgsForCareTeam) {
        if(GenericUtil.isLoggedIn()) {

            // Cache the care team.
            _cachedCareTeams.put(patientIndex, careTeam);
            _cachedFailedOrgsForCareTeam.put(patientIndex, failedOrgsForCareTeam);
            // Trigger notification to pending listeners.
            onUpdateListener(patientIndex);
        }
    }

    private static synchronized void cacheGoals(int patientIndex, List<Goal> goals, boolean isSharingNotesEnabled) {
        if(GenericUtil.isLoggedIn()) {
            // Cache the goals.
            _cachedGoals.put(patientIndex, goals);
            // Update listeners.
            onUpdateListener(patientIndex);
        }
    }

    private static synchronized void cacheCampaigns(int patientIndex, List<CampaignCard> campaigns) {
        if(GenericUtil.isLoggedIn()) {
            // Cache the campaigns.
            _cachedCampaigns.put(patientIndex, campaigns);
            // Update listeners.
            onUpdateListener(patientIndex);
        }
    }

    /**
     * Returns true only when the listener was newly added, and the caller uses that to decide
     * whether to start retrievals. Matching uses equals(), not identity.
     */
    private static boolean addListenerToMap(int patientIndex, IPatientDataSourceListener listener) {
        if (_pendingListeners.get(patientIndex) == null) {
            _pendingListeners.put(patientIndex, new ArrayList<IPatientDataSourceListener>());
        }

        boolean shouldAdd = true;
        for (IPatientDataSourceListener listenerInMap : _pendingListeners.get(patientIndex)) {
            if (listener.equals(listenerInMap)) {
                shouldAdd = false;
                break;
            }
        }

        if (shouldAdd) {
            _pendingListeners.get(patientIndex).add(listener);
            return true;
        }

        return false;
    }


    /**
     * Fires only on the call that completes the set: if the care team and then the goals arrive,
     * nothing happens until the campaigns are cached. Removing the patient's entry from the
     * concurrent map before the loop means each listener is notified once. An exception from one
     * listener is swallowed so the others are still called, and these listeners get isFullData
     * true.
     */
    private static void onUpdateListener(int patientIndex) {
        if(hasCachedCareTeam(patientIndex) && hasCachedGoals(patientIndex) && hasCachedCampaigns(patientIndex)) {
            // Trigger callback for each pending listener.
            List<IPatientDataSourceListener> listenersInMap = _pendingListeners.remove(patientIndex);
            if (listenersInMap != null) {
                for (IPatientDataSourceListener listener : listenersInMap) {
                    if (listener != null) {
                        try {
                            listener.onClinicalDataForSpringboardLoaded(getCachedGoals(patientIndex),
                                    getCachedCareTeam(patientIndex), getCachedCampaigns(patientIndex), getCachedFailedOrgsForCareTeam(patientIndex), true);
                        } catch (Exception ignored) {}
                    }
                }
            }
        }
    }

    /**
     * indexOfKey tells a cached empty list apart from data that has never been loaded, which get()
     * alone would not.
     */
    private static boolean hasCachedCareTeam(int patientIndex) {
        return _cachedCareTeams.indexOfKey(patientIndex) >= 0;
    }

    private static boolean hasCachedGoals(int patientIndex) {
        return _cachedGoals.indexOfKey(patientIndex) >= 0;
    }

    private static boolean hasCachedCampaigns(int patientIndex) {
        return _cachedCampaigns.indexOfKey(patientIndex) >= 0;
    }

    private static boolean hasCachedFailedOrgsForCareTeam(int patientIndex){
        return  _cachedFailedOrgsForCareTeam.indexOfKey(patientIndex) >= 0;
    }

    /**
     * Returns null when nothing is cached for the patient.
     */
    private static List<Provider> getCachedCareTeam(int patientIndex) {
        if (!hasCachedCareTeam(patientIndex)) {
            return null;
        }
        return _cachedCareTeams.get(patientIndex);
    }
    private static List<Goal> getCachedGoals(int patientIndex) {
        if (!hasCachedGoals(patientIndex)) {
            return null;
        }

        return _cachedGoals.get(patientIndex);
    }

    /**
     * Public, and it returns the cached list itself, so changes made by the caller change the
     * cache.
     */
    public static List<CampaignCard> getCachedCampaigns(int patientIndex) {
        if (!hasCachedCampaigns(patientIndex)) {
            return null;
        }

        return _cachedCampaigns.get(patientIndex);
    }

    private static List<OrganizationInfo> getCachedFailedOrgsForCareTeam(int patientIndex){
        if (!hasCachedFailedOrgsForCareTeam(patientIndex)){
            return null;
        }
        return _cachedFailedOrgsForCareTeam.get(patientIndex);
    }

    /**
     * isFullData is false when the data comes straight from cache and true when it is delivered
     * after a load completes.
     */
    public interface IPatientDataSourceListener {
        void onClinicalDataForSpringboardLoaded(List<Goal> goalsList, List<Provider> careTeamList,
                                                List<CampaignCard> campaignsList, List<OrganizationInfo> failedOrgsForCareTeam, boolean isFullData);

    }

    /**
     * Cached data and pending listeners are both cleared.
     */
    public static void reset() {
        // Clear cached data.
        _cachedCareTeams.clear();
        // Listeners dropped here are never called. Requests already running still cache their
        // results on completion if a user is logged in.
        _cachedGoals.clear();
        _cachedCampaigns.clear();

        // Clear the list of organizations that failed to return care team info
        _cachedFailedOrgsForCareTeam.clear();

        // Drop listeners still waiting on a load.
        _pendingListeners.clear();

    }

    /**
     * Removes only the first card with a matching id from the cached list in place. The break ends
     * the for-each right after the removal, which avoids a ConcurrentModificationException on the
     * next iteration.
     */
    public static void removeCampaignFromCache(int patientIndex, String campaignId) {
        List<CampaignCard> campaigns = getCachedCampaigns(patientIndex);
        if (campaigns != null) {
            for (CampaignCard card : campaigns) {
                if (card.getCampaignID().equals(campaignId)) {
                    campaigns.remove(card);
                    break;
                }
            }
        }
    }

    /**
     * Dropping only the campaigns makes the next load fetch campaigns again while reusing the
     * cached care team and goals.
     */
    public static void clearCampaignsCache(int patientIndex) {
        if (hasCachedCampaigns(patientIndex)) {
            _cachedCampaigns.remove(patientIndex);
        }
    }

    /**
     * Only the care teams are cleared, so failed organizations, goals and campaigns stay cached.
     * The next load for any patient fetches the care team again and overwrites that patient's
     * failed-organization list.
     */
    public static void clearCareTeamCacheForAllPatients() {
        // Clear cached careTeam.
        _cachedCareTeams.clear();
    }
}
