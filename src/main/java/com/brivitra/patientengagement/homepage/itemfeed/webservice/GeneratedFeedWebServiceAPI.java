/*
 * Builds ready-to-run web service objects for the home feed's four server calls; the only
 * implementation is created lazily and handed out by getApi. Each method creates a WebService
 * typed to its response class and picks a base URL: the patient's own URL (only in
 * respondToFastPassOffer), else the user's, else the UrlProvider default. It then appends a fixed
 * suffix and the resource path, fills any patient index placeholder, and sets the user agent,
 * authorization, headers and JSON processors. Two methods also attach a request body. The methods
 * only configure and return the service; callers run it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.net.Uri;

/**
 *     The Feed WebService API Lookup returns one of the API Implementations.
 */
   
public class GeneratedFeedWebServiceAPI {
    
    /**
     * Stays null until the first getApi call and then holds the one implementation for the life of
     * the process.
     */
    private static com.brivitra.patientengagement.homepage.itemfeed.webservice.IFeedWebServiceAPI _instance = null;

    /**
     * Returns the singleton of the WebService API
     */
    public static com.brivitra.patientengagement.homepage.itemfeed.webservice.IFeedWebServiceAPI getApi() {
         // The first call creates the implementation, and every later call returns that same
         // object.
         if (_instance == null) {
             _instance = new FeedWebServiceAPIImpl();
         }

         return _instance;
    }
    
    /**
     * Private, so callers can reach it only through getApi as an IFeedWebServiceAPI.
     */
    private static class FeedWebServiceAPIImpl implements com.brivitra.patientengagement.homepage.itemfeed.webservice.IFeedWebServiceAPI {
      
