/*
 * Wraps the campaign calls to the MyChart server. Each static method configures a CustomAsyncTask
 * for the 2017 service namespace, sends a request, and reports back through one of the listener
 * interfaces defined here. getCampaigns fetches a typed GetCampaignsResponse for a given patient
 * index. getCampaignDetail, auditCampaigns and dismissCampaign instead post XML bodies built by
 * matching private builders with CustomXmlSerializer, using the patient index from Session. Audit
 * and dismiss pass no listeners, so their results are reported to no caller.
 */
package epic.mychart.android.library.campaigns;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.List;

/**
 * Contains methods for Campaigns calls to the MyChart server.
 */
public final class CampaignsService {

    /**
     * Private, so the class is used only through its static methods.
     */
    private CampaignsService() {
    }

    /**
     * Whether the campaigns server is available.
     */
    public static boolean isCampaignsServerAvailable() {
        return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.CAMPAIGNS);
    }

    /**
     * Requests the campaigns for the patient at patientIndex and builds the reply as a
     * GetCampaignsResponse from its GetCampaignsResponse root element. A null listener is allowed
     * and simply receives nothing.
     */
    public static void getCampaigns(int patientIndex, final IOnLoadCampaignsListener listener) {
        CustomAsyncTask<GetCampaignsResponse> task = new CustomAsyncTask<>(new IAsyncListener<GetCampaignsResponse>() {

            @Override
            public void onTaskCompleted(GetCampaignsResponse response) {
                if (listener != null) {
                    List<CampaignCard> campaignCards = response.getCampaigns();
                    listener.onLoadCampaignsCompleted(campaignCards);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInformation) {
                // A failure whose CallInformation asks for the warning to be suppressed is not
                // passed on. In that case the listener gets neither callback.
                if (listener != null && !callInformation.getSupressWarning()) {
                    listener.onLoadCampaignsFailed();
                }
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.setRequiresTicket(true);
        task.getObject("Campaigns/GetCampaigns", null, GetCampaignsResponse.class, "GetCampaignsResponse", patientIndex);
    }

    /**
     * Unlike getCampaigns, this task returns raw XML, which the success callback parses into a
     * GetCampaignDetailResponse before handing its detail text to the listener. An IOException
     * while building the request body is reported through onLoadCampaignDetailsFailed, and post is
     * then never called.
     */
    public static void getCampaignDetail(String campaignID, final IOnLoadCampaignDetailsListener listener) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(null,
                new IAsyncListener<String>() {

                    @Override
                    public void onTaskCompleted(String xml) {
                        GetCampaignDetailResponse response = XmlUtil.parseObject(xml, "GetCampaignDetailResponse", GetCampaignDetailResponse.class);
                        if (listener != null) {
                            listener.onLoadCampaignDetailsCompleted(response.getCampaignDetail());
                        }
                    }

                    @Override
                    public void onTaskFailed(CallInformation callInformation) {
                        listener.onLoadCampaignDetailsFailed();
                    }
                });

        task.setShowDialog(false);

        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            task.post("Campaigns/GetCampaignDetail", xmlForCampaignDetail(campaignID), Session.getPatientIndex());
        } catch (IOException e) {
            listener.onLoadCampaignDetailsFailed();
        }
    }

    /**
     * Builds a GetCampaignDetailRequest element holding one CampaignID child, in the same
     * namespace the task uses.
     */
    private static String xmlForCampaignDetail(String campaignID) throws IOException {
        CustomXmlSerializer xmlWriter = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDocument();
        xmlWriter.startTag("GetCampaignDetailRequest");
        xmlWriter.writeTag("CampaignID", campaignID);
        xmlWriter.endTag("GetCampaignDetailRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * The task has null listeners, so the outcome is ignored. An IOException while building the
     * body just skips the post.
     */
    public static void auditCampaigns(String campaignID, CampaignAuditAction campaignAction) {
        CustomAsyncTask<Object> task = new CustomAsyncTask<>(null, null);
        task.setShowDialog(false);

        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            task.post("Campaigns/AuditCampaigns", xmlForCampaignsAudit(campaignID, campaignAction), Session.getPatientIndex());
        } catch (IOException e) {
            // Failed to audit campaigns
        }
    }

    private static String xmlForCampaignsAudit(String campaignID, CampaignAuditAction campaignAction) throws IOException {
        CustomXmlSerializer xmlWriter = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDocument();
        xmlWriter.startTag("AuditCampaignsRequest");
        xmlWriter.writeTag("CampaignID", campaignID);
        // The action is sent as its integer code, so INFOLINKCLICK goes out as "5".
        xmlWriter.writeTag("CampaignAction", Integer.toString(campaignAction.getValue()));
        xmlWriter.endTag("AuditCampaignsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * Follows the same pattern as auditCampaigns, with a DismissCampaignRequest body and no
     * reported outcome.
     */
    public static void dismissCampaign(String campaignID) {
        CustomAsyncTask<Object> task = new CustomAsyncTask<>(null, null);
        task.setShowDialog(false);

        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            task.post("Campaigns/DismissCampaign", xmlForDismissCampaign(campaignID), Session.getPatientIndex());
        } catch (IOException e) {
            // Failed to dismiss campaign
        }
    }

    private static String xmlForDismissCampaign(String campaignID) throws IOException {
        CustomXmlSerializer xmlWriter = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDocument();
        xmlWriter.startTag("DismissCampaignRequest");
        xmlWriter.writeTag("CampaignID", campaignID);
        xmlWriter.endTag("DismissCampaignRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * Interface used to communicate the result for an attempt to load campaigns.
     */
    public interface IOnLoadCampaignsListener {
        void onLoadCampaignsCompleted(List<CampaignCard> campaignCards);

        void onLoadCampaignsFailed();
    }

    /**
     * Interface used to communicate the result for an attempt to load campaign details.
     */
    public interface IOnLoadCampaignDetailsListener {
        void onLoadCampaignDetailsCompleted(String campaignDetail);

        void onLoadCampaignDetailsFailed();
    }

    /**
     * The supported list of CampaignAction values
     */
    public enum CampaignAuditAction {
        /**
         * These codes are what the server receives; changing one changes the request that is sent.
         */
        CARDSEEN(4),
        INFOLINKCLICK(5),
        ACTIONLINKCLICK(6);

        private final int _value;

        CampaignAuditAction(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }
    }
}
