/*
 * Fetches a URL for an extensible link identified by a session variable and hands it to a caller
 * callback. Both overloads delegate to CustomFeatureService's link task, using a feature created
 * from that variable. The service's success and failure callbacks are adapted onto
 * IWPOnGetFDILink. The task is returned to the caller as a handle to the asynchronous work.
 */
package epic.mychart.android.library.api.extensibility;

import android.content.Context;
import android.os.AsyncTask;

import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.CustomFeatureService;
import epic.mychart.android.library.springboard.GetExtensibleLinkResponse;

import java.util.Map;

public class WPAPIFDILink
{
    private WPAPIFDILink()
    {
        //Restrict object instantiation.
    }

    /**
     * Same as the overload below with no extra parameters; it passes null for the map.
     */
    public static AsyncTask getUrlString(Context context, IWPPatient patient, String fdiLinkSessionVariable, final IWPOnGetFDILink callback)
    {
        return getUrlString(context, patient, fdiLinkSessionVariable, null, callback);
    }

    public static AsyncTask getUrlString(Context context, IWPPatient patient, String fdiLinkSessionVariable, Map<String, String> parameters, final IWPOnGetFDILink callback)
    {
        return CustomFeatureService.getExtensibleLinkTask(context, patient, CustomFeature.createFDIFeature(fdiLinkSessionVariable, false), parameters, new CustomFeatureService.IOnGetExtensibleLink()
                        {
                            @Override
                            public void onGetExtensibleLink(GetExtensibleLinkResponse response)
                            {
                                // Only the URL is passed on; the rest of the response is not
                                // exposed.
                                callback.onSucceeded(response.getUrl());
                            }

                            @Override
                            public void onFailGetExtensibleLink(CallInformation callInformation)
                            {
                                // The failure details in callInformation are dropped, so callers
                                // always receive the same generic failure error.
                                callback.onFailed(new WPError("Failed to get extensible link", WPError.WPErrorType.GENERIC_FAILURE));
                            }
                        },
                null);
    }

    public interface IWPOnGetFDILink
    {
        void onSucceeded(String url);

        void onFailed(WPError error);
    }
}
