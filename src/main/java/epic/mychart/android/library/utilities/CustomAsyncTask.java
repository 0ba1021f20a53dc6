package epic.mychart.android.library.utilities;

import android.os.AsyncTask;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.custominterfaces.IServiceStreamWriter;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.WebServiceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A class used in place of the normal {@link android.os.AsyncTask} in the MyChart API. This class calls upon the
 * {@link epic.mychart.android.library.utilities.DataConnector} to connect to member methods and obtain data. There are many public member methods that
 * allow other objects to access other web service calls through the {@link DataConnector}.
 * <p>
 * Unlike a normal {@link android.os.AsyncTask} object, constructing a {@link CustomAsyncTask} is a two step process.
 * First, you use the constructor to initialize it with a {@link IAsyncListener} member that listens for the
 * completion of the task (which happens in {@link #onPostExecute(Object)} override in this class). Then you
 * call the service access getter method, specifying arguments as necessary.
 *
 * @see epic.mychart.android.library.utilities.DataConnector
 */
public class CustomAsyncTask<T> extends AsyncTask<Object, Integer, T> {

    /***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ************************************** **************************************************************************************************************************************************
     ***********************************************************************                    MEMBER VARIABLES                   **********************************************************
     ******************************************************************************************************************************************** *******************************************
     ***************************************************************************************************************************************************************************************
     **********************************************************************************************************************************************************************/

    /**
     * A constant value that specifies no patient is selected.
     */
    public final static int NO_PATIENT_INDEX = -1;

    //The possible namespaces the various methods could use for communication
    public enum Namespace {
        /**
         * Each value is the suffix that identifies a service year. The 2010 namespace has an empty
         * suffix and is the default for every task until setNamespace is called.
         */
        MyChart_2010_Service(""),
        MyChart_2011_Service("_2011"),
        MyChart_2012_Service("_2012"),
        MyChart_2013_Service("_2013"),
        MyChart_2014_Service("_2014"),
        MyChart_2015_Service("_2015"),
        MyChart_2016_Service("_2016"),
        MyChart_2017_Service("_2017"),
        MyChart_2018_Service("_2018"),
        MyChart_2019_Service("_2019");

        private String _value;
        Namespace(String __value)
        {
            _value = __value;
        }

        public String get()
        {
            return _value;
        }
    }

    //The various method names that this class calls upon
    private enum RequestMethod {
        /**
         * Each constant's method string is passed to the DataConnector constructor in
         * doInBackground and postSync. doInBackground then picks the DataConnector call from the
         * constant itself.
         */
        GET_OBJECT {
            @Override
            String getMethodString() {
                return "getObject";
            }
        },
        GET_LIST {
            @Override
            String getMethodString() {
                return "getList";
            }
        },
        LOGIN {
            @Override
            String getMethodString() {
                return "login";
            }
        },
        LIBRARY_LOGIN {
            @Override
            String getMethodString() {
                return "libraryLogin";
            }
        },
        TOKEN_LOGIN {
            @Override
            String getMethodString() {
                return "tokenLogin";
            }
        },
        SECONDARY_TOKEN_LOGIN {
            @Override
            String getMethodString() {
                return "secondaryTokenLogin";
            }
        },
        GET {
            @Override
            String getMethodString() {
                return "get";
            }
        },
        GET_PATIENT_ACCESSES {
            @Override
            String getMethodString() {
                return "getPatientAccesses";
            }
        },
        POST {
            @Override
            String getMethodString() {
                return "post";
            }
        },
        POST_BACKGROUND {
            @Override
            String getMethodString() {
                return "postBackground";
            }
        },
        GET_IMAGE_FROM_URL {
            @Override
            String getMethodString() {
                return "getImageFromUrl";
            }
        },
        GET_PHONEBOOK {
            @Override
            String getMethodString() {
                return "getPhoneBook";
            }
        },
        GET_CUSTOM_STRINGS {
            @Override
            String getMethodString() {
                return "getCustomStrings";
            }
        },
        POST_DATA_STREAM {
            @Override
            String getMethodString() {
                return "postDataStream";
            }
        },
        POST_URL {
            @Override
            String getMethodString() { return "postUrl"; }
        },
        GET_URL_WITH_TIMEOUT {
            @Override
            String getMethodString() { return "getUrlWithTimeout"; }
        },
        DOWNLOAD_FILE {
            @Override
            String getMethodString() { return "downloadFile"; }
        };

        /**
         * Gets the name of the requested method endpoint.
         */
        abstract String getMethodString();
    }

    /**
     * Set while logging out; tasks that require a ticket are skipped while this is set.
     */
    public static boolean sIsLoggingOut = false;

    /**
     * Executor used for background tasks. It shares the sizing of the AsyncTask thread pool
     * but uses its own unbounded work queue.
     */
    private static ThreadPoolExecutor sCustomThreadPoolExecutor;
    /**
     * Creates, on first use, the pool that tasks run on when executed with the low-priority flag.
     * Tasks sent here do not wait behind tasks started with plain execute(), which AsyncTask runs
     * one at a time on its default serial executor.
     */
    private static Executor getCustomThreadPoolExecutor() {
        if (sCustomThreadPoolExecutor == null) {
            // The cast relies on AsyncTask.THREAD_POOL_EXECUTOR being a ThreadPoolExecutor, so
            // that its core size, maximum size and keep-alive can be copied.
            ThreadPoolExecutor currentExecutor = (ThreadPoolExecutor) THREAD_POOL_EXECUTOR;

            //Take the existing core pool size and max pools and timeout settings, but implement our own blocking queue
            int corePoolSize = currentExecutor.getCorePoolSize();
            int maximumPoolSize = currentExecutor.getMaximumPoolSize();
            long keepAliveTime = currentExecutor.getKeepAliveTime(TimeUnit.MILLISECONDS);
            // This queue has no capacity limit, and ThreadPoolExecutor only adds threads beyond
            // the core size when its queue is full. So this pool never grows past corePoolSize,
            // maximumPoolSize has no effect, and no task is rejected for lack of queue space.
            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

            // keepAliveTime was read in milliseconds above, so the same unit has to be given here
            // or the idle timeout would be scaled wrongly.
            sCustomThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                    TimeUnit.MILLISECONDS, workQueue);
        }

        return sCustomThreadPoolExecutor;
    }

    //The listener in this object's task for what happens when the result is obtained
    private final IAsyncListener<T> _listener;

    //Used to determine if this task shows a progress dialog
    private boolean _showDialog = true;

    //The text to show on the progress dialog
    private String _dialogText = "";

    //A reference to the activity that is requesting to show (and will hide) the dialog
    private MyChartActivity _activity;

    //Request parameters passed on to the DataConnector
    private String _serviceName;
    private String[] _serviceArgs;
    private String _startTag;
    private Class<? extends IObject> _type;
    /**
     * Only WebServiceResponse.class changes behaviour: onPostExecute then wraps the raw string
     * result and attaches failed organizations. Any other value, including null, leaves the result
     * untouched.
     */
    private Class<T> _taskType;
    private String _body;
    private String _serverUrl;
    /**
     * Zero unless a getter sets it. getPhoneBook, getPatientAccesses, the login methods and the
     * URL requests never set it.
     */
    private int _ptNdx;
    /**
     * Read on the background thread, so setNamespace has to be called before the getter method
     * that starts the task.
     */
    private Namespace _namespace = Namespace.MyChart_2010_Service;
    private RequestMethod _method;
    private String _url;
    private String _username;
    private String _authToken;
    private boolean _authTokenPassword;
    private String _authWebsiteName;
    private boolean _authUsernameEncrypted;
    private IServiceStreamWriter _dataStreamWriter;
    /**
     * Filled only from the community link header in onPostExecute, and only for WebServiceResponse
     * tasks. getFailedOrganizations reads it.
     */
    private List<OrganizationInfo> communityLinkStatus = new ArrayList<>();

    // Map for optional headers
    private HashMap<String, String> _optionalHeaders;

    /**
     * Separates the header name from the organization entries. For example,
     * "X-Epic-H2G-CommunityLinkHeader~A~B" yields that name followed by entries "A" and "B".
     */
    private final static String COMMUNITY_LINK_STATUS_ORG_DELIMITER = "~";

    //The device id sent along with background posts
    private String _deviceId;

    //Image specific variables
    private int _desiredImageWidth;
    private int _desiredImageHeight;

    // The timeout to be used for requests
    private int _requestTimeout;

    //The DataConnector used by this class and accompanying task
    private DataConnector _dataConnector;

    /**
     * When true, doInBackground skips the request if no auth ticket exists or a logout is in
     * progress.
     */
    private boolean _requiresTicket = false;

    /**************************************************************************************************************************************************************************************************************
     * **********************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ********************************************************************************              CONSTRUCTOR METHODS             ************************************************************************
     *****************************************************************************************************************************************************************************************
     **********************************************************************************************************************************************************************************************************************/

    /**
     * The general constructor method, creates a new instance of {@link CustomAsyncTask} that PREVENTS user interaction
     * while waiting on data. This allows the task to show a progress dialog. When the task is finished executing,
     * {@link IAsyncListener#onTaskCompleted(Object)} or {@link IAsyncListener#onTaskFailed(CallInformation)} will
     * get called.
     *
     * @param __activity Reference to the {@link MyChartActivity} object that instantiated this class. Used to display
     *                   a dialog.
     * @param __listener A reference to the object that listens for onTaskCompleted events.
     */
    public CustomAsyncTask(MyChartActivity __activity, IAsyncListener<T> __listener) {
        //Set the task's activity and listener
        _activity = __activity;
        // The activity is only used for the progress dialog and as the last handler of failures
        // that the listener cannot handle.
        _listener = __listener;
    }

    /**
     * The general constructor method, creates a new instance of {@link CustomAsyncTask} that PREVENTS user interaction
     * while waiting on data. This allows the task to show a progress dialog. While the task is executing,
     * the dialog will have the text passed in as the second parameter. When the task is finished executing,
     * {@link IAsyncListener#onTaskCompleted(Object)} or {@link IAsyncListener#onTaskFailed(CallInformation)} will
     * get called.
     *
     * @param __activity   Reference to the {@link MyChartActivity} object that instantiated this class. Used to display
     *                     a dialog.
     * @param __dialogText String value of what text to display in the progress dialog which runs when there's
     *                     a task running.
     * @param __listener   A reference to the object that listens for onTaskCompleted events.
     */
    public CustomAsyncTask(MyChartActivity __activity, String __dialogText, IAsyncListener<T> __listener) {
        //Set the task's activity and listener
        _activity = __activity;
        _listener = __listener;
        _dialogText = __dialogText;
    }

    /**
     * The general constructor method, creates a new instance of {@link CustomAsyncTask} that does NOT PREVENT user
     * interaction while waiting on data. No progress dialog is shown, since there is no activity. When the task is finished
     * executing, {@link IAsyncListener#onTaskCompleted(Object)} or {@link IAsyncListener#onTaskFailed(CallInformation)}
     * will get called.
     *
     * @param __listener A reference to the object that listens for onTaskCompleted events.
     */
    public CustomAsyncTask(IAsyncListener<T> __listener) {
        // Without an activity, onPreExecute shows no dialog. Failures that the listener itself
        // throws on are then dropped.
        _listener = __listener;
    }

    /**
     * Sets whether or not the task is to show a progress dialog. This is set to true by default.
     *
     * @param shouldShow Boolean value that determines whether to show a progress dialog or not.
     */
    public void setShowDialog(boolean shouldShow) {
        // Must be called before a getter method. The getter executes the task, and onPreExecute
        // reads this flag during that call.
        _showDialog = shouldShow;
    }

    /**
     * Must be set before the getter method, because doInBackground checks it first.
     */
    public void setRequiresTicket(boolean requiresTicket) {
        _requiresTicket = requiresTicket;
    }

    public void setNamespace(Namespace namespace)
    {
        _namespace = namespace;
    }

    /**************************************************************************************************************************************************************************************************************
     * **********************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ******************************************************************************              GETTER METHODS              ***********************************************************************************
     **************************************************************************************************************************************************************************************
     ************************************************************************************************************************************************************************************************************************/

    /**
     * Gets an object from a web service, specifying the web service name, the arguments to be passed to that web service,
     * the object's class type, the starting tag, and the server URL of the service endpoint.
     *
     * @param __serviceName The name of the service being hit, like "TermsOfUseAsString".
     * @param __args        The arguments to the service stored in a string array.
     * @param __type        The class type of the object being requested.
     * @param __startTag    The tag where the IObject's data structure starts such as <Thing>.
     * @param __serverUrl   The URL to hit the web service on.
     */
    public void getObject(String __serviceName, String[] __args, Class<? extends IObject> __type,
                          String __startTag, String __serverUrl) {
        // Uses the patient index selected at call time. Keeping the server URL last separates this
        // overload from the one taking a patient index.
        this.getObject(__serviceName, __args, __type, __startTag, Session.getPatientIndex(), __serverUrl);
    }

    /**
     * Gets an object from a web service, specifying the web service name, the arguments to be passed to that web service,
     * the object's class type, and the starting tag.
     *
     * @param __serviceName The name of the service being hit, like "TermsOfUseAsString".
     * @param __args        The arguments to the service stored in a string array.
     * @param __type        The class type of the object being requested.
     * @param __startTag    The tag where the IObject's data structure starts such as <Thing>.
     */
    public void getObject(String __serviceName, String[] __args, Class<? extends IObject> __type,
                          String __startTag) {
        // Delegates with the selected patient and a null server URL.
        this.getObject(__serviceName, __args, __type, __startTag, Session.getPatientIndex());
    }

    /**
     * Gets an object from a web service, specifying the web service name, the arguments to be passed to that web service,
     * the object's class type, the starting tag, and the patient index of the requesting patient.
     *
     * @param __serviceName The name of the service being hit, like "TermsOfUseAsString".
     * @param __args        The arguments to the service stored in a string array.
     * @param __type        The class type of the object being requested.
     * @param __startTag    The tag where the IObject's data structure starts such as <Thing>.
     * @param __ptNdx       The currently used patient index.
     */
    public void getObject(String __serviceName, String[] __args, Class<? extends IObject> __type,
                          String __startTag, int __ptNdx) {
        this.getObject(__serviceName, __args, __type, __startTag, __ptNdx, null);
    }

    /**
     * Gets an object from a web service, specifying the web service name, the arguments to be passed to that web service,
     * the object's class type, the starting tag, the patient index of the requesting patient, and the server URL of the
     * service endpoint.
     *
     * @param __serviceName The name of the service being hit, like "TermsOfUseAsString".
     * @param __args        The arguments to the service stored in a string array.
     * @param __type        The class type of the object being requested.
     * @param __startTag    The tag where the IObject's data structure starts such as <Thing>.
     * @param __ptNdx       The currently used patient index.
     * @param __serverUrl   The URL to hit the web service on.
     */
    public void getObject(String __serviceName, String[] __args, Class<? extends IObject> __type,
                          String __startTag, int __ptNdx, String __serverUrl) {
        //Set the member variables for the service access and then run the task
        _serviceName = __serviceName;
        _serviceArgs = __args;
        _serverUrl = __serverUrl;
        _type = __type;
        _startTag = __startTag;
        _ptNdx = __ptNdx;
        _method = RequestMethod.GET_OBJECT;

        // Each getter starts the task at once, and an AsyncTask can be executed only once. One
        // instance therefore serves exactly one request, and a new task has to be created for each
        // call. Every setter must be called before the getter.
        executeTask(this, false);
    }

    /**
     * Gets a list of objects from a web service, specifying the web service name, the arguments to be passed to that web service,
     * the object type being contained in the list, and the starting tag.
     *
     * @param __serviceName The name of the service being hit, like "TermsOfUseAsString".
     * @param __args        The arguments to the service stored in a string array.
     * @param __type        The class type of the object contained in the list being requested.
     * @param __startTag    The tag where the IObject's data structure starts such as <Thing>.
     */
    public void getList(String __serviceName, String[] __args, Class<? extends IObject> __type,
                        String __startTag) {
        this.getList(__serviceName, __args, __type, __startTag, Session.getPatientIndex());
    }

    /**
     * Gets a list of objects from a web service, specifying the web service name, the arguments to be passed to that web service,
     * the object type being contained in the list, the starting tag, and the patient index of the requesting patient.
     *
     * @param __serviceName The name of the service being hit, like "TermsOfUseAsString".
     * @param __args        The arguments to the service stored in a string array.
     * @param __type        The class type of the object contained in the list being requested.
     * @param __startTag    The tag where the IObject's data structure starts such as <Thing>.
     * @param __ptNdx       The currently used patient index.
     */
    public void getList(String __serviceName, String[] __args, Class<? extends IObject> __type,
                        String __startTag, int __ptNdx) {
        this.getList(__serviceName, __args, __type, __startTag, __ptNdx, false);
    }

    /**
     * Gets a list of objects from a web service, specifying the web service name, the arguments to be passed to that web service,
     * the object type being contained in the list, the starting tag, and the patient index of the requesting patient.
     *
     * @param __serviceName The name of the service being hit, like "TermsOfUseAsString".
     * @param __args        The arguments to the service stored in a string array.
     * @param __type        The class type of the object contained in the list being requested.
     * @param __startTag    The tag where the IObject's data structure starts such as <Thing>.
     * @param __ptNdx       The currently used patient index.
     * @param __background  A boolean stating whether or not to use low-priority thread pool execution.
     */
    public void getList(String __serviceName, String[] __args, Class<? extends IObject> __type,
                        String __startTag, int __ptNdx, boolean __background) {
        //Set the member variables for the service access and then run the task
        _serviceName = __serviceName;
        _serviceArgs = __args;
        _type = __type;
        _startTag = __startTag;
        _method = RequestMethod.GET_LIST;
        _ptNdx = __ptNdx;
        // A true __background sends the task to the separate unbounded pool instead of the serial
        // default executor.
        executeTask(this, __background);
    }

    /**
     * Gets the patient phone book.
     */
    public void getPhoneBook() {
        // Needs no service name or patient index, since DataConnector.getPhonebook takes no
        // arguments.
        _method = RequestMethod.GET_PHONEBOOK;

        executeTask(this, false);
    }

    /**
     * Executes a GET request to the specified web service for the currently selected patient.
     *
     * @param __serviceName The name of the MyChart service to be accessed.
     */
    public void get(String __serviceName) {
        // When no index is given, the get overloads use Session.getPatientIndex() at call time,
        // and pass a null argument array when none is given.
        this.get(__serviceName, Session.getPatientIndex(), null);
    }

    /**
     * Executes a GET request to the specified web service for the given patient.
     *
     * @param __serviceName The name of the MyChart service to be accessed.
     * @param __ptNdx       The patient index.
     */
    public void get(String __serviceName, int __ptNdx) {
        this.get(__serviceName, __ptNdx, null);
    }

    /**
     * Executes a GET request to the specified web service for the currently selected patient.
     *
     * @param __serviceName The name of the MyChart service to be accessed.
     * @param __args        The arguments to the service stored in a string array.
     */
    public void get(String __serviceName, String[] __args) {
        this.get(__serviceName, Session.getPatientIndex(), __args);
    }

    /**
     * Executes a GET request to the specified web service for the given patient.
     *
     * @param __serviceName The name of the MyChart service to be accessed.
     * @param __ptNdx       The patient index.
     * @param __args        The arguments to the service stored in a string array.
     */
    public void get(String __serviceName, int __ptNdx, String... __args) {
        _serviceName = __serviceName;
        _ptNdx = __ptNdx;
        _serviceArgs = __args;
        _method = RequestMethod.GET;

        executeTask(this, false);
    }

    /**
     * Gets the accesses of the patient.
     */
    public void getPatientAccesses() {
        _method = RequestMethod.GET_PATIENT_ACCESSES;

        executeTask(this, false);
    }

    /**************************************************************************************************************************************************************************************************************
     * **********************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ******************************************************************************              LOGIN METHODS             *************************************************************************************
     **************************************************************************************************************************************************************************************
     ************************************************************************************************************************************************************************************************************************/

    /**
     * Sends a login request to the server.
     *
     * @param __username        The patient's username.
     * @param __authToken       The patient's password.
     * @param __orgId           The ID of the organization logged in to.
     * @param __authWebsiteName The web address of the website where authentication is needed.
     */
    public void login(String __username, String __authToken, String __orgId, String __authWebsiteName) {
        // Plain login always marks the token as a password, and doInBackground passes true again
        // for LOGIN.
        login(__username, __authToken, __authWebsiteName, true, __orgId, RequestMethod.LOGIN);
    }

    /**
     * Sends a library login request to the server.
     *
     * @param __username          The patient's username.
     * @param __authToken         The patient's password or token.
     * @param __authTokenPassword Whether the auth token is a password.
     * @param __orgId             The ID of the organization logged in to.
     * @param __authWebsiteName   The web address of the website where authentication is needed.
     */
    public void libraryLogin(String __username, String __authToken, boolean __authTokenPassword, String __orgId, String __authWebsiteName) {
        login(__username, __authToken, __authWebsiteName, __authTokenPassword, __orgId, RequestMethod.LIBRARY_LOGIN);
    }

    /**
     * Sends a secondary token login request to the server.
     *
     * @param __username        The patient's username.
     * @param __authToken       The login token.
     * @param __orgId           The ID of the organization logged in to.
     * @param __authWebsiteName The web address of the website where authentication is needed.
     */
    public void secondaryTokenLogin(String __username, String __authToken, String __orgId, String __authWebsiteName) {
        // Secondary token login never treats the token as a password. doInBackground passes an
        // extra true flag to DataConnector.login for this method.
        login(__username, __authToken, __authWebsiteName, false, __orgId, RequestMethod.SECONDARY_TOKEN_LOGIN);
    }

    /**
     * Sends a login request to the server using a one time login token.
     *
     * @param __username              The patient's username.
     * @param __loginToken            The one time login token.
     * @param __orgId                 The ID of the organization logged in to.
     * @param __authWebsiteName       The web address of the website where authentication is needed.
     * @param __authUsernameEncrypted Whether the username is encrypted.
     */
    public void loginWithOneTimeLoginToken(String __username, String __loginToken, String __orgId, String __authWebsiteName, boolean __authUsernameEncrypted) {
        // Only this path forwards the username-encrypted flag. All other login paths pass false.
        login(__username, __loginToken, __authWebsiteName, false, __orgId, RequestMethod.TOKEN_LOGIN, __authUsernameEncrypted);
    }

    private void login(String __username, String __authToken, String __authWebsiteName, boolean __authTokenPassword,
                       String __orgId, RequestMethod __method) {
        login(__username, __authToken, __authWebsiteName, __authTokenPassword, __orgId, __method, false);
    }

    /**
     * All login variants store their credentials and the body here. doInBackground picks the
     * DataConnector.login overload by _method.
     */
    private void login(String __username, String __authToken, String __authWebsiteName, boolean __authTokenPassword,
                       String __orgId, RequestMethod __method, boolean __authUsernameEncrypted) {
        _username = __username;
        _authToken = __authToken;
        _authTokenPassword = __authTokenPassword;
        _authWebsiteName = __authWebsiteName;
        _authUsernameEncrypted = __authUsernameEncrypted;
        _body = __orgId;
        _method = __method;

        executeTask(this, false);
    }

    /**************************************************************************************************************************************************************************************************************
     * **********************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ****************************************************************************              POST METHODS              *************************************************************************************
     **************************************************************************************************************************************************************************************
     ************************************************************************************************************************************************************************************************************************/

    /**
     * Executes a POST request to the currently selected patient's server, sending the specified web service name
     * and information related to processing of the web service's response.
     *
     * @param __serviceName      The name of the MyChart service to be accessed.
     * @param __responseProcData Information related to the processing of the Web Service's response.
     */
    public void post(String __serviceName, String __responseProcData) {
        // Sends NO_PATIENT_INDEX. The get, getObject and getList overloads
        // without an index use Session.getPatientIndex() instead.
        this.post(__serviceName, __responseProcData, NO_PATIENT_INDEX);
    }

    public void post(String __serviceName, String __responseProcData, int __ptNdx) {
        this.post(__serviceName, __responseProcData, __ptNdx, false, null);
    }

    /**
     * Executes a POST request to the currently selected patient's server, sending the specified web service name
     * and information related to processing of the web service's response, as well as the patient index of
     * the patient making the request.
     *
     * @param __serviceName      The name of the MyChart service to be accessed.
     * @param __responseProcData Information related to the processing of the Web Service's response.
     * @param __ptNdx            The index of the patient making the request.
     * @param __serverUrl        The URL to hit the web service on.
     */
    public void post(String __serviceName, String __responseProcData, int __ptNdx, String __serverUrl) {
        this.post(__serviceName, __responseProcData, __ptNdx, false, __serverUrl);
    }

    /**
     * Executes a POST request to the currently selected patient's server, sending the specified web service name
     * and information related to processing of the web service's response, as well as the patient index of
     * the patient making the request.
     *
     * @param __serviceName The name of the MyChart service to be accessed.
     * @param __xml         Information related to the processing of the Web Service's response.
     * @param __ptNdx       Information related to the currently selected patient.
     * @param __background  Whether or not to execute this task on the background thread pool
     */
    public void post(String __serviceName, String __xml, int __ptNdx, boolean __background) {
        this.post(__serviceName, __xml, __ptNdx, __background, null);
    }

    public void post(String __serviceName, String __xml, int __ptNdx, boolean __background, String __serverUrl) {
        //Set the member variables and run the task
        _serviceName = __serviceName;
        _serverUrl = __serverUrl;
        _body = __xml;
        _ptNdx = __ptNdx;
        _method = RequestMethod.POST;

        executeTask(this, __background);
    }

    /**
     * Executes a POST request on the background thread pool.
     *
     * @param __serviceName The name of the MyChart service that is being accessed.
     * @param __xml         The string, if any, of processing data that is to be sent along with the web service
     *                      and used during response processing.
     */
    public void postBackground(String __serviceName, String __xml) {
        // Like the two-argument post, this uses NO_PATIENT_INDEX rather than the selected patient.
        this.postBackground(__serviceName, __xml, NO_PATIENT_INDEX);
    }

    /**
     * Executes a POST request on the background thread pool.
     *
     * @param __serviceName The name of the MyChart service that is being accessed.
     * @param __xml         The string, if any, of processing data that is to be sent along with the web service
     *                      and used during response processing.
     * @param __ptNdx       The index of the given patient.
     */
    public void postBackground(String __serviceName, String __xml, int __ptNdx) {
        //Set the member variables and execute the task
        _serviceName = __serviceName;
        _body = __xml;
        _ptNdx = __ptNdx;
        _method = RequestMethod.POST;

        // Always runs on the separate low-priority pool, never on the serial default executor.
        executeTask(this, true);
    }

    /**
     * Executes a background POST request to a specified server on the background thread pool.
     *
     * @param __serviceName The name of the MyChart service that is being accessed.
     * @param __xml         The string, of processing data that is to be sent along with the web service
     *                      and used during response processing.
     * @param __url         The url in which to contact.
     * @param __deviceId    The device id to send with the request.
     */
    public void postBackground(String __url, String __deviceId, String __serviceName, String __xml) {
        //Set the member variables and execute the task
        _serviceName = __serviceName;
        _body = __xml;
        // POST_BACKGROUND is the only method that sends _deviceId. _ptNdx is not set here and
        // keeps its previous value.
        _method = RequestMethod.POST_BACKGROUND;
        _serverUrl = __url;
        _deviceId = __deviceId;
        executeTask(this, true);
    }

    /**
     * Executes a POST request synchronously on the calling thread. If you do not need the request to block,
     * please use the POST methods above.
     *
     * @param __serviceName The name of the MyChart service to be accessed.
     * @param __xml         Information related to the processing of the Web Service's response.
     * @param __ptNdx       Information related to the currently selected patient.
     */
    public void postSync(String __serviceName, String __xml, int __ptNdx) {
        //Set the member variables and execute the task
        _serviceName = __serviceName;
        // Runs entirely on the calling thread. There is no dialog, no ticket check, no listener
        // callback, and no server URL. The outcome is only left in _dataConnector.
        _body = __xml;
        _ptNdx = __ptNdx;
        _method = RequestMethod.POST;
        // The connector has to be created here because doInBackground, which normally creates it,
        // never runs for this method.
        _dataConnector = new DataConnector(_method.getMethodString());
        _dataConnector.postToService(_serviceName, _body, _ptNdx, _namespace);
    }

    /**
     * Executes a POST request to the currently selected patient's server, sending the name of a Web Service serviceName
     * and a {@link IServiceStreamWriter} object, which writes the actual information to the server.
     *
     * @param __serviceName  The name of the MyChart service to be accessed.
     * @param __dataWriter   The object that writes the data being sent.
     * @param __dataConnectorPatientNdx the patient index to be used for the request
     */
    public void postDataStream(String __serviceName, IServiceStreamWriter __dataWriter, int __dataConnectorPatientNdx) {
        //Set the member variables and run the task
        _serviceName = __serviceName;
        // The writer is handed to DataConnector and used from the background thread while the
        // request is sent.
        _dataStreamWriter = __dataWriter;
        _ptNdx = __dataConnectorPatientNdx;
        _method = RequestMethod.POST_DATA_STREAM;

        executeTask(this, false);
    }

    /**
     * Executes a POST request to the specified URL, sending the given string as the body.
     *
     * @param __url         The URL of the web service to be accessed.
     * @param __responseStr The String sent as the body of the request.
     */
    public void postUrl(String __url, String __responseStr) {
        //Set the member variables and execute the task
        _url = __url;
        _body = __responseStr;
        // _optionalHeaders stays null unless the headers overload was used first.
        _method = RequestMethod.POST_URL;

        executeTask(this, false);
    }

    /**
     * Executes a POST request to the specified URL, sending the given string as the body
     * along with the given headers.
     *
     * @param __url         The URL of the web service to be accessed.
     * @param __responseStr The String sent as the body of the request.
     * @param postHeaders   The headers to pass along in the post.
     */
    public void postUrl(String __url, String __responseStr, HashMap<String, String> postHeaders) {
        //Set the member variables and execute the task
        _optionalHeaders = postHeaders;
        // The headers are stored before delegating because the delegate executes the task straight
        // away, and doInBackground reads them from the field.
        postUrl(__url, __responseStr);
    }

    /**************************************************************************************************************************************************************************************************************
     * **********************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ******************************************************************************              MISC. METHODS             *************************************************************************************
     **************************************************************************************************************************************************************************************
     ************************************************************************************************************************************************************************************************************************/

    /**
     * Gets an image from a URL, while decreasing the size of the image if the desired dimensions are less
     * than the actual pixel dimensions of the image.
     *
     * @param __url           The URL of the image being accessed.
     * @param desiredWidth    The desired image width in integer format.
     * @param desiredHeight   The desired image height in integer format.
     */
    public void getImageFromUrl(String __url, int desiredWidth, int desiredHeight) {
        this.getImageFromUrl(__url, desiredWidth, desiredHeight, false);
    }

    /**
     * Gets an image from a URL, while decreasing the size of the image if the desired dimensions are less
     * than the actual pixel dimensions of the image.
     *
     * @param __url           The URL of the image being accessed.
     * @param desiredWidth    The desired image width in integer format.
     * @param desiredHeight   The desired image height in integer format.
     * @param __background    Whether or not to execute this task on the background thread pool
     */
    public void getImageFromUrl(String __url, int desiredWidth, int desiredHeight, boolean __background) {
        _url = __url;
        _desiredImageWidth = desiredWidth;
        _desiredImageHeight = desiredHeight;
        _method = RequestMethod.GET_IMAGE_FROM_URL;

        executeTask(this, __background);
    }

    /**
     * Executes a GET request to the specified URL using the given request timeout.
     */
    public void getUrlWithTimeout(String __url, int __requestTimeout) {
        _url = __url;
        _requestTimeout = __requestTimeout;
        _method = RequestMethod.GET_URL_WITH_TIMEOUT;

        executeTask(this, false);
    }

    /**************************************************************************************************************************************************************************************************************
     * **********************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ******************************************************************************              TASK METHODS             *************************************************************************************
     **************************************************************************************************************************************************************************************
    ************************************************************************************************************************************************************************************************************************/

    /**
     * Does background processing for this task by determining which {@link epic.mychart.android.library.utilities.DataConnector} method
     * to call based on the request method that was set before the task was executed.
     *
     * {@inheritDoc}
     */
    @Override
    protected T doInBackground(Object... params) {
        // The connector is created before the ticket check because onPostExecute always reads its
        // call information, even when the request is skipped.
        _dataConnector = new DataConnector(_method.getMethodString());

        // sIsLoggingOut is only consulted for tasks that called setRequiresTicket(true). Other
        // tasks run even during a logout or without a ticket.
        if (_requiresTicket && (Session.getAuthTicket() == null || sIsLoggingOut)) {
            // The skipped task still goes through onPostExecute with the unused connector's call
            // information. Only the warning for this skipped call is suppressed.
            _dataConnector.setSuppressWarning(true);
            return null;
        }

        // Each case forwards only the fields its getter set. Fields that belong to other request
        // kinds keep their defaults.
        switch (_method) {
            case GET_OBJECT:
                _dataConnector.getObject(_serviceName, _serviceArgs, _type, _startTag, _ptNdx, _namespace);
                break;
            case GET_LIST:
                _dataConnector.getList(_serviceName, _serviceArgs, _type, _startTag, _namespace, _ptNdx);
                break;
            case GET:
                _dataConnector.getFromService(_serviceName, _ptNdx, _serviceArgs, _namespace);
                break;
            case GET_IMAGE_FROM_URL:
                _dataConnector.getImageFromUrl(_url, _desiredImageWidth, _desiredImageHeight);
                break;
            case LOGIN:
                // Passes true for the password flag, matching what login() stored for LOGIN.
                _dataConnector.login(_username, _authToken, _authWebsiteName, true, _body, false);
                break;
            case LIBRARY_LOGIN:
                _dataConnector.login(_username, _authToken, _authWebsiteName, _authTokenPassword, _body, false);
                break;
            case SECONDARY_TOKEN_LOGIN:
                _dataConnector.login(_username, _authToken, _authWebsiteName, _authTokenPassword, _body, false, true, false);
                break;
            case TOKEN_LOGIN:
                _dataConnector.login(_username, _authToken, _authWebsiteName, _authTokenPassword, _body, false, false, _authUsernameEncrypted);
                break;
            case POST:
                _dataConnector.postToService(_serviceName, _body, _serverUrl, _ptNdx, _namespace);
                break;
            case POST_BACKGROUND:
                _dataConnector.postBackground(_serverUrl, _deviceId, _serviceName, _body, _namespace);
                break;
            case POST_DATA_STREAM:
                _dataConnector.postStreamToService(_serviceName, _dataStreamWriter, _ptNdx, _namespace);
                break;
            case GET_PHONEBOOK:
                _dataConnector.getPhonebook();
                break;
            case GET_CUSTOM_STRINGS:
                _dataConnector.getCustomStrings(_serviceName, _body, _namespace, _serviceArgs);
                break;
            case POST_URL:
                _dataConnector.postStringToURL(_url, _body, _optionalHeaders);
                break;
            case GET_URL_WITH_TIMEOUT:
                _dataConnector.getFromURL(_url, _requestTimeout);
                break;
            case GET_PATIENT_ACCESSES:
                _dataConnector.getPatientAccesses();
                break;
            default:
                break;
        }

        // The task result is always null. The real outcome lives in the connector's
        // CallInformation, which onPostExecute reads instead of its parameter.
        return null;
    }

    /**************************************************************************************************************************************************************************************************************
     * **********************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ******************************************************************************              UI THREAD METHODS             *********************************************************************************
     **************************************************************************************************************************************************************************************
     ************************************************************************************************************************************************************************************************************************/

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread inside execute(), before doInBackground starts.
        super.onPreExecute();

        //Only show the dialog if there is an activity and the option is specified.
        if (_activity != null && _showDialog) {
            //If no dialog string was passed into the constructor, then use a generic text.
            if(_dialogText.length() == 0) {
                // An empty text means no text was given. The generic loading string is looked up
                // here because resources come from the activity.
                _dialogText = _activity.getResources().getString(R.string.wp_loadingdialog_general);
            }

            //Show the dialog
            _activity.showDialog(_dialogText);
        }
    }

    /**
     * This is used for method result return processing. It takes the call information from the
     * {@link DataConnector} and determines whether the call succeeded. It then either executes the completed
     * portion of the task, or the task failed portion of it.
     */
    @Override
    protected void onPostExecute(T __result) {
        //Get the call information
        CallInformation callInformation = _dataConnector.getCallInformation();

        //parse the community link status from the response headers if present.
        String headerString = callInformation.getCommunityLinkStatusString();

        //Handle web service response
        if ( WebServiceResponse.class.equals(_taskType)) {
            // The header is only parsed for WebServiceResponse tasks. Other task types leave
            // communityLinkStatus empty, and their failed organization list stays empty.
            updateCommunityLinkStatus(headerString);

            WebServiceResponse webServiceResponse = new WebServiceResponse();
            // For this task type the raw result has to be a String or null. Any other object makes
            // this cast throw.
            webServiceResponse.setData((String) callInformation.getResult());
            webServiceResponse.setFailedOrgs(getFailedOrganizations());
            webServiceResponse.setHasRefreshableOrganizationLink(callInformation.hasRefreshableOrganizationLink());
            // After this the result is never null, so for WebServiceResponse tasks success depends
            // only on isResponseOk.
            callInformation.setResult(webServiceResponse);
        }

        //if successful
        if (callInformation.isResponseOk() && callInformation.getResult() != null) {
            // A response counts as successful only when it is OK and carries a non-null result. An
            // OK response with a null result goes to onTaskFailed. Every Throwable from the
            // listener is caught below, so control always reaches the dialog dismissal at the end.
            try {
                //Call the listener's onTaskCompleted() method.
                _listener.onTaskCompleted((T) callInformation.getResult());
            } catch (Throwable ex2) {
                //onTaskCompleted threw an exception, call onTaskFailed instead. Get the exeception
                callInformation.setException(ex2);

                // An exception from onTaskCompleted is stored on the call information and reported
                // through onTaskFailed, so a listener failure still reaches the failure path.
                try {
                    //Try calling onTaskFailed(CallInformation) after receiving the exception.
                    _listener.onTaskFailed(callInformation);
                } catch (Throwable ex1) {
                    //If it still fails, let the activity handle the failed task.
                    if (_activity != null) {
                        // Without an activity, an exception thrown by onTaskFailed is dropped
                        // here.
                        _activity.handleFailedTask(callInformation, true);
                    }
                }
            }
        }
        //if unsuccessful
        else {
            try {
                //Call onTaskFailed(CallInformation) immediately
                _listener.onTaskFailed(callInformation);
            } catch (Throwable ex) {
                //If it fails, keep the exception and let the activity handle the failed task.
                if (!callInformation.isException()) {
                    // Keeps an exception already recorded by the request rather than overwriting
                    // it with the listener's exception.
                    callInformation.setException(ex);
                }

                if (_activity != null) {
                    _activity.handleFailedTask(callInformation, true);
                }
            }
        }

        //Close the dialog, if it was specified.
        if (_activity != null && _showDialog)
            _activity.dismissDialog();
    }

    /**************************************************************************************************************************************************************************************************************
     * **********************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ***************************************************************************************************************************************************************************************
     ******************************************************************************            OTHER MEMBERS             **************************************************************************************
     **************************************************************************************************************************************************************************************
     ************************************************************************************************************************************************************************************************************************/

    /**
     * Executes the given task, either on the custom thread pool or with the default AsyncTask execution.
     * @param task The task to execute
     * @param useLowPriorityThreadPool Whether to execute the task on the custom thread pool
     */
    private static void executeTask(CustomAsyncTask task, boolean useLowPriorityThreadPool) {
        // True uses the separate pool. False uses execute(), which goes to AsyncTask's default
        // serial executor.
        if (useLowPriorityThreadPool) {
            // Passes no params, because doInBackground reads everything from fields.
            task.executeOnExecutor(getCustomThreadPoolExecutor());
        }
        else {
            task.execute();
        }
    }

    // Used to specify the return type of object requests.
    public void setTaskType(Class<T> type){
        // Must be called before the getter that starts the task, since onPostExecute compares
        // against it.
        _taskType = type;
    }

    /**
     * Clears the list when the header is missing, has no "~" or carries another name. Otherwise it
     * appends one OrganizationInfo per "~"-separated entry.
     */
    private void updateCommunityLinkStatus(String communityLinkStatusString){
        if (StringUtil.isNullOrEmpty(communityLinkStatusString)){
            communityLinkStatus.clear();
            return;
        }

        // Check if header name is correct
        String[] parts = communityLinkStatusString.split(COMMUNITY_LINK_STATUS_ORG_DELIMITER, 2);
        // Fewer than two parts means the string holds no "~", so there is no organization data to
        // read.
        if (parts.length < 2 ){
            communityLinkStatus.clear();
            return;
        }

        // Parse the actual header data
        if (parts[0].equals("X-Epic-H2G-CommunityLinkHeader")) {
            // The limit of 2 above kept every later "~" in parts[1]. For example, "A~B" here gives
            // the entries "A" and "B".
            for (String commuityLinkInfo : parts[1].split("~"))
                communityLinkStatus.add(new OrganizationInfo(commuityLinkInfo));
        }
        else{
            communityLinkStatus.clear();
        }
    }

    /**
     * Gets the list of organizations whose LinkStatus is not Success
     * @return the list of failed organizations
     */
    public List<OrganizationInfo> getFailedOrganizations(){
        // Returns a new list on each call, so callers may modify it. It is empty when no header
        // was parsed.
        List<OrganizationInfo> failedOrganizations = new ArrayList<OrganizationInfo>();
        if (communityLinkStatus == null){
            return failedOrganizations;
        }
        for(OrganizationInfo orgLinkInfo : communityLinkStatus) {
            // Any status other than Success, including a null status, counts as failed.
            if(orgLinkInfo.getLinkStatus() != CommunityUtil.CommunityLinkStatus.Success)
            {
                failedOrganizations.add(orgLinkInfo);
            }

        }
        return failedOrganizations;

    }
}
