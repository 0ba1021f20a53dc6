package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Storage;

import java.util.ArrayList;
import java.util.List;

/* Performs operations to get the phone book and retrieve information about system listed
   organizations. */
public final class PhoneBookService{

    //region Fields
    private static final List<String> LOGIN_ORG_IDS = new ArrayList<>();
    private static boolean sLoginOrgIdsSetup = false;
    //endregion

    //region Public Methods
    public static void initLoginOrgIds() {
        // Loads the stored list only once per process. Later calls do nothing, so after the first
        // call the in-memory list is the source and storage is only written to.
        if (!sLoginOrgIdsSetup) {
            String orgIds = Storage.getApplicationString("KeyLoginOrganizationIdList", ""); //Most recently used last.
            if (!StringUtils.isNullOrWhiteSpace(orgIds)) {
                // Ids are stored joined by "^". split takes a regex, so the caret must be escaped.
                // Blank pieces are skipped, so "A^^B" gives [A, B].
                String[] orgIdArray = orgIds.split("\\^");
                for (String orgId : orgIdArray) {
                    if (!StringUtils.isNullOrWhiteSpace(orgId)) {
                        LOGIN_ORG_IDS.add(orgId);
                    }
                }
            }
            sLoginOrgIdsSetup = true;
        }
    }

    /**
     * Moves the current OrgId to the end of the list of login OrgIds and saves the list.
     */
    public static void addLoginOrgId() {
        String orgId = CustomStrings.getOrgId();
        // Removing first keeps each id once and moves it to the end, so the list stays ordered
        // from least to most recently used. For example, [A, B, C] after adding B becomes [A, C,
        // B].
        LOGIN_ORG_IDS.remove(orgId);
        LOGIN_ORG_IDS.add(orgId);
        // Saved in the same caret-joined format that initLoginOrgIds splits.
        Storage.setApplicationString("KeyLoginOrganizationIdList", TextUtils.join("^", LOGIN_ORG_IDS));
    }

    /**
     * Search for an org id string that has that baseOrgId, or an org id that equal this one.
     */
    public static String searchLoginOrgId(String baseOrgId) {
        String orgIdWithHyphen = baseOrgId + "-";
        // Walks from the end so the most recently used match wins.
        for (int i = LOGIN_ORG_IDS.size() - 1; i >= 0; i--) {
            String nextOrgId = LOGIN_ORG_IDS.get(i);
            // Matches the exact id or the id followed by a hyphen suffix. For example, "ABC"
            // matches "ABC-2" but not "ABCD".
            if (nextOrgId.equals(baseOrgId) || nextOrgId.startsWith(orgIdWithHyphen)) {
                return nextOrgId;
            }
        }
        // Returns an empty string, not null, when nothing matches.
        return "";
    }

    /**
     * Handles getting the phone book (or their equivalent data types).
     * If there is a branded web server defined and the app is not set
     * to use a custom phone book, return a phone book with only that org in it.
     * Otherwise go and get the phone book from the phone book service.
     *
     * @param context Activity context
     * @param callback Object for returning the phone book
     */
    static void getPhonebook(Context context, final IGetPhonebookCallback callback){
        WebServer preselectedServer = WebServer.createBrandedServerItem(context);
        // A branded server skips the service unless the custom server type is the phone book. On
        // this path the callback runs synchronously, before getPhonebook returns.
        if(preselectedServer != null && WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK){
            ObjectList<WebServer> phonebook = new ObjectList<>(1);
            phonebook.getObjectList().add(preselectedServer);
            callback.onGetPhonebook(phonebook);
        }else{
            // Otherwise the phone book is fetched asynchronously. A null callback makes the result
            // be dropped.
            new CustomAsyncTask<>(new IAsyncListener<ObjectList<WebServer>>() {
                @Override
                public void onTaskCompleted(ObjectList<WebServer> webServerObjectList) {
                    if (callback != null) {
                        callback.onGetPhonebook(webServerObjectList);
                    }
                }

                @Override
                public void onTaskFailed(CallInformation CallInformation) {
                    if (callback != null) {
                        callback.onFailPhonebook(CallInformation);
                    }
                }
            }).getPhoneBook();
        }
    }
    //endregion

    //region Interfaces
    /**
     * Interface used to capture and handle the webserver (phone book) asynchronous response
     * data from the phone book web service call.
     */
    interface IGetPhonebookCallback{

        /**
         * This is called when the phone book service responds with a successful call
         *
         * @param result The list of the webservers
         */
        void onGetPhonebook(ObjectList<WebServer> result);

        /**
         * This is called by the web service if the phonebook web service request fails.
         *
         * @param CallInformation The information about the failure that occurred during the phone book web service request.
         */
        void onFailPhonebook(CallInformation CallInformation);
    }
    //endregion

    //region Constructor
    private PhoneBookService(){
    }
    //endregion
}
