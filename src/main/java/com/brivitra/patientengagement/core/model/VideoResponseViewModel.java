/*
 * Fetches how-to video links and hands each back as LiveData, keeping one LiveData per video key
 * for the life of this view model so repeated calls share a request. Both the link request and the
 * static view log go through makeWebService. It builds a JSON call to the Interconnect base URL
 * with the "_2021" suffix, carrying the user's token and headers. A failed link request forgets
 * its key, so a later call tries again.
 */
package com.brivitra.patientengagement.core.model;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads the links of the organization's how-to videos, by video key. The result is null when the
 * organization has no how-to videos or the link could not be loaded.
 */
public class VideoResponseViewModel extends ViewModel {

    /**
     * Appended straight onto the base URL before the path, so a base of B gives
     * B_2021/video/GetVideoLink.
     */
    private static final String VERSION = "_2021";
    private static final String GET_VIDEO_LINK_PATH = "video/GetVideoLink";
    private static final String LOG_VIDEO_VIEW_PATH = "video/LogVideoView";
    private static final String VIDEO_KEY_PARAMETER = "VideoKey";

    /**
     * Static and synchronized: every instance and thread adds to the same set, which lasts as long
     * as the process.
     */
    private static final Set<String> sHandledVideos = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Not synchronized. loadVideoLink may call setValue, which LiveData permits only on the main
     * thread, so calls come from there.
     */
    private final Map<String, MutableLiveData<VideoResponse>> _videoLinks = new HashMap<>();

    public LiveData<VideoResponse> loadVideoLink(UserContext context, String videoKey) {
        // A known key returns its existing LiveData without a new request, whether its value is
        // pending, a link or null.
        MutableLiveData<VideoResponse> videoLink = _videoLinks.get(videoKey);
        if (videoLink != null) {
            return videoLink;
        }
        final MutableLiveData<VideoResponse> result = new MutableLiveData<>();
        // Stored before the feature check, so a key first asked for without access keeps its null
        // result for later calls too.
        _videoLinks.put(videoKey, result);
        if (context == null || context.getUser() == null || context.getOrganization() == null
                || !context.getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
            result.setValue(null);
            return result;
        }
        makeWebService(context, GET_VIDEO_LINK_PATH, videoKey)
                .setCompleteListener(result::setValue)
                .setErrorListener(exception -> {
                    // Dropping the entry lets the next call for this key retry, while observers of
                    // this LiveData still receive null.
                    _videoLinks.remove(videoKey);
                    result.setValue(null);
                })
                .run();
        return result;
    }

    /**
     * Records that the user has watched the video in this session.
     */
    public static void setVideoHandled(String videoKey) {
        sHandledVideos.add(videoKey);
    }

    /**
     * Tells the server that the signed-in user watched the video.
     */
    public static void logVideoView(String videoKey) {
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        // With no current organization context or no user there is nothing to log against, so it
        // returns quietly.
        if (organizationContext == null || organizationContext.getUsers().isEmpty()) {
            return;
        }
        // Logs under the first user of the organization context.
        UserContext userContext = ContextProvider.get().getContext(organizationContext.getOrganization(), organizationContext.getUsers().get(0));
        if (userContext != null) {
            // No listeners are set, so the response and any error are ignored here.
            makeWebService(userContext, LOG_VIDEO_VIEW_PATH, videoKey).run();
        }
    }

    /**
     * Needs the context's user and organization to be non-null; loadVideoLink checks both first.
     */
    private static IWebService<VideoResponse> makeWebService(UserContext context, String path, String videoKey) {
        IPEUser user = context.getUser();
        String baseUrl = user.getWebServiceUrl(UrlType.Interconnect);
        // A blank user URL falls back to the app-wide Interconnect URL.
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        String url = new Uri.Builder().encodedPath(baseUrl + VERSION).appendEncodedPath(path).build().toString();
        IWebService<VideoResponse> webService = new WebService<>(false);
        return webService.setUrl(url)
                .setUserAgent(UserAgentProvider.getInstance().getUserAgentString())
                .setAuthorization("MyChart " + user.getToken(TokenType.MyChart))
                .addHeader("X-Epic-Locale", user.getLocaleString())
                .addHeader("X-Epic-DeviceID", user.getDeviceID())
                .addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName())
                .setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
                .setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VideoResponse.class, context))
                .addParameter(VIDEO_KEY_PARAMETER, videoKey);
    }
}
