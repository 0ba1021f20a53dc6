package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.careteam.CareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.education.EducationComponentAPI;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.infectioncontrol.InfectionControlComponentAPI;
import com.brivitra.patientengagement.medications.MedicationsComponentAPI;
import com.brivitra.patientengagement.messages.MessagesComponentAPI;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.preventivecare.PreventiveCareComponentAPI;
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI;
import com.brivitra.patientengagement.questionnaires.QuestionnairesComponentAPI;
import com.brivitra.patientengagement.shareeverywhere.ShareEverywhereComponentAPI;
import com.brivitra.patientengagement.testresults.TestResultsComponentAPI;
import com.brivitra.patientengagement.todo.component.ToDoComponentAPI;
import com.brivitra.patientengagement.upcomingorders.UpcomingOrdersComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.geolocation.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.community.CommunityService;
import epic.mychart.android.library.community.CommunityUpdateStatus;
import epic.mychart.android.library.community.GetCommunityUpdateStatusResponse;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.LoginActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.DeepLinkMainActivity;
import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.springboard.SpringboardBroadcastReceiver;
import epic.mychart.android.library.telemedicine.vidyo.VidyoHandlerMessageType;
import epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.TicketTimer;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LibraryService;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Secrets;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton holding the app identity, server URLs, screenshot and locale settings,
 * and the bridge from the native video library to a UI Handler. Most state is static, so it is
 * shared by every instance.
 */
public class MyChartManager {
	public static final String EPIC_MYCHART_APPID = "EpicMyChart-Android";
	private static final String EPIC_MYCHART_PACKAGE = "epic.mychart.android";

	private Locale _languageLocaleOverride;
	private Locale _formatterLocaleOverride;

	private static WebServer sOrganization;
	protected static MyChartManager sMyChartManager;
	private static Handler sHandler;
	private long _address = 0;
	public static Context applicationContext;
	private boolean _timerCallbackRegistered = false;
	private boolean _screenshotEnabled;
	private boolean _screenshotInitialized;
    public static String sPrefKeyCustomServer;
    public static String sPrefKeyPhoneBook;

	private final BroadcastReceiver _springboardBroadcastReceiver = new SpringboardBroadcastReceiver();
    /**
     * Handles community refresh status broadcasts. A false status ends polling for every org.
     * Otherwise each org in the response is classified, the refresh banner is updated, the user is
     * told which orgs finished, and polling repeats every 5 seconds while any org is still marked
     * as updating.
     */
    private final BroadcastReceiver _communityUpdatebroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle args = intent.getBundleExtra("epic.mychart.android.library.utilities.COMMUNITY_UPDATING_RESPONSE");
            boolean updateStatus = args.getBoolean("epic.mychart.android.library.utilities.COMMUNITY_UPDATING_STATUS");
            // A false status clears the updating mark for every org and resets both running flags
            // to -1, the same end state as a finished poll cycle below.
            if (!updateStatus) {
                for (String dxoId : CommunityUtil.getListOfUpdatingOrgs(context)) {
                    CommunityUtil.setUpdatingStatus(context, false, dxoId, "");
                }
                CommunityService.getInstance().setIsCommunityUpdateStatusRunning(context, -1);
                CommunityService.getInstance().setFeatureIsCurrentlyCheckingStatus("-1");
                return;
            }
            GetCommunityUpdateStatusResponse responseData = (GetCommunityUpdateStatusResponse) args.getSerializable("epic.mychart.android.library.utilities.ARG_KEY_COMMUNITY_ASYNC_UPDATING_RESPONSE");

            SharedPreferences prefs = context.getSharedPreferences(CommunityUtil.getCommunityUpdatingPrefsKey(), 0);

            int communityOrgRemainingInUpdate = 0;
            int communityOrgCantUpdate = 0;
            boolean unlistedOrgTimedOut = false;
            StringBuilder updateComplete = new StringBuilder();
            StringBuilder updateError = new StringBuilder();
            List<String> listOfConnectedOrgs = CommunityUtil.getListOfUpdatingOrgs(context);
            String fwpr = "";
            String pvId = "";

            if (responseData != null) {

                for (CommunityUpdateStatus data : responseData.getListOfCommunityUpdateStatus()) {
                    // Success codes are 1 finished, -1 failed and 0 still updating; any other
                    // value is ignored. For 1 and -1 the org's updating mark is cleared.
                    if (data.getSuccess() == 1) {
                        // When several orgs finish in one response, pvId and fwpr keep the values
                        // of the last one, and only those reach the notification.
                        pvId = prefs.getString(data.getDxoId(), "");
                        fwpr = data.getFocusWPR();
                        CommunityUtil.setUpdatingStatus(context, false, data.getDxoId(), "");
                        updateComplete.append(data.getOrgName()).append(",");
                    } else if (data.getSuccess() == -1) {
                        communityOrgCantUpdate++;
                        if (!listOfConnectedOrgs.contains(data.getDxoId())) {
                            // A failure for an org that is not in the updating list suppresses the
                            // toast or notification for this whole response.
                            unlistedOrgTimedOut = true;
                        }
                        CommunityUtil.setUpdatingStatus(context, false, data.getDxoId(), "");
                        updateError.append(data.getOrgName()).append(",");
                    } else if (data.getSuccess() == 0) {
                        communityOrgRemainingInUpdate++;
                        // An org still updating but missing from the list is marked as updating,
                        // so the poll below keeps running for it.
                        if (!listOfConnectedOrgs.contains(data.getDxoId())) {
                            CommunityUtil.setUpdatingStatus(context, true, data.getDxoId(), "");
                        }
                    }
                }
            }

