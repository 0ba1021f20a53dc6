/*
 * Drives the screen that connects the current patient's Google account to background health-data
 * syncing, with a connect switch, a Wi-Fi-only switch, per-row sync toggles and a list of other
 * linked devices. newInstance packs the arguments. onCreate unpacks them, splits the available
 * rows into enabled and disabled sets, and builds the Google Sign-In client. onViewCreated builds
 * the row cells and, when this patient already has a link or the caller asked for one, starts
 * sign-in. A successful sign-in goes through handleSignInAccount to setGoogleFitSwitch, which
 * links on the server and schedules the background job with the extras from getExtras. Every
 * outcome the caller needs (connection status, reload request, remaining devices) is written into
 * the one _resultIntent and re-posted as the activity result.
 */
package epic.mychart.android.library.googlefit;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *   Fragment that holds the All the info for GoogleFit Links.
 */
public class GoogleFitLinksFragment extends MyChartFragment {

    /** Result Intent key for GoogleFit connection status */
    public static final String KEY_CONNECTION_STATUS = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS";

    /** Fragment argument key for GoogleFit link info */
    private static final String KEY_GOOGLE_FIT_INFO = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_GOOGLE_FIT_INFO";

    /** Fragment argument key for GoogleFit row names */
    private static final String KEY_GOOGLE_FIT_ROW_NAME = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_GOOGLE_FIT_ROW_NAME";

    /** Fragment argument key for GoogleFit decimals */
    private static final String KEY_GOOGLE_FIT_DECIMALS = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_GOOGLE_FIT_DECIMALS";

    /** Fragment argument key for GoogleFit weight unit */
    private static final String KEY_GOOGLE_FIT_UNIT = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_GOOGLE_FIT_WEIGHT_UNIT";

    /** Fragment argument key for GoogleFit try sign in */
    private static final String KEY_GOOGLE_FIT_TRY_SIGN_IN = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_GOOGLE_FIT_TRY_SIGN_IN";

    /**
     * Public key that showFirstTimePrompt appends to the storage prefix; the stored flag defaults
     * to true and is set to false once the sync-enabled dialog has been shown.
     */
    public static final String KEY_FIRST_TIME_PROMPT = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#ARG_FIRST_TIME_PROMPT";

    // Request code to use when launching the resolution activity
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 1979;
    // Result Intent key for GoogleFit reload readings
    public static final String KEY_RELOAD_READINGS = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS";
    // Result Intent key for other connections to GoogleFit
    public static final String KEY_OTHER_CONNECTIONS = "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS";
    /**
     * Storage key holding the org id concatenated with the current patient id; it is written
     * whenever a link is confirmed or created and removed when the link is undone.
     */
    public static final String KEY_GOOGLE_FIT_LINKED_USER = "epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER";

    /**
     * Read from the arguments in onCreate. setupOtherConnections is the only reader that checks it
     * for null; every other method here dereferences it directly.
     */
    private GoogleFitInfo _googleFitLinkInfo;
    /**
     * Keeps manual syncs from overlapping. doManualSync returns early while it is true, and both
     * fetch callbacks set it back to false.
     */
    private boolean _syncing;
    /**
     * Starts from the scheduler's stored value and is flipped by the data switch. It is sent to
     * the job as 1 or 0 and to the upload call as a boolean.
     */
    private boolean _wifiOnly;
    /**
     * Set to true only after a new server link is created in setGoogleFitSwitch, and cleared when
     * a manual sync ends with or without data; exposed through shouldForceSync.
     */
    private boolean _forceSync;
    /**
     * Set by kickOutAndSignIn. While it is true, handleSignInAccount revokes the Google grant
     * instead of finishing sign-in, and revokeAccess's success path clears it and starts signIn
     * again.
     */
    private boolean _kickOutExistingConnection;
    /**
     * Caller's request to start sign-in on open. onViewCreated consumes it and then resets it to
     * false.
     */
    private boolean _trySignInGoogleFit;
    // Results Intent for GoogleFitLinksActivity
    private final Intent _resultIntent = new Intent();
    /**
     * Built in buildGoogleSignInApiClient from the enabled scopes, email and an offline server
     * auth code request.
     */
    private GoogleSignInOptions _googleSignInOptions;
    /**
     * Client created from _googleSignInOptions. It supplies the interactive sign-in intent and the
     * revokeAccess call.
     */
    private GoogleSignInClient _googleSignInClient;
    /**
     * Owns the persisted link state (refresh token, link id, disabled rows, Wi-Fi flag) and
     * schedules or cancels the background sync job.
     */
    private GoogleFitJobScheduler _googleFitJobScheduler;

    // User info
    private String _email = "";
    /**
     * Empty until tokens are fetched or copied from the scheduler. doManualSync falls back to the
     * scheduler's copy when this is blank, and clear() empties it again.
     */
    private String _refreshToken = "";
    /**
     * Server link id. It is null or blank until it is read from the scheduler or returned by
     * linkGoogleFit, and it is set to null after a successful unlink. setGoogleFitSwitch unlinks
     * on the server only when it is non-blank.
     */
    private String _linkId;
    /**
     * Filled from the token exchange and written to storage for background use only when a new
     * link is created.
     */
    private String _accessToken = "";
    /**
     * Token lifetime as returned by the token exchange; saved next to _accessToken and reset to 0
     * by clear().
     */
    private long _accessTokenExpireIn = 0;

    // Google client id
    private String _clientId = "";
    // Google client secret
    private String _clientSecret = "";

    /**
     * Row type to display title, used for the row cell titles.
     */
    private HashMap<Integer, String> _rowName;
    /**
     * Row type to unit text. It is passed to the fetch task and flattened by getStringFromUnit,
     * which expects it to be non-null.
     */
    private HashMap<Integer, String> _unitMap;
    /**
     * Row type to number of decimals. It goes to the upload call and, flattened into pairs, to the
     * job extras.
     */
    private HashMap<Integer, Integer> _decimalMap;

    /**
     * Row type to its subtitle view, filled by setupConnectedRows. Row types without a cell, such
     * as diastolic, have no entry.
     */
    private final Map<Integer, TextView> _subtitleMap = new HashMap<Integer, TextView>();
    /**
     * Rows that will sync. This set and _disabledRowTypes are kept disjoint: every toggle adds a
     * type to one set and removes it from the other.
     */
    private final Set<Integer> _enabledRowTypes = new HashSet<Integer>();
    /**
     * Rows the user turned off. They are sent to the job so that later opens of this screen can
     * restore the choices.
     */
    private final Set<Integer> _disabledRowTypes = new HashSet<Integer>();

    // loading view
    private View _loadingView;
    // loading text view
    private TextView _loadingTextView;
    // Root view
    private View _rootView;
    // Container for the connection switch
    private View _connectionContainer;
    // Connection switch (DISCONNECT/CONNECT)
    private Switch _connectionSwitch;
    // Help text below the switch
    private TextView _googleFitHelpTextView;
    // (Google) Mychart connection images
    private ImageView _googlePhoto, _arrowImageView;
    // Root Id for wifi-sync settings
    private View _dataSwitchRoot;
    // CardView container for wifi-sync settings
    private View _dataSwitchContainer;
    // Switch for wifi-sync settings
    private Switch _dataSwitch;
    // Google mail address
    private TextView _googleMailView;
    // Full name of the patient
    private TextView _fullNameView;
    // Last sync date/time
    private TextView _lastSyncView;
    // Linked Rows Header
    private TextView _linkedRowsHeader;
    // Linked Rows CardView Root
    private LinearLayout _linkedRowsRoot;
    // Linked Devices Header
    private TextView _linkedDevicesHeader;
    // Linked Devices CardView Root
    private LinearLayout _linkedDevicesRoot;