        /**
         * Targets homepage/getmixeditemfeed, which has no patient index in its path, and sends the
         * GetItemFeedRequest as the body.
         */
        @Override
        public com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.GetMixedItemFeedResponse> getMixedItemFeed(com.brivitra.patientengagement.core.session.UserContext callerContext, com.brivitra.patientengagement.homepage.itemfeed.webservice.GetItemFeedRequest request) {
        
            com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.GetMixedItemFeedResponse> service = new com.brivitra.patientengagement.core.webservice.WebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.GetMixedItemFeedResponse>(true);
            
            Uri.Builder builder = new Uri.Builder();
        
            // baseURL starts null, so the blank check below always passes here and the user's URL
            // is used whenever a user is present.
            String baseURL = null;
            if (callerContext != null) {
               if (com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(baseURL) && callerContext.getUser() != null ) {
                    baseURL = callerContext.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
               }
            }
            // Falls back to the UrlProvider default when there is no context, no user, or a blank
            // user URL, then appends the suffix. For a base "B" the final path is
            // "B_2019/homepage/getmixeditemfeed", because appendEncodedPath adds the "/"
            // separator.
            builder.encodedPath((com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(baseURL) ? com.brivitra.patientengagement.core.webservice.UrlProvider.getInstance().getUrlString(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect) : baseURL) + "_2019");
                            
                        
            String wsResourcePath = "homepage/getmixeditemfeed";
            
            builder.appendEncodedPath(wsResourcePath);
            
            // The builder holds only a path with no scheme or authority, so the string is the base
            // text followed by the appended segments.
            service.setUrl(builder.build().toString());
        
            service.setUserAgent(com.brivitra.patientengagement.core.webservice.UserAgentProvider.getInstance().getUserAgentString());       
    
            // The value is a scheme word, a space and the user's token. From here on
            // callerContext, its user and its organization are dereferenced without null checks,
            // so callers must supply all three.
            service.setAuthorization("MyChart" + " " + callerContext.getUser().getToken(com.brivitra.patientengagement.core.webservice.annotation.TokenType.MyChart));         
                
            // Locale, device id and website name travel as custom headers on every call built in
            // this class.
            service.addHeader("X-Epic-Locale", callerContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", callerContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", callerContext.getOrganization().getWebsiteName());

            service.setRequestProcessor(com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON));
            // The response class is passed in so the JSON response can be read into
            // GetMixedItemFeedResponse; the caller context is passed as well.
            service.setResponseProcessor(com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, com.brivitra.patientengagement.homepage.itemfeed.webservice.GetMixedItemFeedResponse.class, callerContext));
            // The request object is attached under the parameter name "Request" for the JSON
            // request processor set above.
            service.addParameter("Request", request);
            return service;
        }
        /**
         * Builds a call to homepage/{PatientIndex}/{actionAndQuerystring} with no body. The whole
         * action, including any query string, comes from the caller.
         */
        @Override
        public com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.DismissFeedItemResponse> dismissFeedItem(com.brivitra.patientengagement.core.session.UserContext callerContext, String actionAndQuerystring) {
        
            com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.DismissFeedItemResponse> service = new com.brivitra.patientengagement.core.webservice.WebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.DismissFeedItemResponse>(true);
            
            Uri.Builder builder = new Uri.Builder();
    
            String patientIndex = null;

        
            String baseURL = null;
            if (callerContext != null) {
               if (com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(baseURL) && callerContext.getUser() != null ) {
                    baseURL = callerContext.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
               }
            }
            builder.encodedPath((com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(baseURL) ? com.brivitra.patientengagement.core.webservice.UrlProvider.getInstance().getUrlString(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect) : baseURL) + "_2019");
                            
                        
            String wsResourcePath = "homepage/{PatientIndex}/{actionAndQuerystring}";
            
            // The caller's text is inserted as is. Because the path is appended in encoded form,
            // that text must already be URL-encoded.
            wsResourcePath = wsResourcePath.replace("{actionAndQuerystring}",actionAndQuerystring);
            // A patient index is used only when the context is a PatientContext whose patient
            // implements IPEPatientIndex. For index 3 and action "a?x=1" the path becomes
            // "homepage/3/a?x=1".
            if (callerContext instanceof com.brivitra.patientengagement.core.session.PatientContext) {

                com.brivitra.patientengagement.core.session.PatientContext patientContext = (com.brivitra.patientengagement.core.session.PatientContext) callerContext;
        
                if (patientContext.getPatient() instanceof com.brivitra.patientengagement.core.session.IPEPatientIndex) {
                    com.brivitra.patientengagement.core.session.IPEPatientIndex patient = (com.brivitra.patientengagement.core.session.IPEPatientIndex)patientContext.getPatient();                    
                    patientIndex = patient.getPatientIndex() + "";                    
                    wsResourcePath = wsResourcePath.replace("{PatientIndex}",patientIndex);
                }
            }
                       
            // Any placeholder still present becomes -1, so a plain UserContext gives
            // "homepage/-1/..."; if the index was already filled in, this replace changes nothing.
            wsResourcePath = wsResourcePath.replace("{PatientIndex}","-1");
                            
            builder.appendEncodedPath(wsResourcePath);
            
            service.setUrl(builder.build().toString());
        
            service.setUserAgent(com.brivitra.patientengagement.core.webservice.UserAgentProvider.getInstance().getUserAgentString());       
    
            service.setAuthorization("MyChart" + " " + callerContext.getUser().getToken(com.brivitra.patientengagement.core.webservice.annotation.TokenType.MyChart));         
                
            service.addHeader("X-Epic-Locale", callerContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", callerContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", callerContext.getOrganization().getWebsiteName());

            service.setRequestProcessor(com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON));
            service.setResponseProcessor(com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, com.brivitra.patientengagement.homepage.itemfeed.webservice.DismissFeedItemResponse.class, callerContext));
    
            return service;
        }
        /**
         * Unlike the other methods, this one requires a PatientContext, and the patient's own
         * service URL takes precedence over the user's.
         */
        @Override
        public com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse> respondToFastPassOffer(com.brivitra.patientengagement.core.session.PatientContext callerContext, String actionAndQuerystring) {
        
            com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse> service = new com.brivitra.patientengagement.core.webservice.WebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse>(true);
            
            Uri.Builder builder = new Uri.Builder();
    
            String patientIndex = null;

        
            String baseURL = null;
            if (callerContext != null) {
               // Patient Override
               if (callerContext.getPatient() != null) {
                    baseURL = callerContext.getPatient().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
               }
               // The user's URL is consulted only when the patient is absent or has a blank URL.
               if (com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(baseURL) && callerContext.getUser() != null ) {
                    baseURL = callerContext.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
               }
            }
            builder.encodedPath((com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(baseURL) ? com.brivitra.patientengagement.core.webservice.UrlProvider.getInstance().getUrlString(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect) : baseURL) + "_2019");
                            
                        
            String wsResourcePath = "homepage/{PatientIndex}/{actionAndQuerystring}";
            
            wsResourcePath = wsResourcePath.replace("{actionAndQuerystring}",actionAndQuerystring);
            // The parameter is already a PatientContext, so no cast is needed before reading the
            // patient.
            if (callerContext != null) {

                if (callerContext.getPatient() instanceof com.brivitra.patientengagement.core.session.IPEPatientIndex) {
                    com.brivitra.patientengagement.core.session.IPEPatientIndex patient = (com.brivitra.patientengagement.core.session.IPEPatientIndex)callerContext.getPatient();                    
                    patientIndex = patient.getPatientIndex() + "";                    
                    wsResourcePath = wsResourcePath.replace("{PatientIndex}",patientIndex);
                }
            }
                       
            // The -1 fallback covers a null context and a patient that does not implement
            // IPEPatientIndex.
            wsResourcePath = wsResourcePath.replace("{PatientIndex}","-1");
                            
            builder.appendEncodedPath(wsResourcePath);
            
            service.setUrl(builder.build().toString());
        
            service.setUserAgent(com.brivitra.patientengagement.core.webservice.UserAgentProvider.getInstance().getUserAgentString());       
    
            // The context, user and organization must be non-null here even though the URL lookup
            // above tolerates a null context.
            service.setAuthorization("MyChart" + " " + callerContext.getUser().getToken(com.brivitra.patientengagement.core.webservice.annotation.TokenType.MyChart));         
                
            service.addHeader("X-Epic-Locale", callerContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", callerContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", callerContext.getOrganization().getWebsiteName());

            service.setRequestProcessor(com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON));
            service.setResponseProcessor(com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse.class, callerContext));
    
            return service;
        }
        /**
         * Builds a call to a fixed AuditFeedItemAction endpoint under the patient index segment,
         * with the AuditFeedItemRequest as the body.
         */
        @Override
        public com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditFeedItemActionResponse> auditFeedItemAction(com.brivitra.patientengagement.core.session.UserContext callerContext, com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditFeedItemRequest request) {
        
            com.brivitra.patientengagement.core.webservice.IWebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditFeedItemActionResponse> service = new com.brivitra.patientengagement.core.webservice.WebService<com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditFeedItemActionResponse>(true);
            
            Uri.Builder builder = new Uri.Builder();
    
            String patientIndex = null;

        
            String baseURL = null;
            if (callerContext != null) {
               if (com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(baseURL) && callerContext.getUser() != null ) {
                    baseURL = callerContext.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
               }
            }
            builder.encodedPath((com.brivitra.patientengagement.core.utilities.StringUtils.isNullOrWhiteSpace(baseURL) ? com.brivitra.patientengagement.core.webservice.UrlProvider.getInstance().getUrlString(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect) : baseURL) + "_2019");
                            
                        
            // Only the index is a placeholder here; the action segment is fixed.
            String wsResourcePath = "homepage/{PatientIndex}/AuditFeedItemAction";
            
            
            if (callerContext instanceof com.brivitra.patientengagement.core.session.PatientContext) {

                com.brivitra.patientengagement.core.session.PatientContext patientContext = (com.brivitra.patientengagement.core.session.PatientContext) callerContext;
        
                if (patientContext.getPatient() instanceof com.brivitra.patientengagement.core.session.IPEPatientIndex) {
                    com.brivitra.patientengagement.core.session.IPEPatientIndex patient = (com.brivitra.patientengagement.core.session.IPEPatientIndex)patientContext.getPatient();                    
                    patientIndex = patient.getPatientIndex() + "";                    
                    wsResourcePath = wsResourcePath.replace("{PatientIndex}",patientIndex);
                }
            }
                       
            // Non-patient contexts, and patients without an index, are sent as
            // "homepage/-1/AuditFeedItemAction".
            wsResourcePath = wsResourcePath.replace("{PatientIndex}","-1");
                            
            builder.appendEncodedPath(wsResourcePath);
            
            service.setUrl(builder.build().toString());
        
            service.setUserAgent(com.brivitra.patientengagement.core.webservice.UserAgentProvider.getInstance().getUserAgentString());       
    
            service.setAuthorization("MyChart" + " " + callerContext.getUser().getToken(com.brivitra.patientengagement.core.webservice.annotation.TokenType.MyChart));         
                
            service.addHeader("X-Epic-Locale", callerContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", callerContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", callerContext.getOrganization().getWebsiteName());

            service.setRequestProcessor(com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON));
            service.setResponseProcessor(com.brivitra.patientengagement.core.webservice.WebProcessorProvider.getResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditFeedItemActionResponse.class, callerContext));
            // As in getMixedItemFeed, the body travels under the parameter name "Request".
            service.addParameter("Request", request);
            return service;
        }
    }
}
