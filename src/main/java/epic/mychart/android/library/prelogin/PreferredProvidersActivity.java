package epic.mychart.android.library.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.custominterfaces.IOnDragListener;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that shows the user's preferred organizations
 */
public class PreferredProvidersActivity extends PreLoginMyChartActivity implements IOnDragListener {

    //region Fields
    //Results from other activities
    private final static int REQUEST_PREFERENCES = 0;
    /**
     * Request code for the organization picker. onActivityResult acts only on this code.
     */
    private final static int REQUEST_ADD_PROVIDER = 1;

    //Context Menu codes
    private static final int MENU_DELETE = 1;
    private static final int MENU_SELECT = 2;

    /**
     * Extra key under which the picker returns the chosen WebServer parcelable.
     */
    public static final String ADD_ORG = "epic.mychart.android.library.prelogin.PreferredProvidersActivity.Extra_addorgid";

    // Bundle Keys
    private static final String BUNDLE_PREFERRED_LIST = "PreferredProvidersActivity#preferredList";
    private static final String BUNDLE_IS_FIRST_LOAD = "PreferredProvidersActivity#isFirstLoad";

    private ReorderableOrganizationListView _listView;
    private WebServerListAdapter _adapter;

    private final ArrayList<WebServer> _preferredList = new ArrayList<>();

    /**
     * Index into _preferredList. It is used for the initial scroll and is passed to LoginActivity
     * on selection.
     */
    private int _selectedPosition = 0;
    /**
     * Current index of the item being dragged.
     */
    private int _hover = -1;
    private boolean _editMode = false;

    private MenuItem _itmEdit;
    /**
     * Saved and restored with the instance state, so a recreated activity does not send the user
     * to the picker again.
     */
    private boolean _firstLoad = true;
    private View loadingView;
    //endregion

