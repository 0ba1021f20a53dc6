/*
 * Static loaders for the Health Summary lists, each starting an asynchronous request and reporting
 * to a caller-supplied listener; a null listener is allowed, and the result is then dropped.
 * Immunizations use the generic list request, and screenings use the generated screenings API with
 * the session's patient context. Allergies and health issues check the H2G_ENABLED feature. When
 * it is available they post an XML request to the 2016 service namespace and pass back failed
 * organizations and the refreshable-link flag. Otherwise they use the list request and report null
 * and false for those.
 */
package epic.mychart.android.library.healthsummary;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.screenings.GeneratedScreeningsWebServiceAPI;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.WebServiceResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.List;

public final class HealthSummaryService {

    private HealthSummaryService() {
        // Prevent instantiation.
    }

    /**
     * Requests the immunizations list with each Immunization element mapped to Immunization; on
     * success the wrapped list is unwrapped with getObjectList.
     */
    public static void loadImmunizations(final IOnLoadImmunizations callback) {
        new CustomAsyncTask<>(new IAsyncListener<ObjectList<Immunization>>() {
            @Override
            public void onTaskCompleted(ObjectList<Immunization> objectList) {
                if (callback != null) {
                    callback.onLoaded(objectList.getObjectList());
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                if (callback != null) {
                    callback.onNotLoaded(callInformation);
                }
            }
        }).getList("immunizations", null, Immunization.class, "Immunization");
    }

    public static void loadScreenings(final IOnLoadScreenings callback) {
        // The patient context is built from the session's server, user and current patient when
        // the load starts, so it follows whichever patient is selected at that moment.
        final PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
        GeneratedScreeningsWebServiceAPI.getApi().requestScreenings(context)
                .setCompleteListener(new OnWebServiceCompleteListener<ScreeningsResponse>() {
                    @Override
                    public void onWebServiceComplete(ScreeningsResponse screeningsResponse) {
                        if (callback != null) {
                            // Screenings report through onSuccess and onFailure with a
                            // WebServiceFailedException, unlike the other listeners' onLoaded and
                            // onNotLoaded with CallInformation.
                            callback.onSuccess(screeningsResponse.getScreenings());
                        }
                    }
                }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }).run();
    }