    /**
     * Arguments are attached only when googleFitLinkInfo is non-null. With null, the maps and the
     * sign-in flag are dropped too, and onCreate leaves every one of those fields at its default.
     */
    public static GoogleFitLinksFragment newInstance(@Nullable GoogleFitInfo googleFitLinkInfo, HashMap<Integer, String> flowsheetRowMap, HashMap<Integer, Integer> flowsheetDecimalMap, HashMap<Integer, String> flowsheetUnitMap, boolean isTrySignInGoogleFit) {
        GoogleFitLinksFragment fragment = new GoogleFitLinksFragment();
        if (googleFitLinkInfo != null) {
            Bundle args = new Bundle();
            args.putParcelable(KEY_GOOGLE_FIT_INFO, googleFitLinkInfo);
            args.putSerializable(KEY_GOOGLE_FIT_ROW_NAME, flowsheetRowMap);
            args.putSerializable(KEY_GOOGLE_FIT_DECIMALS, flowsheetDecimalMap);
            args.putSerializable(KEY_GOOGLE_FIT_UNIT, flowsheetUnitMap);
            args.putBoolean(KEY_GOOGLE_FIT_TRY_SIGN_IN, isTrySignInGoogleFit);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //region Activity lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters. The client id is needed by buildGoogleSignInApiClient, and the
        // scheduler is needed by setupEnabledAndDisabledRows.
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu would not be called, so the Sync Now
        // item could never appear.
        setHasOptionsMenu(true);

        // The client id is also handed to requestServerAuthCode, so it must be loaded before the
        // sign-in client is built.
        _clientId = GoogleFitService.getGoogleClientId(getContext());
        _clientSecret = GoogleFitService.getGoogleClientSecret(getContext());
        _googleFitJobScheduler = new GoogleFitJobScheduler(getContext());
        // Seeds the Wi-Fi switch state from what the scheduler last stored.
        _wifiOnly = _googleFitJobScheduler.isWifiOnly();

        // With no arguments, the link info and maps stay null and the sign-in flag stays false.
        Bundle args = getArguments();
        if (args != null) {
            _googleFitLinkInfo = args.getParcelable(KEY_GOOGLE_FIT_INFO);
            // These casts are unchecked; they rely on newInstance having stored HashMaps under
            // these keys.
            _rowName = (HashMap<Integer, String>)args.getSerializable(KEY_GOOGLE_FIT_ROW_NAME);
            _decimalMap = (HashMap<Integer, Integer>)args.getSerializable(KEY_GOOGLE_FIT_DECIMALS);
            _unitMap = (HashMap<Integer, String>)args.getSerializable(KEY_GOOGLE_FIT_UNIT);
            _trySignInGoogleFit = args.getBoolean(KEY_GOOGLE_FIT_TRY_SIGN_IN, false);
        }

        // Must follow the argument read because it reads the available row types from
        // _googleFitLinkInfo.
        setupEnabledAndDisabledRows();
        // Uses _clientId, which was loaded above, for the server auth code request.
        buildGoogleSignInApiClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wp_gft_google_fit_links, container, false);

        // Loading view
        _loadingView = view.findViewById(R.id.wp_google_fit_syncing);
        // The loading overlay has its own message view, set here to the syncing text and shown by
        // doManualSync.
        _loadingTextView = (TextView) _loadingView.findViewById(R.id.wp_loading_message);
        _loadingTextView.setText(R.string.wp_google_fit_syncing);

        _rootView = view.findViewById(R.id.wp_google_fit_links_root);

        _connectionContainer = view.findViewById(R.id.wp_google_fit_switch_container);
        _connectionSwitch = (Switch)view.findViewById(R.id.wp_google_fit_switch);
        _googleFitHelpTextView = (TextView)view.findViewById(R.id.wp_google_fit_help_text_view);

        // The screen starts in the disconnected wording; setGoogleFitSwitch replaces it once
        // sign-in succeeds.
        _googleFitHelpTextView.setText(getHelpTextGoogleFitOff());

        // The whole container acts as the toggle. The switch is not flipped here; it changes only
        // when sign-in or revoke finishes.
        _connectionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked switch means connected, so a tap asks to disconnect; otherwise it
                // starts the connect flow.
                if (_connectionSwitch.isChecked()) {
                    trySignOut();
                } else {
                    trySignIn();
                }
            }
        });

        _googlePhoto = (ImageView)view.findViewById(R.id.wp_google_profile_image);
        _arrowImageView = (ImageView)view.findViewById(R.id.wp_google_mychart_connecting);
        // The arrow artwork points one way, so in right-to-left layouts it is mirrored. Scaling
        // both axes by -1 flips it horizontally and vertically.
        if (LocaleUtil.isRightToLeft(getContext())) {
            _arrowImageView.setScaleX(-1);
            _arrowImageView.setScaleY(-1);
        }

        _googleMailView = (TextView)view.findViewById(R.id.wp_google_mail);
        _fullNameView = (TextView)view.findViewById(R.id.wp_patient_full_name);
        // Shows the patient's nickname under the connection picture.
        _fullNameView.setText(Session.getPatientNickname());

        _dataSwitchRoot = view.findViewById(R.id.wp_data_switch_root);
        _dataSwitchContainer = view.findViewById(R.id.wp_data_switch_container);
        _dataSwitch = (Switch)view.findViewById(R.id.wp_data_switch);
        // The data switch displays the Wi-Fi-only flag directly: checked means sync only on Wi-Fi.
        _dataSwitch.setChecked(_wifiOnly);
        _dataSwitchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the inverse of the current checked state. For example, checked
                // (true) becomes false, and the switch is then set to match.
                _wifiOnly = !_dataSwitch.isChecked();
                _dataSwitch.setChecked(_wifiOnly);
                // Rescheduling puts the new Wi-Fi flag into the job's extras.
                startGoogleFitJobScheduler();
            }
        });

        // Last update time
        _lastSyncView = (TextView)view.findViewById(R.id.wp_google_fit_last_sync);

        // Linked Rows
        _linkedRowsRoot = (LinearLayout) view.findViewById(R.id.wp_google_fit_linked_rows_root);
        _linkedRowsHeader = (TextView) view.findViewById(R.id.wp_google_fit_linked_rows_header);

        // Linked Devices
        _linkedDevicesRoot = (LinearLayout) view.findViewById(R.id.wp_google_fit_linked_devices_root);
        _linkedDevicesHeader = (TextView) view.findViewById(R.id.wp_google_fit_linked_devices_header);

        // Apply theme
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no organization theme, the layout's own colors stay in place.
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _linkedRowsHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            _linkedDevicesHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The row cells are built first so that _subtitleMap is filled before any sign-in path
        // calls updateDateTime.
        setupConnectedRows();

        // The switch is shown as on either when this patient already owns the scheduled link or
        // when the caller asked for sign-in.
        if (_googleFitJobScheduler.hasCurrentPatientSignedIn() || _trySignInGoogleFit) {
            if (_connectionSwitch != null) {
                _connectionSwitch.setChecked(true);
            }

            // When both hold, the stored token and link id are restored and the job is rescheduled
            // with the current extras before sign-in runs.
            if (_googleFitJobScheduler.hasCurrentPatientSignedIn() && _trySignInGoogleFit) {
                _refreshToken = _googleFitJobScheduler.getRefreshToken();
                _linkId = _googleFitJobScheduler.getLinkId();
                startGoogleFitJobScheduler();
            }

            // Cleared so that a later onViewCreated on the same instance relies only on the stored
            // sign-in state.
            _trySignInGoogleFit = false;

            // In this branch the root view stays as inflated until a sign-in outcome calls
            // setGoogleFitSwitch or handleSignInResult.
            signIn();
        } else {
            // Nothing to connect, so the content is shown right away.
            _rootView.setVisibility(View.VISIBLE);
        }

        // Runs in both branches and returns early when there is no link info or the device list is
        // empty.
        setupOtherConnections();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in intent launched by signIn uses this request code.
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A failed or cancelled sign-in ends up as a null account inside handleSignInResult.
            handleSignInResult(task);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add the "Sync Now" menu if GoogleFit is on, otherwise skip
        if (_connectionSwitch != null && _connectionSwitch.isChecked() && menu.findItem(R.id.wp_gft_sync_now) == null) {
            // The findItem check stops the item from being added twice when invalidateOptionsMenu
            // rebuilds the menu.
            inflater.inflate(R.menu.wp_gft_sync, menu);
        }

        // The theme is applied on every rebuild, whether or not the sync item was added.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.wp_gft_sync_now) {
            // false keeps the screen open and reports the outcome with a Snackbar or dialog
            // instead of finishing the activity.
            doManualSync(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    public boolean shouldForceSync() {
        // Lets the host ask whether a fresh link is still waiting for its first manual sync; the
        // flag is cleared when a sync completes.
        return _forceSync;
    }

    //region Private Methods

    public void doManualSync(final boolean shouldFinishAfterSync) {
        // A second request while one is running is ignored rather than queued.
        if (_syncing) {
            return;
        }

        // Cleared by whichever fetch callback fires, whether data was uploaded or there was none.
        _syncing = true;

        // Enable initial sync
        Storage.setApplicationBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);

        // Show loading UI
        _loadingView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the root's layout space while the overlay is shown.
        _rootView.setVisibility(View.INVISIBLE);

        // Set the refresh token
        if (StringUtils.isNullOrWhiteSpace(_refreshToken)) {
            // The in-memory token is empty after clear() or before any exchange, so the
            // scheduler's persisted token is used instead.
            _refreshToken = _googleFitJobScheduler.getRefreshToken();
        }

        // Work continues asynchronously; the loading overlay stays up until a listener callback
        // resets it.
        fetchDataInBackground(shouldFinishAfterSync);
    }

    private void fetchDataInBackground(final boolean shouldFinishAfterSync) {
        // Captured before the async work starts; it is null if the fragment has no view, which
        // makes the callbacks fall back to Toast.
        final View fragmentView = getView();

        // The fetch reads only the enabled row types (null when none are enabled) within the link
        // info's maximum sync window, using the refresh token and client credentials.
        FetchGoogleFitDataTask fetchTask = new FetchGoogleFitDataTask(getContext(), _linkId, _refreshToken, _clientId, _clientSecret, _googleFitLinkInfo.getMaxSyncDays(), getEnabledRowTypes(), _unitMap, new FetchGoogleFitDataTask.IOnFetchGoogleFitDataListener() {
            @Override
            public void onDataFetched(List<FlowsheetReading> list, final Map<Integer, String> pageTokensMap) {
                // Sync to server
                GoogleFitService.addGoogleFitReadings(MyChartManager.getUrlForWebServices(), ThisDevice.id(), _linkId, GoogleFitService.isMultiRowSupported(), _decimalMap, list, _wifiOnly, getEnabledRows(), true, new GoogleFitService.IOnAddGoogleFitReadingsListener() {
                    @Override
                    public void onFinished(GoogleFitSyncResult result) {
                        // Sync state and the latest-reading and last-sync texts are refreshed
                        // before the result is shown.
                        _syncing = false;
                        updateDateTime();

                        // When the activity is about to finish, the loading overlay is left up so
                        // the content does not flash back.
                        if (!shouldFinishAfterSync) {
                            _loadingView.setVisibility(View.GONE);
                            _rootView.setVisibility(View.VISIBLE);
                        }

                        // Only a successful upload asks the caller to reload readings and advances
                        // the page tokens.
                        if (result == GoogleFitSyncResult.SUCCESS) {
                            // Let the caller reload readings
                            _resultIntent.putExtra(KEY_RELOAD_READINGS, true);
                            // The reload flag is added to the shared result intent, keeping any
                            // connection status set earlier.
                            getActivity().setResult(Activity.RESULT_OK, _resultIntent);

                            // Page tokens are saved per row type only after the upload succeeds,
                            // so a failed upload leaves the previous tokens in place for the next
                            // fetch.
                            for (Integer rowType : pageTokensMap.keySet()) {
                                GoogleFitPageToken.setPageToken(_linkId, rowType, pageTokensMap.get(rowType));
                            }

                            // The message names the host application from
                            // MyChartManager.getApplicationName.
                            String msg = getString(R.string.wp_google_fit_sync_now_message, MyChartManager.getApplicationName(getContext()));
                            // A Snackbar needs a live view and a screen that stays open; otherwise
                            // a Toast is used because it survives the activity finishing.
                            if (!shouldFinishAfterSync && fragmentView != null) {
                                Snackbar.make(fragmentView, msg, Snackbar.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Maps each failure result to a message. TIMEOUT and DISCONNECTED have
                            // their own text, and every other result uses the server-error text.
                            int resId;
                            switch (result) {
                                case TIMEOUT:
                                    resId = R.string.wp_google_fit_sync_fail_timeout;
                                    break;
                                case DISCONNECTED:
                                    // GoogleFit device was disconnected while we were doing a manual sync
                                    revokeAccess();
                                    // Reached after revokeAccess has been started for the
                                    // DISCONNECTED case; the message explains the link was taken
                                    // by another device.
                                    resId = R.string.wp_google_fit_disconnected_another_device;
                                    break;
                                default:
                                    resId = R.string.wp_google_fit_sync_fail_server_error;
                                    break;
                            }

                            // A dialog needs a screen that stays open, so when finishing a Toast
                            // is used instead.
                            if (shouldFinishAfterSync) {
                                Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
                            } else {
                                DialogUtil.showOkDialog(getContext(), resId);
                            }
                        }

                        // Cleared on every upload outcome, so the host's forced sync is not
                        // requested again.
                        _forceSync = false;
                        if (shouldFinishAfterSync) {
                            // Runs after the message is queued, so a Toast still shows after the
                            // activity closes.
                            getActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onNoData() {
                // Same cleanup as the upload path, since no upload happened.
                _syncing = false;
                _forceSync = false;

                // Only the last-sync text is refreshed here, because the row reading times do not
                // change without new data.
                if (!shouldFinishAfterSync) {
                    _loadingView.setVisibility(View.GONE);
                    _rootView.setVisibility(View.VISIBLE);

                    // Last sync date/time text
                    updateLastSyncDateTime();
                }

                // No new data
                if (!shouldFinishAfterSync && fragmentView != null) {
                    // Short duration because nothing changed.
                    Snackbar.make(fragmentView, R.string.wp_google_fit_sync_now_no_new_data_message, Snackbar.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.wp_google_fit_sync_now_no_new_data_message, Toast.LENGTH_SHORT).show();
                }

                // Finishes only when the caller asked to close after syncing.
                if (shouldFinishAfterSync) {
                    getActivity().finish();
                }
            }
        });

        // Runs the fetch; the listener above receives the readings and per-row page tokens or the
        // no-data signal.
        fetchTask.execute();
    }

    /**
     * Build or rebuild google sign in client api
     */
    private void buildGoogleSignInApiClient() {

        // requestScopes takes one Scope plus varargs, so the first enabled scope is split off from
        // the rest. For example, three scopes give firstScope = scope 1 and an array of length 2
        // holding scopes 2 and 3.
        List<GoogleFitScope> scopeList = GoogleFitScope.getEnabledScopes();

        // Sized one less than the list because the first scope travels separately. This relies on
        // at least one scope being enabled.
        Scope[] scopes = new Scope[scopeList.size() - 1];
        Scope firstScope = null;
        int i = 0;

        for (GoogleFitScope scope : scopeList) {

            if (firstScope == null) {
                firstScope = new Scope(scope.getScope());
            } else {
                scopes[i++] = new Scope(scope.getScope());
            }
        }

        // requestServerAuthCode with true forces a code that can be exchanged for a refresh token,
        // which handleSignInAccount trades through fetchGoogleFitTokens.
        _googleSignInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(firstScope, scopes)
                        .requestEmail()
                        .requestServerAuthCode(_clientId, true)
                        .build();

        // Rebuilding replaces the client, so later sign-in intents and revokes use the new
        // options.
        _googleSignInClient = GoogleSignIn.getClient(getContext(), _googleSignInOptions);
    }

    /**
     * Converts every enabled scope into a Scope array of the same length, keeping the list order.
     */
    @NonNull
    private Scope[] getEnabledScopes() {

        List<GoogleFitScope> scopeList = GoogleFitScope.getEnabledScopes();

        Scope[] scopes = new Scope[scopeList.size()];
        int i = 0;

        for (GoogleFitScope scope : scopeList) {
            scopes[i++] = new Scope(scope.getScope());
        }

        return scopes;
    }

    /**
     * Goes straight to sign-in when this patient already owns the link or nobody does. When
     * another patient on the device owns it, the user must first agree to replace that link.
     */
    private void trySignIn() {
        if (_googleFitJobScheduler.hasCurrentPatientSignedIn() || !_googleFitJobScheduler.hasSomePatientSignedIn()) {
            signIn();
        } else {
            // Ask the user if they want to kick out the existing google fit connection
            String title = getString(R.string.wp_google_fit_existing_title);
            // The message names the current patient and the brand so the user knows whose link is
            // replaced.
            String message = getString(R.string.wp_google_fit_existing_message, Session.getPatientName(), Session.getMyChartBrandName());
            String positive = getString(R.string.wp_google_fit_existing_positive_button);
            String negative = getString(R.string.wp_google_fit_existing_negative_button);

            // Only the positive button acts; declining or dismissing leaves the existing link and
            // the switch untouched.
            DialogUtil.showYesNoDialog(getContext(), title, message, positive, negative, new DialogUtil.IOnTwoButtonClickListener() {
                @Override
                public void onYesClick(DialogInterface dialog, int which) {
                    kickOutAndSignIn();
                }

                @Override
                public void onNoClick(DialogInterface dialog, int which) {
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Cancels the other patient's job before sign-in. With the flag set, the first account
     * returned is used only to revoke the old grant, and signIn runs again afterwards.
     */
    private void kickOutAndSignIn() {
        _googleFitJobScheduler.cancelJobScheduler();

        _kickOutExistingConnection = true;
        signIn();
    }

    private void startGoogleFitJobScheduler() {
        // Called after every setting change so that the scheduled job always carries the current
        // Wi-Fi flag, rows, tokens and link id.
        _googleFitJobScheduler.setupJobScheduler(_wifiOnly, getExtras());
    }

    private void signIn() {
        // Skips the interactive sign-in only when three things hold: a cached Google account
        // exists, this patient owns the scheduled job, and a non-blank refresh token is stored.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        boolean googleFitJobSchedScheduled = _googleFitJobScheduler.hasCurrentPatientSignedIn();
        String refreshToken = _googleFitJobScheduler.getRefreshToken();
        boolean refreshTokenIsValid = !StringUtils.isNullOrWhiteSpace(refreshToken);

        if (account != null && googleFitJobSchedScheduled && refreshTokenIsValid) {
            // needGetTokens is false because the stored refresh token is reused instead of
            // exchanging a new code.
            handleSignInAccount(account, false);
        } else {
            Intent signInIntent = _googleSignInClient.getSignInIntent();
            // The account comes back through onActivityResult under GOOGLE_SIGN_IN_REQUEST_CODE.
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
        }
    }

    /**
     * Asks for confirmation before disconnecting; only the positive button revokes.
     */
    private void trySignOut() {
        String title = getString(R.string.wp_google_fit_disconnect_title);
        // The message names the server and the patient nickname.
        String message = getString(R.string.wp_google_fit_disconnect_message, Session.getServer().getName(), Session.getPatientNickname());
        String positive = getString(R.string.wp_google_fit_disconnect_positive_button);
        String negative = getString(R.string.wp_google_fit_disconnect_negative_button);

        DialogUtil.showYesNoDialog(getContext(), title, message, positive, negative, new DialogUtil.IOnTwoButtonClickListener() {
            @Override
            public void onYesClick(DialogInterface dialog, int which) {
                revokeAccess();
            }

            @Override
            public void onNoClick(DialogInterface dialog, int which) {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * The job is cancelled before the revoke starts, so background sync stops even if the revoke
     * fails. The listener is tied to the activity and is removed when that activity stops.
     */
    private void revokeAccess() {
        // Cancel JobScheduler
        _googleFitJobScheduler.cancelJobScheduler();

        _googleSignInClient.revokeAccess()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Turning the switch off cancels the job again, and unlinks on the
                            // server when a link id is held.
                            setGoogleFitSwitch(false, false);
                            // Clears the email and tokens; the link id is cleared later by the
                            // unlink callback.
                            clear();

                            // If the existing Google Fit link gets kicked out by another person and the current patient
                            // wants to connect right away.
                            if (_kickOutExistingConnection) {
                                // Cleared before signIn so the next account is handled normally
                                // instead of being revoked again.
                                _kickOutExistingConnection = false;
                                signIn();
                            }
                        } else {
                            // On a failed revoke the switch keeps its state; only the content is
                            // made visible again.
                            _rootView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Sign-in errors, including a cancelled chooser, are treated like a missing account: the
     * switch goes off and no dialog is shown.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        GoogleSignInAccount account = null;

        try {
            account = completedTask.getResult(ApiException.class);
        } catch (ApiException e) {
            // Sign-in failed. No error dialog
        }

        if (account != null) {
            // true because a fresh interactive sign-in carries a server auth code that still has
            // to be exchanged for tokens.
            handleSignInAccount(account, true);
        } else {
            _connectionSwitch.setChecked(false);
            _rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * needGetTokens is true only for interactive sign-in. The cached-account path passes false and
     * relies on the refresh token already stored.
     */
    private void handleSignInAccount(GoogleSignInAccount account, boolean needGetTokens) {

        // Without an underlying account the connection cannot be used, so the screen returns to
        // the off state.
        if (account.getAccount() == null) {
            // Can't get the google user account
            _connectionSwitch.setChecked(false);
            _rootView.setVisibility(View.VISIBLE);

            return;
        }

        // Has kicked out the existing connection
        if (_kickOutExistingConnection) {
            // The returned account is used only to revoke the existing grant; revokeAccess then
            // signs in again with the flag cleared.
            revokeAccess();

            return;
        }

        // Stored so setGoogleFitSwitch can show the connected address.
        _email = account.getEmail();

        String serverAuthCode = account.getServerAuthCode();
        // With no server auth code, the token exchange is skipped and the switch is turned on
        // without scheduling work, even when needGetTokens is true.
        if (needGetTokens && !StringUtils.isNullOrWhiteSpace(serverAuthCode)) {

            GoogleFitService.fetchGoogleFitTokens(_clientId, _clientSecret, serverAuthCode, new GoogleFitService.IOnFetchGoogleFitTokenListener() {
                @Override
                public void onFetched(GoogleFitTokens googleFitTokens) {
                    // These tokens end up in the job extras and, for a new link, in the stored
                    // access token.
                    _refreshToken = googleFitTokens.getRefreshToken();
                    _accessToken = googleFitTokens.getAccessToken();
                    _accessTokenExpireIn = googleFitTokens.getAccessTokenExpireIn();

                    // doTask true means the job is scheduled when an existing link is reused; new
                    // links schedule it regardless.
                    setGoogleFitSwitch(true, true);
                }

                @Override
                public void onFailed() {
                    // A failed token exchange ends the screen: the activity finishes when the
                    // error dialog is dismissed.
                    DialogUtil.showOkDialog(getContext(), 0, R.string.wp_generic_servererror, 0, new DialogUtil.IOnOneButtonClickListener() {
                        @Override
                        public void onOkClick(DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().finish();
                        }
                    });
                }
            });
        } else {
            // No new tokens, so an existing link is reused without rescheduling the job.
            setGoogleFitSwitch(true, false);
        }
    }

    /**
     * Construct the extras {@link android.os.PersistableBundle}
     * <pre>
     * Parameters:
     *   server url
     *   link id
     *   refresh token
     *   client id
     *   client secret
     *   max sync days allowed
     *   list of enabled rows
     * </pre>
     *
     * @return PersistableBundle for JobScheduler extras
     */
    private PersistableBundle getExtras() {
        // Keys are plain strings shared with the job scheduler, so they must match what the job
        // reads.
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", MyChartManager.getUrlForWebServices());
        persistableBundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", _linkId);
        // The boolean from isMultiRowSupported is stored as 1 or 0 because this bundle is built
        // with putInt.
        persistableBundle.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#multirow", getMultiRowAsInteger());
        persistableBundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", _refreshToken);
        persistableBundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", _clientId);
        persistableBundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", _clientSecret);
        // Max sync days allowed
        persistableBundle.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", _googleFitLinkInfo.getMaxSyncDays());

        // Enabled flowsheet row types
        int[] enabledRowTypes = getEnabledRowTypes();
        // getRowTypes returns null for an empty set, so the key is left out entirely when no row
        // is enabled.
        if (enabledRowTypes != null && enabledRowTypes.length > 0) {
            persistableBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows", enabledRowTypes);
        }

        // Disabled flowsheet row types
        int[] disabledRowTypes = getDisabledRowTypes();
        // Absent when every row is enabled, which the job then reads as no disabled rows.
        if (disabledRowTypes != null && disabledRowTypes.length > 0) {
            persistableBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows", disabledRowTypes);
        }

        // Wifi sync
        persistableBundle.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", _wifiOnly ? 1 : 0);

        // Flowsheet row decimals
        persistableBundle.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#decimals", getIntArrayFromDecimals());

        // Weight row types
        persistableBundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", getStringFromUnit());

        // Organization id
        persistableBundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", CustomStrings.getOrgId());

        // Current patient id
        persistableBundle.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", Session.getWprId());
        // The org id and patient id identify whose link this job serves.
        return persistableBundle;
    }

    /**
     * Returns null when no row is enabled.
     */
    private int[] getEnabledRowTypes() {
        return getRowTypes(_enabledRowTypes);
    }

    /**
     * Returns null when no row is disabled.
     */
    private int[] getDisabledRowTypes() {
        return getRowTypes(_disabledRowTypes);
    }

    /**
     * Copies the set into an int array in the set's iteration order. It returns null rather than
     * an empty array when the set is empty.
     */
    private int[] getRowTypes(Set<Integer> rowTypes) {
        if (rowTypes.isEmpty()) {
            return null;
        }

        int index = 0;
        int[] result = new int[rowTypes.size()];
        for (Integer rowType : rowTypes) {
            result[index++] = rowType;
        }

        return result;
    }

    /**
     * Flattens the map into row and decimal pairs. For example, {5→1, 7→0} becomes [5, 1, 7, 0],
     * with pair order following map iteration. A null or empty map gives an empty array, so the
     * extras key is still written.
     */
    private int[] getIntArrayFromDecimals() {
        if (_decimalMap == null || _decimalMap.isEmpty()) {
            return new int[0];
        }

        // Two slots per entry: the row type at even indexes and its decimals at the following odd
        // index.
        int[] result = new int[_decimalMap.size() * 2];
        int i = 0;
        for (Integer rowType : _decimalMap.keySet()) {
            result[i++] = rowType;
            result[i++] = _decimalMap.get(rowType);
        }

        return result;
    }

    /**
     * Joins the entries as type:unit with colons between pairs. For example, {5→"kg"} gives "5:kg"
     * and {5→"kg", 9→"lb"} gives "5:kg:9:lb". The map must be non-null.
     */
    private String getStringFromUnit() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (Integer rowType : _unitMap.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append(":");
            }

            sb.append(rowType);
            sb.append(":");
            sb.append(_unitMap.get(rowType));
        }

        return sb.toString();
    }

    /**
     * on=true shows the connected state and makes sure a server link exists. on=false cancels the
     * job and unlinks. doTask only controls whether an already existing link reschedules the job.
     */
    private void setGoogleFitSwitch(boolean on, boolean doTask) {
        if (_connectionSwitch != null) {
            _connectionSwitch.setChecked(on);
        }

        _rootView.setVisibility(View.VISIBLE);

        if (on) {
            // Connected state: swaps the help text and arrow, shows the email, and reveals the
            // Wi-Fi option.
            _googleFitHelpTextView.setText(getHelpTextGoogleFitOn());
            _arrowImageView.setImageResource(R.drawable.wp_gft_arrow);
            _googleMailView.setText(_email);
            _dataSwitchRoot.setVisibility(View.VISIBLE);

            // Get linked id if the patient is already linked
            if (_googleFitLinkInfo.getLinkInformation().isPatientLinked() && _googleFitLinkInfo.getLinkInformation().isDeviceLinked()) {
                _linkId = _googleFitJobScheduler.getLinkId();

                // A blank stored id falls through to the linking request below.
                if (!StringUtils.isNullOrWhiteSpace(_linkId)) {
                    updateDateTime();
                    // Records this patient as the linked user for later checks.
                    Storage.setApplicationString(KEY_GOOGLE_FIT_LINKED_USER, CustomStrings.getOrgId() + Session.getWprId());
                    if (doTask) {
                        startGoogleFitJobScheduler();
                    }

                    _linkedRowsRoot.setVisibility(View.VISIBLE);
                    // Shown once per storage prefix; see showFirstTimePrompt.
                    showFirstTimePrompt();
                }
            }

            // Reached when either link flag is false or the stored id is blank. The rows are
            // hidden until the server returns a link id.
            if (StringUtils.isNullOrWhiteSpace(_linkId)) {
                _linkedRowsRoot.setVisibility(View.INVISIBLE);

                // If the patient is not linked yet, then ask for the link id
                GoogleFitService.linkGoogleFit(new GoogleFitService.IOnLinkGoogleFitListener() {
                    @Override
                    public void onSucceeded(String linkId) {
                        // From here on the link id is valid for the reading-time lookups, the
                        // stored access token and the job extras.
                        _linkId = linkId;
                        updateDateTime();

                        // Skip initial sync
                        Storage.setApplicationBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", true);

                        // Save the current patient as the Google Fit linked user
                        Storage.setApplicationString(KEY_GOOGLE_FIT_LINKED_USER, CustomStrings.getOrgId() + Session.getWprId());
                        // Updates the in-memory link info so a later setGoogleFitSwitch(true, ...)
                        // takes the already-linked branch.
                        _googleFitLinkInfo.getLinkInformation().setPatientLinked(true);
                        _googleFitLinkInfo.getLinkInformation().setDeviceLinked(true);

                        // 1 tells the caller that a new connection was made; the unlink path
                        // writes -1.
                        _resultIntent.putExtra(KEY_CONNECTION_STATUS, 1);
                        getActivity().setResult(Activity.RESULT_OK, _resultIntent);

                        // Asks the host, through shouldForceSync, to run a first manual sync for
                        // the new link.
                        _forceSync = true;

                        // Save the access token so it can be used to access data in the background
                        GoogleFitService.writeGoogleFitAccessToken(getContext(), _linkId, _accessToken, _accessTokenExpireIn);

                        // New links always schedule the job, whatever doTask was.
                        startGoogleFitJobScheduler();
                        _linkedRowsRoot.setVisibility(View.VISIBLE);
                        showFirstTimePrompt();
                    }

                    @Override
                    public void onFailed(CallInformation callInformation) {
                        // The rows are shown again even though linking failed; the shared failure
                        // handler reports the error.
                        _linkedRowsRoot.setVisibility(View.VISIBLE);
                        onWebServiceTaskFailed(callInformation, true);
                    }
                });
            }
        } else {
            // Cancel Google Fit Job
            _googleFitJobScheduler.cancelJobScheduler();

            // Disconnected state restores the original help text, dotted arrow, default name and
            // device picture, and hides the Wi-Fi option.
            _googleFitHelpTextView.setText(getHelpTextGoogleFitOff());
            _arrowImageView.setImageResource(R.drawable.wp_gft_arrow_dotted);
            _googleMailView.setText(R.string.wp_google_fit_name);
            _dataSwitchRoot.setVisibility(View.GONE);
            _googlePhoto.setImageResource(R.drawable.wp_gft_device);

            // Unlink
            if (!StringUtils.isNullOrWhiteSpace(_linkId)) {
                // Unlinks this device, using its own id, only when a link id is held.
                GoogleFitService.unlinkGoogleFit(ThisDevice.id(), new GoogleFitService.IOnLinkGoogleFitListener() {
                    @Override
                    public void onSucceeded(String linkId) {
                        // Mirrors the link path: it drops the id, the stored linked user and both
                        // link flags.
                        _linkId = null;
                        Storage.removeApplicationSetting(KEY_GOOGLE_FIT_LINKED_USER);
                        _googleFitLinkInfo.getLinkInformation().setPatientLinked(false);
                        _googleFitLinkInfo.getLinkInformation().setDeviceLinked(false);

                        // -1 tells the caller that the connection was removed.
                        _resultIntent.putExtra(KEY_CONNECTION_STATUS, -1);
                        getActivity().setResult(Activity.RESULT_OK, _resultIntent);
                    }

                    @Override
                    public void onFailed(CallInformation callInformation) {
                        onWebServiceTaskFailed(callInformation, true);
                    }
                });
            }

            // The linked rows are hidden as soon as the switch goes off, without waiting for the
            // unlink reply.
            _linkedRowsRoot.setVisibility(View.GONE);
        }

        // Command Activity to refresh its menu
        getActivity().invalidateOptionsMenu();

        // Command Activity to update
        getActivity().setResult(Activity.RESULT_OK, _resultIntent);
    }

    /**
     * The flag defaults to true when absent, so the dialog shows on the first connected state and
     * is then stored as false.
     */
    private void showFirstTimePrompt() {
        final String key = Storage.getStoragePrefix() + GoogleFitLinksFragment.KEY_FIRST_TIME_PROMPT;

        if (Storage.getApplicationBoolean(key, true)) {
            String dataTypeName = getString(R.string.wp_google_fit_data_switch_text);
            String msg = getString(R.string.wp_google_fit_sync_enabled, dataTypeName);
            // The message inserts the data-switch label so it matches the wording on screen.
            DialogUtil.showOkDialog(getContext(), msg);
            Storage.setApplicationBoolean(key, false);
        }
    }

    /**
     * Wording for the disconnected state, with the host application's name filled in.
     */
    private String getHelpTextGoogleFitOff()
    {
        String appName = MyChartManager.getApplicationName(getContext());
        return getString(R.string.wp_connect_to_google_fit_help_text_off, appName);
    }

    /**
     * Wording for the connected state, with the host application's name filled in.
     */
    private String getHelpTextGoogleFitOn()
    {
        String appName = MyChartManager.getApplicationName(getContext());
        return getString(R.string.wp_connect_to_google_fit_help_text_on, appName);
    }

    // region Last sync/latest date & time

    private void updateDateTime() {
        // Refreshes the per-row latest-reading text first, then the overall last-sync line.
        updateLatestReadingsDateTime();
        updateLastSyncDateTime();
    }

    /**
     * Loops over every available row type, but only rows that have a subtitle view and a stored
     * reading time above 0 are updated. Other rows keep their current text.
     */
    private void updateLatestReadingsDateTime() {
        for (int rowType : _googleFitLinkInfo.getAvailableRowTypes()) {
            TextView subtitle = _subtitleMap.get(rowType);
            // A value of 0 or less means no reading is recorded for this link and row.
            long date = FetchGoogleFitDataTask.getLastReadingTime(_linkId, rowType);
            // Rows without a cell (e.g. diastolic) have no subtitle
            if (date > 0 && subtitle != null) {
                String displayedDate = DateUtil.dateToString(getContext(), new Date(date), DateUtil.DateFormatType.DATETIME);
                subtitle.setText(getString(R.string.wp_google_fit_linked_rows_has_readings, displayedDate));
            }
        }
    }

    /**
     * Shows the last sync time when one is stored for the current link id, and hides the line
     * otherwise.
     */
    private void updateLastSyncDateTime() {
        // Last sync date & time
        long lastSyncDateLong = FetchGoogleFitDataTask.getLastSyncTime(_linkId);
        // A stored time of 0 or less means the link has never synced.
        if (lastSyncDateLong > 0) {
            String displayedDate = DateUtil.dateToString(getContext(), new Date(lastSyncDateLong), DateUtil.DateFormatType.DATETIME);
            String lastSyncStr = getString(R.string.wp_google_fit_last_sync_date_time, displayedDate);
            _lastSyncView.setText(lastSyncStr);
            _lastSyncView.setVisibility(View.VISIBLE);
        } else {
            _lastSyncView.setVisibility(View.GONE);
        }
    }

    // endregion

    //region Linked Rows

    private void setupConnectedRows() {
        // Clear the subtitle map
        _subtitleMap.clear();

        // Inflater used to make the row cells
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Iterate through all the rows and add them to the linked rows display
        for (final int type : _googleFitLinkInfo.getAvailableRowTypes()) {
            // Get the flowsheet data type
            FlowsheetDataType dataType = FlowsheetDataType.toDataType(type);
            // Diastolic gets no cell because it is toggled together with systolic, and rows with
            // no icon resource are skipped.
            if (dataType == FlowsheetDataType.DIASTOLIC || dataType.getImageResourceId() == 0) {
                continue;
            }

            // Inflate the row cell
            final LinearLayout rowView = (LinearLayout)inflater.inflate(R.layout.wp_gft_linked_row_cell, _linkedRowsRoot, false);

            // Set row image/icon
            ImageView rowIcon = (ImageView)rowView.findViewById(R.id.wp_google_fit_connected_row_image);
            // The icon comes from the data type, so only types with a non-zero image resource
            // reach this point.
            int resourceId = dataType.getImageResourceId();
            rowIcon.setImageResource(resourceId);

            // Set row title/name
            TextView rowTitle = (TextView)rowView.findViewById(R.id.wp_google_fit_linked_row_title);
            // A row type missing from _rowName leaves the title empty.
            rowTitle.setText(_rowName.get(type));

            // Row subtitle/status
            final TextView rowSubtitle = (TextView)rowView.findViewById(R.id.wp_google_fit_linked_row_subtitle);
            // Add to the subtitle map, so that it can be updated later.
            _subtitleMap.put(type, rowSubtitle);

            // Get row switch so that it shows the correct state
            final Switch rowSwitch = (Switch)rowView.findViewById(R.id.wp_google_fit_row_switch);
            // The initial switch state comes from the enabled set computed in onCreate.
            rowSwitch.setChecked(_enabledRowTypes.contains(type));

            // Show last update date & time
            long lastReadingDate = FetchGoogleFitDataTask.getLastReadingTime(_linkId, type);
            // Same reading-time rule as updateLatestReadingsDateTime; with no stored time the
            // layout's default subtitle stays.
            if (lastReadingDate > 0) {
                String displayedDate = DateUtil.dateToString(getContext(), new Date(lastReadingDate), DateUtil.DateFormatType.DATETIME);
                rowSubtitle.setText(getString(R.string.wp_google_fit_linked_rows_has_readings, displayedDate));
            }

            // OnClick
            rowView.setOnClickListener(new View.OnClickListener() {
                // The whole cell toggles its switch, and both row sets are updated so they stay
                // disjoint.
                @Override
                public void onClick(View v) {
                    // If the checkbox is on, then turn it off, vice versa
                    boolean checked = !rowSwitch.isChecked();
                    // The new state is the inverse of the current one, taken before the sets are
                    // changed.
                    rowSwitch.setChecked(checked);

                    // Add/Remove the row type to/from the list
                    if (checked) {
                        // Enabling a row removes it from the disabled set.
                        _enabledRowTypes.add(type);
                        _disabledRowTypes.remove(type);

                        FlowsheetDataType flowsheetDataType = FlowsheetDataType.toDataType(type);
                        // Blood pressure halves move together: turning systolic on turns diastolic
                        // on too, and the reverse. This is what lets the diastolic row exist
                        // without a cell.
                        if (flowsheetDataType == FlowsheetDataType.SYSTOLIC) {
                            int diastolicRowType = FlowsheetDataType.DIASTOLIC.getValue();
                            _enabledRowTypes.add(diastolicRowType);
                            _disabledRowTypes.remove(diastolicRowType);
                        } else if (flowsheetDataType == FlowsheetDataType.DIASTOLIC) {
                            int systolicRowType = FlowsheetDataType.SYSTOLIC.getValue();
                            _enabledRowTypes.add(systolicRowType);
                            _disabledRowTypes.remove(systolicRowType);
                        }
                    } else {
                        // Disabling mirrors enabling, including the systolic and diastolic
                        // pairing.
                        _enabledRowTypes.remove(type);
                        _disabledRowTypes.add(type);

                        FlowsheetDataType flowsheetDataType = FlowsheetDataType.toDataType(type);
                        if (flowsheetDataType == FlowsheetDataType.SYSTOLIC) {
                            int diastolicRowType = FlowsheetDataType.DIASTOLIC.getValue();
                            _enabledRowTypes.remove(diastolicRowType);
                            _disabledRowTypes.add(diastolicRowType);
                        } else if (flowsheetDataType == FlowsheetDataType.DIASTOLIC) {
                            int systolicRowType = FlowsheetDataType.SYSTOLIC.getValue();
                            // After either branch the job is rescheduled so its extras carry the
                            // updated enabled and disabled lists.
                            _enabledRowTypes.remove(systolicRowType);
                            _disabledRowTypes.add(systolicRowType);
                        }
                    }

                    // Update JobScheduler
                    startGoogleFitJobScheduler();
                }
            });

            // Add to view
            _linkedRowsRoot.addView(rowView);
        }
    }

    //endregion

    //region Other Connections

    private void setupOtherConnections() {
        // The only method here that accepts a missing link info.
        if (_googleFitLinkInfo == null) {
            return;
        }

        List<LinkedDevice> linkedDevices = _googleFitLinkInfo.getLinkedDevices();
        // With no other devices the section keeps its layout visibility.
        if (linkedDevices.isEmpty()) {
            return;
        } else {
            // Shows the section container only when at least one device exists.
            _linkedDevicesRoot.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Walks the list from the end, so devices appear in reverse of the list order.
        for (int i = linkedDevices.size() - 1; i >= 0; i--) {
            final LinkedDevice linkedDevice = linkedDevices.get(i);

            // Inflate the cell view
            final LinearLayout rowView = (LinearLayout)inflater.inflate(R.layout.wp_gft_linked_device_cell, _linkedDevicesRoot, false);

            // Set image icon
            ImageView imageView = (ImageView)rowView.findViewById(R.id.wp_google_fit_linked_device_image);
            // Android devices keep the layout's default icon; only other platforms swap in the
            // alternate image.
            if (!linkedDevice.isAndroidDevice()) {
                imageView.setImageResource(R.drawable.wp_gft_linked_device_ios);
            }

            // Set title
            TextView titleView = (TextView)rowView.findViewById(R.id.wp_google_fit_linked_device_title);
            titleView.setText(linkedDevice.getName());

            // Setup subtitle view
            String linkedDeviceInfo = linkedDevice.getInfo();
            // A subtitle is shown only for non-Android devices that have non-blank info text.
            if (!linkedDevice.isAndroidDevice() && !StringUtils.isNullOrWhiteSpace(linkedDeviceInfo)) {
                TextView subtitleView = (TextView)rowView.findViewById(R.id.wp_google_fit_linked_device_subtitle);
                subtitleView.setText(linkedDeviceInfo);
                subtitleView.setVisibility(View.VISIBLE);
            }

            // Unlink button
            ImageButton unlinkButton = (ImageButton)rowView.findViewById(R.id.wp_google_fit_unlink);
            // Each cell's button captures its own device and view, so a confirmed unlink removes
            // the right row.
            unlinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getString(R.string.wp_google_fit_disconnect_other_connection_title);
                    String message = getString(R.string.wp_google_fit_disconnect_other_connection_message, linkedDevice.getName());
                    String positive = getString(R.string.wp_google_fit_disconnect_other_connection_positive);
                    String negative = getString(R.string.wp_google_fit_disconnect_other_connection_negative);
                    DialogUtil.showYesNoDialog(getContext(), title, message, positive, negative, new DialogUtil.IOnTwoButtonClickListener() {
                        @Override
                        public void onYesClick(DialogInterface dialog, int which) {
                            // Only the positive button unlinks; declining does nothing.
                            unlinkDevice(linkedDevice, rowView);
                        }

                        @Override
                        public void onNoClick(DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
            });

            // Add to view
            _linkedDevicesRoot.addView(rowView);
        }
    }

    /**
     * Unlink a linked device
     *
     * @param linkedDevice linkedDevice
     * @param rowViewToRemove visual view
     */
    private void unlinkDevice(final LinkedDevice linkedDevice, final LinearLayout rowViewToRemove) {
        // Keeps the link info's own device list so the removal below changes the list that
        // setupOtherConnections reads.
        final List<LinkedDevice> linkedDeviceList = _googleFitLinkInfo.getLinkedDevices();

        GoogleFitService.unlinkGoogleFit(linkedDevice.getId(), new GoogleFitService.IOnLinkGoogleFitListener() {
            @Override
            public void onSucceeded(String linkId) {
                // Remove from array
                linkedDeviceList.remove(linkedDevice);
                // A fresh ArrayList copy of the remaining devices is handed to the caller through
                // the result intent.
                _resultIntent.putParcelableArrayListExtra(KEY_OTHER_CONNECTIONS, new ArrayList<LinkedDevice>(linkedDeviceList));
                getActivity().setResult(Activity.RESULT_OK, _resultIntent);

                // Remove header
                if (linkedDeviceList.isEmpty()) {
                    // Hides only the header once the last device is removed; the container itself
                    // stays visible.
                    _linkedDevicesHeader.setVisibility(View.GONE);
                }

                // Remove from view
                rowViewToRemove.animate()
                        .translationXBy(-rowViewToRemove.getWidth())
                        .setDuration(500)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Removal waits for the animation end so the slide is visible.
                                _linkedDevicesRoot.removeView(rowViewToRemove);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
            }

            @Override
            public void onFailed(CallInformation callInformation) {
                // On failure the device stays in both the list and the view.
                onWebServiceTaskFailed(callInformation, true);
            }
        });
    }

    //endregion

    //region Clear data

    private void clear() {
        // Resets the account fields after a revoke. The link id is left alone because the unlink
        // callback clears it.
        _email = "";
        _refreshToken = "";
        _accessToken = "";
        _accessTokenExpireIn = 0;
    }

    //endregion

    //region JobScheduler helper

    private void setupEnabledAndDisabledRows() {
        // Example: available [1, 2, 3], stored disabled {2}, scheduler disabled [3], patient
        // signed in → enabled {1}, disabled {2, 3}. If the patient is not signed in, all three are
        // enabled and the stored list is ignored.
        int[] availableRows = _googleFitLinkInfo.getAvailableRowTypes();
        // With no available rows the method returns before clearing, so both sets and the stored
        // disabled rows stay unchanged.
        if (availableRows == null || availableRows.length == 0) {
            return;
        }

        // Reset
        _enabledRowTypes.clear();
        // Both sets are rebuilt from scratch so a repeated call cannot leave stale entries.
        _disabledRowTypes.clear();

        //region We will use all the available rows unless it's unchecked from the JobScheduler parameters

        // Get the disabled rows from settings
        Set<Integer> disabledRows = getDisabledRowsFromStorage();
        // Has current patient signed in or not
        boolean hasCurrentPatientSignedIn = _googleFitJobScheduler.hasCurrentPatientSignedIn();

        // Stored and scheduler disabled rows are honored only for the patient who owns the
        // scheduled job.
        if (hasCurrentPatientSignedIn) {
            // If there was a previous PersistableBundle for the current patient, we should continue using it
            int[] diableRowTypes = _googleFitJobScheduler.getDisabledRowTypes();

            // Stored disabled rows are checked first; the scheduler's list disables whatever
            // remains.
            for (int availableRow : availableRows) {
                if (disabledRows.contains(availableRow)) {
                    _disabledRowTypes.add(availableRow);
                    continue;
                }

                // If there is a disabled row, then it's no longer enabled.
                // That would be the case, if a row type is enabled for the previous PersistableBundle and
                // currently disabled from the settings of the current patient
                if (isDisabledRowType(availableRow, diableRowTypes)) {
                    // A row disabled in the scheduler's saved extras stays disabled across screen
                    // opens.
                    _disabledRowTypes.add(availableRow);
                } else {
                    _enabledRowTypes.add(availableRow);
                }
            }
        } else {
            // Use all the available rows if the current patient hasn't signed in
            for (int availableRow : availableRows) {
                _enabledRowTypes.add(availableRow);
            }
        }

        // The disabled rows were used already
        clearDisabledRowsFromStorage();

        //endregion
    }

    /**
     * Linear scan; a null or empty array means nothing is disabled.
     */
    private boolean isDisabledRowType(int rowType, int[] disabledRowTypes) {
        if (disabledRowTypes == null || disabledRowTypes.length == 0) {
            return false;
        }

        for (int disabledRow : disabledRowTypes) {
            if (disabledRow == rowType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Encoded as 1 or 0 for putInt in getExtras.
     */
    private int getMultiRowAsInteger() {
        return GoogleFitService.isMultiRowSupported() ? 1 : 0;
    }

    /**
     * Joins the enum names of the enabled types with ", ", for example "SYSTOLIC, DIASTOLIC", in
     * set iteration order. An empty set gives "".
     */
    private String getEnabledRows() {
        if (_enabledRowTypes.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (Integer rowType : _enabledRowTypes) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }

            FlowsheetDataType dataType = FlowsheetDataType.toDataType(rowType);
            // Each row type must map to a data type here, because the name is read without a null
            // check.
            sb.append(dataType.name());
        }

        return sb.toString();
    }


    //region Disabled rows

    public static void setDiabledRowsFromStorage(Set<Integer> disabledRowsFromStorage) {
        // A null or empty set returns without writing, so any earlier stored value is kept rather
        // than cleared.
        if (disabledRowsFromStorage == null || disabledRowsFromStorage.isEmpty()) {
            return;
        }

        boolean first = true;
        StringBuilder sb = new StringBuilder();
        // Stored as a comma-joined list; for example, {4, 9} becomes "4,9", with order following
        // set iteration.
        for (Integer disabledRow : disabledRowsFromStorage) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }

            sb.append(disabledRow);
        }

        Storage.setApplicationString(getDisabledRowsKey(), sb.toString());
    }

    /**
     * Reads the comma list written by setDiabledRowsFromStorage back into a set. A missing or
     * blank value gives an empty set.
     */
    public static Set<Integer> getDisabledRowsFromStorage() {
        Set<Integer> result = new HashSet<Integer>();

        // Defaults to an empty string, which the blank check below turns into an empty result.
        String disabledRows = Storage.getApplicationString(getDisabledRowsKey(), "");
        if (StringUtils.isNullOrWhiteSpace(disabledRows)) {
            return result;
        }

        // Each piece is parsed on its own; for example, "4,x,9" gives {4, 9}.
        String[] split = disabledRows.split(",");
        for (String disabledRow : split) {
            try {
                // Entries that are not integers are skipped silently instead of failing the whole
                // read.
                int disabledRowType = Integer.parseInt(disabledRow);
                result.add(disabledRowType);
            } catch (NumberFormatException ex) {

            }
        }

        return result;
    }

    /**
     * Called once the stored rows have been applied in setupEnabledAndDisabledRows, so they affect
     * only the next opening of this screen.
     */
    public static void clearDisabledRowsFromStorage() {
        Storage.removeApplicationSetting(getDisabledRowsKey());
    }

    /**
     * The key is prefixed with the storage prefix, so the getter, setter and clear method all
     * address the same entry.
     */
    private static String getDisabledRowsKey() {
        return Storage.getStoragePrefix() + "disabledrows";
    }

    //endregion
    //endregion
    //endregion
}