    //region Activity Callbacks
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_preferred_providers);

        View listView = findViewById(R.id.PreferredProviders_List);
        registerForContextMenu(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates only once, so a repeated call does not add duplicate items.
        if (menu.findItem(R.id.myc_preferredprovidersmenu_edit) == null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.wp_preferred_providers, menu);
            _itmEdit = menu.findItem(R.id.myc_preferredprovidersmenu_edit);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Add or remove menu items based on the MyChartManager.isBrandedApp() value
        if (MyChartManager.isBrandedApp() && _adapter.getCount() == 1) {
            // If the only org is the branded org, remove the edit menu item.
            WebServer orgFromList = (WebServer)_listView.getItemAtPosition(0);
            // Edit is removed only when the single entry is the branded org, so that entry cannot
            // be reordered or deleted.
            if (orgFromList.getOrgId().equals(this.getString(R.string.Branding_OrganizationID))) {
                menu.removeItem(R.id.myc_preferredprovidersmenu_edit);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.myc_preferredprovidersmenu_add) {
            addToPreferred();
            return true;
        } else if (id == R.id.myc_preferredprovidersmenu_edit) {
            onToggleEditMode(item);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        switch (requestCode) {
            case REQUEST_ADD_PROVIDER:
                if (resultCode == RESULT_OK) {
                    // A new org id was added to the preferred organization list,
                    // we should select it
                    WebServer addedWebServer = data.getParcelableExtra(ADD_ORG);
                    if (addedWebServer != null) {
                        boolean exists = false;
                        // See if the added org is the same as one currently in the list.  If so, just select the existing one
                        for (int i = 0; i < _preferredList.size(); i++) {
                            // Compares by org id, so adding an org that is already listed selects
                            // the existing row instead of adding a duplicate.
                            if (_preferredList.get(i).getOrgId().equals(addedWebServer.getOrgId())) {
                                exists = true;
                                _selectedPosition = i;
                                break;
                            }
                        }

                        if (!exists) {
                            // The new server is appended, so its index equals the old size.
                            _selectedPosition = _preferredList.size();
                            _preferredList.add(addedWebServer);
                            _adapter.notifyDataSetChanged();
                            LoginActivity.sDidChangeList = true;
                        }

                        // selectItem stores PrefOrgId, sets the result and finishes the activity.
                        selectItem(addedWebServer, _selectedPosition);
                    }

                    savePreferred();
                    //In case they switched from empty list to one, or else to empty
                    supportInvalidateOptionsMenu();
                } else {
                    // They went to add a new org id, but did not finish.
                    // If they don't have an org id, send them back to add one
                    if (_preferredList != null && _preferredList.size() == 0) {
                        // The picker was cancelled while the list is empty, so it is reopened
                        // rather than leaving an empty screen.
                        addToPreferred();
                    }
                }

        }
    }

    @Override
    protected void onStart() {
        // Branded apps without a custom phone book never show this screen.
        if (MyChartManager.isBrandedApp() && WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            finish();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Leaving while in edit mode toggles it off, which also saves any reordering.
        if (_editMode) {
            onToggleEditMode(_itmEdit);
        }
        super.onStop();
    }
    //endregion

    /**
     * Launches an activity that lets the user add a provider.
     */
    public void addToPreferred() {
        Intent phonebook = new Intent(this, WebServerListActivity.class);
        startActivityForResult(phonebook, REQUEST_ADD_PROVIDER);
    }

    public void onToggleEditMode(MenuItem item) {
        // Edit state is held by the activity, the list view and the adapter, so all three must
        // change together.
        _editMode = !_editMode;

        _listView.setEditMode(_editMode);
        _adapter.setEditMode(_editMode);

        // Leaving edit mode saves the order produced by dragging.
        if (!_editMode) {
            item.setTitle(R.string.wp_generic_button_title_edit);
            item.setIcon(R.drawable.wp_icon_action_edit);
            // Fix the order
            savePreferred();
        } else {
            item.setTitle(R.string.wp_generic_button_title_done);
            item.setIcon(R.drawable.wp_icon_action_accept);
        }

        _adapter.notifyDataSetChanged();
    }

    /**
     * Save the preferred web server settings
     */
    private void savePreferred() {
        // The result intent carries the current list, so the caller sees edits even when nothing
        // was selected.
        LoginActivity.sDidChangeList = true;
        PreLoginUtil.replacePreferred(_preferredList);
        setResult(RESULT_CANCELED, LoginActivity.makeIntent(this, RESULT_OK, _preferredList));
    }

    //region BaseActivity Abstract Callbacks
    @Override
    protected void setupBasicLayout() {
        _listView = (ReorderableOrganizationListView) findViewById(R.id.PreferredProviders_List);
        loadingView = findViewById(R.id.PreferredProviders_Loading);

        //Set a footer view for the layout
        View footer = getLayoutInflater().inflate(R.layout.wp_add_organization_list_item, null, false);
        // The footer is the selectable "add" row. Positions at or past the adapter count refer to
        // it.
        _listView.addFooterView(footer, null, true);

        if (_adapter == null) {
            // The adapter wraps _preferredList itself, so list changes appear after
            // notifyDataSetChanged.
            _adapter = new WebServerListAdapter(this, _preferredList, false);
        }

        // Set the layout title
        setTitle(R.string.wp_prelogin_selected_organization_list_title);
    }

    @Override
    protected void doLoad() {
        List<String> orgIDs = PreLoginUtil.getPreferredOrgIdList(this);
        // Only an empty list on the first load goes straight to the picker. On later loads an
        // empty list is still loaded and shown.
        if (!orgIDs.isEmpty() || !_firstLoad) {
            _firstLoad = false;
            loadPreferredOrgs(orgIDs);
        } //If this is the first creation of the activity, we want them to go to WebServerListActivity to search for servers rather than going to this activity and seeing an empty list of preferred servers
        else {
            _firstLoad = false;
            addToPreferred();
        }
    }

    /**
     * Loads the preferred organizations from the phone book, in the order of the given organization IDs.
     */
    private void loadPreferredOrgs(final List<String> orgIDs) {
        PhoneBookService.getPhonebook(this, new PhoneBookService.IGetPhonebookCallback() {
            @Override
            public void onGetPhonebook(ObjectList<WebServer> webServerObjectList) {
                // Indexed by position in orgIDs, so the stored order is kept whatever order the
                // phone book returns. For example, orgIDs [B, A] with phone book [A, B, C] gives
                // [B, A]. Ids missing from the phone book leave null slots.
                WebServer[] preferredServers = new WebServer[orgIDs.size()];

                for (WebServer webServer : webServerObjectList.getObjectList()) {
                    int index = orgIDs.indexOf(webServer.getOrgId());
                    if (index >= 0) {
                        // Found this provider in the list of servers
                        preferredServers[index] = webServer;
                    }
                }

                // The branded or custom server is added before the preferred servers, so it comes
                // first in the list.
                if (MyChartManager.isEpicSubmittedApp()) {
                    _preferredList.add(WebServer.createBrandedServerItem(PreferredProvidersActivity.this));
                } else if (!MyChartManager.isBrandedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                    _preferredList.add(WebServer.createCustomServerItem(PreferredProvidersActivity.this, "Custom Server", "Username", "Password"));
                }

                for (WebServer webServer : preferredServers) {
                    // Skips null slots and any server that is already in the list.
                    if (webServer != null && !_preferredList.contains(webServer)) {
                        _preferredList.add(webServer);
                    }
                }

                displayData();
            }

            @Override
            public void onFailPhonebook(CallInformation CallInformation) {
                phoneBookServiceDidFail(CallInformation);
            }
        });
    }

    @Override
    protected boolean isDataReady() {
        return !_preferredList.isEmpty();
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void displayData() {
        _listView.setEditMode(_editMode);
        _listView.setAdapter(_adapter);

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Check that it's not the add button which is clicked
                if (position >= _adapter.getCount()) {
                    // This position is past the adapter's items, so the footer "add" row was
                    // tapped.
                    addToPreferred();
                } else {
                    if (_editMode) {  // If we are in edit mode, we do not want a selection made
                        return;
                    }

                    WebServer selected = _adapter.getItem(position);
                    selectItem(selected, position);
                }
            }
        });

        loadingView.setVisibility(View.GONE);

        _listView.setOnDragListener(this);

        // Scrolls so the selected row sits 10 pixels from the top.
        _listView.setSelectionFromTop(_selectedPosition, 10);

        // Persists the merged list each time data is displayed.
        savePreferred();
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

    //Context menu for the organization list
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int vId = v.getId();
        if (vId == R.id.PreferredProviders_List) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The footer row gets no context menu.
            if (info.position >= _listView.getCount() - _listView.getFooterViewsCount()) { //Don't show the menu for the 'add' button which is a footer view of the list
                return;
            }

            WebServer webserver = _adapter.getItem(info.position);
            menu.setHeaderTitle(webserver.getName());

            // check to see if this webserver is the branded one
            final String orgId = webserver.getOrgId();
            final boolean isApplied = MyChartManager.isBrandedApp() && orgId.equals(getResources().getString(R.string.Branding_OrganizationID));

            // Orgs whose id contains "custom", and the branded org in branded apps, can only be
            // selected, not removed.
            if (!orgId.contains("custom") && !isApplied) {
                menu.add(Menu.NONE, MENU_DELETE, 1, R.string.wp_webserver_remove_from_defaults);
            }
            menu.add(Menu.NONE, MENU_SELECT, 2, R.string.wp_webserver_select);
        }
    }

    //Context menu item selection
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo listInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case MENU_DELETE:
                deleteFromPreferred(listInfo.position);

                //After deleting last (mychart manager is master) organization, exit edit mode
                if (_editMode) {
                    // In a branded app the single remaining row is the branded org, which cannot
                    // be edited, so edit mode is exited.
                    if (MyChartManager.isBrandedApp() && _adapter.getCount() == 1) {
                        onToggleEditMode(_itmEdit);
                    }
                }

                return true;
            case MENU_SELECT:
                selectItem(_adapter.getItem(listInfo.position), listInfo.position);
                return true;
        }

        return false;
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        // Saved together with _firstLoad so a recreated activity restores both.
        outState.putParcelableArrayList(BUNDLE_PREFERRED_LIST, _preferredList);
        outState.putBoolean(BUNDLE_IS_FIRST_LOAD, _firstLoad);
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        ArrayList<WebServer> preferredList = savedInstanceState.getParcelableArrayList(BUNDLE_PREFERRED_LIST);
        if (preferredList != null) {
            _preferredList.clear();
            _preferredList.addAll(preferredList);
        }
        // Defaults to true when the key is absent.
        _firstLoad = savedInstanceState.getBoolean(BUNDLE_IS_FIRST_LOAD, true);
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastNonConfig) {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected int preferencesRequestCode() {
        return REQUEST_PREFERENCES;
    }

    private void deleteFromPreferred(int position) {
        // Out-of-range positions are ignored, including -1 from getPositionForView.
        if (position >= 0 && position < _preferredList.size()) {
            WebServer itemToDelete = _preferredList.get(position);
            if (itemToDelete != null) {
                // Delete remember user setting and login methods
                itemToDelete.deleteRememberUserSetting();
                ThisDevice.removePasscodeLoginMethod(this, itemToDelete.getOrgId());
                ThisDevice.removeFingerprintLoginMethod(this, itemToDelete.getOrgId());

                // delete the item
                _preferredList.remove(position);
                savePreferred();

                _adapter.notifyDataSetChanged();

                LoginActivity.sDidChangeList = true;


                // Reset the "PrefOrgId" -- this keeps track of the most recently selected org id.  We need
                // to make sure that we're not still holding on to an org id that doesn't exist anymore
                String prefOrgId = Storage.getApplicationString("PrefOrgId", "");
                if (prefOrgId.equals(itemToDelete.getOrgId())) {
                    Storage.setApplicationString("PrefOrgId", "");
                }

                // Deleting the last org opens the picker so the list is not left empty.
                if (_preferredList.size() == 0) {
                    addToPreferred();
                }
            }
        }
    }
    //endregion

    //region IOnDragListener
    @Override
    public boolean onStartDrag(int position) {
        //Ensure that the master server isn't selected
        if (MyChartManager.isBrandedApp() && position == 0) {
            // In branded apps row 0 is the master org and cannot be dragged.
            return false;
        }
        _hover = position;
        _adapter.setDraggingPosition(position);
        return true;
    }

    @Override
    public void onKeepDragging(int position) {
        // tell the adapter to move the dragging item into this position
        if (position != _hover) {
            // Moves the item from its previous slot into the hovered one, keeping _hover equal to
            // the item's current index.
            _adapter.moveItem(_hover, position);
            _hover = position;
        }
    }

    @Override
    public void onEndDrag(int fromPosition, int position) {
        // The order is not saved here. It is saved when edit mode is turned off.
        _adapter.clearDragging();
    }

    /**
     * Handle the delete item click event.
     */
    public void onDeleteItem(View v) {
        if (v != null) {
            ViewParent parent = v.getParent();
            if (parent != null && parent instanceof View) {
                // The delete button sits inside the row view, so the row's position is found
                // through the button's parent.
                int position = _listView.getPositionForView((View) parent);
                deleteFromPreferred(position);

                //After deleting last (mychart manager is master) organization, exit edit mode
                if (MyChartManager.isBrandedApp() && _adapter.getCount() == 1) {
                    onToggleEditMode(_itmEdit);
                }
            }
        }
    }

    /**
     * Selects the organization and uses it as the current organization id.
     *
     * @param webserver The web server.
     * @param arrayPosition The position in the web Server list.
     */
    private void selectItem(WebServer webserver, int arrayPosition) {
        // PrefOrgId holds the most recently selected org. deleteFromPreferred clears it when that
        // org is removed.
        Storage.setApplicationString("PrefOrgId", webserver.getOrgId());
        setResult(RESULT_OK, LoginActivity.makeIntent(PreferredProvidersActivity.this, arrayPosition, _preferredList));
        finish();

    }
    //endregion
}
