/*
 * Request body recording one action a user took on a feed item. Gson writes each field under its
 * SerializedName key, and the class has no setters or getters, so the constructor is the only way
 * values get in.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Body of homepage/{PatientIndex}/AuditFeedItemAction: the feed item and the action the user took on it.
 */
@SuppressWarnings("WeakerAccess")
public class AuditFeedItemRequest {

    @SerializedName("TopicId")
    private int _topicId;

    @SerializedName("OrganizationId")
    private String _organizationId;

    @SerializedName("ActionId")
    private String _actionId;

    @SerializedName("Identifier")
    private String _identifier;

    @SerializedName("ActionAuditId")
    private String _actionAuditId;

    @SerializedName("ActionAuditExtras")
    private Map<String, String> _actionAuditExtras;

    public AuditFeedItemRequest(int topicId, String organizationId, String actionId, String identifier,
                                String actionAuditId, Map<String, String> actionAuditExtras) {
        _topicId = topicId;
        _organizationId = organizationId;
        _actionId = actionId;
        _identifier = identifier;
        _actionAuditId = actionAuditId;
        // The extras map is kept by reference, so later changes the caller makes to it show up in
        // the body when it is serialized.
        _actionAuditExtras = actionAuditExtras;
    }
}
