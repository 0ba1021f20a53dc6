package epic.mychart.android.library.clinical;

import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.WebServiceResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for making requests to the MyChart 2016 Clinical Services web service.
 */
public final class ClinicalService {

    /**
     * Only static members; never instantiated.
     */
    private ClinicalService(){}

    /**
     * A static function to check if the user's server supports clinical info.
     * @return A boolean indicating whether the user's server supports clinical info.
     */
    public static boolean isClinicalServerAvailable() {
        return Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.CLINICAL_INFO);
    }

    //region Care team

    /**
     * Determines whether the Care Team feature is enabled.
     *
     * @return A boolean for whether the feature is enabled.
     */
    public static boolean isCareTeamFeatureEnabled() {
        return Session.isFeatureEnabled("PROVIDERWIDGETLIST");
    }

    /**
     * Determines whether the Care Team feature is enabled for a specified patient.
     *
     * @param patient The patient to check against for the feature.
     * @return A boolean for whether the feature is enabled.
     */
    public static boolean isCareTeamFeatureEnabled(IWPPatient patient) {
        return Session.isFeatureEnabled("PROVIDERWIDGETLIST", patient);
    }

    /**
     * An interface that defines the methods being called when
     * the {@link #getProviders(IOnGetProviders)} request either succeeds or fails.
     */
    public interface IOnGetProviders {
        /**
         * The method that will be called once the network request succeeds.
         * @param providers A list of Provider objects.
         */
        void onGetCareTeam(List<Provider> providers, List<OrganizationInfo> failedOrgs);
        /**
         * Called when the request cannot be sent or fails without the suppress-warning flag.
         */
        void onNotGetCareTeam();
    }

    /**
     * Requests the care team providers for the current patient.
     * 
     * @param onGetProviders An interface that defines the methods for handling both a successful and a failed web service request.
     */
    public static void getProviders(IOnGetProviders onGetProviders) {
        // Uses the patient currently selected in the session.
        ClinicalService.getProviders(Session.getPatientIndex(), onGetProviders);
    }

    /**
     * Requests the care team providers for the specified patient.
     * 
     * @param patientIndex The patient index to use when calling this web service.
     * @param onGetProviders An interface that defines the methods for handling both a successful and a failed web service request.
     */
    public static void getProviders(final int patientIndex, final IOnGetProviders onGetProviders) {
        // Posts a ticketed request in the 2016 namespace. Every listener call is guarded, so a
        // null listener still sends the request and discards the result.
        CustomAsyncTask<WebServiceResponse> asyncTask;
        IAsyncListener<WebServiceResponse> callback = new IAsyncListener<WebServiceResponse>() {
            @Override
            public void onTaskCompleted(WebServiceResponse result) {
                if (onGetProviders != null) {
                    // Each "Provider" element in the response data becomes one Provider. The
                    // response's failed-organization list is passed along unchanged.
                    ObjectList<Provider> providers = XmlUtil.parseList(result.getData(), "Provider", Provider.class);

                    onGetProviders.onGetCareTeam(providers.getObjectList(),result.getFailedOrgs());
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                // When the failure has the suppress-warning flag, neither listener method is
                // called.
                if (onGetProviders != null && !callInfo.getSupressWarning()) {
                    onGetProviders.onNotGetCareTeam();
                }
            }
        };
        asyncTask = new CustomAsyncTask<>(callback);
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        asyncTask.setRequiresTicket(true);
        try {
            // Typed as WebServiceResponse so the result carries both data and failed
            // organizations. The Goals request sets no type and receives the raw string.
            asyncTask.setTaskType(WebServiceResponse.class);
            // Always requests external providers (showExternal true).
            asyncTask.post("ClinicalInfo/GetProviders", xmlForGetProviders(true), patientIndex);
        }
        catch (IOException e) {
            if (onGetProviders != null) {
                onGetProviders.onNotGetCareTeam();
            }
        }
    }

    //endregion

    //region Goals

    /**
     * Determines whether the Goals feature is enabled.
     *
     * @return Whether the feature is enabled.
     */
    public static boolean isGoalsFeatureEnabled() {
        return Session.isFeatureEnabled("GOALSREVIEW");
    }

    /**
     * Determines whether the Goals feature is enabled.
     *
     * @param patient The patient to check against for the feature.
     * @return Whether or not the feature is enabled.
     */
    public static boolean isGoalsFeatureEnabled(IWPPatient patient) {
        return Session.isFeatureEnabled("GOALSREVIEW", patient);
    }

    /**
     * An interface that defines the methods being called when
     * the {@link #getGoals(String, IOnGetGoals)} request either succeeds or fails.
     */
    public interface IOnGetGoals {
        /**
         * The method that will be called once the network request succeeds.
         * @param goals A list of Goal objects.
         * @param isSharingNotesEnabled Whether or not the organization that the goals are from has patient doctor note sharing enabled.
         */
        void onGetGoals(List<Goal> goals,boolean isSharingNotesEnabled);
        void onNotGetGoals();
    }

    /**
     * Initiates calls to the Goals web service for the current patient.
     * @param conditionId The condition ID to filter down the goals.
     * @param onGetGoals An interface that defines the methods for handling both a successful and a failed web service request.
     */
    public static void getGoals(String conditionId, IOnGetGoals onGetGoals) {
        // Uses the patient currently selected in the session.
        ClinicalService.getGoals(Session.getPatientIndex(), conditionId, onGetGoals);
    }

    /**
     * Initiates calls to the Goals web service for the specified patient.
     *
     * @param patientIndex The patient index to use when calling this web service.
     * @param conditionId The condition ID to filter down the goals.
     * @param onGetGoals An interface that defines the methods for handling both a successful and a failed web service request.
     */
    public static void getGoals(final int patientIndex, String conditionId, final ClinicalService.IOnGetGoals onGetGoals) {
        CustomAsyncTask<String> asyncTask;
        IAsyncListener<String> callback = new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                if (onGetGoals != null) {
                    ObjectList<Goal> objList = XmlUtil.parseList(result, "Goal", Goal.class);
                    ArrayList<Goal> goals = objList.getObjectList();
                    // A missing element or any text other than "true" (case-insensitive) gives
                    // false.
                    String isSharingNotesEnabledStr = objList.getExtraElements().get("IsSharingNotesEnabled");
                    boolean isSharingNotesEnabled = Boolean.parseBoolean(isSharingNotesEnabledStr);
                    onGetGoals.onGetGoals(goals, isSharingNotesEnabled);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                if (onGetGoals != null && !callInfo.getSupressWarning()) {
                    onGetGoals.onNotGetGoals();
                }
            }
        };
        asyncTask = new CustomAsyncTask<>(callback);
        asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        asyncTask.setRequiresTicket(true);
        try {
            // No task type is set, so the result arrives as the raw response string.
            asyncTask.post("ClinicalInfo/GetGoals", xmlForGetGoals(conditionId), patientIndex);
        }
        catch (IOException e) {
            if (onGetGoals != null) {
                onGetGoals.onNotGetGoals();
            }
        }
    }

    //endregion

    //region XML Helpers

    private static String xmlForGetGoals(String conditionID) throws IOException {
        // Produces a GetGoalsRequest with a single ConditionID child in the 2016 namespace.
        CustomXmlSerializer xmlSerializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        xmlSerializer.startDocument();
        xmlSerializer.startTag("GetGoalsRequest");
        xmlSerializer.writeTag("ConditionID", conditionID);
        xmlSerializer.endTag("GetGoalsRequest");
        xmlSerializer.endDocument();
        return xmlSerializer.toString();
    }

    /**
     * Sources and Actions are sent empty, and isPrimaryStandalone is always false.
     */
    private static String xmlForGetProviders(boolean showExternal) throws IOException {
        CustomXmlSerializer xmlSerializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        xmlSerializer.startDocument();
        xmlSerializer.startTag("GetProvidersRequest");
        xmlSerializer.writeTag("Sources", "");
        xmlSerializer.writeTag("Actions", "");
        xmlSerializer.writeTag("showExternal", Boolean.toString(showExternal));
        xmlSerializer.writeTag("isPrimaryStandalone", Boolean.toString(false));
        xmlSerializer.endTag("GetProvidersRequest");
        xmlSerializer.endDocument();
        return xmlSerializer.toString();
    }
    //endregion
}
