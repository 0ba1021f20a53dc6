package epic.mychart.android.library.community;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HappyTogether service for keeping track of all the social graph updates.
 */
public final class CommunityService {
    /**
     * -1 means idle and 1 means a status request is in flight. Only the value 1 blocks a new
     * request.
     */
    private AtomicInteger isCommunityUpdateStatusRunning = new AtomicInteger(-1);
    /**
     * This string is sent as the Feature parameter of the status request. "-1" is the default and
     * the reset value.
     */
    private String featureCheckingErrorState = "-1";

    /**
     * Created lazily by getInstance on first use.
     */
    private static CommunityService communityServiceInstance;

    private CommunityService(){}

    /**
     * Singleton instance of CommunityService
     * @return instance of CommunityService
     */
    public static CommunityService getInstance(){
        if (communityServiceInstance == null){
            communityServiceInstance = new CommunityService();
        }

        return communityServiceInstance;
    }

    /**
     * Public setter for isCommunityUpdateStatusRunning
     * @param value value you wish to set isCommunityUpdateStatusRunning to
     * @param context context of calling activity
     */
    public void setIsCommunityUpdateStatusRunning(Context context, int value){
        isCommunityUpdateStatusRunning.set(value);

        // If done with the task, clean the shared prefs
        if (isCommunityUpdateStatusRunning.get() == -1){
            SharedPreferences prefs = context.getSharedPreferences(CommunityUtil.getCommunityUpdatingPrefsKey(), Context.MODE_PRIVATE);
            prefs.edit().clear().apply();
        }
    }

    /**
     * Updates 'feature checking status' that is sent with the update status request
     * @param status value you wish to update status to
     */
    public void setFeatureIsCurrentlyCheckingStatus(String status){
        featureCheckingErrorState = status;
    }

    /**
     * Static method used to make a web service call for the organizations with access to the given feature
     * @param webFeatureResponseListener the listener to send the response to
     * @param webFeature the web feature we're interested in
     */
    public static void GetOrganizationsWithAccessToFeature(IOnGetOrganizationsWithAccessToFeature webFeatureResponseListener, String webFeature) {
        final CustomAsyncTask<String> asyncTask = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                GetOrganizationsWithAccessToFeatureResponse orgsWithFeatureResponse = XmlUtil
                        .parseObject(result, "GetOrganizationsWithAccessToFeatureResponse",
                                GetOrganizationsWithAccessToFeatureResponse.class);

                if (webFeatureResponseListener != null) {
                    // The listener gets a new list rather than the response's own list.
                    List<OrganizationInfo> orgsList = new ArrayList<>(orgsWithFeatureResponse.getOrganizations());
                    webFeatureResponseListener.onGetOrganizationsWithAccessToFeature(orgsList);
                }
            }

            @Override
            public void onTaskFailed (CallInformation callInformation){
                // A failure with its warning suppressed does not notify the listener.
                if (webFeatureResponseListener != null && !callInformation.getSupressWarning()) {
                    webFeatureResponseListener.onNotGetOrganizationsWithAccessToFeature();
                }
            }
        });

        try {
            asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            asyncTask.post("getOrganizationsWithAccessToFeature", xmlForGetOrgsWithAccessToFeature(webFeature), Session.getPatientIndex());
        } catch (IOException e) {
            if (webFeatureResponseListener != null) {
                webFeatureResponseListener.onNotGetOrganizationsWithAccessToFeature();
            }
        }
    }

    /**
     * Creates XML for the web service call getOrganizationsWithAccessToFeature
     * @param webFeature a string of the web feature we're interested in
     * @return returns a string of the XML
     * @throws IOException if the XML cannot be written
     */
    private static String xmlForGetOrgsWithAccessToFeature(String webFeature) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2019_Service);
        serializer.startDocument();

        serializer.startTag("GetOrganizationsWithAccessToFeatureRequest");
        serializer.writeTag("Feature", webFeature);
        serializer.endTag("GetOrganizationsWithAccessToFeatureRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * Interface for processing response from the GetOrganizationsWithAccessToFeature webservice call
     */
    public interface IOnGetOrganizationsWithAccessToFeature {
        void onGetOrganizationsWithAccessToFeature(List<OrganizationInfo> orgList);
        void onNotGetOrganizationsWithAccessToFeature();
    }

    /**
     * Utility static method that requests the community update status unless a request is already running
     * @param context current context
     */
    public static void launchCommunityLoadingStatusRequest(Context context){
        CommunityService communityService = getInstance();
        // Any value other than 1, including -1, starts a new request.
        if (communityService.isCommunityUpdateStatusRunning.get() != 1){
            communityService.getCommunityUpdateStatus(context);
        }
    }

    /**
     * Requests the update status of the updating organizations and passes the result to CommunityUtil
     * @param context current context
     */
    private void getCommunityUpdateStatus(final Context context) {
        // Set before the request starts. Unless there is no patient context, it stays 1 until
        // setIsCommunityUpdateStatusRunning changes it, and later launches are skipped until then.
        isCommunityUpdateStatusRunning.set(1);
        PatientContext patientContext =
                ContextProvider.get()
                        .getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());

        if (patientContext == null) {
            // No patient context, so report the update as failed and reset the state
            CommunityUtil.communityDataUpdated(context, null, false);
            isCommunityUpdateStatusRunning.set(-1);
            featureCheckingErrorState = "-1";
            return;
        }

        List<String> updatingOrgs = CommunityUtil.getListOfUpdatingOrgs(context);
        GeneratedCommunityWebServiceAPI.getApi()
                .requestH2GPPRefreshStatus(patientContext, updatingOrgs, featureCheckingErrorState)
                .setCompleteListener(new OnWebServiceCompleteListener<GetCommunityUpdateStatusResponse>() {
            @Override
            public void onWebServiceComplete(GetCommunityUpdateStatusResponse object) {
                // A null response is reported the same way as an error.
                if (object != null) {
                    CommunityUtil.communityDataUpdated(context, object, true);
                } else {
                    CommunityUtil.communityDataUpdated(context, null, false);
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException exception) {
                        CommunityUtil.communityDataUpdated(context, null, false);
                    }
                }).run();
    }
}
