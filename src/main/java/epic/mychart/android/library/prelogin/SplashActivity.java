/*
 * Splash screen that decides which organization server to preselect and then opens LoginActivity
 * with an ordered list of preferred servers. onCreate schedules launchIntentIfReady after the
 * splash delay, resolves the server id, and fetches the phonebook, whose result also calls
 * launchIntentIfReady through selectServer. The _readyToContinue gate lets only the second of
 * those two calls launch, so the login screen waits for both the delay and the phonebook. A deep
 * link that launches successfully while logged in sets _fromDeepLink, which stops the login
 * launch. The startActivity override records that a next screen was started.
 */
package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.pushnotifications.DeepLinkDataHolder;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends PreLoginMyChartActivity {
    private String _serverId;
    /**
     * Filled by selectServer in the order of the preferred id list and handed to LoginActivity
     * together with _selectedPosition.
     */
    private final ArrayList<WebServer> _preferredList = new ArrayList<>(1);

    private static final String ANDROID_MIN_VERSION_TAG = "MinAndroidVersion";

    /**
     * getAndSet(true) returns false to the first caller and true to every later one. The splash
     * timer and the phonebook result can arrive in either order, and only the later of the two
     * launches.
     */
    private AtomicBoolean _readyToContinue = new AtomicBoolean(false);
    /**
     * Index in _preferredList of the server whose org id equals _serverId. It stays 0 when no
     * server is selected or none matches.
     */
    private int _selectedPosition = 0;

    //When we get a DeepLinkIntent, the following variable should be set to true
    private boolean _fromDeepLink = false;

    //Keep track of if the call to start new activity has been made
    private boolean _startedNextActivity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_splash);
        // killTaskIfDuplicate may call finish(). The isFinishing check then skips the timer and
        // the phonebook fetch, but the preference defaults and deep link handling below still run.
        killTaskIfDuplicate();

        if (!isFinishing()) {
            //Display image for SPLASH_DELAY_MILLIS if we don't have anything
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchIntentIfReady();
                }
            }, getResources().getInteger(R.integer.wp_splash_delay_millis));
            // getServer runs before the phonebook request, so _serverId is already set when
            // onGetPhonebook reads it.
            getServer();
            checkPhoneBookMinVersion();
        }
        PreferenceManager.setDefaultValues(this, R.xml.wp_preferences, false);
        resolveEpicMyChartDeepLink();
    }

    /**
     * Resolves an epicmychart deep link if we're logged in.
     */
    private void resolveEpicMyChartDeepLink() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }

        Uri epicMyChartDeepLink = intent.getData();
        if (epicMyChartDeepLink != null) {
            // The URL is stored before the login check, so it is kept for later use even when the
            // user is not logged in.
            DeepLinkDataHolder.getInstance().setEpicMyChartUrl(epicMyChartDeepLink.toString());
        }

        if (!GenericUtil.isLoggedIn()) { // if we are not logged in, the link stays saved in DeepLinkDataHolder
            return;
        }

        DeepLinkManager.DeepLinkLaunchResult launchResult = DeepLinkManager.launchActivityForEpicMyChartDeepLink(this, false);
        // On a successful launch, _fromDeepLink makes launchIntentIfReady skip opening the login
        // screen.
        if (launchResult == DeepLinkManager.DeepLinkLaunchResult.LaunchSuccess) {
            _fromDeepLink = true;
            markAsDone();
        }
    }

    @Override
    protected void displayData() {
        // Do nothing.
    }

    @Override
    protected void doLoad() {
        // Do nothing.
    }

    @Override
    protected boolean isDataDisplayed() {
        return true;
    }

    @Override
    protected boolean isDataReady() {
        return true;
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        // Do nothing.
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void setupBasicLayout() {
        // Do nothing.
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        // Do nothing.
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastNonConfigurationInstance) {
        return false;
    }

    //this is used to ensure we aren't started with a new task every time we resume the app from the background
    private void killTaskIfDuplicate() {
        // Check to see if there was already a task with this Activity at the root,
        // and finish this activity if we're started as a stand-alone copy.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
        }
    }

    private void checkPhoneBookMinVersion() {
        final SplashActivity context = this;
        PhoneBookService.getPhonebook(this, new PhoneBookService.IGetPhonebookCallback() {
            @Override
            public void onGetPhonebook(ObjectList<WebServer> servers) {
                HashMap<String, String> extraElements = servers.getExtraElements();
                boolean validVersion = true;
                // A phonebook without the minimum-version entry is treated as valid.
                if (extraElements.containsKey(ANDROID_MIN_VERSION_TAG)) {
                    validVersion = MyChartManager.isValidVersion(extraElements.get(ANDROID_MIN_VERSION_TAG));
                }
                if (!validVersion) {
                    // The stored phonebook is cleared and the method returns without calling
                    // selectServer, so this path never satisfies the launch gate. OK sends the
                    // user to the store to update.
                    Storage.nixPhonebook();
                    DialogUtil.showOkDialog(SplashActivity.this, R.string.wp_login_phonebookminversiontitle, R.string.wp_login_phonebookminversionerror, R.string.wp_generic_ok, new DialogUtil.IOnOneButtonClickListener() {
                        @Override
                        public void onOkClick(DialogInterface dialog, int which) {
                            GenericUtil.launchPlaystoreToUpdateApp((Activity)context);
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    return;
                }

                List<String> preferredList = PreLoginUtil.getPreferredOrgIdList(SplashActivity.this);
                // An org id not already in the preferred list is appended, so it sorts after the
                // saved preferences.
                if (!StringUtil.isNullOrEmpty(_serverId) && preferredList.indexOf(_serverId) == -1) {
                    preferredList.add(_serverId);
                }
                selectServer(servers.getObjectList(), preferredList);
            }

            @Override
            public void onFailPhonebook(CallInformation callInformation) {
                SplashActivity.this.phoneBookServiceDidFail(callInformation);
            }
        });
    }

    private void selectServer(List<WebServer> servers, List<String> preferredList) {
        // Each server goes into the slot at its org id's index in the preferred list. For example,
        // preferred [B, A] and servers [A, B, C] give [B, A], and C is dropped. Ids with no
        // matching server leave null slots, which the next loop skips.
        WebServer[] ordered = new WebServer[preferredList.size()];

        for (WebServer server : servers) {
            int position = preferredList.indexOf(server.getOrgId());
            if (position >= 0) {
                ordered[position] = server;
            }
        }

        // Only include the non-null servers selected
        for (WebServer server : ordered) {
            if (server != null) {
                _preferredList.add(server);
            }
        }

        int position = 0;
        // This linear search stops at the first server whose org id equals _serverId.
        if (isServerSelected()) {
            for (WebServer server : _preferredList) {
                if (_serverId.equals(server.getOrgId())) {
                    _selectedPosition = position;
                    break;
                }
                position++;
            }
        }

        launchIntentIfReady();
    }

    protected boolean isServerSelected() {
        return !StringUtils.isNullOrWhiteSpace(_serverId);
    }

    private void getServer() {
        // The branding id wins if it is set. Otherwise the intent path is split into segments, and
        // any segment like "orgid=123" supplies the id; the key check ignores case. For
        // "/x/orgid=123", the parts are "", "x" and "orgid=123", which gives "123". A later match
        // overwrites an earlier one, and each match is also added to the preferred servers. The
        // stored "PrefOrgId" is the last fallback.
        _serverId = getString(R.string.Branding_OrganizationID);
        if (StringUtils.isNullOrWhiteSpace(_serverId)) {
            _serverId = "";

            Intent intent = getIntent();
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    String path = data.getPath();
                    if (!StringUtils.isNullOrWhiteSpace(path)) {
                        String[] parts = path.split("/");
                        for (String part : parts) {
                            String[] assignments = part.split("=");
                            if (assignments.length > 1) {
                                if (assignments[0].equalsIgnoreCase("orgid")) {
                                    _serverId = assignments[1];
                                    PreLoginUtil.addWebServerToPreferred(_serverId);
                                }
                            }
                        }

                    }
                }
            }

            if (StringUtils.isNullOrWhiteSpace(_serverId)) {
                _serverId = Storage.getApplicationString("PrefOrgId", "");
            }
        }
    }

    private void launchIntentIfReady() {
        // After any next activity has started, later calls only mark this screen done and never
        // launch a second login screen.
        if (_startedNextActivity) {
            markAsDone();
        } else {
            // Launch only once both the splash delay and the phonebook are done
            boolean okToLaunch = !_fromDeepLink && _readyToContinue.getAndSet(true);
            if (okToLaunch) {
                markAsDone();
                startActivity(LoginActivity.makeIntent(this, _selectedPosition, _preferredList));
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The flag is set after the launch for every intent started through this activity, not
        // only the login intent.
        _startedNextActivity = true;
    }
}