            // ERROR outranks LOADING, which outranks NORMAL: a single failure shows ERROR even
            // while other orgs are still loading.
            if (communityOrgCantUpdate > 0) {
                CommunityUtil.communityRefreshBannerNeedUpdate(context, CommunityDataSourceRefreshView.CommunityDataRefreshStatus.ERROR);
            } else if (communityOrgRemainingInUpdate > 0) {
                CommunityUtil.communityRefreshBannerNeedUpdate(context, CommunityDataSourceRefreshView.CommunityDataRefreshStatus.LOADING);
            } else {
                CommunityUtil.communityRefreshBannerNeedUpdate(context, CommunityDataSourceRefreshView.CommunityDataRefreshStatus.NORMAL);
            }

            // Drops the trailing comma, so "A,B," becomes "A,B".
            if (updateComplete.length() > 0) {
                updateComplete.deleteCharAt(updateComplete.length() - 1);
            }
            if (updateError.length() > 0) {
                updateError.deleteCharAt(updateError.length() - 1);
            }
            // Foreground users get a toast. Otherwise a notification is posted, which needs the
            // logged-in user's nickname from Session.
            if (!unlistedOrgTimedOut) {
                if (isAppInForeground()) {
                    CommunityUtil.fireUpdateCompleteToast(context, updateComplete.toString(), updateError.toString());
                } else {
                    NotificationUtil.postCommunityUpdateCompleteNotification(
                            context, Session.getMyChartBrandName(), updateComplete.toString(), updateError.toString(), Session.getUser().getNickname(), fwpr, pvId);
                }
            }

