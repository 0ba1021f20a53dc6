package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of homepage/{PatientIndex}/AuditExploreMoreView: the encrypted CCT ids of the explore-more
 * actions that were shown.
 */
@SuppressWarnings("WeakerAccess")
public class AuditExploreMoreViewRequest {

    @SerializedName("EncryptedCctIds")
    private List<String> _encryptedCctIds;

    public AuditExploreMoreViewRequest(List<String> encryptedCctIds) {
        _encryptedCctIds = encryptedCctIds;
    }
}
