package com.brivitra.patientengagement.homepage.itemfeed.webservice;

/**
 * Currently empty. Response object for dismissing feed items.
 */
@SuppressWarnings("unused")
public class DismissFeedItemResponse {
    //Currently empty. Response object for dismissing feed items.
}
