/*
 * Wraps the two insurance web calls in CustomAsyncTask requests on the MyChart_2014_Service
 * namespace, each for the patient index that Session reports. getCoverages asks the
 * insurance/getcoverages endpoint for a CoveragesResponse. getIDCard asks insurance/getidcard for
 * an IdCard, with the coverage ID as its single parameter. Each method forwards the task's success
 * or failure to its own listener interface.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;

public class InsuranceService {
    private static final String COVERAGES_RESPONSE = "CoveragesResponse";
    private static final String ID_CARD_RESPONSE = "IDCardResponse";

    public interface IGetCoveragesListener{
        void onCoveragesLoaded(CoveragesResponse coveragesResponse);
        void onLoadFailed(CallInformation callInfo);
    }

    public static void getCoverages(final IGetCoveragesListener callback) {
        // A null callback is rejected with NullPointerException before any request starts.
        if (callback == null) {
            throw new NullPointerException("Callback interface is a required parameter.");
        }
        CustomAsyncTask<CoveragesResponse> task = new CustomAsyncTask<>(new IAsyncListener<CoveragesResponse>() {
            @Override
            public void onTaskCompleted(CoveragesResponse response) {
                callback.onCoveragesLoaded(response);
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                callback.onLoadFailed(callInfo);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // The arguments are the endpoint path, no request parameters, the result class, the
        // response name constant and the current patient index.
        task.getObject("insurance/getcoverages", null, CoveragesResponse.class, COVERAGES_RESPONSE, Session.getPatientIndex());
    }

    public interface IGetIDCardListener{
        void onIDCardLoaded(IdCard card);
        void onLoadFailed(CallInformation callInfo);
    }

    public static void getIDCard(String coverageId, final IGetIDCardListener callback) {
        // A null callback makes this return without sending a request.
        if (callback == null) {
            return;
        }
        CustomAsyncTask<IdCard> task = new CustomAsyncTask<>(new IAsyncListener<IdCard>() {
            @Override
            public void onTaskCompleted(IdCard card) {
                callback.onIDCardLoaded(card);
            }

            @Override
            public void onTaskFailed(CallInformation callInfo) {
                callback.onLoadFailed(callInfo);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // The coverage ID is sent as the only request parameter, passed through as given.
        task.getObject("insurance/getidcard", new String[]{coverageId}, IdCard.class, ID_CARD_RESPONSE, Session.getPatientIndex());
    }
}
