package com.brivitra.patientengagement.homepage.itemfeed.webservice;

/**
 * Currently empty. Response object for auditing that the user viewed the Explore More module.
 */
public class AuditExploreMoreViewResponse {
    //Currently empty. Response object for auditing that the user viewed the Explore More module.
}
