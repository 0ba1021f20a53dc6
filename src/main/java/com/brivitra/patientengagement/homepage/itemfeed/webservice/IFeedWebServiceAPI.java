/*
 * Declares the four home feed calls. Each one returns an IWebService typed to its response class,
 * and GeneratedFeedWebServiceAPI supplies the implementation.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Web service API used for the Home Feed. 
 */

public interface IFeedWebServiceAPI
{
    IWebService<GetMixedItemFeedResponse> getMixedItemFeed(UserContext user, GetItemFeedRequest request);

    IWebService<DismissFeedItemResponse> dismissFeedItem(UserContext user, String message);

    /**
     * This is the only call that demands a PatientContext; the message is used as the action and
     * query-string part of the path.
     */
    IWebService<RespondToOfferResponse> respondToFastPassOffer(PatientContext patientContext, String message);

    IWebService<AuditFeedItemActionResponse> auditFeedItemAction(UserContext user, AuditFeedItemRequest request);
}