            // The list is read again after the loop's updates. While any org is still updating,
            // the status request is relaunched after 5000 ms, with the running flag set to 0 just
            // before.
            if (CommunityUtil.getListOfUpdatingOrgs(context).size() > 0) {
                // The Handler binds to the delivering thread's looper. LocalBroadcastManager
                // delivers on the main thread, so the retry runs there.
                Handler handle = new Handler();

                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        CommunityService.getInstance().setIsCommunityUpdateStatusRunning(context, 0);
                        // Call status request again from here
                        CommunityService.launchCommunityLoadingStatusRequest(context);
                    }
                };
                handle.postDelayed(run, 5000);
            } else {
                CommunityService.getInstance().setIsCommunityUpdateStatusRunning(context, -1);
                CommunityService.getInstance().setFeatureIsCurrentlyCheckingStatus("-1");
            }
        }
    };

	private final static List<String> HOME_URLS = new ArrayList<String>();

	private static String sAppId = "";
	private static String sServerUrl = "";
	private static String sRedirectToHomeUrl = "";
	private static String sLoginId = "";
	private static String sLoginPassword = "";
	private static Double sAppVersionNumeric = Double.NaN;
	private static boolean sSelfSubmittedApp;

	private static String sApplicationKey = "";

	/**
	 * Will return the singleton instance of the MyChartManger class
	 */
	public static MyChartManager getMyChartManager() throws Exception {
		// Throws until initialize has run.
		if (sMyChartManager != null) {
			return sMyChartManager;
		}
		throw new Exception("You must initialize the MyChart Library.");
	}

	/**
	 * Throws if called twice. The instance is stored before init runs, so getMyChartManager
	 * already works for code that init triggers.
	 */
	public static void initialize(final Application application) throws Exception {
		if (sMyChartManager != null) {
			throw new Exception("The MyChart Library is already initialized");
		}
		sMyChartManager = new MyChartManager();
		sMyChartManager.init(application);
	}

	public void init(final Application application) {
		applicationContext = application.getApplicationContext();
		// A failure in any registration skips the remaining ones and is only logged, and init
		// carries on. Several keys share the single MyChartRefComponentAPI instance.
		try {
			// Register all the component APIs
			MyChartRefComponentAPI myChartRefAPI = new MyChartRefComponentAPI();
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.MyChartRef, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.ShareEverywhere, new ShareEverywhereComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.TestResults, new TestResultsComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.ToDo, new ToDoComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.MyChartNow, new MyChartNowComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HomePage, new HomePageComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.CareTeam, new CareTeamComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Medications, new MedicationsComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.MedicationsBridging, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.QuestionnairesBridging, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Appointment, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.TrackMyHealth, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.TestResultDetail, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.ProblemList, new ProblemListComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Education, new EducationComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Authentication, new AuthenticationComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HappeningSoon, new HappeningSoonComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HappyTogether, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HealthSummaryBridging, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.PreventiveCare, new PreventiveCareComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Questionnaires, new QuestionnairesComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Application, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.DeepLinkManager, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.HappyTogetherOrgPopup, myChartRefAPI);
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.InfectionControl, new InfectionControlComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.UpcomingOrders, new UpcomingOrdersComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Messages, new MessagesComponentAPI());
			ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.NativeMessages, myChartRefAPI);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Process-wide system property that turns off persistent connections for
		// HttpURLConnection.
		System.setProperty("http.keepAlive", "false");
		// Apps that subclass the public library API are self-submitted
		sSelfSubmittedApp = this instanceof WPAPIMyChartLibrary;

		// Must run before the user agent prefix is set below, because getAppId reads the app id
		// stored here.
		setApplicationVariables(application);

		// Storage must be ready before the lifecycle callbacks read the stored screenshot setting.
		Storage.initStorage(application);

		IdleTimer.initialize(application);

		LocaleUtil.reset(application.getResources());
		LocaleUtil.setAll(application.getResources(), true);

		sPrefKeyCustomServer = application.getString(R.string.wp_key_preferences_custom_server);
		sPrefKeyPhoneBook = application.getString(R.string.wp_key_preferences_custom_phone_book);

		AppointmentLocationManager.registerCustomArrivalCallback(getArrivalCallback());

		IntentFilter broadcastIntentFilter = new IntentFilter();
		broadcastIntentFilter.addAction("WPCampaigns.PatientCampaignsRefresh");
		broadcastIntentFilter.addAction("epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE");
		broadcastIntentFilter.addAction("epic.mychart.android.library.utilities.CARE_TEAM_WIDGET_NEED_RELOADED");
		LocalBroadcastManager.getInstance(application).registerReceiver(_springboardBroadcastReceiver, broadcastIntentFilter);


        IntentFilter broadcastIntentFilterCommunityData = new IntentFilter();
        broadcastIntentFilterCommunityData.addAction("epic.mychart.android.library.utilities.COMMUNITY_DATA_UPDATING");

        LocalBroadcastManager.getInstance(application).registerReceiver(_communityUpdatebroadcastReceiver, broadcastIntentFilterCommunityData);

		UserAgentProvider.getInstance().setUserAgentPrefix(getAppId());

		// Ensure that the following code is only run once
		if (!_timerCallbackRegistered) {

			// Add session timer callbacks for the change of time on an activity
			// change
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public void onActivityStopped(Activity activity) {}

				public void onActivityStarted(Activity activity) {}

				public void onActivityResumed(final Activity activity) {
					// Restore screenshot setting
					GenericUtil.setScreenshot(activity, isScreenshotEnabledInternal());

					// The listener captures this activity, so a timeout logs out from whichever
					// activity is in front. It is replaced on each resume and removed on pause.
					WPAPIIdleTimer.IWPOnIdleTimeoutListener listener = new WPAPIIdleTimer.IWPOnIdleTimeoutListener() {
						@Override
						public void onIdleTimeout() {
							GenericUtil.doLogoutSequence(activity, true, false);
						}

						@Override
						public void onIdleTimeoutComplete() {
							// no-op
						}
					};

					// On resuming an activity check whether the idle timeout
					// has elapsed
					IdleTimer.registerDefaultTimeoutListener(listener);
					// A true result means the logout path already ran, so the ticket timer is left
					// alone.
					if (!IdleTimer.checkIdleTimeout()) {
						// Only restart the ticket timer if we didn't just
						// trigger a logout
						TicketTimer.checkTicketTimeout(listener);
					}

					// Listen for appointment arrival broadcasts while the
					// activity is in the foreground
					ContextCompat.registerReceiver(activity, APPOINTMENT_ARRIVAL_RECEIVER, APPOINTMENT_ARRIVAL_INTENT_FILTER,
							ContextCompat.RECEIVER_NOT_EXPORTED);
				}

				public void onActivityPaused(final Activity activity) {
					IdleTimer.unregisterDefaultTimeoutListener();
					try {
						// Unregistering a receiver that is not registered throws
						// IllegalArgumentException, which is swallowed here.
						activity.unregisterReceiver(APPOINTMENT_ARRIVAL_RECEIVER);
					} catch (IllegalArgumentException e) {
						// The receiver was not registered, so
						// registering/unregistering are imbalanced.
					}
				}

				public void onActivityDestroyed(Activity activity) {}

				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					// The stored setting is read only once per process, on the first created
					// activity, defaulting to false. After that, onActivityResumed applies the
					// in-memory value to every activity.
					if (!_screenshotInitialized) {
						// Load the stored screenshot setting and apply it
						// to the current activity
						setScreenshotEnabledInternal(activity, Storage.getApplicationBoolean(getKeyForScreenshot(activity), false));
						_screenshotInitialized = true;
					}
				}

				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			});
			
			_timerCallbackRegistered = true;
		}
	}

	private static final IntentFilter APPOINTMENT_ARRIVAL_INTENT_FILTER = new IntentFilter("epic.mychart.android.library.location.ARRIVED");
	/**
	 * Static so one instance can be registered and unregistered across activities. It expects the
	 * appointment as a string in the "appt" extra. Nothing happens when logged out or when the
	 * action or the extra is missing or empty.
	 */
	private static final BroadcastReceiver APPOINTMENT_ARRIVAL_RECEIVER = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If we aren't logged in, there's no way for the appointment to
			// exist
			if (!GenericUtil.isLoggedIn()) {
				return;
			}

			// Throw away bad intents
			String action = intent.getAction();
			if (StringUtil.isNullOrEmpty(action)) {
				return;
			}
			String appString = intent.getStringExtra("appt");
			if (StringUtil.isNullOrEmpty(appString)) {
				return;
			}

			// Build the MonitoredForArrivalAppointment object
			MonitoredForArrivalAppointment appt = new MonitoredForArrivalAppointment(appString);

			WPAppointmentSelfArrivalMechanism selfArrivalMechanism = appt.getSelfArrivalMechanism();

			// The two flags come from the appointment's self-arrival mechanism (beacons or
			// user-initiated). A null result from getArrivalIntent means nothing is launched.
			Intent arrivalIntent = AppointmentLocationManager.getArrivalIntent(context, appt.getCsn(), appt.getDisplayTime(), appt.getPatient(),
					selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS,
					selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.USER_INITIATED, true, appt);

			if (arrivalIntent != null) {
				context.startActivity(arrivalIntent);
			}
		}
	};

	/**
	 * Need to set application variables, these are retrieved and placed into
	 * the variables for later access in the library by the webservice and
	 * library construction. Called in Application initializer.
	 */
	public static void setApplicationVariables(Context context) {
		// Getting the package name
		String mychartPackage = context.getPackageName();

		// For example, package "com.example.app" yields "com.example.app-Android". Only the exact
		// package "epic.mychart.android" maps to EPIC_MYCHART_APPID, which is the value
		// isVanillaApp checks.
		if (mychartPackage.equals(EPIC_MYCHART_PACKAGE)) {
			// Probably vanilla mychart, just use the special app id
			sAppId = EPIC_MYCHART_APPID;
		} else {
			sAppId = mychartPackage + "-Android";
		}

		sApplicationKey = context.getResources().getString(R.string.Branding_MenuApplicationKey);
	}

	/**
	 * @return The actual app id if in non-test build, hard-coded app id if in test build
	 */
	public static String getAppId() {
		// isVanillaApp reads sAppId directly, so under the test library getAppId and isVanillaApp
		// can disagree.
		if (LibraryService.isTestLibrary()) {
			return EPIC_MYCHART_APPID; // If we're using the test MyChartLibrary,
			// then use the EpicMyChart-Android app id
		}
		return sAppId;
	}

	/**
	 * Gets the name of the application
	 *
	 * @param context
	 * @return
	 */
	public static String getApplicationName(Context context) {
		return context.getString(context.getApplicationInfo().labelRes);
	}

	/**
	 * Gets the application key for brandedMyChart app as defined by the
	 * Branding_MenuApplicationKey string res
	 *
	 * @return the application key string
	 */
	public static String getApplicationKey() {
		return sApplicationKey;
	}

	/**
	 * Get's the launch intent for this application
	 *
	 * @param context
	 * @return
	 */
	public static Intent getLaunchIntent(Context context) {
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	public static double getAppVersionAsDouble() {
		// NaN in the cache means "not computed yet". A version of "0" or an unparsable result is
		// never cached, so those cases are recomputed on every call.
		double appVersion = sAppVersionNumeric;
		if (Double.isNaN(appVersion)) {
			String version = Secrets.getVersion();
			if (version.equals("0")) {
				return Double.NaN;
			}
			String versionString = "";
			String[] split = version.split("\\.");

			// Only a version made entirely of dots splits to an empty array. Anything else yields
			// at least one piece.
			if (split.length == 0) {
				return Double.NaN;
			} else {
				versionString += split[0];
			}

			if (split.length > 1) {
				versionString += "." + split[1];
			}

			// The third piece is left-padded to ten digits and appended right after the minor
			// piece with no separator. For example, "9.3.1" becomes "9.3" + "0000000001" =
			// 9.30000000001, and "9.3.12" becomes 9.30000000012, so builds within the same
			// major.minor still order by number.
			if (split.length > 2) {
				versionString += padWithZeros(split[2], 10);// Make sure that we pad enough to avoid error for anything
				// less than 10 in major and minor build
			}

			try {
				sAppVersionNumeric = Double.parseDouble(versionString);
			} catch (NumberFormatException e) {
				sAppVersionNumeric = Double.NaN;
			}
		}
		return sAppVersionNumeric;
	}

    /**
     * Determines if the app is in the foreground or background.
     */
    public static boolean isAppInForeground() {
        // Uses the process-wide lifecycle, so any started activity counts as foreground.
        Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        Lifecycle.State currentState = lifecycle.getCurrentState();
        return  currentState == Lifecycle.State.STARTED || currentState == Lifecycle.State.RESUMED;
    }

    /**
     * Left-pads with zeros up to the given width. A string already that long or longer is returned
     * unchanged, e.g. ("7", 10) gives "0000000007".
     */
    private static String padWithZeros(String string, int number) {
		int length = string.length();
		String newString = "";
		if (length < number) {
			int difference = number - length;
			for (int i = 0; i < difference; i++) {
				newString += "0";
			}
		}
		return newString + string;
	}
	
	public void setHandler(Handler handler) {
		sHandler = handler;
	}

	/**
	 * Initalize jni and vidyo sdk.
	 */
	public boolean initialize(String certificatesPath, Activity context) {
		// The native handle is kept in _address, and zero means construction failed.
		_address = construct(certificatesPath, getAndroidInternalMemDir(context), context);
		return (_address != 0);
	}

	private String getAndroidInternalMemDir(Context context) {
		File internalMemDir = context.getFilesDir();
		// The path ends with a separator; null when the context has no files directory.
		return (internalMemDir != null) ? internalMemDir.toString() + File.separator : null;
	}

	/**
	 * Remove resources.
	 */
	public void uninitialize(Handler handler) {
		dispose();
		// Clears the handler only if it is still the caller's, so a handler set later by another
		// screen is kept.
		if (sHandler == handler) {
			sHandler = null;
		}
	}

	/**
	 * Messages are dropped while no handler is set.
	 */
	private void sendMessage(VidyoHandlerMessageType type, Object data) {
		if (sHandler != null) {
			Message msg = Message.obtain();
			msg.setTarget(sHandler);
			msg.what = type.getValue();
			msg.obj = data;
			msg.sendToTarget();
		}
	}

	private void sendMessage(VidyoHandlerMessageType type) {
		sendMessage(type, null);
	}

	public static boolean isValidVersion(String param) {
		double version = -1;
		// A plain number such as "9.3" is compared against the numeric app version. Anything that
		// fails to parse, such as "9.3.1", leaves version at -1 and falls through to the
		// piece-by-piece comparison.
		try {
			version = Double.parseDouble(param);
		} catch (NumberFormatException e) {}

		if (version < 0) {
			String versionStr = Secrets.getVersion();
			return compareByPieces(versionStr, param) >= 0;
		}
		// If the app version is NaN this comparison is always false, so every numeric requirement
		// is treated as unmet.
		return getAppVersionAsDouble() >= version;
	}

	/**
	 * Compares dot-separated versions piece by piece as integers and returns -1, 0 or 1, with null
	 * treated as empty. When all shared pieces are equal the one with more pieces is greater, e.g.
	 * "9.3.1" vs "9.3" gives 1. "9.10" vs "9.9" also gives 1, because pieces are compared as
	 * numbers, not text.
	 */
	public static int compareByPieces(String a1, String a2) {
		a1 = (a1 == null) ? "" : a1;
		a2 = (a2 == null) ? "" : a2;

		String[] a1Array = a1.split("\\.");
		String[] a2Array = a2.split("\\.");

		for (int arrayPos = 0; arrayPos < a1Array.length; arrayPos++) {
			if (a2Array.length < arrayPos + 1) {
				return 1;
			}
			a1Array[arrayPos] = StringUtil.cachePlus(a1Array[arrayPos]);
			a2Array[arrayPos] = StringUtil.cachePlus(a2Array[arrayPos]);

			// Each piece must parse as an int after StringUtil.cachePlus, otherwise
			// NumberFormatException reaches the caller.
			int a1Int = Integer.parseInt(a1Array[arrayPos]);
			int a2Int = Integer.parseInt(a2Array[arrayPos]);

			if (a1Int < a2Int) {
				return -1;
			} else if (a1Int > a2Int) {
				return 1;
			}
		}
		if (a1Array.length < a2Array.length) {
			return -1;
		}
		return 0;
	}


  /**
   * Returns the error message resource to show when the video libraries could not be loaded, or 0.
   */
  public static int getVideoErrorMessage() {
    // Returns 0 when the libraries loaded, otherwise the string resource for the no-video message.
    int resourceId = 0;
    if (!sVideoSupported) {
      resourceId = R.string.wp_futureappointment_novideolibrarymsg;
    }
    return resourceId;
  }

	/**
	 * Returns whether the video libraries were loaded and the video activity is available.
	 */
	public static boolean isVideoSupported() {
	  // Needs both the loaded libraries and an available video activity.
	  return sVideoSupported && VidyoVisitActivity.isVidyoActivityAvailable();
	}

	/**
	 * This field must stay above the static block. Java runs static initializers in textual order,
	 * so moving the "= false" initializer below the block would reset the flag after the libraries
	 * had loaded.
	 */
	private static boolean sVideoSupported = false;

	static {
		// Both native libraries must load for video to count as supported. Any failure leaves
		// sVideoSupported false instead of failing class loading.
		try {
			System.loadLibrary("VidyoClientApp");
			System.loadLibrary("ndkVidyoClient");
			sVideoSupported = true;
		} catch (UnsatisfiedLinkError e) {
			/* catch underlying library issues */
		} catch (Exception e) {
			/* catch other issues. */
		}
	}

	/**
	 * Return the URL that should be used for web services.
	 *
	 * @return The URL to use for web services.
	 */
	public static String getUrlForWebServices() {
		// A non-empty redirect URL takes precedence over the server URL.
		if (!StringUtil.isNullOrEmpty(sRedirectToHomeUrl)) {
			return sRedirectToHomeUrl;
		} else {
			return sServerUrl;
		}
	}

	/**
	 * get a specific url for web services.
	 *
	 * @param i
	 * @return
	 */
	public static String getUrlForWebServices(int i) {
		// Falls back to the redirect URL, then the server URL, when i is past the end of the list
		// or its entry is null or empty.
		if (HOME_URLS.size() > i) {
			String homeUrl = HOME_URLS.get(i);
			if (!StringUtil.isNullOrEmpty(homeUrl)) {
				return homeUrl;
			}
		}
		// Fallback to mychart home url
		if (!StringUtil.isNullOrEmpty(sRedirectToHomeUrl)) {
			return sRedirectToHomeUrl;
		} else {
			return sServerUrl;
		}
	}

	/**
	 * Returns the server URL.
	 *
	 * @return The server URL.
	 */
	public static String getServerUrl() {
		return sServerUrl;
	}

	/**
	 * Sets the server URL.
	 *
	 * @param url The server URL
	 */
	public static void setServerUrl(String url) {
			// Setting the server URL also clears the redirect and home URLs, and setting the
			// redirect URL clears the home URLs. They must therefore be set in the order server,
			// redirect, home.
			if (url == null) {
				sServerUrl = "";
			} else {
				sServerUrl = url;
			}

		clearRedirectAndHomeUrls();
	}

	/**
	 * Returns the organization.
	 *
	 * @return The WebServer for the organization.
	 */
	public static WebServer getOrganization() {
		return sOrganization;
	}

	/**
	 * Sets the organization.
	 *
	 * @param organization The WebServer for the organization.
	 */
	public static void setOrganization(WebServer organization) {
		sOrganization = organization;
	}

	/**
	 * Returns the login id label.
	 *
	 * @return The login id label.
	 */
	public static String getLoginIdLabel() {
		return sLoginId;
	}

	/**
	 * Sets the login id label.
	 *
	 * @param loginId The login id label.
	 */
	public static void setLoginIdLabel(String loginId) {
		// Null or empty leaves the previous label in place, so a label cannot be cleared through
		// this setter.
		if (!StringUtil.isNullOrEmpty(loginId)) {
			sLoginId = loginId;
		}
	}

	/**
	 * Returns the login password label.
	 *
	 * @return The login password label.
	 */
	public static String getLoginPasswordLabel() {
		return sLoginPassword;
	}

	/**
	 * Sets the login password label.
	 *
	 * @param loginPassword The login password label.
	 */
	public static void setLoginPasswordLabel(String loginPassword) {
		// Same rule as the login id label: null or empty keeps the previous value.
		if (!StringUtil.isNullOrEmpty(loginPassword)) {
			sLoginPassword = loginPassword;
		}
	}

	/**
	 * Sets the redirect to home URL.
	 *
	 * @param url The redirect to home URL.
	 */
	public static void setRedirectToHomeUrl(String url) {
		if (url == null) {
			sRedirectToHomeUrl = "";
		} else {
			sRedirectToHomeUrl = url;
		}
		clearHomeUrls();
	}

	/**
	 * Sets the list of Home URLs.
	 */
	public static void setHomeUrls(List<String> urls) {
		// The given URLs are copied into the shared list; null just empties it.
		HOME_URLS.clear();
		if (urls != null) {
			HOME_URLS.addAll(urls);
		}
	}

	/**
	 * Clears the redirect and home URLs.
	 */
	private static void clearRedirectAndHomeUrls() {
		sRedirectToHomeUrl = "";
		clearHomeUrls();
	}

	/**
	 * Clears the home URLs.
	 */
	private static void clearHomeUrls() {
		HOME_URLS.clear();
	}

	public boolean isScreenshotEnabledInternal() {
		return _screenshotEnabled;
	}

    public void setScreenshotEnabledInternal(Activity activity, boolean enabled) {
        // The in-memory flag is what onActivityResumed applies to later activities; the stored
        // copy is only read on the first activity creation.
        _screenshotEnabled = enabled;

        // Save the value to preferences so it can never be turned on without
		// intention of the user
        Storage.setApplicationBoolean(getKeyForScreenshot(activity), enabled);

        // Allow re-enabling of screenshots if specified
        GenericUtil.setScreenshot(activity, enabled);
    }

    /**
     * @return the key for the stored screenshot setting
     */
    private String getKeyForScreenshot(Context activity) {
        // For example, package "com.example.app" gives "com.example.app#screenshot", so the
        // setting is kept per package.
        return activity.getPackageName() + "#screenshot";
    }

    public native long construct(String certificatesPath, String internalMemDir, Activity context);

    public native void dispose();

    public native void resize(int width, int height);

    public native void render();

    public native void renderRelease();

    public native void touchEvent(int arg1, int arg2, int arg3, int arg4);

    public native void setOrientation(int orientation);

    public native void setCameraDevice(int camera);

    public native void setPreviewModeOn(boolean arg);

    public native void sendToggleCameraEvent();

    public native void login(String portalAddress, String username, String password);

    public native void signoff();

    public native void disableAllVideoStreams();

    public native void enableAllVideoStreams();

    public void cameraSwitchCallback(String cameraName) {
		sendMessage(VidyoHandlerMessageType.SWITCH_CAMERA, cameraName);
	}

	public void messageBox(String message) {
		if (sHandler != null) {
			Bundle bundle = new Bundle();
			// The text travels in the data bundle under "text", not in msg.obj.
			bundle.putString("text", message);
			Message msg = Message.obtain();
			msg.what = VidyoHandlerMessageType.MSG_BOX.getValue();
			msg.setData(bundle);
			msg.setTarget(sHandler);
			msg.sendToTarget();
		}
	}

	public void callEndedCallback() {
		sendMessage(VidyoHandlerMessageType.CALL_ENDED);
	}

	public void callStartedCallback() {
		sendMessage(VidyoHandlerMessageType.CALL_STARTED);
	}

	public void loginSuccessfulCallback() {
		sendMessage(VidyoHandlerMessageType.LOGIN_SUCCESSFUL);
	}
	public void linkEndpointSuccessfulCallback() {
		sendMessage(VidyoHandlerMessageType.LINKENDPOINT_SUCCESSFUL);
	}

	public void logoutCallback() {
		sendMessage(VidyoHandlerMessageType.LOGOUT);
	}

	public void participantsJoinedCallback() {
		sendMessage(VidyoHandlerMessageType.SHOW_VIDEO);
	}

	public void singleParticipantCallback() {
		sendMessage(VidyoHandlerMessageType.SHOW_WAITINGROOM);
	}

	public void muteAudioCallback() {
		sendMessage(VidyoHandlerMessageType.MUTE_AUDIO);
	}

	public void unmuteAudioCallback() {
		sendMessage(VidyoHandlerMessageType.UNMUTE_AUDIO);
	}

	public void unmuteVideoCallback() {
		sendMessage(VidyoHandlerMessageType.UNMUTE_VIDEO);
	}

	public void muteVideoCallback() {
		sendMessage(VidyoHandlerMessageType.MUTE_VIDEO);
	}

	public void serverMutedAudioCallback(String name) {
		sendMessage(VidyoHandlerMessageType.SERVER_MUTED_AUDIO, name);
	}

	public void serverMutedVideoCallback(String name) {
		sendMessage(VidyoHandlerMessageType.SERVER_MUTED_VIDEO, name);
	}

	public void errorCallback() {
		sendMessage(VidyoHandlerMessageType.VIDYO_ERROR);
	}

	public void kickedOutCallback() {
		sendMessage(VidyoHandlerMessageType.VIDYO_KICKED_OUT);
	}

	public void lostInternetCallback() {
		sendMessage(VidyoHandlerMessageType.VIDYO_LOST_CONNECTION);
	}

	public native void toggleCamera();

	public native void muteMicrophone(boolean flag);

	public native void muteSpeakers(boolean flag);

	public native void muteCamera(boolean flag);

	public static String getRedirectToHomeUrl() {
		return sRedirectToHomeUrl;
	}

	public static List<String> getHomeUrls() {
		// Returns the backing list itself, so changes by the caller affect
		// getUrlForWebServices(int).
		return HOME_URLS;
	}

	public static boolean isBrandedApp() {
		return !isVanillaApp();
	}

	public static boolean isVanillaApp() {
		return EPIC_MYCHART_APPID.equals(sAppId);
	}

	public static boolean isSelfSubmittedApp() {
		return sSelfSubmittedApp;
	}

	/**
	 * True only for branded apps whose manager is not a WPAPIMyChartLibrary.
	 */
	public static boolean isEpicSubmittedApp() {
		return (!isSelfSubmittedApp()) && (!isVanillaApp());
	}

	public static boolean shouldEnableLogoutButton() {
		// Self-submitted apps read the branding flag, which needs applicationContext set by init.
		if (!isSelfSubmittedApp()) {
			return true;
		} else {
			return applicationContext.getResources().getBoolean(R.bool.Branding_Enable_Logout_Button);
		}
	}
	
	/**
	 * Subclasses override this to receive arrivals; null means no custom callback is registered.
	 */
	protected WPAPIAppointmentLocationManager.IWPAppointmentArrivalCallback getAppointmentArrivalCallback() {
		return null;
	}
	
	private AppointmentLocationManager.IOnArrivedForAppointmentListener getArrivalCallback() {
		// Returns null when the subclass gives no callback. Otherwise the wrapper looks the
		// callback up again on each arrival and skips null appointments.
		if (getAppointmentArrivalCallback() == null) {
			return null;
		}
		return new AppointmentLocationManager.IOnArrivedForAppointmentListener() {
			@Override
			public void didArriveForMonitoredAppointment(Context context, MonitoredForArrivalAppointment monitoredForArrivalAppointment) {
				if (monitoredForArrivalAppointment != null) {
					getAppointmentArrivalCallback().didArriveForMonitoredAppointment(context, monitoredForArrivalAppointment);
				}
			}
		};
	}

	/**
	 * Gets an Intent configured to launch the appropriate MainActivity using the default overlay logic.
	 *
	 * @param context The Activity in which the intent will be used to launch from
	 * @param useHomePageAsMainActivity Set to true to allow the HomePage intent
	 * @param targetPerson IPEPerson used by the overlay, or null
	 * @return The intent for this context
	 */
	protected Intent getMainActivityIntent(Context context, boolean useHomePageAsMainActivity, @Nullable IPEPerson targetPerson) {
		return getMainActivityIntent(context, useHomePageAsMainActivity, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, targetPerson);
	}
	
	/**
	 * Gets an Intent configured to launch the appropriate MainActivity.
	 * If a deep link is pending, this intent will open DeepLinkMainActivity.
	 * For sites that are using homepage, this intent will open a HomePageFragment with an overlay based on the OverlayType.
	 * For sites that are not using homepage, this intent will open MainActivity.
	 *
	 * @param context The Activity in which the intent will be used to launch from
	 * @param useHomePageAsMainActivity,
	 *            Set to true if you want this method to return the HomePage Intent, Set to false if you want this method to launch the MainActivity intent
	 * @param overlayType
	 * 			Use this parameter if someone is trying to open the HomePage overlay; otherwise, leave at default to use DEFAULT logic
	 * @param targetPerson
	 *          IPEPerson if an IPEPerson is going to be used as HomepageOverlayType or null if HomepageOverlayType does not use the IPEperson
	 * @return The intent for this context
	 */
	protected Intent getMainActivityIntent(Context context, boolean useHomePageAsMainActivity, IHomePageComponentAPI.HomepageOverlayType overlayType, @Nullable IPEPerson targetPerson) {
		// a pending deep link opens the deep link activity
		if (DeepLinkManager.hasEpicMyChartDeepLink()) {
			// This wins over both homepage and MainActivity, whatever useHomePageAsMainActivity
			// says.
			return new Intent(context, DeepLinkMainActivity.class);
		}

		// only use homepage if specified
		IHomePageComponentAPI homePageAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
		UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
		// Homepage needs the flag, a registered HomePage API, a user context for the current
		// session, and ACCESS_ALLOWED. Any miss falls back to MainActivity.
		if (useHomePageAsMainActivity && homePageAPI != null && userContext != null && homePageAPI.hasAccessForHomePage(userContext) == ComponentAccessResult.ACCESS_ALLOWED){
			return ComponentActivity.makeIntent(context, homePageAPI.getHomePageFragment(userContext, overlayType, targetPerson));
		} else {
			return new Intent(context, MainActivity.class);
		}
	}

	/**
	 * Gets an Intent configured to launch HomePage with an OverlayType parameter attached to it.
	 * If app does not have HomePage, then return the MainActivity intent
	 *
	 * @param context The Activity in which the intent will be used to launch from with an OverlayType parameter attached to it
	 * @param overlayType
	 * 			A value in the HomepageOverlayType enum describing what type of overlay will try to launch out of homepage
	 * @param targetPerson
	 *          IPEPerson if an IPEPerson is going to be used as HomepageOverlayType or null if HomepageOverlayType does not use the IPEperson
	 *
	 * @return the intent for this context
	 */
	@NonNull
	public static Intent getMainActivityIntentInternal(Context context, IHomePageComponentAPI.HomepageOverlayType overlayType, @Nullable IPEPerson targetPerson) {
		return getMainActivityIntentInternal(context, true, overlayType, targetPerson);
	}


	/**
	 * Gets an Intent configured to open HomePage with the HomepageOverlayType.USE_DEFAULT_LOGIC parameter attached to it.
	 * Use this method if you don't need to have an intent with an overlayType parameter.
	 *
	 * @param context The Activity in which the intent will be used to launch from
	 * @return the intent for this context
	 */
	@NonNull
	public static Intent getMainActivityIntentInternal(Context context) {
		return getMainActivityIntentInternal(context, true, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null);
	}

	/**
	 * Gets an Intent configured to launch the appropriate MainActivity from the initialized manager.
	 * Falls back to the MainActivity intent if the library is not initialized.
	 *
	 * @param context The Activity in which the intent will be used to launch from
	 * @param useHomePageAsMainActivity,
	 *            Set to true if you want this method to return the HomePage Intent, Set to false if you want this method to launch the MainActivity intent
	 * @param overlayType
	 * 			Use this parameter if someone is trying to open the HomePage overlay; otherwise, leave at default to use DEFAULT logic
	 * @param targetPerson
	 *          IPEPerson if an IPEPerson is going to be used as HomepageOverlayType or null if HomepageOverlayType does not use the IPEperson
	 * @return The intent for this context
	 */
	@NonNull
	public static Intent getMainActivityIntentInternal(Context context, boolean useHomePageAsMainActivity, IHomePageComponentAPI.HomepageOverlayType overlayType, @Nullable IPEPerson targetPerson) {
		try {
			// When the library is not initialized, getMyChartManager throws and plain MainActivity
			// is used, skipping the deep link and homepage checks.
			return getMyChartManager().getMainActivityIntent(context, useHomePageAsMainActivity,  overlayType, targetPerson);
		} catch (Exception e) {
			e.printStackTrace();
			return new Intent(context, MainActivity.class);
		}
	}

	/**
	 * Gets the idle timeout activity class of this application.
	 *
	 * @return The idle timeout activity class
	 */
	public Class<? extends Activity> getIdleTimeoutActivityClass() {
		return LoginActivity.class;
	}

	/**
	 * Gets the idle timeout activity class of this application, falling back
	 * to LoginActivity if the library is not initialized.
	 *
	 * @return The idle timeout activity class
	 */
	public static Class<? extends Activity> getIdleTimeoutActivityClassInternal() {
		try {
			// When the library is not initialized, LoginActivity is used instead of any subclass
			// override.
			return getMyChartManager().getIdleTimeoutActivityClass();
		} catch (Exception e) {
			e.printStackTrace();
			return LoginActivity.class;
		}
	}

	/**
	 * Sets the locale to load localized mychart strings from in cases where the device locale is
	 * supported by mychart, but not desired by the end user.
	 *
	 * @param context the context for loading the new locale.
	 * @param locale the override locale, or null if the normal device language should be used.
	 */
	public void setLanguageLocaleOverrideInternal(Context context, Locale locale){
		_languageLocaleOverride = locale;
		LocaleUtil.handleLocaleSwitch(context);
	}

	/**
	 * Sets a different Formatting Locale to use for loading mychart data from WebService.
	 *
	 * @param context the context in which the formatting Locale will be used
	 * @param locale the override language locale, or null if the normal device language should be used.
	 */

	public void setFormatterLocaleOverrideInternal(Context context, Locale locale){
		_formatterLocaleOverride = locale;
		LocaleUtil.handleLocaleSwitch(context);
	}

	/**
	 * Gets the locale override for the Language in which mychart strings are being displayed in cases where the device locale is
	 * supported by mychart, but not desired by the end user.
	 *
	 * @return the locale set by {@link #setLanguageLocaleOverrideInternal(Context, Locale)} or null if no override
	 *         is needed.
	 */
	public Locale getLanguageLocaleOverrideInternal(){
		return _languageLocaleOverride;
	}

	/**
	 * Gets the formatting locale that will be/is currently being displayed in peripheral ways (dates, currency, WP
	 * Navigator numbers) in mychart.
	 *
	 * @return the locale set by {@link #setFormatterLocaleOverrideInternal(Context, Locale)} or null if no override
	 *         is set.
	 */
	public Locale getFormatterLocaleOverrideInternal(){
		return _formatterLocaleOverride;
	}

	/**
	 * Gets the active locale that mychart is using for loading the context specific localized strings (like login page,
	 * etc).
	 *
	 * @return the current Locale for mychart content.
	 */
	public Locale getMyChartLanguageLocaleInternal(){
		return LocaleUtil.getLanguageLocale();
	}

	/**
	 * Gets the active formatting locale that mychart is using for loading the peripheral/non-context specific locale (like dates, etc)
	 *
	 * @return the current formatting Locale for mychart content.
	 */
	public Locale getMyChartFormatterLocaleInternal(){
		return LocaleUtil.getFormatterLocale();
	}

}
