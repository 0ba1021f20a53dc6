/*
 * Requests the patient's health advisories and posts mark-complete requests through
 * CustomAsyncTask, turning each task's callbacks into calls on this package's own listener
 * interfaces. loadHealthAdvisories picks one of two requests based on whether the mark-complete
 * feature is available. The newer request reads a single GetHealthAdvisoriesResponse object and
 * the older one reads a list of HealthAdvisory elements, and each has its own adapter that hands
 * on a plain List<HealthAdvisory>. markComplete builds an XML request body, posts it, and parses
 * the returned string into a MarkCompleteResponse. The adapters send a null result or unparseable
 * reply to the failure callback, which they skip when no listener was given.
 */
package epic.mychart.android.library.healthadvisories;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A class containing methods for retrieving maintenance and advisory data from a Web Service.
 */
public final class HealthAdvisoryService
{
    /**
     * Receives the advisory list on success, or the call details on failure; those details can be
     * null when the task returned no result.
     */
    interface IWPOnHealthAdvisoriesLoadListener {
        void onHealthAdvisoriesLoaded(List<HealthAdvisory> advisories);
        void onHealthAdvisoriesFailed(CallInformation callInformation);

    }
    /**
     * Result element names: the first is for the older list request and the second for the newer
     * single-object request.
     */
    private static final String RESULT_OBJECT_NAME = "HealthAdvisory";
    private static final String RESULT_OBJECT_NAME_2017 = "GetHealthAdvisoriesResponse";

    // Prevent instantiation
    private HealthAdvisoryService(){}

    /**
     * Adapter for the older list request; it unwraps the ObjectList into a plain List before
     * passing it on.
     */
    private static class GetHealthAdvisoriesListListener implements IAsyncListener<ObjectList<HealthAdvisory>> {
        private IWPOnHealthAdvisoriesLoadListener _listener;

        private GetHealthAdvisoriesListListener(IWPOnHealthAdvisoriesLoadListener listener) {
            _listener = listener;
        }
        @Override
        public void onTaskCompleted(ObjectList<HealthAdvisory> listOfAdvisories) {
            // A null list counts as a failure, so the outer listener gets onHealthAdvisoriesFailed
            // with null call information instead of an empty list.
            if (listOfAdvisories == null) {
                // Failed
                onTaskFailed(null);
            } else {
                _listener.onHealthAdvisoriesLoaded(listOfAdvisories.getObjectList());
            }
        }

        @Override
        public void onTaskFailed(CallInformation callInformation) {
            if (_listener != null) {
                _listener.onHealthAdvisoriesFailed(callInformation);
            }
        }
    }

    /**
     * Adapter for the newer request, whose reply is one object wrapping the advisories.
     */
    private static class GetHealthAdvisoriesResponseListener implements IAsyncListener<GetHealthAdvisoriesResponse> {

        private IWPOnHealthAdvisoriesLoadListener _listener;

        private GetHealthAdvisoriesResponseListener(IWPOnHealthAdvisoriesLoadListener listener) {
            _listener = listener;
        }

        @Override
        public void onTaskCompleted(GetHealthAdvisoriesResponse response) {
            if (response == null) {
                // Failed
                onTaskFailed(null);
            } else {
                _listener.onHealthAdvisoriesLoaded(response.getHealthAdvisories());
            }
        }

        @Override
        public void onTaskFailed(CallInformation callInformation) {
            if (_listener != null) {
                _listener.onHealthAdvisoriesFailed(callInformation);
            }
        }
    }

