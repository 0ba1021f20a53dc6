/*
 * Builds XML request bodies with CustomXmlSerializer, posts them to the server's Flowsheets
 * endpoints through CustomAsyncTask in the 2014 service namespace, and reports the outcome through
 * the listener interfaces declared here. Loading, linking and unlinking post as the session's
 * current patient. Uploading instead posts to an explicit server URL for a device. It first splits
 * readings into one or more requests, then sendReadings sends them strictly one after another.
 * Token handling runs the OAuth code exchange on a thread pool and stores the resulting access
 * token with its expiry through ThisDevice.
 */
package epic.mychart.android.library.googlefit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server side of the Google Fit link: which devices are linked, linking and unlinking this
 * device, and uploading the readings fetched from Google Fit. Also exchanges the sign-in code for
 * OAuth tokens and keeps the access token for the background sync.
 */
public final class GoogleFitService {

    /** Application meta-data holding the app's OAuth client for the fitness API. */
    private static final String META_DATA_CLIENT_ID = "epic.mychart.android.library.googlefit.CLIENT_ID";
    /**
     * Read the same way as the client ID. A missing entry gives an empty string.
     */
    private static final String META_DATA_CLIENT_SECRET = "epic.mychart.android.library.googlefit.CLIENT_SECRET";

    /** The DevicePlatform value the server knows Android by. */
    private static final String DEVICE_PLATFORM_ANDROID = "4";

    /**
     * If the request body can't be built, loadLinkedDevicesInfo calls onFailed at once with a
     * CallInformation wrapping the IOException.
     */
    public interface IOnLoadLinkedDevicesInfoListener {
        void onLoaded(GoogleFitInfo googleFitInfo);

        /**
         * The call information is null when the server's answer could not be read.
         */
        void onFailed(CallInformation callInformation);
    }

    /**
     * Shared by linking and unlinking. onSucceeded receives the new link ID from linkGoogleFit but
     * the device ID from unlinkGoogleFit.
     */
    public interface IOnLinkGoogleFitListener {
        void onSucceeded(String linkId);

        void onFailed(CallInformation callInformation);
    }

    /**
     * Gets one result for the whole batch of uploads, not one per request.
     */
    public interface IOnAddGoogleFitReadingsListener {
        void onFinished(GoogleFitSyncResult syncResult);
    }

    /**
     * Called from onPostExecute, so on the main thread. onFailed carries no detail.
     */
    public interface IOnFetchGoogleFitTokenListener {
        void onFetched(GoogleFitTokens googleFitTokens);

        void onFailed();
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private GoogleFitService() {
    }

    /**
     * Whether the server supports linking Google Fit.
     */
    public static boolean isGoogleFitAvailable() {
        // Depends on the feature set recorded in the current Session, so it reflects the server of
        // the current login.
        return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.GOOGLE_FIT);
    }

