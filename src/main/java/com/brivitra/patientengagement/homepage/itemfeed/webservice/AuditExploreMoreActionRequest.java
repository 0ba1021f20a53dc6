package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class AuditExploreMoreActionRequest{

    /**
     * The SerializedName keys are the JSON field names sent to the server. Renaming the Java
     * fields doesn't change them.
     */
    @SerializedName("EncryptedCctId")
    private String _encryptedCctId;

    @SerializedName("EncryptedLppId")
    private String _encryptedLppId;

    @SerializedName("ActionAuditExtras")
    private Map<String, String> _actionAuditExtras;

    /**
     * Creates the request to send to the MyChart server
     * @param encryptedLppId Encrypted LPP id
     * @param encryptedCctId Encrypted CCT id of the action
     * @param actionAuditExtras Additional audit values for the action
     */
    public AuditExploreMoreActionRequest(String encryptedLppId, String encryptedCctId, Map<String,String> actionAuditExtras){
        // Arguments arrive LPP id first, then CCT id, which is the reverse of the field order.
        _encryptedCctId = encryptedCctId;
        _encryptedLppId = encryptedLppId;
        _actionAuditExtras = actionAuditExtras;
    }
}
