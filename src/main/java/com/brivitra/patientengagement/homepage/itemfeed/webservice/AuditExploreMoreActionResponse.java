package com.brivitra.patientengagement.homepage.itemfeed.webservice;

/**
 * Currently empty. Response object for auditing that the user tapped on an Explore More Action.
 */
public class AuditExploreMoreActionResponse {
    //Currently empty. Response object for auditing that the user tapped on an Explore More Action.
}
