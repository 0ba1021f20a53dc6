/*
 * Builds request objects for the to-do feature's server endpoints. A lazily created singleton
 * hands out an implementation whose methods each return a newly configured IWebService, typed by
 * the response class that endpoint's reply is parsed into. All eighteen methods follow one path:
 * take a base URL from the patient, else the user, else the UrlProvider default; glue on a fixed
 * suffix; append an endpoint path whose {PatientIndex} placeholder is filled from the patient;
 * then set the user agent, an authorization value and three custom headers read from the context's
 * user and organization. Request and response processors come from WebProcessorProvider, the
 * PatientContext is handed to the response processor, and method arguments are added as named
 * parameters. Apart from the cached instance this class keeps no state, so every call yields an
 * independent service object for the caller to use.
 */
package com.brivitra.patientengagement.todo.component;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.todo.models.TaskInstanceLogInfo;
import com.brivitra.patientengagement.todo.models.TaskInstanceSaveInfo;
import com.brivitra.patientengagement.todo.models.service.GetNotificationSettingsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPatientCreatedTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersistentTasksServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetPersonalizedGroupsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetTimeZoneListServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoServiceResponse;
import com.brivitra.patientengagement.todo.models.service.PutTaskInstancesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;

/**
 * Entry point for the to-do web service API. The implementing class is private, so the only way to
 * reach it from outside is through getApi.
 */
public class GeneratedToDoWebServiceAPI {

    /**
     * Returns an implementation of a web service API for IToDoWebServiceAPI
     */
    public static IToDoWebServiceAPI getApi() {
        // Lazy creation: the first call builds the implementation and later calls return that same
        // object. This is harmless to share because the implementation has no fields and builds
        // fresh objects on every call.
        if (_instance == null) {
            _instance = new ToDoWebServiceAPIImpl();
        }
        return _instance;
    }

    /**
     * Cached implementation, null until getApi runs for the first time and never reset afterwards.
     */
    private static IToDoWebServiceAPI _instance;

    /**
     * Implements every interface method by filling a new WebService. The methods differ only in
     * URL suffix, endpoint path, request format, response class and the parameters added, so a
     * change to the shared steps has to be repeated in each method.
     */
    private static class ToDoWebServiceAPIImpl implements IToDoWebServiceAPI {

        /*
         * WebService Methods
         */

        @Override
        public IWebService<GetToDoServiceResponse> getToDos(PatientContext param_patientContext, java.util.List<String> param_toDoEventTypes) {
            // A new service object per call, so headers and parameters added below never carry
            // over into another request. Every method in this class passes false to the
            // constructor.
            IWebService<GetToDoServiceResponse> webService = new WebService<GetToDoServiceResponse>(false);
            
            // Uri.Builder is used only to join path pieces. No scheme or authority is ever set, so
            // the whole base URL, scheme and host included, goes into the path, and toString later
            // returns that path text as the complete URL.
            Uri.Builder builder = new Uri.Builder();
            // Stays null unless the context supplies a URL. Null and whitespace-only values are
            // treated alike and both lead to the default below.
            String hostName = null;
            //host
            if (param_patientContext != null) {
                // The patient's own Interconnect URL takes priority. The user's URL is read only
                // when the patient is absent or isNullOrWhiteSpace holds for the patient's value.
                // A null context skips both lookups.
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Falls back to the UrlProvider Interconnect default when neither the patient nor the
            // user gave a usable host. The suffix is concatenated with no separator, so a base of
            // base becomes the path base_2017.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2017");
            
            // {PatientIndex} is a literal placeholder in the path text. It is replaced below only
            // when the patient implements IPEPatientIndex; otherwise the braces text stays in the
            // path exactly as written.
            String urlPath = "{PatientIndex}/gettodos";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                // Concatenating with an empty string turns the index into text, so an index of 7
                // turns the path into 7/gettodos.
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            // appendEncodedPath inserts a slash when the existing path does not already end in one
            // and leaves the segment unescaped. Traced through the example above, the path becomes
            // base_2017/7/gettodos.
            builder.appendEncodedPath(urlPath);
            
            // The built string is the full request URL, because the builder holds nothing but the
            // path.
            webService.setUrl(builder.build().toString());
            // The same user-agent string from the process-wide provider is set on every request
            // this class builds.
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            // The authorization line above and these three header lines call getUser and
            // getOrganization directly, without the null checks used in the host lookup. So the
            // context, its user and its organization must all be non-null when any method in this
            // class is called. The authorization value is the user's token after a fixed word and
            // a space.
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            // Chooses how the request is encoded. Fifteen methods here pass JSON, while
            // getPersonalizedGroups, getPatientCreatedTasks and getPersistentTasks pass Get.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor is given the target class and the same PatientContext. The
            // class must match the generic type of the returned IWebService, here
            // GetToDoServiceResponse.
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetToDoServiceResponse.class,
                            param_patientContext));
            