    /**
     * Whether the server takes readings of several rows in one upload.
     */
    public static boolean isMultiRowSupported() {
        return Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.GoogleFitMultiRow);
    }

    /**
     * Returns an empty string, never null, when the manifest lacks the entry.
     */
    public static String getGoogleClientId(Context context) {
        return getMetaDataString(context, META_DATA_CLIENT_ID);
    }

    public static String getGoogleClientSecret(Context context) {
        return getMetaDataString(context, META_DATA_CLIENT_SECRET);
    }

    /**
     * Reads the application's manifest meta-data through PackageManager with GET_META_DATA.
     * Returns "" when the context is null, the package has no meta-data bundle, the key is absent
     * or not a string, or the package lookup fails.
     */
    private static String getMetaDataString(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String value = metaData == null ? null : metaData.getString(key);
            return value == null ? "" : value;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Loads the Google Fit settings of the current patient: whether linking is allowed, the rows
     * that may sync, the devices linked to the patient and whether this device and link are linked.
     */
    public static void loadLinkedDevicesInfo(String linkId, final IOnLoadLinkedDevicesInfoListener listener) {
        String xml;
        try {
            CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2014_Service);
            serializer.startDocument();
            serializer.startTag("GetExternalLinksRequest");
            // A null link ID is sent as an empty tag, not left out.
            serializer.writeTag("ExternalLinkID", linkId == null ? "" : linkId);
            serializer.writeTag("DeviceID", ThisDevice.id());
            // Google Fit is identified to the server by the numeric value of its
            // FlowsheetReadingExternalSource constant.
            serializer.writeTag("ExternalSource", Integer.toString(FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));
            serializer.endTag("GetExternalLinksRequest");
            serializer.endDocument();
            xml = serializer.toString();
        } catch (IOException e) {
            // Reported synchronously on the caller's thread, before any network call is made.
            listener.onFailed(new CallInformation(e));
            return;
        }

        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                // A response that XmlUtil can't turn into a GoogleFitInfo under
                // GetExternalLinksResponse is reported as onFailed(null).
                GoogleFitInfo info = XmlUtil.parseObject(result, "GetExternalLinksResponse", GoogleFitInfo.class);
                if (info == null) {
                    listener.onFailed(null);
                } else {
                    listener.onLoaded(info);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                listener.onFailed(callInformation);
            }
        });
        // Matches the namespace the body was serialized with, the same as the other posts here.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // Posts on behalf of the patient at Session.getPatientIndex().
        task.post("Flowsheets/GetExternalLinks", xml, Session.getPatientIndex());
    }

    /**
     * Links this device to the current patient; the listener gets the new link ID.
     */
    public static void linkGoogleFit(final IOnLinkGoogleFitListener listener) {
        String xml;
        try {
            CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2014_Service);
            serializer.startDocument();
            serializer.startTag("CreateExternalLinkRequest");
            serializer.writeTag("DeviceID", ThisDevice.id());
            serializer.writeTag("DeviceName", ThisDevice.name());
            serializer.writeTag("DevicePlatform", DEVICE_PLATFORM_ANDROID);
            serializer.writeTag("ExternalSource", Integer.toString(FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));
            serializer.endTag("CreateExternalLinkRequest");
            serializer.endDocument();
            xml = serializer.toString();
        } catch (IOException e) {
            listener.onFailed(new CallInformation(e));
            return;
        }

        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                // Only the first ExternalLinkID tag is used. A missing, empty or whitespace-only
                // value counts as a failure.
                String linkId = XmlUtil.getFirstInstanceOfTag(result, "ExternalLinkID");
                if (StringUtils.isNullOrWhiteSpace(linkId)) {
                    listener.onFailed(null);
                } else {
                    // The audit entry is written only after a usable link ID came back, and before
                    // the listener runs.
                    GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.CreateExternalLink, AuditLogItem.CommandActionType.Put, "Google Fit"));
                    listener.onSucceeded(linkId);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                listener.onFailed(callInformation);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.post("Flowsheets/CreateExternalLink", xml, Session.getPatientIndex());
    }

    /**
     * Removes the Google Fit link of a device (this one or another of the patient's). The listener
     * may be null; on success it gets the device ID.
     */
    public static void unlinkGoogleFit(final String deviceId, final IOnLinkGoogleFitListener listener) {
        String xml;
        try {
            CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2014_Service);
            serializer.startDocument();
            serializer.startTag("RemoveExternalLinkRequest");
            // As in loading, a null device ID is sent as an empty tag.
            serializer.writeTag("DeviceID", deviceId == null ? "" : deviceId);
            serializer.writeTag("ExternalSource", Integer.toString(FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));
            serializer.endTag("RemoveExternalLinkRequest");
            serializer.endDocument();
            xml = serializer.toString();
        } catch (IOException e) {
            if (listener != null) {
                listener.onFailed(new CallInformation(e));
            }
            return;
        }

        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                // The status is upper-cased with US rules before the comparison, so "Success" and
                // "SUCCESS" both count as success.
                boolean succeeded = "SUCCESS".equals(StringUtil.usUpperCase(XmlUtil.getFirstInstanceOfTag(result, "Status")));
                if (succeeded) {
                    GenericUtil.audit(new AuditLogItem(AuditLogItem.LogType.RemoveExternalLink, AuditLogItem.CommandActionType.Put, "Google Fit"));
                }
                // The audit entry above is written even when there is no listener to notify.
                if (listener != null) {
                    if (succeeded) {
                        listener.onSucceeded(deviceId);
                    } else {
                        listener.onFailed(null);
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                if (listener != null) {
                    listener.onFailed(callInformation);
                }
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.post("Flowsheets/RemoveExternalLink", xml, Session.getPatientIndex());
    }

    /**
     * Uploads readings fetched from Google Fit to the server at serverUrl, identified by the device
     * and link rather than a login, so the background sync can run without a session. Servers that
     * don't support several rows per upload get one upload per row type. The listener gets SUCCESS
     * when every upload succeeded, otherwise the result of the first that didn't.
     */
    public static void addGoogleFitReadings(String serverUrl, String deviceId, String linkId, boolean multiRow,
                                            Map<Integer, Integer> decimalMap, List<FlowsheetReading> readings,
                                            boolean wifiOnly, String enabledRows, boolean manualSync,
                                            IOnAddGoogleFitReadingsListener listener) {
        List<AddExternalReadingsRequest> requests = new ArrayList<>();
        // With multi-row support, all readings go in a single request, even when the list is
        // empty.
        if (multiRow) {
            requests.add(new AddExternalReadingsRequest(deviceId, linkId, readings, decimalMap, wifiOnly, enabledRows, manualSync));
        } else {
            // A LinkedHashMap keeps row types in the order they first appear. For example,
            // readings of types A, B, A produce two requests: first A with two readings, then B
            // with one.
            Map<Integer, List<FlowsheetReading>> readingsByRow = new LinkedHashMap<>();
            for (FlowsheetReading reading : readings) {
                List<FlowsheetReading> rowReadings = readingsByRow.get(reading.getDataType());
                if (rowReadings == null) {
                    rowReadings = new ArrayList<>();
                    readingsByRow.put(reading.getDataType(), rowReadings);
                }
                rowReadings.add(reading);
            }
            for (Map.Entry<Integer, List<FlowsheetReading>> entry : readingsByRow.entrySet()) {
                // The per-row request also carries the row's FlowsheetDataType, converted from the
                // map key.
                requests.add(new AddExternalReadingsRequest(deviceId, linkId, FlowsheetDataType.toDataType(entry.getKey()),
                        entry.getValue(), decimalMap, wifiOnly, enabledRows, manualSync));
            }
        }
        // Starts the chain at the first request. If readings is empty and multiRow is false, there
        // are no requests, so the listener gets SUCCESS with no network call.
        sendReadings(serverUrl, deviceId, requests, 0, listener);
    }

    /**
     * Sends requests[index], then calls itself with index + 1 only when the server answered
     * SUCCESS. Uploads therefore run one at a time in list order, and any failure ends the chain
     * without sending the remaining requests.
     */
    private static void sendReadings(final String serverUrl, final String deviceId, final List<AddExternalReadingsRequest> requests,
                                     final int index, final IOnAddGoogleFitReadingsListener listener) {
        if (index >= requests.size()) {
            listener.onFinished(GoogleFitSyncResult.SUCCESS);
            return;
        }

        String xml;
        try {
            // An IOException while building the body is treated like an empty body: FAILED, and
            // nothing is sent.
            xml = requests.get(index).getRequestXml();
        } catch (IOException e) {
            xml = "";
        }
        if (StringUtils.isNullOrWhiteSpace(xml)) {
            listener.onFinished(GoogleFitSyncResult.FAILED);
            return;
        }

        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                // Besides SUCCESS, only DISCONNECTED is passed on as its own result. Any other
                // status, including a missing one, gives FAILED.
                String status = StringUtil.usUpperCase(XmlUtil.getFirstInstanceOfTag(result, "Status"));
                if ("SUCCESS".equals(status)) {
                    sendReadings(serverUrl, deviceId, requests, index + 1, listener);
                } else if ("DISCONNECTED".equals(status)) {
                    listener.onFinished(GoogleFitSyncResult.DISCONNECTED);
                } else {
                    listener.onFinished(GoogleFitSyncResult.FAILED);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                // Only a SocketTimeoutException yields TIMEOUT. Any other exception, or a null
                // CallInformation, yields FAILED.
                boolean timedOut = callInformation != null && callInformation.getException() instanceof SocketTimeoutException;
                listener.onFinished(timedOut ? GoogleFitSyncResult.TIMEOUT : GoogleFitSyncResult.FAILED);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // Addressed by server URL and device ID instead of the session's patient index.
        task.postBackground(serverUrl, deviceId, "Flowsheets/AddExternalReadings", xml);
    }

    /**
     * Exchanges the server auth code from Google sign-in for a refresh and an access token, off the
     * main thread. onFailed when no access token came back.
     */
    public static void fetchGoogleFitTokens(final String clientId, final String clientSecret, final String authorizationCode,
                                            final IOnFetchGoogleFitTokenListener listener) {
        // Uses the thread-pool executor rather than AsyncTask's default serial one, so this
        // exchange doesn't wait behind other AsyncTasks.
        new AsyncTask<Void, Void, GoogleFitTokens>() {
            @Override
            protected GoogleFitTokens doInBackground(Void... voids) {
                return GoogleFitDataFetcher.fetchGoogleFitTokens(clientId, clientSecret, authorizationCode);
            }

            @Override
            protected void onPostExecute(GoogleFitTokens tokens) {
                // A reply with tokens but a blank access token is treated the same as no reply.
                if (tokens == null || StringUtils.isNullOrWhiteSpace(tokens.getAccessToken())) {
                    listener.onFailed();
                } else {
                    listener.onFetched(tokens);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the access token of a link for the background sync, with the time it expires
     * (expiresIn seconds from now), as "token&&&expiry in epoch milliseconds".
     */
    public static void writeGoogleFitAccessToken(Context context, String linkId, String accessToken, long expiresIn) {
        // Returns silently, storing nothing, when the link ID or token is blank.
        if (StringUtils.isNullOrWhiteSpace(linkId) || StringUtils.isNullOrWhiteSpace(accessToken)) {
            return;
        }
        // Storage is initialized from the given context before the write. A null context skips
        // that step.
        if (context != null) {
            Storage.initStorage(context);
        }
        // For example, expiresIn 3600 at a current time of 1,000,000 ms gives 1,000,000 +
        // 3,600,000 = 4,600,000. The 1000L keeps the multiplication in long arithmetic.
        long expiresAt = Calendar.getInstance().getTimeInMillis() + expiresIn * 1000L;
        ThisDevice.writeGoogleFitAccessToken(linkId, accessToken + "&&&" + expiresAt);
    }
}