    /**
     * Retrieves the data in asyncronous fashion and fires the listener upon completion
     */
    static CustomAsyncTask<?> loadHealthAdvisories(IWPOnHealthAdvisoriesLoadListener listener) {
        // Create the request for data
        GetHealthAdvisoriesListListener listListener = new GetHealthAdvisoriesListListener(listener);
        // Both tasks are built up front, but only one is started and returned.
        CustomAsyncTask<ObjectList<HealthAdvisory>> list = new CustomAsyncTask<>(listListener);
        GetHealthAdvisoriesResponseListener newListListener = new GetHealthAdvisoriesResponseListener(listener);
        CustomAsyncTask<GetHealthAdvisoriesResponse> list2017 = new CustomAsyncTask<>(newListListener);
        CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2013_Service;
        // The feature check decides both the namespace and the shape of the reply, which is why
        // the method returns a wildcard-typed task.
        if (HealthAdvisoryUtils.isMarkAsCompleteEnabled()) {
            // If the new 2017 version is available, use the new code
            list2017.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            // Fetches from the healthAdvisory endpoint with no parameters and reads one object
            // rooted at GetHealthAdvisoriesResponse.
            list2017.getObject("healthAdvisory", null, GetHealthAdvisoriesResponse.class, RESULT_OBJECT_NAME_2017);
            return list2017;
        } else {
            list.setNamespace(namespace);
            // Older path: reads HealthAdvisory elements from the same endpoint in the older
            // namespace.
            list.getList("healthAdvisory", null, HealthAdvisory.class, RESULT_OBJECT_NAME);
            return list;
        }
    }

    /**
     * Callback pair for markComplete; a finished request can still carry Success false and error
     * codes inside the response.
     */
    interface IWPMarkCompletedListener {
        /**
         * Called when the request to mark an advisory as completed has completed
         */
        void onMarkCompletedFinished(MarkCompleteResponse response);

        /**
         * Called when there is a failure in the request to mark an advisory as completed
         */
        void onMarkCompletedFailed(CallInformation callInfo);
    }

    /**
     * The task is typed to String, so this adapter parses the raw reply itself.
     */
    private static class MarkCompleteListener implements IAsyncListener<String> {
        private IWPMarkCompletedListener _listener;

        private MarkCompleteListener(IWPMarkCompletedListener listener) {
            _listener = listener;
        }

        @Override
        public void onTaskCompleted(String response) {
            MarkCompleteResponse markCompleteResponse = new MarkCompleteResponse();
            try {
                markCompleteResponse.parse(XmlUtil.getParser(response), "MarkCompleteResponse");
            } catch (XmlPullParserException | IOException e) {
                // Malformed XML reports failure with null call information, and the return stops
                // the success callback from also firing.
                onTaskFailed(null);
                return;
            }
            _listener.onMarkCompletedFinished(markCompleteResponse);
        }

        @Override
        public void onTaskFailed(CallInformation callInfo) {
            if (_listener != null) {
                _listener.onMarkCompletedFailed(callInfo);
            }
        }
    }

    /**
     * Builds a MarkCompleteRequest element in the newer namespace, with TopicID and DateCompleted
     * children that hold the given strings as passed.
     */
    private static String xmlForMarkComplete(String topicId, String markCompleteDateIso) throws IOException {
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2017_Service);
        serializer.startDocument();
        serializer.startTag("MarkCompleteRequest");

        serializer.writeTag("TopicID", topicId);
        serializer.writeTag("DateCompleted", markCompleteDateIso);

        serializer.endTag("MarkCompleteRequest");
        serializer.endDocument();
        return serializer.toString();
    }

    /**
     * Unlike the load, this always uses the newer namespace and posts for the patient index
     * currently held in Session.
     */
    static CustomAsyncTask<String> markComplete(String topicId, String markCompleteDateIso, IWPMarkCompletedListener listener) {
        MarkCompleteListener responseListener = new MarkCompleteListener(listener);
        CustomAsyncTask<String> task = new CustomAsyncTask<>(responseListener);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        // If building the XML throws, the post never runs, the listener is told directly, and the
        // unstarted task is still returned.
        try {
            task.post("healthAdvisory/MarkComplete", xmlForMarkComplete(topicId, markCompleteDateIso), Session.getPatientIndex());
        } catch (IOException e) {
            if (listener != null) {
                listener.onMarkCompletedFailed(new CallInformation(e));
            }
        }
        return task;
    }
}
