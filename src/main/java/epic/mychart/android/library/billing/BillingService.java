/*
 * Builds and sends billing web requests through CustomAsyncTask and hands the results to listeners
 * supplied by the caller. Each method creates an IAsyncListener that parses or forwards the server
 * reply, sets the task's namespace to MyChart_2012_Service, and then posts or fetches. The reply
 * arrives later through the listener, not as a return value. Account details and statement-viewed
 * updates serialize their XML body here, paperless status takes a ready-made body from the caller,
 * and paperless signup settings are fetched as a typed object.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

/**
 * Used to call the WebService for Billing.
 */
public class BillingService {
    //<editor-fold desc="Public Methods">
    static void loadBillingAccountDetails(
            final IOnBillingAccountDetailsLoadListener callback,
            boolean handleServerErrors,
            String accountRecordID,
            int accountType
                                         ) {
        // Delegates with an empty encrypted account id and type, so the request carries only the
        // plain account id and type.
        loadBillingAccountDetails(callback, handleServerErrors, accountRecordID, accountType, "", "");
    }

    static void loadBillingAccountDetails(
            final IOnBillingAccountDetailsLoadListener callback,
            boolean showDialog, String accountRecordID, int accountType, String encrytpedAccountRecordID,
            String encryptedAccountType) {
        // Stays empty if serialization throws, and the post at the end of the method is made with
        // whatever this holds.
        String xmlRequest = "";
        IAsyncListener<String> listener = new IAsyncListener<String>() {

            @Override
            public void onTaskCompleted(String result) {
                // A reply that cannot be parsed into BillDetail yields null, and then no listener
                // method is called. A null callback is tolerated in both paths.
                BillDetail billDetail = XmlUtil.parseObject(result, "BillingAccountDetailsResponse", BillDetail.class);
                if(callback != null && billDetail != null){
                    callback.onBillingAccountDetailsLoaded(billDetail);
                }
            }

            @Override
            public void onTaskFailed(epic.mychart.android.library.customobjects.CallInformation ci) {
                if(callback != null) {
                    callback.onBillingAccountDetailsNotLoaded(ci);
                }
            }
        };
        CustomAsyncTask task = new CustomAsyncTask<>(listener);
        // The dialog flag is the only per-call task setting; the namespace is the same for every
        // billing call in this class.
        task.setShowDialog(showDialog);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        try {
            CustomXmlSerializer xml = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2012_Service);
            xml.startDocument();
            xml.startTag("BillingAccountDetailsRequest");
            xml.writeTag("BillingAccountId", accountRecordID);
            xml.writeTag("BillingAccountType", Integer.toString(accountType));
            // When isNPP is true the patient index is sent empty. Otherwise the session's patient
            // index is written as text, so 2 becomes "2".
            xml.writeTag("BillingPatientIndex", (Session.isNPP() ? "" : Integer.toString(Session.getPatientIndex())));
            xml.writeTag("EncryptedBillingAccountId", encrytpedAccountRecordID);
            xml.writeTag("EncryptedBillingAccountType", encryptedAccountType);
            xml.endTag("BillingAccountDetailsRequest");
            xml.endDocument();
            xmlRequest = xml.toString();
        }
        catch(IOException ex) {
            // Ignore
        }
        // The body is posted without the NO_PATIENT_INDEX argument that the other posts in this
        // class pass.
        task.post("billing/accountdetails", xmlRequest);
    }

    /**
     * Get Paperless Billing signup settings
     */
    static void loadPaperlessSignupState(final IOnPaperlessSignupSettingsLoadListener callback) {
        IAsyncListener<PaperlessBillingSignupSettings> listener = new IAsyncListener<PaperlessBillingSignupSettings>() {
            @Override
            public void onTaskCompleted(PaperlessBillingSignupSettings result) {
                // The callback is used without a null check, so callers must supply one.
                callback.onPaperlessSignupSettingsLoaded(result);
            }

            @Override
            public void onTaskFailed(epic.mychart.android.library.customobjects.CallInformation ci) {
                callback.onPaperlessSignupSettingsNotLoaded(ci);
            }
        };
        CustomAsyncTask task = new CustomAsyncTask<>(listener);
        task.setShowDialog(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        // The task is given the result class and element name, so the listener receives an already
        // typed object instead of the raw reply string.
        task.getObject("billing/paperless/signupsettings", null, PaperlessBillingSignupSettings.class, "PaperlessBillingSignupSettings", CustomAsyncTask.NO_PATIENT_INDEX);
    }

    /**
     * The status string is posted unchanged as the request body, so the caller supplies its full
     * content. A progress dialog is always shown.
     */
    static void updatePaperlessStatus(String status, final IOnPaperlessStatusUpdateListener callback) {
        IAsyncListener<String> listener = new IAsyncListener<String>() {
            @Override public void onTaskCompleted(String result) {
                UpdatePaperlessStatusResponse response = XmlUtil.parseObject(result, "UpdatePaperlessStatusResponse", UpdatePaperlessStatusResponse.class);
                // A reply that does not parse is reported as a failure with a null
                // CallInformation, so failure handlers must accept null.
                if (response != null)
                    callback.onPaperlessStatusUpdated(response);
                else
                    callback.onPaperlessStatusUpdateFailed(null);
            }

            @Override public void onTaskFailed(CallInformation ci) {
                callback.onPaperlessStatusUpdateFailed(ci);
            }
        };

        CustomAsyncTask task = new CustomAsyncTask<>(listener);
        task.setShowDialog(true);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        task.post("billing/paperless/updatestatus", status, CustomAsyncTask.NO_PATIENT_INDEX);
    }

    static void updateStatementViewedStatus(Statement statement, final IOnStatementStatusUpdateListener callback) {
        String xmlRequest = "";
        IAsyncListener<String> listener = new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String result) {
                StatementViewedStatusResponse response = XmlUtil.parseObject(result, "UpdateStatementViewedStatusResponse",
                        StatementViewedStatusResponse.class);
                // Only a parsed reply whose status equals 1 counts as success. A missing reply or
                // any other status, such as 0, goes to the failure method.
                if (response != null && response.getStatus() == 1) {
                    callback.onStatementViewedStatusUpdated();
                } else {
                    callback.onStatementViewedStatusUpdateFailed();
                }
            }

            @Override
            public void onTaskFailed(CallInformation ci) {
                callback.onStatementViewedStatusUpdateFailed();
            }
        };
        CustomAsyncTask task = new CustomAsyncTask<>(listener);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        try {
            CustomXmlSerializer xml = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2012_Service);
            xml.startDocument();
            xml.startTag("UpdateStatementViewedStatusRequest");
            xml.writeTag("BillingAccountId", statement.getAccountId());
            xml.writeTag("StatementRecordId", statement.getBillNumber());
            // The account type is sent as its enum ordinal, so reordering that enum's constants
            // changes the number the server receives.
            xml.writeTag("BillingAccountType", Integer.toString(statement.getAccountType().ordinal()));
            xml.writeTag("BillingPatientIndex", (Session.isNPP() ? "" : Integer.toString(Session.getPatientIndex())));
            xml.endTag("UpdateStatementViewedStatusRequest");
            xml.endDocument();
            xmlRequest = xml.toString();
        } catch (IOException ex) {
            // Ignore
        }

        // When serialization failed and left the body empty, nothing is posted and neither
        // listener method is ever called.
        if (!StringUtil.isNullOrEmpty(xmlRequest)) {
            task.post("billing/statement/updateviewedstatus", xmlRequest, CustomAsyncTask.NO_PATIENT_INDEX);
        }
    }


    //</editor-fold>

    //<editor-fold desc="Callback Interfaces">

    /**
     * The interface that defines how the loadBillingAccountDetails method in the BillingService class is called.
     */
    public interface IOnBillingAccountDetailsLoadListener {
        /**
         * Receives only a successfully parsed detail. A network or task failure arrives in the
         * method below with the task's CallInformation.
         */
        void onBillingAccountDetailsLoaded(BillDetail billDetail);

        void onBillingAccountDetailsNotLoaded(CallInformation ci);
    }

    public interface IOnPaperlessSignupSettingsLoadListener {
        void onPaperlessSignupSettingsLoaded(PaperlessBillingSignupSettings signupSettings);
        void onPaperlessSignupSettingsNotLoaded(CallInformation ci);
    }

    public interface IOnPaperlessStatusUpdateListener {
        void onPaperlessStatusUpdated(UpdatePaperlessStatusResponse response);
        /**
         * ci is null when the server replied but the reply could not be parsed.
         */
        void onPaperlessStatusUpdateFailed(CallInformation ci);
    }

    public interface IOnStatementStatusUpdateListener {
        void onStatementViewedStatusUpdated();
        /**
         * A failed task, an unparsable reply and a status other than 1 all end here, with no
         * detail passed.
         */
        void onStatementViewedStatusUpdateFailed();
    }

    //</editor-fold>
}