    public static void loadAllergies(final IOnLoadAllergies callback) {
        // The choice between the XML post and the plain list request is made on each call from the
        // session's feature flag.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            // Post the request XML to the 2016 service namespace
            final CustomAsyncTask getList = new CustomAsyncTask<>(new IAsyncListener<WebServiceResponse>() {
                @Override
                public void onTaskCompleted(@NonNull WebServiceResponse response) {
                    // The raw response data is parsed with GetAllergiesResponse as its root
                    // element name. The failed organizations and link flag come from the response
                    // wrapper, not from the parsed body.
                    GetAllergiesResponse allergiesResponse = XmlUtil.parseObject(response.getData(), "GetAllergiesResponse", GetAllergiesResponse.class);
                    if (callback != null) {
                        callback.onLoaded(allergiesResponse.getAllergies(), response.getFailedOrgs(), response.hasRefreshableOrganizationLink());
                    }
                }

                @Override
                public void onTaskFailed(CallInformation callInformation) {
                    if (callback != null) {
                        callback.onNotLoaded(callInformation);
                    }
                }
            });
            // The namespace and task type are set before post, so the request targets the 2016
            // service and the result reaches onTaskCompleted as a WebServiceResponse.
            getList.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
            try {
                getList.setTaskType(WebServiceResponse.class);
                // Sends addPatientEntered false and showExternal true for the session's current
                // patient index.
                getList.post("ClinicalInfo/allergies", xmlForGetAllergies(false, true), Session.getPatientIndex());
            } catch (IOException ignore) {
            }
        }
        else {
            // Without the feature, the plain list request is used, with each Allergy element
            // mapped to Allergy.
            new CustomAsyncTask<>(new IAsyncListener<ObjectList<Allergy>>() {
                @Override
                public void onTaskCompleted(ObjectList<Allergy> objectList) {
                    if (callback != null) {
                        // The list request carries no organization data, so failed organizations
                        // are passed as null and the link flag as false.
                        callback.onLoaded(objectList.getObjectList(), null, false);
                    }
                }

                @Override
                public void onTaskFailed(CallInformation callInformation) {
                    if (callback != null) {
                        callback.onNotLoaded(callInformation);
                    }
                }
            }).getList("allergies", null, Allergy.class, "Allergy");
        }
    }

    /**
     * Builds a GetAllergiesRequest document with three child tags, addPatientEntered, showExternal
     * and loadCachedH2GData, each holding a Boolean string; for the call above they read false,
     * true and true. Both arguments must be non-null because toString is called on them.
     */
    private static String xmlForGetAllergies(Boolean addPatientEntered, Boolean showExternal) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        serializer.startDocument();
        serializer.startTag("GetAllergiesRequest");
        serializer.writeTag("addPatientEntered", addPatientEntered.toString());
        serializer.writeTag("showExternal", showExternal.toString());
        serializer.writeTag("loadCachedH2GData", Boolean.toString(true));
        serializer.endTag("GetAllergiesRequest");
        serializer.endDocument();
        return serializer.toString();
    }

    /**
     * Mirrors loadAllergies, using the currentHealthIssues path and the GetCurrentHealthIssues
     * names. The list request maps each CurrentHealthIssue element to HealthIssue.
     */
    public static void loadHealthIssues(final IOnLoadHealthIssues callback) {
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            // Post the request XML to the 2016 service namespace
            final CustomAsyncTask getList = new CustomAsyncTask<>(new IAsyncListener<WebServiceResponse>() {
                @Override
                public void onTaskCompleted(@NonNull WebServiceResponse response) {
                    GetCurrentHealthIssuesResponse healthIssuesResponse = XmlUtil.parseObject(response.getData(), "GetCurrentHealthIssuesResponse", GetCurrentHealthIssuesResponse.class);
                    if (callback != null) {
                        callback.onLoaded(healthIssuesResponse.getHealthIssues(), response.getFailedOrgs(), response.hasRefreshableOrganizationLink());
                    }
                }

                @Override
                public void onTaskFailed(CallInformation callInformation) {
                    if (callback != null) {
                        callback.onNotLoaded(callInformation);
                    }
                }
            });
            getList.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
            try {
                getList.setTaskType(WebServiceResponse.class);
                getList.post("ClinicalInfo/currentHealthIssues", xmlForGetHealthIssues(false, true), Session.getPatientIndex());
            } catch (IOException ignore) {
            }
        }
        else {
            new CustomAsyncTask<>(new IAsyncListener<ObjectList<HealthIssue>>() {
                @Override
                public void onTaskCompleted(ObjectList<HealthIssue> objectList) {
                    if (callback != null) {
                        callback.onLoaded(objectList.getObjectList(), null, false);
                    }
                }

                @Override
                public void onTaskFailed(CallInformation callInformation) {
                    if (callback != null) {
                        callback.onNotLoaded(callInformation);
                    }
                }
            }).getList("currentHealthIssues", null, HealthIssue.class, "CurrentHealthIssue");
        }
    }

    /**
     * Same layout as the allergy request under a GetCurrentHealthIssuesRequest root, and
     * loadCachedH2GData is always written as true.
     */
    private static String xmlForGetHealthIssues(Boolean addPatientEntered, Boolean showExternal) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        serializer.startDocument();
        serializer.startTag("GetCurrentHealthIssuesRequest");
        serializer.writeTag("addPatientEntered", addPatientEntered.toString());
        serializer.writeTag("showExternal", showExternal.toString());
        serializer.writeTag("loadCachedH2GData", Boolean.toString(true));
        serializer.endTag("GetCurrentHealthIssuesRequest");
        serializer.endDocument();
        return serializer.toString();
    }

    public interface IOnLoadImmunizations {
        void onLoaded(List<Immunization> immunizations);

        void onNotLoaded(CallInformation callInformation);
    }

    public interface IOnLoadScreenings {
        void onSuccess(List<Screening> screenings);

        void onFailure(WebServiceFailedException e);
    }

    /**
     * On the list-request path, failedOrgs arrives as null and hasOrganizationLink as false.
     */
    public interface IOnLoadAllergies {
        void onLoaded(List<Allergy> allergies, List<OrganizationInfo> failedOrgs, boolean hasOrganizationLink);

        void onNotLoaded(CallInformation callInformation);
    }

    /**
     * Same contract as IOnLoadAllergies: failedOrgs is null and hasOrganizationLink is false when
     * the feature is off.
     */
    public interface IOnLoadHealthIssues {
        void onLoaded(List<HealthIssue> items, List<OrganizationInfo> failedOrgs, boolean hasOrganizationLink);

        void onNotLoaded(CallInformation callInformation);
    }
}
