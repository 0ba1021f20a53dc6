package epic.mychart.android.library.prelogin;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NetworkUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/***
 * Lets the user pick an organization from the phonebook, filtered by country, location or name.
 *
 */
public class WebServerListActivity extends PreLoginMyChartActivity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, LocationListener, TextWatcher {

    private static final String CURRENT_COUNTRY = "cc";
    private static final long TEN_MINUTES = 10 * 60 * 1000;
    private static final long TWO_MINUTES = 2 * 60 * 1000;
    private static final String LOCATING_USER = null;
    private static final String US_COUNTRY_CODE = "US";


    private LocationManager _locationManager;

    private final ArrayList<WebServer> _webServers = new ArrayList<>();
    private final ArrayList<String> _countriesInPhonebook = new ArrayList<>();

    private Location _currentLocation;

    private String _currentCountryCode = "";
    private String _savedCountryCode = "";
    private boolean _nonConfigStateRestored;

    private String _locationProvider;

    private boolean _locatingUser;

    // UI
    private ListView _filteredView;
    private ExpandableListView _expandableView;
    private WebServerExpandableListAdapter _expandableAdapter;
    private WebServerListAdapter _filteredAdapter;
    private EditText _filterBox;
    private ImageButton _countryButton;
    private LinearLayout _errorText;
    private LinearLayout _dataText;
    private boolean _dataLoaded;
    private boolean _dataDisplayed;
    protected boolean _didAskForFiltering;
    private View _noResultsView;


    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    /**
     * The onCreate method, this sets a canceled result by default.
     */
    @SuppressWarnings("CallToSuperClass")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Make sure we send the user somewhere if he cancels
        Intent output = new Intent();
        setResult(Activity.RESULT_CANCELED, output);
    }

    @Override
    protected void onStart() {
        // Branded apps may only use this screen when their custom server type is the phonebook.
        // Otherwise the activity closes at once.
        if (MyChartManager.isBrandedApp() && WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            finish();
        }
        super.onStart();
    }

    /**
     * Called when the menu is popped up the first time, gives you a chance to add items to the menu bar.
     *
     * @param menu The menu bar.
     * @return A boolean saying you want to display the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only if it is not already present, so repeated calls don't add
        // duplicate items.
        if (menu.findItem(R.id.wp_WebserverList_FilterByLocation) == null) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.wp_web_server_list, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Callback for when a menu item is selected. Handles filtering by location and clearing the filter.
     *
     * @param item The item selected.
     * @return A boolean about whether we handled the option selected or not. If we didn't we return the call to the
     * super class and let it handle the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.wp_WebserverList_FilterByLocation) {
            _didAskForFiltering = true;
            startLocation(true, true);

            AccessibilityUtil.announceWithTalkBack(this, R.string.wp_webserver_filterbylocation_update);
            return true;
        }

        if (id == R.id.wp_WebserverList_Clear) {
            clearFilter();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Initiates our data loading. Starts locating the user and loads the server list.
     */
    @Override
    protected void doLoad() {
        startLocation(false, false);
        loadServerList();
    }

    private boolean isTooOld(Location testLocation) {
        if (testLocation == null) {
            return true;
        }
        long deltaTime = System.currentTimeMillis() - testLocation.getTime();
        return (deltaTime > TEN_MINUTES);
    }

    /**
     * Grabs the provider that we are using.
     *
     * @return The provider name.
     */
    private String getProvider(boolean posAlert) {
        // Set the criteria that we want to use to select a location provider
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setCostAllowed(false);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);

        String provider;

        // This asks for a low-power, free, coarse provider. Passing true returns only enabled
        // providers and may return null.
        provider = _locationManager.getBestProvider(criteria, true);

        if (StringUtils.isNullOrWhiteSpace(provider)) {
            // Maybe the location settings don't have any provider on?
            String disabledProvider = _locationManager.getBestProvider(criteria, false);

            if (!StringUtils.isNullOrWhiteSpace(disabledProvider) && posAlert) {
                showProviderAlert(disabledProvider);
            }
        }

        return provider;
    }

    /**
     * Shows an alert asking them if if they want to enable location services.
     *
     * @param provider The name of the provider that is disabled.
     */
    private void showProviderAlert(String provider) {
        // Get a builder ready
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);

        // Ask the user if we should open the location settings
        alert.setMessage(getString(R.string.wp_webserver_locationprovider, provider));
        alert.setPositiveButton(R.string.wp_generic_yes, this);
        alert.setNegativeButton(R.string.wp_generic_no, this);

        alert.create().show();
    }

    /**
     * Compares two locations and decides if our new location is better then our old location.
     *
     * @param newLocation The location we are trying to determine if it is better then the location we already have.
     * @return Returns a boolean saying we think this is a better location.
     */
    private boolean isBetterLocation(Location newLocation) {
        // Any fix beats having none.
        if (_currentLocation == null) {
            // If we already have started getting locations we can't get better then null
            return true;
        }

        // A fix more than two minutes newer always wins, and one more than two minutes older
        // always loses, whatever its accuracy. Inside that ±120000 ms window, accuracy and
        // provider decide.
        long timeDelta = newLocation.getTime() - _currentLocation.getTime();
        boolean isSignificantlyNewer = (timeDelta > TWO_MINUTES);
        boolean isSignificantlyOlder = (timeDelta < -TWO_MINUTES);
        boolean isNewer = (timeDelta > 0);

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // How much better is it
        int accuracyDelta = (int)(newLocation.getAccuracy() - _currentLocation.getAccuracy());
        boolean isLessAccurate = (accuracyDelta > 0);
        boolean isMoreAccurate = (accuracyDelta < 0);
        int signifAccuracyDelta = 200;
        // A fix counts as significantly less accurate when its radius grows by more than 200 m.
        // For example, going from 50 m to 300 m (delta 250) rejects a same-provider fix that is up
        // to two minutes newer, while going from 50 m to 200 m (delta 150) accepts it.
        boolean isSignificantlyLessAccurate = (accuracyDelta > signifAccuracyDelta);

        // Are they the same type of location provider
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), _currentLocation.getProvider());

        // Then we need to combine all the information we have
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    /**
     * Checks to see if the strings are the same or if they are both null.
     *
     * @param provider1 A string that might contain a location provider.
     * @param provider2 A string that might contain a location provider.
     * @return Returns if the strings are the same or both null.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Used to store the instance state of the activity. You should never implicitly save anything here.
     *
     * @param b The bundle we want to store any values that need to be persistent.
     */
    @Override
    protected void packInstanceState(Bundle b) {
        b.putBoolean(LOCATING_USER, _locatingUser);
        if (StringUtil.isNullOrEmpty(_currentCountryCode)) {
            // An empty country code is stored as "empty" so that displayData can tell a saved
            // empty choice apart from no saved state at all. Bundle.getString returns null when
            // the key is missing.
            b.putString(CURRENT_COUNTRY, "empty");
        } else {
            b.putString(CURRENT_COUNTRY, _currentCountryCode);
        }
    }

    /**
     * Used to restore the values that we saved to the instance state. These might be restored when the onCreate method is
     * called.
     *
     * @param b The bundle with all the values we saved in the savedInstanceState method.
     */
    @Override
    protected void unpackInstanceState(Bundle b) {
        _locatingUser = b.getBoolean(LOCATING_USER, false);
        _savedCountryCode = b.getString(CURRENT_COUNTRY);
    }

    /**
     * Called when we need to keep the current state of the activity but we are shutting it down during a configuration
     * change, usually a rotation. This can be used to keep all of our information in memory.
     *
     * @return The items we want to be stored. In this case we are giving a list of all the WebServer objects.
     */
    @Override
    protected Object packNonConfigurationInstance() {
        // An empty list is not kept across the configuration change, so the phonebook is loaded
        // again.
        if (_webServers.size() == 0) {
            return null;
        }
        return _webServers;
    }

    /**
     * You can use this message with the savedNonConfigurationInstance to get back all the information stored when the
     * configuration change happened.
     *
     * @param savedNonConfigObject The object that was returned from the "packNonConfigurationInstance" method.
     * @return A boolean telling us if the model was successfully updated.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected boolean unpackNonConfigurationInstance(Object savedNonConfigObject) {
        // Once state has been restored, the flag stays true, so isDataReady reports ready without
        // a new load.
        if (savedNonConfigObject != null) {
            _webServers.clear();
            _webServers.addAll((ArrayList<WebServer>)savedNonConfigObject);
            _nonConfigStateRestored = true;
        }
        return _nonConfigStateRestored;
    }

    /**
     * Do any basic set up of your view before we are set to display the data. That is when the "displayData" method is
     * called.
     */
    @Override
    protected void setupBasicLayout() {
        // We always use this layout, but we might toggle what is available
        setContentView(R.layout.wp_web_servers);
        setTitle(R.string.wp_prelogin_organization_search_title);

        _filteredView = (ListView)findViewById(R.id.wp_WebServers_ServerList);
        _expandableView = (ExpandableListView)findViewById(R.id.wp_WebServers_SectionedList);
        _filteredAdapter = new WebServerListAdapter(this, new ArrayList<>(_webServers), true);

        if (_actionBar != null) {
            // Set up the search box
            _actionBar.setCustomView(R.layout.wp_web_server_search);
            _filterBox = (EditText)_actionBar.getCustomView().findViewById(R.id.wp_webserversearch_searchbox);

            View.AccessibilityDelegate delegate = new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);

                    String accessibilityText = getString(R.string.wp_webserver_searchbox_accessibilitytext);
                    // When the search box has text, TalkBack reads the current text before the
                    // usual hint.
                    if (!StringUtil.isNullOrEmpty(_filterBox.getText())) {
                        accessibilityText = getString(R.string.wp_webserver_searchbox_currenttext, _filterBox.getText()) + accessibilityText;
                    }

                    info.setText(accessibilityText);
                }
            };
            _filterBox.setAccessibilityDelegate(delegate);
            _filterBox.addTextChangedListener(this);
        }

        LinearLayout selectCountry = (LinearLayout)findViewById(R.id.wp_WebServers_countryLink);
        _countryButton = (ImageButton)findViewById(R.id.wp_WebServers_countryButton);
        LinearLayout selectName = (LinearLayout)findViewById(R.id.wp_WebServers_nameLink);
        _errorText = (LinearLayout)findViewById(R.id.wp_WebServers_errorText);
        _dataText = (LinearLayout)findViewById(R.id.wp_WebServers_Data);

        _countryButton.setOnClickListener(buttonClickListener);

        if (selectCountry != null) {
            ImageView countryImage = (ImageView)findViewById(R.id.wp_WebServers_countryImage);
            Drawable countryDrawable = countryImage.getDrawable();
            UiUtil.colorifyDrawable(countryDrawable, UiUtil.getColorFromAttribute(this, R.attr.colorPrimary));
            selectCountry.setOnClickListener(buttonClickListener);
        }

        if (selectName != null) {
            ImageView nameImage = (ImageView)findViewById(R.id.wp_WebServers_nameImage);
            Drawable nameDrawable = nameImage.getDrawable();
            UiUtil.colorifyDrawable(nameDrawable, UiUtil.getColorFromAttribute(this, R.attr.colorPrimary));
            selectName.setOnClickListener(searchFocusListener);
        }
    }

    /**
     * The OnClickListener to open the box where you can select a country.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The country list is only filled in displayData, so until the phonebook arrives the
            // dialog would be empty.
            if (_countriesInPhonebook.size() == 0) {
                Toast.makeText(WebServerListActivity.this, R.string.wp_webservers_still_loading, Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder dialogBox = new AlertDialog.Builder(WebServerListActivity.this);
            final GridView countryList = new GridView(WebServerListActivity.this);
            countryList.setNumColumns(2);
            dialogBox.setTitle(R.string.wp_webserver_selectcountry);
            WebServerCountriesAdapter adapter = new WebServerCountriesAdapter(WebServerListActivity.this, _countriesInPhonebook);
            countryList.setAdapter(adapter);
            dialogBox.setView(countryList);
            dialogBox.setPositiveButton(R.string.wp_webserver_uselocation, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    _didAskForFiltering = true;
                    startLocation(true, true);
                    dialog.cancel();
                }
            });
            dialogBox.setNegativeButton(R.string.wp_webserver_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            final Dialog countryDialog = dialogBox.create();
            countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter is built over _countriesInPhonebook, so a grid position indexes
                    // the same list.
                    changeCountry(_countriesInPhonebook.get(position));
                    countryDialog.cancel();
                }
            });
            countryDialog.show();
        }
    };

    /**
     * The Click listener to set the focus and open the keyboard when the users clicks "Find by name".
     */
    private final View.OnClickListener searchFocusListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            _filterBox.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(_filterBox, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    /**
     * Change the country that is shown in the drop down.
     *
     * @param countryCode The country code for the country that the user selected.
     */
    public void changeCountry(String countryCode) {
        _currentCountryCode = countryCode;
        // clearFilter reads _currentCountryCode through changeListViews, so the code must be
        // assigned first.
        clearFilter();

        // Move the current country to the top of the sorted country list
        if (!StringUtils.isNullOrWhiteSpace(_currentCountryCode)) {
            // Remove, sort the rest, then insert at index 0: the chosen country always heads the
            // list and appears only once. With an empty code the list stays sorted and unchanged.
            _countriesInPhonebook.remove(_currentCountryCode);
            Collections.sort(_countriesInPhonebook, new compareCountries());
            _countriesInPhonebook.add(0, _currentCountryCode);
        }
    }

    class compareCountries implements Comparator<String> {
        private final Collator collator;

        public compareCountries() {
            collator = Collator.getInstance(Locale.getDefault());
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            collator.setStrength(Collator.SECONDARY);
        }

        @Override
        public int compare(String lhs, String rhs) {
            // The comparator sorts by the country's display name in the user's language, not by
            // the ISO code. SECONDARY strength ignores case but keeps accent differences, and
            // canonical decomposition makes composed and decomposed accents compare equal.
            Locale firstLocale = new Locale(Locale.getDefault().getLanguage(), lhs);
            String firstName = firstLocale.getDisplayCountry();
            Locale secondLocale = new Locale(Locale.getDefault().getLanguage(), rhs);
            String secondName = secondLocale.getDisplayCountry();

            return collator.compare(firstName, secondName);
        }
    }

    /**
     * Displays the data that we got from the server. This should make sure that the data is not a list and display 0 or
     * more instances of whatever your item is.
     */
    @Override
    protected void displayData() {
        listViewSetup();

        // Collect the countries of all servers
        for (WebServer server : _webServers) {
            // This collects each distinct country once, in phonebook order, before sorting.
            if (!_countriesInPhonebook.contains(server.getCountry())) {
                _countriesInPhonebook.add(server.getCountry());
            }
        }
        Collections.sort(_countriesInPhonebook, new compareCountries());

        // The starting country comes from the first source available: a known location, then a
        // location lookup still in progress (with a progress dialog), then the device locale.
        if (_currentLocation != null) {
            filterByLocation(false);
        } else if (_locatingUser) {
            showDialog(getString(R.string.wp_webserver_findinglocation), this, true, this);
        } else {
            checkDeviceLocale();
        }
        // This runs after the location and locale choices, so a restored country replaces them
        // here. A geocoder result that arrives later can still change it.
        if (!StringUtil.isNullOrEmpty(_savedCountryCode)) {
            // Turn the "empty" marker back into "" so changeCountry shows the no-country view
            // instead of looking up a country named "empty".
            if (_savedCountryCode.equals("empty")) {
                _savedCountryCode = "";
            }
            changeCountry(_savedCountryCode);
        }

        _dataDisplayed = true;
    }

    /**
     * Filters our data based on our current location.
     */
    private void filterByLocation(boolean locationonly) {
        // One usable fix is enough, so updates stop before geocoding.
        _locatingUser = false;

        if (_locationManager != null) {
            if (checkLocationPermission()) {
                _locationManager.removeUpdates(this);
            }
        }

        if (_currentLocation != null) {
            AsyncTask<Location, Void, Address> task = new AsyncTask<Location, Void, Address>() {
                @Override
                protected Address doInBackground(Location... params) {
                    try {
                        Location location = params[0];
                        Geocoder geocoder = new Geocoder(WebServerListActivity.this, Locale.getDefault());
                        List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        // This returns the first of at most one result. An empty list or a
                        // geocoder failure throws and is caught, which gives null and falls back
                        // to the device locale.
                        return addressList.get(0);
                    } catch (Exception ex) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Address address) {
                    // The location result only overwrites the search box if the box is blank or
                    // the user explicitly asked to filter by location. This keeps text the user
                    // has already typed.
                    if (StringUtils.isNullOrWhiteSpace(_filterBox.getText().toString()) || _didAskForFiltering) {
                        if (address != null) {
                            _filterBox.setText("");

                            if (address.getCountryCode().equals(US_COUNTRY_CODE)) {
                                // Get the state
                                String state = address.getAdminArea();
                                if (!StringUtil.isNullOrEmpty(state)) {
                                    if (state.equals("District of Columbia")) {
                                        state = "Maryland";
                                    }

                                    // Setting the text fires onTextChanged, which filters the list
                                    // by the state name. The text is selected so that typing
                                    // replaces it.
                                    _filterBox.setText(state);
                                    _filterBox.setSelection(0, state.length());
                                    // The country is set here by hand instead of calling
                                    // changeCountry, because changeCountry calls clearFilter and
                                    // would wipe the state just put in the box. The reorder below
                                    // matches changeCountry's.
                                    _currentCountryCode = address.getCountryCode();
                                    _countriesInPhonebook.remove(_currentCountryCode);
                                    Collections.sort(_countriesInPhonebook, new compareCountries());
                                    _countriesInPhonebook.add(0, _currentCountryCode);
                                    _countryButton.setImageResource(R.drawable.wp_flag_icon_us);
                                } else {
                                    changeCountry(US_COUNTRY_CODE);
                                }
                            } else if (_countriesInPhonebook.contains(address.getCountryCode())) {
                                changeCountry(address.getCountryCode());
                            } else if (locationonly) {
                                changeCountry("");
                            } else {
                                checkDeviceLocale();
                            }
                        } else {
                            checkDeviceLocale();
                        }
                        _didAskForFiltering = false;
                        _filteredView.removeFooterView(_noResultsView);
                    }
                    dismissDialog();
                }
            };
            task.execute(_currentLocation);
        } else {
            dismissDialog();
        }
    }

    private void startLocation(final boolean locationOnly, final boolean showPermissionError) {
        // Denials and dismissals are ignored. The list simply stays unfiltered by location.
        // showPermissionError only controls whether a "never ask again" denial shows an error.
        PermissionUtil.checkAndRequestForPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                showPermissionError ? PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN : PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR,
                R.string.wp_permissions_location_error_title, R.string.wp_permissions_location_error_message, new PermissionUtil.IRequestPermissionListener() {
            @Override
            public void onAllPermissionsGranted() {
                onLocationPermissionGranted(locationOnly);
            }

            @Override
            public void onAllPermissionsNotGrantedRetry() { }

            @Override
            public void onAllPermissionsNotGranted() { }

            @Override
            public void onPermissionsDismissed() { }
        });
    }

    private void onLocationPermissionGranted(boolean locationOnly) {
        try {
            _locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

            if (checkLocationPermission()) {
                // Only the network provider's cached fix is checked here, whatever provider
                // getProvider picks later.
                _currentLocation = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // A cached fix older than ten minutes (600000 ms) is discarded, and live updates
                // are requested instead.
                if (isTooOld(_currentLocation)) {
                    _currentLocation = null;
                    _locationProvider = getProvider(locationOnly);
                    // The network provider is used only while connected. GPS is used regardless.
                    // Any other provider, or none, falls through to the locale fallback.
                    if ((LocationManager.NETWORK_PROVIDER.equals(_locationProvider) && NetworkUtil.isConnectedToNetwork(this))
                            || LocationManager.GPS_PROVIDER.equals(_locationProvider)) {

                        // Updates arrive at most every two minutes, with no minimum distance. They
                        // stop once filterByLocation or cancelLocation runs.
                        _locationManager.requestLocationUpdates(_locationProvider, TWO_MINUTES, 0, this);

                        // The progress dialog is shown only once the list is on screen. Before
                        // that, displayData shows it itself when _locatingUser is set.
                        if (_dataDisplayed) {
                            showDialog(getString(R.string.wp_webserver_findinglocation), this, true, this);
                        }
                        _locatingUser = true;
                    } else {
                        // Before the first load completes, displayData applies the locale itself.
                        // Here it is applied only for automatic requests that come after loading.
                        if (_dataLoaded && !locationOnly) {
                            checkDeviceLocale();
                        }
                        // A null manager marks that no updates are registered, so cancelLocation
                        // and filterByLocation skip removeUpdates.
                        _locationManager = null;
                    }
                } else if (_dataDisplayed) {
                    filterByLocation(locationOnly);
                } else {
                    // The fresh fix is kept in _currentLocation, and displayData filters by it
                    // when the list is first shown.
                    _locationManager = null;
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    private void checkDeviceLocale() {
        String country = Locale.getDefault().getCountry();
        // The device country is used only if some phonebook server has it. Otherwise the
        // no-country view is shown.
        if (!_countriesInPhonebook.contains(country)) {
            country = "";
        }

        changeCountry(country);
    }

    private void cancelLocation() {
        if (_locationManager != null) {
            if (checkLocationPermission()) {
                _locationManager.removeUpdates(this);
            }
        }

        _currentLocation = null;
    }

    /**
     * Used to check if the data was displayed before the activity was last destroyed.
     *
     * @return If the data had been displayed before the activity was destroyed.
     */
    @Override
    protected boolean isDataDisplayed() {
        return _dataDisplayed;
    }

    /**
     * Checks to see if we finished loading the data.
     *
     * @return If the data is loaded or the data was restored.
     */
    @Override
    protected boolean isDataReady() {
        return _nonConfigStateRestored || _dataLoaded;
    }

    /**
     * Runs when the page is resumed. We check to see if the location services have been cancelled while we were away
     * and we make sure we have location services on.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Location is retried on return, for example from the settings screen, but only after the
        // phonebook has loaded and only if an enabled provider exists. No permission error is
        // shown here.
        if (_dataLoaded) {
            LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
            String provider = lm.getBestProvider(new Criteria(), true);
            if (!StringUtils.isNullOrWhiteSpace(provider)) {
                startLocation(true, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        cancelLocation();
        super.onDestroy();
    }

    /**
     * Get a list of all the web servers and display them.
     */
    private void loadServerList() {
        PhoneBookService.getPhonebook(this, new PhoneBookService.IGetPhonebookCallback() {
            @Override
            public void onGetPhonebook(final ObjectList<WebServer> servers) {
                // The list is rebuilt from scratch on every callback, so entries are never
                // duplicated.
                _webServers.clear();

                if (MyChartManager.isBrandedApp()) {
                    ArrayList<WebServer> objectList = servers.getObjectList();
                    WebServer brandedServer = WebServer.createBrandedServerItem(WebServerListActivity.this);

                    for (WebServer server : objectList) {
                        // replace the branded organization's entry with the branded server item
                        if (server.getOrgId().equals(getString(R.string.Branding_OrganizationID))) {
                            _webServers.add(brandedServer);
                        } else {
                            _webServers.add(server);
                        }
                    }
                } else {
                    _webServers.addAll(servers.getObjectList());
                }

                // The adapter must see the new list before displayData filters it.
                _filteredAdapter.refreshBackingList(_webServers);

                displayData();
                // This is set after displayData, so code reached from displayData on the first
                // load still sees _dataLoaded as false.
                _dataLoaded = true;
            }

            @Override
            public void onFailPhonebook(CallInformation callInfo) {
                phoneBookServiceDidFail(callInfo);
            }
        });
    }

    /**
     * Changes the drop down arrow with the current flag image, and switches the data view.
     *
     * @param countryCode The country code for the counry to display, and to set the flag image to.
     */
    private void changeListViews(String countryCode) {
        ArrayList<WebServer> filteredList = new ArrayList<>();
        // An empty country, or one with no servers, shows the error text instead of the list.
        if (countryCode.equals("") || !_countriesInPhonebook.contains(countryCode)) {
            _countryButton.setImageResource(R.drawable.wp_flag_icon_none);
            _errorText.setVisibility(View.VISIBLE);
            _dataText.setVisibility(View.GONE);
        } else {
            _errorText.setVisibility(View.INVISIBLE);
            _dataText.setVisibility(View.VISIBLE);
        }

        int imageResId = LocaleUtil.getCountryFlagImageResourceId(countryCode);

        _countryButton.setImageResource(imageResId);

        // Non-US countries show a flat list of that country's servers. The US shows the grouped
        // expandable list.
        if (!countryCode.equals("US")) {
            // filter the list
            for (WebServer server : _webServers) {
                if (server.getCountry().equals(countryCode)) {
                    filteredList.add(server);
                }
            }
            _filterBox.setHint(R.string.wp_webserver_internationalhelptext);
            _filteredAdapter.changeDisplayed(filteredList);
            filterOn();

        } else {
            _filterBox.setHint(R.string.wp_webserver_ushelptext);
            // there are brands/regions/locations in the US, so we'll show the expandable list
            filterOff();
        }
    }

    /**
     * When we get the list of web servers we sort it out by grouping the state, brand, region, etc.
     * For US hospitals only. This allows us to populate the list view.
     */
    private void listViewSetup() {
        // Lists are populated by _webservers
        HashMap<String, ArrayList<WebServer>> locations = new HashMap<>();

        for (WebServer server : _webServers) {
            // Only US servers are grouped. A server with several locations appears under each of
            // them, and one with no locations goes under "Other".
            if (server.getCountry().equals("US")) {
                String[] locata = server.getLocationsArray();
                if (locata == null) {
                    locata = new String[]{"Other"};
                }
                for (String location : locata) {
                    if (!locations.containsKey(location)) {
                        locations.put(location, new ArrayList<WebServer>());
                    }
                    ArrayList<WebServer> orgsAtLocation = locations.get(location);
                    orgsAtLocation.add(server);
                }
            }
        }

        View loadingView = findViewById(R.id.wp_WebServers_Loading);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        _expandableAdapter = new WebServerExpandableListAdapter(this, locations);

        _expandableView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                selectItem((WebServer)_expandableAdapter.getChild(groupPosition, childPosition));
                return true;
            }

        });

        _filteredView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem((WebServer)_filteredAdapter.getItem(position));
            }

        });

        _noResultsView = getLayoutInflater().inflate(R.layout.wp_no_org_results_found, _filteredView, false);

        _expandableView.setAdapter(_expandableAdapter);
        _filteredView.setAdapter(_filteredAdapter);

        // The grouped list starts hidden. changeListViews shows it only for the US.
        _expandableView.setVisibility(View.GONE);
    }

    private void shouldShowNoResults(final String s) {
        // The footer is always removed first, so it is never added twice. It is added only when a
        // non-empty query matched nothing, and it cannot be selected.
        _filteredView.removeFooterView(_noResultsView);
        if (_filteredAdapter.getCount() == 0 && !s.isEmpty()) {
            _filteredView.addFooterView(_noResultsView, null, false);
        }
    }

    /**
     * Filters the displayed list where the string is in the name of the item.
     *
     * @param s The string to search with.
     */
    private void filterOnString(final String s) {
        // Blank or whitespace-only text goes back to the current country's view instead of
        // filtering.
        if (StringUtils.isNullOrWhiteSpace(s)) {
            changeListViews(_currentCountryCode);
        } else {
            // Filtering runs asynchronously. The flat list and the no-results footer are updated
            // only when it completes.
            _filteredAdapter.getFilter().filter(s, new Filter.FilterListener() {

                @Override
                public void onFilterComplete(int count) {
                    filterOn();
                    shouldShowNoResults(s);
                }
            });
        }
    }

    /**
     * Turns of the filtering mode and show the expanded list view (where you choose filters by state first).
     */
    private void filterOff() {
        _filteredView.setVisibility(View.GONE);
        _expandableView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns on the filtering mode and hide the expanded list view (where you choose filters by state first).
     */
    private void filterOn() {
        _expandableView.setVisibility(View.GONE);
        _filteredView.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the user selects an item. We move back to the previous activity.
     *
     * @param server the server the user selected.
     */
    private void selectItem(WebServer server) {
        // Make sure the list is updated
        PreLoginUtil.addWebServerToPreferred(server);

        Intent i = new Intent();
        // The chosen server is returned under this key for the calling activity to read.
        i.putExtra("epic.mychart.android.library.prelogin.PreferredProvidersActivity.Extra_addorgid", server);
        setResult(RESULT_OK, i);

        finish();
    }

    /**
     * Resets the search filtering. Clears the search text and the no results footer and shows the current country.
     */
    private void clearFilter() {
        _filterBox.setText("");
        _filteredView.removeFooterView(_noResultsView);
        AccessibilityUtil.announceWithTalkBack(this, R.string.wp_webserver_clearsearch_update);
        changeListViews(_currentCountryCode);
    }

    /**
     * Occurs when we get a new location. We check with the isBetterLocation method to see if we want to change
     * our old location for a newer location.
     *
     * @param location The location we got from our provider.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (isBetterLocation(location)) {
            _currentLocation = location;
            if (_dataDisplayed) {
                filterByLocation(false);
            }
        }
    }

    /**
     * Occurs when our given location provider changes statuses. This is not used.
     *
     * @param provider The provider.
     * @param status   The new status
     * @param extras   Extra items.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Not used
    }

    /**
     * If the provider that we are using gets disabled we try to remove the list listening to it and cancel that
     * provider. In such cases we also show the user an error.
     *
     * @param provider The provider we are using.
     */
    @Override
    public void onProviderDisabled(String provider) {
        // Updates from other providers being disabled are ignored. Only losing the provider in use
        // stops locating.
        if (provider.equals(_locationProvider)) {
            Toast.makeText(this, R.string.wp_webserver_nolocation, Toast.LENGTH_LONG).show();

            cancelLocation();
            dismissDialog();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Not used
    }

    /**
     * Called when the cancel button is pressed on the geolocation alert box.
     *
     * @param dialog The dialog box this is being called for.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        cancelLocation();
        dismissDialog();
    }

    /**
     * Called when a button in the geolocation alert box is pressed.
     *
     * @param dialog The dialog box this is being called for.
     * @param which  The button that was pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:

                // The "yes" button was clicked. Display the location settings so the user can turn on a provider.
                Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen is started as a new task.
                gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(gpsOptionsIntent);
                } catch (ActivityNotFoundException e) {
                    displayOkAlert(R.string.wp_webserver_nosettings);
                }
                dialog.dismiss();
                break;
            case Dialog.BUTTON_NEUTRAL:

                // The "cancel" button was clicked
                cancelLocation();
                dismissDialog();
                break;
            case Dialog.BUTTON_NEGATIVE:

                // The "no" button was clicked
                cancelLocation();
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes before the data is shown are ignored, because the views and adapters may
        // not be set up yet.
        if (!_dataDisplayed) {
            return;
        }
        // A non-zero count means characters were inserted. Pure deletions leave the error and data
        // views as they are.
        if (count != 0) {
            _errorText.setVisibility(View.INVISIBLE);
            _dataText.setVisibility(View.VISIBLE);
        }

        _countryButton.setImageResource(R.drawable.wp_flag_icon_search);
        filterOnString(s.toString());
    }

    private boolean checkLocationPermission() {
        return PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Unused TextWatcher change listener. This is called before we type text into the box.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    /**
     * Unused TextWatcher change listener. This is called right after while we are typing text into the box.
     */
    @Override
    public void afterTextChanged(Editable s) { }
}
