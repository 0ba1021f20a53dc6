package com.brivitra.patientengagement.homepage.itemfeed.webservice;

/**
 * Currently empty. Response object for auditing that the user tapped on an action button on a category.
 */
@SuppressWarnings({"unused"})
public class AuditFeedItemActionResponse{
    //Currently empty. Response object for auditing that the user tapped on an action button on a category.
}