            webService.addParameter("ToDoEventTypes", param_toDoEventTypes);
            // The service is handed back configured. Running it and reading the parsed response
            // are up to the caller.
            return webService;
        }

        /**
         * Builds the same way as getToDos but points at gettodochanges and parses
         * GetToDoChangesServiceResponse. The two int arguments become the ChangeCount and
         * TimeRange parameters.
         */
        @Override
        public IWebService<GetToDoChangesServiceResponse> getToDoChanges(PatientContext param_patientContext, int param_CHANGE_COUNT, int param_TIME_RANGE) {
            IWebService<GetToDoChangesServiceResponse> webService = new WebService<GetToDoChangesServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                // Same host priority as getToDos: patient first, then user, then the UrlProvider
                // default on the next line.
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Same _2017 suffix as getToDos. Each endpoint in this class uses one of four literal
            // suffixes, _2017, _2018, _2019 or _2020. The suffix is written into each method
            // rather than computed, so moving an endpoint to another suffix means editing this
            // line only.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2017");
            
            // Lower-case endpoint name after the patient index placeholder. Once the index is
            // filled in, this gives a path such as base_2017/7/gettodochanges.
            String urlPath = "{PatientIndex}/gettodochanges";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // GetToDoChangesServiceResponse is requested here. Swapping in another class without
            // also changing the method's return type would not compile, because the generic types
            // have to agree.
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetToDoChangesServiceResponse.class,
                            param_patientContext));
            
            // Both ints are added as given. There is no range check here, so zero or negative
            // counts and ranges are not rejected by this method.
            webService.addParameter("ChangeCount", param_CHANGE_COUNT);
            webService.addParameter("TimeRange", param_TIME_RANGE);
            return webService;
        }

        /**
         * Sends a status change for one task: the task ID and instant strings plus two int status
         * codes. The reply is parsed into the generic SingleWebServiceResponse, which eleven
         * methods in this class share.
         */
        @Override
        public IWebService<SingleWebServiceResponse> putTaskStatus(PatientContext param_patientContext, String param_TASK_ID, String param_TASK_INSTANT, int param_TASK_STATUS, int param_EDUCATION_POINT_STATUS) {
            IWebService<SingleWebServiceResponse> webService = new WebService<SingleWebServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // _2017 suffix, the same as the two to-do readers above. putTaskInstances, by
            // contrast, uses _2018.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2017");
            
            // Endpoint path for a single task's status; the index replacement below works the same
            // way as in getToDos.
            String urlPath = "{PatientIndex}/puttaskstatus";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // SingleWebServiceResponse is parsed with the same context-aware processor as the
            // richer response types.
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class,
                            param_patientContext));
            
            // The string arguments are added without null or format checks. TaskInstant is passed
            // as text, so whatever format the caller produced is what gets added.
            webService.addParameter("TaskID", param_TASK_ID);
            webService.addParameter("TaskInstant", param_TASK_INSTANT);
            // The meanings of the int codes are not defined in this class. They are added as raw
            // numbers under Status and EducationPointStatus.
            webService.addParameter("Status", param_TASK_STATUS);
            webService.addParameter("EducationPointStatus", param_EDUCATION_POINT_STATUS);
            return webService;
        }

        /**
         * Batch save that sends a list of TaskInstanceSaveInfo objects and parses
         * PutTaskInstancesServiceResponse. This is one of the seven methods on the _2018 suffix.
         */
        @Override
        public IWebService<PutTaskInstancesServiceResponse> putTaskInstances(PatientContext param_patientContext, java.util.List<TaskInstanceSaveInfo> param_TASK_INSTANCES) {
            IWebService<PutTaskInstancesServiceResponse> webService = new WebService<PutTaskInstancesServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // The suffix is part of the path, so with the same host this request goes to
            // base_2018/... rather than base_2017/..., a different base path from the single-task
            // update.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2018");
            
            // Endpoint path for the batch save. The list itself travels as a parameter, not in the
            // path.
            String urlPath = "{PatientIndex}/puttaskinstances";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // A dedicated response class is parsed here, unlike the status and log calls that use
            // SingleWebServiceResponse.
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, PutTaskInstancesServiceResponse.class,
                            param_patientContext));
            
            // The whole list goes under one TaskInstances key. logTaskInstances uses the same key
            // with TaskInstanceLogInfo elements, so the two requests are told apart only by their
            // paths.
            webService.addParameter("TaskInstances", param_TASK_INSTANCES);
            return webService;
        }

        /**
         * Marks one to-do change, identified by the ChangeID and ChangeDAT strings and carrying an
         * IsEncrypted flag. The reply is a SingleWebServiceResponse.
         */
        @Override
        public IWebService<SingleWebServiceResponse> putViewedToDoChange(PatientContext param_patientContext, String param_CHANGE_ID, String param_CHANGE_DAT, boolean param_IsEncrypted) {
            IWebService<SingleWebServiceResponse> webService = new WebService<SingleWebServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // _2017 suffix, grouped with the other change and task status endpoints.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2017");
            
            // Endpoint path for recording a viewed change; the index is filled from the patient as
            // in the other methods.
            String urlPath = "{PatientIndex}/putviewedtodochange";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class,
                            param_patientContext));
            
            // The two identifier strings are added without checks. IsEncrypted is only forwarded
            // as a boolean parameter; this method does no encryption or decoding of the
            // identifiers.
            webService.addParameter("ChangeID", param_CHANGE_ID);
            webService.addParameter("ChangeDAT", param_CHANGE_DAT);
            webService.addParameter("IsEncrypted", param_IsEncrypted);
            return webService;
        }

        /**
         * Sends TaskInstanceLogInfo entries on the _2018 suffix. Unlike putTaskInstances, which
         * shares the TaskInstances key, it expects only SingleWebServiceResponse back.
         */
        @Override
        public IWebService<SingleWebServiceResponse> logTaskInstances(PatientContext param_patientContext, java.util.List<TaskInstanceLogInfo> param_TASK_INSTANCES) {
            IWebService<SingleWebServiceResponse> webService = new WebService<SingleWebServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // The suffix matches putTaskInstances, so with the same host both requests share one
            // base path and differ only in their last segment.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2018");
            
            // Endpoint path for logging task instances.
            String urlPath = "{PatientIndex}/logtaskinstances";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class,
                            param_patientContext));
            
            // One list parameter. An empty list is not filtered out here.
            webService.addParameter("TaskInstances", param_TASK_INSTANCES);
            return webService;
        }

        /**
         * Reads notification settings. The context is the only argument and no parameters are
         * added, yet the request format stays JSON.
         */
        @Override
        public IWebService<GetNotificationSettingsServiceResponse> getNotificationSettings(PatientContext param_patientContext) {
            IWebService<GetNotificationSettingsServiceResponse> webService = new WebService<GetNotificationSettingsServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // _2018 suffix, shared with every notification and time zone endpoint below.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2018");
            
            // Endpoint path for reading the notification settings.
            String urlPath = "{PatientIndex}/getnotificationsettings";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            // JSON format with no parameters. getTimeZoneList does the same, while the three
            // argument-free methods that use the Get format are getPersonalizedGroups,
            // getPatientCreatedTasks and getPersistentTasks.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // GetNotificationSettingsServiceResponse is the typed result for this read.
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                            GetNotificationSettingsServiceResponse.class, param_patientContext));
            
            // Returns without adding any parameter; the service carries only its URL, headers,
            // authorization and processors.
            return webService;
        }

        /**
         * Writes notification preferences: two booleans, a daily digest time string and a
         * NotificationSetting object, all sent on the _2018 suffix.
         */
        @Override
        public IWebService<SingleWebServiceResponse> putNotificationSettings(PatientContext param_patientContext, boolean param_ENABLE_TASK_REMINDERS, boolean param_ENABLE_DAILY_DIGEST, String param_DAILY_DIGEST_TIME_UTC, com.brivitra.patientengagement.todo.models.NotificationSetting param_NEW_NOTIFICATION_SETTING) {
            IWebService<SingleWebServiceResponse> webService = new WebService<SingleWebServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2018");
            
            // Endpoint path for saving the notification settings.
            String urlPath = "{PatientIndex}/putnotificationsettings";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class,
                            param_patientContext));
            
            // The parameter keys differ from the argument names: ENABLE_TASK_REMINDERS goes out as
            // ReceiveTaskReminders and ENABLE_DAILY_DIGEST as UseDailyDigest. It is the keys that
            // name the values in the request, so renaming an argument is harmless but changing a
            // key is not.
            webService.addParameter("ReceiveTaskReminders", param_ENABLE_TASK_REMINDERS);
            webService.addParameter("UseDailyDigest", param_ENABLE_DAILY_DIGEST);
            // The digest time is a string formatted by the caller and is not parsed or validated
            // here.
            webService.addParameter("DailyDigestTimeUTC", param_DAILY_DIGEST_TIME_UTC);
            // The NotificationSetting object is added whole under the Setting key, alongside the
            // three simpler values.
            webService.addParameter("Setting", param_NEW_NOTIFICATION_SETTING);
            return webService;
        }

        /**
         * Reads personalized groups. It adds no parameters and, unlike getNotificationSettings,
         * uses the Get request format.
         */
        @Override
        public IWebService<GetPersonalizedGroupsServiceResponse> getPersonalizedGroups(PatientContext param_patientContext) {
            IWebService<GetPersonalizedGroupsServiceResponse> webService = new WebService<GetPersonalizedGroupsServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // _2017 suffix, even though the other settings reads in this class use _2018.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2017");
            
            // Endpoint path for the group list.
            String urlPath = "{PatientIndex}/getpersonalizedgroups";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            // One of the three methods that choose the Get format. With no parameters added, the
            // request carries only the URL, headers and authorization.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            // Parses GetPersonalizedGroupsServiceResponse with the shared context-aware response
            // processor.
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                            GetPersonalizedGroupsServiceResponse.class, param_patientContext));
            
            return webService;
        }

        /**
         * Sets a time for one personalized group. Both the group ID and the time in seconds arrive
         * as strings.
         */
        @Override
        public IWebService<SingleWebServiceResponse> putPersonalizedTime(PatientContext param_patientContext, String param_GROUP_ID, String param_PERSONALIZED_TIME_IN_SECONDS) {
            IWebService<SingleWebServiceResponse> webService = new WebService<SingleWebServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // _2017 suffix, the same as getPersonalizedGroups, so the read and the write for
            // groups share one base path.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2017");
            
            // Endpoint path for saving a group's time.
            String urlPath = "{PatientIndex}/putpersonalizedtime";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class,
                            param_patientContext));
            
            // The seconds value is a String, not a number, so the caller formats it; for example
            // ninety minutes would have to be passed as the text 5400. An empty or non-numeric
            // string is not caught here.
            webService.addParameter("GroupID", param_GROUP_ID);
            webService.addParameter("PersonalizedTimeInSeconds", param_PERSONALIZED_TIME_IN_SECONDS);
            return webService;
        }

        /**
         * Saves one boolean preference on the _2018 suffix, sent under the
         * AlertWhenTimeZoneDiffers key.
         */
        @Override
        public IWebService<SingleWebServiceResponse> putTimeZoneAlertSetting(PatientContext param_patientContext, boolean param_SHOW_ALERT) {
            IWebService<SingleWebServiceResponse> webService = new WebService<SingleWebServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2018");
            
            // Endpoint path for the alert preference.
            String urlPath = "{PatientIndex}/puttimezonealertsetting";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // SingleWebServiceResponse is parsed here as well.
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class,
                            param_patientContext));
            
            // The key differs from the argument name SHOW_ALERT, so a rename of the argument
            // leaves the request unchanged.
            webService.addParameter("AlertWhenTimeZoneDiffers", param_SHOW_ALERT);
            return webService;
        }

        /**
         * Saves a time zone identified by a title string under TimeZoneTitle. getTimeZoneList,
         * further down in this class, reads the zone list.
         */
        @Override
        public IWebService<SingleWebServiceResponse> putNotificationTimeZoneSetting(PatientContext param_patientContext, String param_timeZoneTitle) {
            IWebService<SingleWebServiceResponse> webService = new WebService<SingleWebServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // _2018 suffix, shared with the other time zone endpoints.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2018");
            
            // Endpoint path for the notification time zone.
            String urlPath = "{PatientIndex}/putnotificationtimezonesetting";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class,
                            param_patientContext));
            
            // The title is added as given, with no check against any list.
            webService.addParameter("TimeZoneTitle", param_timeZoneTitle);
            return webService;
        }

        /**
         * Fetches the time zone list on the _2018 suffix, with no parameters and the JSON request
         * format.
         */
        @Override
        public IWebService<GetTimeZoneListServiceResponse> getTimeZoneList(PatientContext param_patientContext) {
            IWebService<GetTimeZoneListServiceResponse> webService = new WebService<GetTimeZoneListServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Same suffix as the two time zone writers above.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2018");
            
            // Endpoint path for the zone list.
            String urlPath = "{PatientIndex}/gettimezonelist";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The typed result is GetTimeZoneListServiceResponse.
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetTimeZoneListServiceResponse.class,
                            param_patientContext));
            
            // Returns with no parameters added.
            return webService;
        }

        /**
         * Reads the tasks created by the patient on the _2019 suffix, using the Get format and no
         * parameters.
         */
        @Override
        public IWebService<GetPatientCreatedTasksServiceResponse> getPatientCreatedTasks(PatientContext param_patientContext) {
            IWebService<GetPatientCreatedTasksServiceResponse> webService = new WebService<GetPatientCreatedTasksServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // _2019 suffix, shared by this method, the two task actions below and getToDoProgress.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2019");
            
            // This path and the next two are mixed case, unlike the lower-case paths above.
            // appendEncodedPath keeps the case exactly as written.
            String urlPath = "{PatientIndex}/getPatientCreatedTasks";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            // Get format, as with getPersonalizedGroups and getPersistentTasks.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                            GetPatientCreatedTasksServiceResponse.class, param_patientContext));
            
            return webService;
        }

        /**
         * Sends one PatientCreatedTask object under the Task key to the
         * discontinuePatientCreatedTask endpoint and parses SingleWebServiceResponse.
         */
        @Override
        public IWebService<SingleWebServiceResponse> discontinuePatientCreatedTasks(PatientContext param_patientContext, com.brivitra.patientengagement.todo.models.PatientCreatedTask param_Task) {
            IWebService<SingleWebServiceResponse> webService = new WebService<SingleWebServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // Same _2019 suffix as getPatientCreatedTasks.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2019");
            
            // The endpoint name is the only thing that separates this request from
            // submitPatientCreatedTasks.
            String urlPath = "{PatientIndex}/discontinuePatientCreatedTask";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class,
                            param_patientContext));
            
            // The whole task object is added, not just an identifier. A null task is not checked
            // for here.
            webService.addParameter("Task", param_Task);
            return webService;
        }

        /**
         * Same shape as discontinuePatientCreatedTasks, with one PatientCreatedTask under Task on
         * the _2019 suffix. Because only the path differs, an error in this path string would send
         * the request to another endpoint with an identical body and nothing else to tell the two
         * apart.
         */
        @Override
        public IWebService<SingleWebServiceResponse> submitPatientCreatedTasks(PatientContext param_patientContext, com.brivitra.patientengagement.todo.models.PatientCreatedTask param_Task) {
            IWebService<SingleWebServiceResponse> webService = new WebService<SingleWebServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2019");
            
            // Endpoint path for submitting a new patient-created task.
            String urlPath = "{PatientIndex}/submitPatientCreatedTask";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SingleWebServiceResponse.class,
                            param_patientContext));
            
            // Same key and argument type as the discontinue call.
            webService.addParameter("Task", param_Task);
            return webService;
        }

        /**
         * Requests progress data using an int Days value and a client date string. The reply is
         * parsed as GetProgressServiceResponse.
         */
        @Override
        public IWebService<GetProgressServiceResponse> getToDoProgress(PatientContext param_patientContext, int param_DAYS, String param_CLIENT_DATE) {
            IWebService<GetProgressServiceResponse> webService = new WebService<GetProgressServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // _2019 suffix, shared with the patient-created task endpoints.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2019");
            
            // The path begins with a capital G and is kept as written.
            String urlPath = "{PatientIndex}/GetProgressData";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                            GetProgressServiceResponse.class, param_patientContext));
            
            // Days is not range checked, and ClientDate is added in whatever format the caller
            // produced.
            webService.addParameter("Days", param_DAYS);
            webService.addParameter("ClientDate", param_CLIENT_DATE);
            return webService;
        }

        /**
         * The only method on the _2020 suffix. It uses the Get format and adds no parameters.
         */
        @Override
        public IWebService<GetPersistentTasksServiceResponse> getPersistentTasks(PatientContext param_patientContext) {
            IWebService<GetPersistentTasksServiceResponse> webService = new WebService<GetPersistentTasksServiceResponse>(false);
            
            Uri.Builder builder = new Uri.Builder();
            String hostName = null;
            //host
            if (param_patientContext != null) {
                if (param_patientContext.getPatient() != null) {
                    hostName = param_patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(hostName) && param_patientContext.getUser() != null) {
                    hostName = param_patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            // _2020 appears only here, so this request goes to a base path that no other method in
            // the class uses.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(hostName) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : hostName) + "_2020");
            
            // Endpoint path for the persistent task list.
            String urlPath = "{PatientIndex}/getPersistentTasks";
            if (param_patientContext != null && param_patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)param_patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(urlPath);
            
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            //Authorization
            webService.setAuthorization("MyChart " + param_patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", param_patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", param_patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", param_patientContext.getOrganization().getWebsiteName());
            
            // Get format, the third and last method here that uses it.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON,
                            GetPersistentTasksServiceResponse.class, param_patientContext));
            
            // Returns the service typed to GetPersistentTasksServiceResponse.
            return webService;
        }
    }

}
