/*
 * Static helpers that check whether patient-entered flowsheets are available and run the flowsheet
 * network calls against the 2014 service namespace. Each call builds a CustomAsyncTask whose
 * listener turns the raw response into exactly one callback on the caller's listener. Reading and
 * info requests first serialize an XML request body and then post it with the session's patient
 * index. A successful response is recognised by a case-insensitive Status of SUCCESS, and update
 * also accepts PARTIAL-SUCCESS. The load methods return the started task, or null when the request
 * body could not be built.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.AsyncTask;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Static service for interfacing with the track my health related api's
 */
final class FlowsheetService {
    // We need to hide the public constructor to indicate that this is a static class only.
    private FlowsheetService(){}

    /**
     * Both checks must pass: the PTENTDFLSH feature flag must be enabled and the server must
     * report the PatientEnteredFlowsheets 2014 feature.
     */
    public static boolean isTrackMyHealthAvailable() {
        return (Session.isFeatureEnabled("PTENTDFLSH")
                && Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets));
    }

    /**
     * Fetches the patient's flowsheet list and reports it as loaded, loaded-but-empty or failed.
     */
    static AsyncTask loadFlowsheets(final IOnLoadFlowsheetsListener callback) {
        CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<ObjectList<Flowsheet>>() {
            @Override
            public void onTaskCompleted(final ObjectList<Flowsheet> result) {
                // A null result or a Status extra element other than SUCCESS, in any letter case,
                // is a failure with no CallInformation; for example "success" passes after
                // upper-casing.
                if(result == null || !StringUtil.usUpperCase(result.getExtraElements().get("Status")).equals("SUCCESS")){
                    callback.onFailed(null);
                } else {
                    List<Flowsheet> flowsheets = result.getObjectList();
                    // A successful response with no Flowsheet elements is reported separately from
                    // failure so the caller can show an empty state.
                    if (flowsheets == null || flowsheets.isEmpty()) {
                        callback.onLoadedButEmpty();
                    } else {
                        callback.onLoaded(flowsheets);
                    }
                }
            }

            @Override
            public void onTaskFailed(final CallInformation call) {
                // Transport-level failures pass the task's CallInformation through unchanged.
                callback.onFailed(call);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // Each "Flowsheet" element of the Flowsheets response is parsed into a Flowsheet, and the
        // Status element is expected among the list's extra elements.
        task.getList("Flowsheets", null, Flowsheet.class, "Flowsheet");

        return task;
    }

    /**
     * Fetches the readings of one flowsheet episode between startDate and endDate, posting a
     * GetReadingsRequest body.
     */
    static AsyncTask loadReadings(final String episodeId, final Date startDate, final Date endDate, final IOnLoadReadingsListener callback) {
        CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(final String xml) {
                // An empty or whitespace-only body is treated as failure before any XML parsing is
                // attempted.
                if (StringUtils.isNullOrWhiteSpace(xml)) {
                    callback.onFailed(null);
                } else {
                    GetReadingsResponse result = XmlUtil.parseObject(xml, "GetReadingsResponse", GetReadingsResponse.class);
                    // The parsed GetReadingsResponse decides success itself; a failed status
                    // reaches the caller as onFailed(null).
                    if (!result.isSuccessful()) {
                        callback.onFailed(null);
                    } else {
                        callback.onLoaded(result);
                    }
                }
            }

            @Override
            public void onTaskFailed(final CallInformation call) { callback.onFailed(call); }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);

        // The request body is built after the task is configured but before posting, so a
        // serialization error means nothing is sent.
        String xml = null;
        try {
            xml = xmlForLoadReadings(episodeId, startDate, endDate);
        } catch (IOException e) {
            // The IOException is wrapped in a CallInformation, and null is returned instead of a
            // task, so callers must handle a null return.
            callback.onFailed(new CallInformation(e));
            return null;
        }

        task.post("Flowsheets/GetReadings", xml, Session.getPatientIndex());

        return task;
    }

    /**
     * Posts caller-built reading XML to Flowsheets/AddReadings; unlike the load methods, it
     * returns nothing.
     */
    static void updateReadings(String xml, final IOnUpdateReadingsListener callback) {
        CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(final String xml) {
                // The first Status tag is upper-cased so that, for example, "Partial-Success" maps
                // to onPartialUpdated; any other value, including a missing tag, is a failure.
                String status = StringUtil.usUpperCase(XmlUtil.getFirstInstanceOfTag(xml, "Status"));
                if ("SUCCESS".equals(status)) {
                    callback.onUpdated();
                } else if ("PARTIAL-SUCCESS".equals(status)) {
                    callback.onPartialUpdated();
                } else {
                    callback.onFailed(null);
                }
            }

            @Override
            public void onTaskFailed(final CallInformation call) {
                callback.onFailed(call);
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.post("Flowsheets/AddReadings", xml, Session.getPatientIndex());
    }

    /**
     * Fetches the definition of one flowsheet episode and hands its Flowsheet to the listener,
     * using the same empty-body and success checks as loadReadings.
     */
    static AsyncTask loadFlowsheetInfo(final String episodeId, final IOnLoadFlowsheetInfoListener callback) {
        CustomAsyncTask task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(final String xml) {
                if (StringUtils.isNullOrWhiteSpace(xml)){
                    callback.onFailed(null);
                } else {
                    GetFlowsheetInfoResponse result = XmlUtil.parseObject(xml, "GetFlowsheetInfoResponse", GetFlowsheetInfoResponse.class);
                    if (!result.isSuccessful()) {
                        callback.onFailed(null);
                    } else {
                        callback.onLoaded(result.getFlowsheet());
                    }
                }
            }

            @Override
            public void onTaskFailed(final CallInformation call) { callback.onFailed(call); }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);

        String xml = null;
        try {
            xml = xmlForFlowsheetInfoRequest(episodeId);
        } catch (IOException e) {
            callback.onFailed(new CallInformation(e));
            return null;
        }

        task.post("FlowsheetInfo", xml, Session.getPatientIndex());

        return task;
    }

    /**
     * Produces a GetReadingsRequest document holding EpisodeID, StartInstant and EndInstant, with
     * both dates written in the server date format.
     */
    private static String xmlForLoadReadings(final String episodeId, Date startDate, Date endDate) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2014_Service);

        serializer.startDocument();
        serializer.startTag("GetReadingsRequest");
        serializer.writeTag("EpisodeID", episodeId);
        serializer.writeTag("StartInstant", DateUtil.dateToString(null, startDate, DateUtil.DateFormatType.SERVER));
        serializer.writeTag("EndInstant", DateUtil.dateToString(null, endDate, DateUtil.DateFormatType.SERVER));
        serializer.endTag("GetReadingsRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * Produces a GetFlowsheetInfoRequest document that holds only the EpisodeID.
     */
    private static String xmlForFlowsheetInfoRequest(final String episodeId) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2014_Service);

        serializer.startDocument();
        serializer.startTag("GetFlowsheetInfoRequest");
        serializer.writeTag("EpisodeID", episodeId);
        serializer.endTag("GetFlowsheetInfoRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * onLoadedButEmpty is reached only after a SUCCESS status, when the flowsheet list is null or
     * empty.
     */
    interface IOnLoadFlowsheetsListener {
        void onLoaded(List<Flowsheet> flowsheets);
        void onLoadedButEmpty();
        void onFailed(CallInformation call);
    }

    interface IOnLoadReadingsListener {
        void onLoaded(GetReadingsResponse result);
        void onFailed(CallInformation call);
    }

    interface IOnLoadFlowsheetInfoListener{
        void onLoaded(Flowsheet result);
        void onLoadedButEmpty();
        void onFailed(CallInformation call);
    }

    /**
     * onPartialUpdated corresponds to a PARTIAL-SUCCESS status from AddReadings.
     */
    interface IOnUpdateReadingsListener{
        void onUpdated();
        void onPartialUpdated();
        void onFailed(CallInformation call);
    }
}
