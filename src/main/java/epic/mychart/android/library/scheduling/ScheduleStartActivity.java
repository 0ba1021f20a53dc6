/*
 * Runs the first step of scheduling. The user picks a reason for visit and a provider at a center,
 * and is then sent to the slot search with that provider's departments in the chosen center.
 * Loading is a chain of three background requests: reasons, then the visit type for the chosen
 * reason, then providers, departments and centers. Each request's completion starts the next, and
 * results are kept in an InfoContainer that survives configuration changes, while the selected
 * index and IDs go into the saved-instance bundle. Earlier choices are restored from application
 * storage, falling back to a single primary care provider. The same activity also accepts a
 * completion intent that routes back to where scheduling began and then finishes.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.IWPProvider;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customadapters.NamedItemListAdapter;
import epic.mychart.android.library.customadapters.SectionListAdapter;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.images.ImageService;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Activity for choosing required fields (such as Location/Provider, Reason for Visit) for searching for slots.
 */

public class ScheduleStartActivity extends TitledMyChartActivity {
    /**
     * Where the scheduling flow was started. didGetNewIntent uses it to decide where to go when a
     * completion intent arrives, and it is passed on to the slot search.
     */
    public enum Origin {
        APPOINTMENTS_ACTIVITY, MAIN_ACTIVITY, MESSAGE_BODY, LIBRARY
    }

    /**
     * Action used to set up the schedule start activity to get started with the scheduling process.
     */
    public static final String ACTION_START = "epic.mychart.android.library.scheduling.library.ACTION_START";

    /**
     * Action used to set up the schedule start activity to complete the scheduling process.
     */
    public static final String ACTION_COMPLETE = "epic.mychart.android.library.scheduling.library.ACTION_COMPLETE";

    /**
     * Bundle extra param used to mark the originating activity for the current scheduling process.
     */
    public static final String EXTRA_ORIGIN = "epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN";
    /**
     * Extra holding the csn string set by makeCompleteIntent; for the appointments origin it is
     * passed to the appointment list intent.
     */
    public static final String EXTRA_CSN = "epic.mychart.android.library.scheduling.library.EXTRA_CSN";

    /**
     * Bundle keys used by packInstanceState and unpackInstanceState. Only the scalar selections go
     * through the bundle; the fetched data travels in the non-configuration instance.
     */
    private static final String IS_BUTTON_ENABLED = "is_button_enabled";
    private static final String REASON_FOR_VISIT_INDEX = "reason_for_visit_index";
    private static final String PROVIDER_ID = "ser_id";
    private static final String CENTER_ID = "center_id";

    /**
     * Set from the intent extra, or MAIN_ACTIVITY when the intent carries none.
     */
    private Origin _origin;
    private View _reasonLoading;
    private CustomButton _findSlotsButton;
    private TextView _reasonValue, _providerValue, _providerLocation;
    private ProviderImageView _providerImageView;
    private View _providerImageLoading;
    private View _providerContainer;
    private SectionListAdapter _mainAdapter;

    /**
     * Gates for the click handlers. The selection dialogs do nothing, and the find button only
     * shows an alert, until the related data has been displayed.
     */
    private boolean _isReasonForVisitSelectionEnabled;
    private boolean _isLocationProviderSelectionEnabled;
    private boolean _isFindButtonEnabled;

    /**
     * Dialog display for selecting the reason for the scheduling process.
     */
    private AlertDialog _reasonAlert;
    /**
     * Built on the first provider click and then reused. It is set back to null when the reason
     * changes, so it is recreated for the new provider set.
     */
    private AlertDialog _providerAlert;
    private ListView _providerListView;

    /**
     * Server results and current selections. It is replaced by the retained instance after a
     * configuration change, so anything that must survive rotation without a refetch lives here.
     */
    private InfoContainer _info = new InfoContainer();

    /**
     * Per-center provider lists for the provider dialog, rebuilt by extractData on every open. The
     * iteration order set by CenterSort defines both the rows shown and the row arithmetic in the
     * click handler.
     */
    private final TreeMap<Category, ArrayList<Provider>> _providerList = new TreeMap<>(new CenterSort());

    /**
     * Selected provider and center IDs; an empty string means nothing is chosen.
     * getProviderFromIDs both reads and rewrites them.
     */
    private String _serID = "";
    private String _centerID = "";

    /**
     * Position in _info.list of the chosen reason. It stays -1 until displayReason picks the
     * stored reason or falls back to 0.
     */
    private int _reasonIndex = -1;

    public static Intent makeStartIntent(Context context, Origin origin) {
        return makeStartIntent(context, origin, null);

    }

    /**
     * Builds the ACTION_START intent; only the action and the origin are put on it.
     */
    public static Intent makeStartIntent(Context context, Origin origin, IWPProvider restrictedProvider) {
        Intent intent = new Intent(context, ScheduleStartActivity.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_ORIGIN, origin);
        return intent;
    }

    /**
     * When this intent is delivered, didGetNewIntent routes according to the origin and finishes
     * this activity instead of showing the form.
     */
    public static Intent makeCompleteIntent(Context context, String csn, Origin origin) {
        Intent intent = new Intent(context, ScheduleStartActivity.class);
        intent.setAction(ACTION_COMPLETE);
        intent.putExtra(EXTRA_CSN, csn);
        intent.putExtra(EXTRA_ORIGIN, origin);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the first launch and later deliveries to an existing instance go through
        // didGetNewIntent, so a completion intent is handled either way.
        didGetNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        didGetNewIntent(intent);
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_sch_schedule_start;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void doLoad() {
        // Reasons are fetched once per InfoContainer. After a configuration change the cached data
        // is reused and the chain continues without this first request.
        if (_info.reasonsInfo == null) { //this is first time loading the activity
            CustomAsyncTask<SchedulingInformation> task = new CustomAsyncTask<SchedulingInformation>(this, new IAsyncListener<SchedulingInformation>() {
                @Override
                public void onTaskCompleted(SchedulingInformation result) {
                    _info.reasonsInfo = result;

                    // Clearing first keeps a repeated load from duplicating reasons.
                    _info.list.clear();
                    _info.list.addAll(_info.reasonsInfo.getReasonsForVisit().getObjectList());

                    // displayReason returns false, and finishes after an alert, when scheduling is
                    // not allowed or no reasons exist, which stops the chain here.
                    if (displayReason()) {  //can schedule for reason
                        // forceUpdate is true so the visit type and providers are refetched for
                        // the reason just resolved, rather than reusing older results.
                        loadVisitInformation(true);
                    }
                }

                @Override
                public void onTaskFailed(CallInformation callInfo) {
                    handleFailedTask(callInfo, true);
                }
            });
            // Progress is shown by the inline indicators, not by a dialog.
            task.setShowDialog(false);
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            task.getObject("scheduling/information", null, SchedulingInformation.class,
                    "SchedulingInformation");
        } else {
            if (displayReason()) {
                loadVisitInformation();
            }
        }
    }

    protected void loadVisitInformation(boolean forceUpdate) {
        // Fetches only with a valid reason, and only when nothing is cached or a refresh is
        // forced. Otherwise it goes straight to the provider step, which handles the no-reason
        // case itself.
        if (_reasonIndex >= 0 && (_info.visitInfo == null || forceUpdate)) {
            // Clearing the provider before the request shows a loading state and keeps the find
            // button disabled while the new reason's data arrives.
            resetProviderLocation();
            CustomAsyncTask<VisitTypeInformation> task = new CustomAsyncTask<VisitTypeInformation>(this, new IAsyncListener<VisitTypeInformation>() {
                @Override
                public void onTaskCompleted(VisitTypeInformation result) {
                    _info.visitInfo = result;

                    // Passes forceUpdate on, so providers are refetched together with the visit
                    // type.
                    loadSchedulingProvidersInfo(forceUpdate);
                }

                @Override
                public void onTaskFailed(CallInformation callInfo) {
                    handleFailedTask(callInfo, false);
                }
            });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            task.setShowDialog(false);
            // The request parameter is the ID of the reason at _reasonIndex.
            task.getObject("scheduling/visitTypes", new String[] {
                    _info.reasonsInfo.getReasonsForVisit().getObjectList().get(_reasonIndex).getID()
            }, VisitTypeInformation.class, "VisitTypeInformation");
        } else {
            loadSchedulingProvidersInfo();
        }
    }

    //reset the provider data
    private void resetProviderLocation() {
        // With _info.provider cleared, selectProvider resolves a provider again, from storage or
        // the PCP search, on the next display.
        _info.provider = null;

        _providerValue.setText(R.string.wp_loadingdialog_general);
        _providerLocation.setText("");
        _providerImageLoading.setVisibility(View.VISIBLE);
        _providerImageView.setVisibility(View.GONE);
        // Provider clicks are ignored until selectProvider runs again and re-enables them.
        _isLocationProviderSelectionEnabled = false;
        enableFindSlots(false);
    }

    private void loadVisitInformation() {
        loadVisitInformation(false);
    }

    private void loadSchedulingProvidersInfo() {
        loadSchedulingProvidersInfo(false);
    }

    protected void loadSchedulingProvidersInfo(boolean forceUpdate) {
        //no reason selected, display a list of providers.
        if (_reasonIndex < 0) {
            // With no reason chosen, whatever provider data is cached is shown; if none is cached,
            // displayProvider shows the cannot-schedule text.
            displayProvider();
        } else if (_info.visitInfo != null && _info.visitInfo.getVisitType().canSchedule()) { //can schedule the entered order
            if (_info.providersInfo == null || forceUpdate) {
                resetProviderLocation();
                CustomAsyncTask<SchedulingProvidersInformation> task = new CustomAsyncTask<SchedulingProvidersInformation>(this, new IAsyncListener<SchedulingProvidersInformation>() {
                    @Override
                    public void onTaskCompleted(SchedulingProvidersInformation result) {
                        _info.providersInfo = result;
                        displayProvider();
                    }

                    @Override
                    public void onTaskFailed(CallInformation callInfo) {
                        handleFailedTask(callInfo, false);
                    }
                });
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
                task.setShowDialog(false);
                task.getObject("scheduling/providers", new String[] {
                        _info.reasonsInfo.getReasonsForVisit().getObjectList().get(_reasonIndex).getID()
                }, SchedulingProvidersInformation.class, "SchedulingProvidersInformation");
            } else {
                displayProvider();
            }
        } else {
            // No provider request follows, so the spinner is hidden here.
            _providerImageLoading.setVisibility(View.GONE);
            displayOkAlert(R.string.wp_locationandprovider_cannotscheduleforreason);
        }
    }

    protected boolean displayReason() {
        // A disallowed or empty reason list ends the activity after the alert.
        if (!_info.reasonsInfo.isAllowed() || _info.list.size() == 0) {
            displayOkAlertThenFinish(R.string.wp_reasonforvisit_empty);
            return false;
        }

        //check the last option selected.
        if (_reasonIndex < 0) {
            // The stored reason is looked up by list equality against a Category whose index is
            // set to the stored string. If nothing was stored or no entry matches, the first
            // reason is used.
            String sReasonKey = Storage.getStoragePrefix() + "Preference_Scheduling_Reason";
            String sReason = Storage.getApplicationString(sReasonKey, "");

            if (sReason.length() > 0) {
                Category category = new Category();
                category.setIndex(sReason);

                _reasonIndex = _info.list.indexOf(category);
            }
            if (_reasonIndex < 0) {
                _reasonIndex = 0;
            }
        }

        String sReason = _info.list.get(_reasonIndex).toString();
        _reasonValue.setText(sReason);
        _reasonLoading.setVisibility(View.GONE);
        // Enabling selection here means onReasonForVisit opens its dialog only after a reason is
        // actually shown.
        _isReasonForVisitSelectionEnabled = true;
        return true;
    }

    protected void displayProvider() {
        _providerImageLoading.setVisibility(View.GONE);

        // With no provider data, or an empty provider list, the row is made non-clickable, so
        // onProviderLocation cannot be reached with nothing to list.
        if (_info.providersInfo == null || _info.providersInfo.getProviders().getObjectList().size() == 0) {
            _providerValue.setText(R.string.wp_locationandprovider_cannotscheduleforreason);
            _providerLocation.setText("");
            _providerContainer.setFocusable(false);
            _providerContainer.setClickable(false);
        } else {
            selectProvider();
            _providerContainer.setFocusable(true);
            _providerContainer.setClickable(true);
        }
    }

    /**
     * Resolves the provider to show when none is chosen yet. It first tries the one saved for this
     * reason index, then the single primary care provider found by getProviderFromIDs, and finally
     * updates the row and the find button.
     */
    private void selectProvider() {
        //not yet selected the provider
        if (_info.provider == null) {
            // Saved choices are keyed by reason index, so each reason position remembers its own
            // provider and center.
            String reasonKey = Storage.getStoragePrefix() + _reasonIndex + "^";
            String providerKey = reasonKey + "Preference_Scheduling_Provider";
            String csnProvider = Storage.getApplicationString(providerKey, "");

            //test to see if the last provider still present or not.
            //if not, fall back to the PCP.
            if (csnProvider.length() > 0) {
                // The saved value has the form center|provider^ written by saveChoices; for
                // example "C1|P7^" yields center "C1" and provider "P7".
                _centerID = csnProvider.substring(0, csnProvider.indexOf("|"));
                _serID = csnProvider.substring(csnProvider.indexOf("|") + 1, csnProvider.indexOf("^"));

                // Both parts must be present; getProviderFromIDs then checks that the provider
                // still has a department in that center.
                if (_serID.length() > 0 && _centerID.length() > 0) {
                    ArrayList<Provider> providers = getProviderFromIDs();

                    if (providers != null && providers.size() > 0) {
                        _info.provider = providers.get(0);
                    }
                }
            }

            if (_info.provider == null) { //not able to choose the previous selected provider, the provider is no longer in the list.
                // Clearing both IDs switches getProviderFromIDs into its primary care provider
                // search.
                _serID = "";
                _centerID = "";

                ArrayList<Provider> providers = getProviderFromIDs();
                if (providers != null && providers.size() > 0) {
                    _info.provider = providers.get(0);
                }
            }
        }

        //Can select a provider
        if (_info.provider != null) {
            _providerValue.setText(_info.provider.getName());

            //retrieve center's name, and display it.
            for (Category center : _info.providersInfo.getCenters().getObjectList()) {
                if (_centerID.equals(center.getID())) {
                    _providerLocation.setText(center.getName());
                }
            }

            handleProviderInfo(_info.provider, _providerImageView, _providerImageLoading);

            // The find button is enabled only when both a provider and a reason are set.
            if (_reasonIndex >= 0) {
                enableFindSlots(true);
            }
        } else {
            _serID = "";
            _centerID = "";

            _providerImageLoading.setVisibility(View.GONE);
            _providerImageView.setVisibility(View.GONE);
            _providerValue.setText(R.string.wp_locationandprovider_selectprovider);
            _providerLocation.setText("");
            enableFindSlots(false);
        }

        // Enabled in both branches, so the user can open the provider dialog even when nothing
        // could be preselected.
        _isLocationProviderSelectionEnabled = true;
    }

    /**
     * Keeps the flag checked by onFindAvailableTimes in step with the button's look; with the flag
     * false, the click handler shows an alert instead of searching.
     */
    private void enableFindSlots(boolean enabled) {
        _isFindButtonEnabled = enabled;
        _findSlotsButton.setPseudoEnabled(enabled);
    }

    /**
     * Finds the provider matching _serID, or a primary care provider when _serID is empty, whose
     * departments fall in one center, and writes the resolved IDs back. It returns null and clears
     * both IDs when the choice is ambiguous, and an empty list when nothing qualifies.
     */
    private ArrayList<Provider> getProviderFromIDs() {
        // Both flags are read once on entry, so IDs written during the loop do not change which
        // branch is taken.
        boolean providerEmpty = StringUtils.isNullOrWhiteSpace(_serID);
        boolean centerEmpty = StringUtils.isNullOrWhiteSpace(_centerID);
        ArrayList<Department> departments = new ArrayList<>();
        ArrayList<Provider> providers = new ArrayList<>(1);
        Category lastCenter = null;

        for (Provider provider : _info.providersInfo.getProviders().getObjectList()) {
            //if a provider not selected and this is PCP, continue
            // else if the provider not PCP, but it is in our list, handle it
            // since we have a selected provider.
            if ((providerEmpty && provider.isPcp()) || _serID.equals(provider.getId())) {
                // In PCP mode, _serID becomes non-empty only after an earlier PCP with at least
                // one department was kept; a PCP without departments does not count toward this
                // check.
                if (providerEmpty && !StringUtils.isNullOrWhiteSpace(_serID)) {
                    //a second PCP was found, the choice is ambiguous, return null.
                    _centerID = "";
                    _serID = "";

                    return null;
                }

                // Collects this provider's departments. With no center chosen, they must all share
                // one center; otherwise only departments in the chosen center count.
                for (Department department : _info.providersInfo.getDepartments().getObjectList()) {
                    //if our department list for the provider contain the department index
                    if (provider.getDepartmentIds().indexOf(department.getID()) >= 0) {
                        Category center = department.getCenter();

                        //we have not select a center yet.
                        if (centerEmpty) {
                            //we have already pass at least one center, and this center
                            //is not the same as previous center, this mean we have some logic issue, return null.
                            //center should be a list, not a single value
                            if (lastCenter != null && !lastCenter.equals(center)) {
                                // For example, a provider with departments in centers A and B and
                                // no saved center ends up here, because a single center cannot be
                                // picked.
                                _centerID = "";
                                _serID = "";

                                return null;
                            }
                            //set the center
                            _centerID = center.getID();

                            //add the department list
                            departments.add(department);
                            lastCenter = center;
                        } else if (center.getID().equals(_centerID)) { //center in the list,
                            //add it to the department list.
                            departments.add(department);
                        }
                    }
                }
                //we have a selected provider, keep it if it has a department in the center.
                if (!providerEmpty) {
                    // A saved provider with no department in the saved center gives an empty list,
                    // so selectProvider falls back to the PCP search.
                    if (departments.size() > 0) {
                        providers.add(provider);
                    }
                    // Only one provider can match a saved ID, so the scan stops here.
                    break;
                }
                //no selected provider, keep this PCP and keep looking for other PCPs.
                else if (departments.size() > 0) {
                    // Records this PCP, so any later PCP match triggers the ambiguity return
                    // above.
                    _serID = provider.getId();
                    providers.add(provider);
                }
            }
        }

        return providers;
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        outState.putBoolean(IS_BUTTON_ENABLED, _isFindButtonEnabled);
        outState.putInt(REASON_FOR_VISIT_INDEX, _reasonIndex);
        outState.putString(PROVIDER_ID, _serID);
        outState.putString(CENTER_ID, _centerID);
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        _isFindButtonEnabled = savedInstanceState.getBoolean(IS_BUTTON_ENABLED);
        _reasonIndex = savedInstanceState.getInt(REASON_FOR_VISIT_INDEX);
        _serID = savedInstanceState.getString(PROVIDER_ID);
        _centerID = savedInstanceState.getString(CENTER_ID);
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // Hands the whole InfoContainer to the new instance, so server results and the chosen
        // provider are not refetched after rotation.
        return _info;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object previousNonConfigurationInstance) {
        if (previousNonConfigurationInstance != null) {
            _info = (InfoContainer) previousNonConfigurationInstance;
        }

        return false;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(BaseFeatureType.SCHEDULE_APPOINTMENT.getName(this));

        TextView headerLabel = (TextView) findViewById(R.id.ScheduleStart_Header);
        headerLabel.setText(CustomStrings.get(this, CustomStrings.StringType.ScheduleHeader));

        //initialize the value of the views.
        _reasonValue = (TextView) findViewById(R.id.ScheduleStart_ReasonForVisitValue);
        _providerValue = (TextView) findViewById(R.id.ScheduleStart_LocationProviderValue);
        _providerLocation = (TextView) findViewById(R.id.ScheduleStart_LocationProviderLocation);

        _findSlotsButton = (CustomButton) findViewById(R.id.ScheduleStart_FindAvailableTimes);
        _findSlotsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFindAvailableTimes(v);
            }
        });

        _reasonLoading = findViewById(R.id.ScheduleStart_ReasonForVisitLoading);
        _providerImageView = (ProviderImageView) findViewById(R.id.ScheduleStart_LocationProviderImage);
        _providerImageLoading = findViewById(R.id.ScheduleStart_LocationProviderImageLoading);
        _providerContainer = findViewById(R.id.ScheduleStart_LocationProviderContainer);

        // The reason row shows loading text until displayReason fills it in.
        _reasonValue.setText(R.string.wp_loadingdialog_general);
        _reasonLoading.setVisibility(View.VISIBLE);

        // Branded colors are applied only when the current organization has a theme.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            findViewById(R.id.ScheduleStart_Content).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            ((TextView) findViewById(R.id.ScheduleStart_ReasonForVisitHeader)).setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            ((TextView) findViewById(R.id.ScheduleStart_LocationProviderHeader)).setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            headerLabel.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }

        // Starts with the provider row in its loading state and the find button disabled until
        // data arrives.
        resetProviderLocation();
    }

    @Override
    protected void displayData() {
        // Redraws both rows from the cached InfoContainer without new requests.
        displayReason();
        displayProvider();
    }

    @Override
    protected boolean isDataReady() {
        // Defers to InfoContainer.isFull, so all three responses and a non-empty reason list are
        // needed.
        return _info != null && _info.isFull();
    }

    /**
     * Click handler for the reason row. The dialog and its list are built once and reused, and the
     * list is backed by _info.list.
     */
    @SuppressWarnings("ConstantConditions")
    public void onReasonForVisit(View v) {
        if (!_isReasonForVisitSelectionEnabled) {
            return;
        }

        if (_reasonAlert == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setInverseBackgroundForced(true);
            builder.setTitle(R.string.wp_reasonforvisit_title);
            _reasonAlert = builder.create();

            LayoutInflater factory = _reasonAlert.getLayoutInflater();
            View layout = factory.inflate(R.layout.wp_sch_reason_for_visit, null);

            //update label text.
            TextView label = (TextView) layout.findViewById(R.id.ReasonForVisit_Instructions);
            label.setText(CustomStrings.get(this, CustomStrings.StringType.ScheduleReasonForVisitNote));

            //add the list view
            NamedItemListAdapter adapter = new NamedItemListAdapter<>(this, _info.list);
            ListView reasonList = (ListView) layout.findViewById(R.id.ReasonForVisit_Reasons);
            reasonList.setAdapter(adapter);
            // Marks the current reason as checked when the dialog is first built.
            reasonList.setItemChecked(_reasonIndex, true);
            reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking the same reason only closes the dialog. A different reason drops the
                    // provider dialog and reloads the visit type and providers with forceUpdate.
                    if (position != _reasonIndex) {
                        _providerAlert = null;
                        _reasonIndex = position;

                        if (displayReason()) {
                            loadVisitInformation(true);
                        }
                    }

                    //if we have a valid provider.
                    if (_info.provider != null) {
                        // After a reason change that reaches loadVisitInformation(true),
                        // resetProviderLocation has already cleared _info.provider, so in practice
                        // this re-enables the button only when the reason stayed the same.
                        enableFindSlots(true);
                    }
                    _reasonAlert.dismiss();
                }
            });

            _reasonAlert.setView(layout);
            _reasonAlert.setOwnerActivity(this);
        }

        //show the list.
        _reasonAlert.show();
    }

    //click to select provider and location.
    @SuppressWarnings("ConstantConditions")
    public void onProviderLocation(View v) {
        if (!_isLocationProviderSelectionEnabled) {
            return;
        }

        // Rebuilds the per-center lists on every open and gets the row of the current provider, or
        // -1 if it is not listed.
        int offset = extractData(_providerList);

        if (_providerAlert == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View layout = getLayoutInflater().inflate(R.layout.wp_sch_location_and_provider, null);

            builder.setInverseBackgroundForced(true);
            // The row arithmetic in this handler and in handleFilledCenters counts one extra row
            // per center section ahead of its providers.
            _mainAdapter = new SectionListAdapter(this);
            _providerListView = (ListView) layout.findViewById(R.id.LocationAndProvider_List);
            _providerListView.setAdapter(_mainAdapter);
            _providerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    _info.provider = (Provider) _mainAdapter.getItem(position);
                    _serID = _info.provider.getId();

                    // Walks the centers in order, adding each section's providers plus one header
                    // row, until the running count passes the clicked position. For example, with
                    // A holding 2 providers and B holding 3, position 4 gives 3 after A and 7
                    // after B, so B is chosen.
                    int count = 0;

                    for (Category center : _providerList.keySet()) {
                        count += (_providerList.get(center).size() + 1);

                        if (count > position) {
                            _centerID = center.getID();

                            break;
                        }
                    }

                    displayProvider();
                    _providerAlert.dismiss();
                }

            });

            builder.setView(layout);
            _providerAlert = builder.create();
        }
        // The adapter is refilled each time, so a reused dialog still reflects the latest lists.
        _mainAdapter.clear();

        for (Category center : _providerList.keySet()) {
            _mainAdapter.addList(center.getName(), new SchedulingProviderAdapter(this, _providerList.get(center)));
        }

        _mainAdapter.notifyDataSetChanged();
        _providerAlert.show();

        // Checks and scrolls to the current provider, placing it 80 pixels below the top of the
        // list; with no match, the choice is cleared and the list starts at the top.
        if (offset >= 0) {
            _providerListView.setItemChecked(offset, true);
            _providerListView.setSelectionFromTop(offset, 80);
        }
        else {
            _providerListView.clearChoices();
            _providerListView.setSelectionFromTop(0, 0);
        }
    }

    /**
     * Fills list with each center's providers and returns the flat row position of the current
     * provider, or -1.
     */
    private int extractData(TreeMap<Category, ArrayList<Provider>> list) {
        int offset;

        list.clear();

        ArrayList<Department> departments = _info.providersInfo.getDepartments().getObjectList();

        HashMap<String, Category> centerMap = new HashMap<>();
        // Every center starts with an empty list, so centers without providers can be dropped
        // afterwards.
        initCenters(centerMap, list);

        //get the center for department
        handleProviders(departments, centerMap, list);

        offset = handleFilledCenters(list);
        return offset;
    }

    private void initCenters(HashMap<String, Category> centerMap, TreeMap<Category, ArrayList<Provider>> list) {
        //build up the hash map of center.
        for (Category center : _info.providersInfo.getCenters().getObjectList()){
            //copy to provider list.
            list.put(center, new ArrayList<Provider>());

            //hash map of center for look up purpose.
            centerMap.put(center.getID(), center);
        }
    }

    /**
     * Sorts each center's providers and drops centers with none. It computes the adapter row of
     * the _serID provider in the _centerID center by adding a header row plus all providers for
     * each earlier non-empty center.
     */
    private int handleFilledCenters(TreeMap<Category, ArrayList<Provider>> list) {
        int offset = 0;
        boolean found = false;
        //we have something in providerList, display it.
        ArrayList<Category> removedKeys = new ArrayList<>();

        //calculate the offset based on the index in the list. If not found then put -1
        for (Category center : list.keySet()) {
            //save the key to remove
            if (list.get(center).size() == 0) {
                removedKeys.add(center);
            }
            //center has providers
            else {
                Collections.sort(list.get(center));

                //this is the center that we have selected
                if (_centerID.equals(center.getID())) {
                    int index = 0;
                    for (Provider provider : list.get(center)) {
                        //this the provider
                        if (_serID.equals(provider.getId())) {
                            // For example, if the first center has 2 providers and the selected
                            // provider is at index 1 of the second center, the offset is (2 + 1) +
                            // (1 + 1) = 5.
                            offset += (index + 1);

                            //found the provider
                            found = true;
                            break;
                        }
                        index++;
                    }
                }

                // Once the provider is found, later centers no longer add to the offset.
                if (!found) {
                    offset += (list.get(center).size() + 1);
                }
            }
        }

        //remove the key we have decided not to use.
        for (Category category : removedKeys)    {
            // Removal is deferred to here because the map is being iterated in the loop above.
            list.remove(category);
        }

        // A result of -1 tells onProviderLocation to clear the checked row.
        if (!found) {
            offset = -1;
        }
        return offset;
    }

    /**
     * Puts each provider under every center that one of its departments belongs to, once per
     * center, so one provider can appear in several sections.
     */
    private void handleProviders(ArrayList<Department> departments, HashMap<String, Category> centerMap, TreeMap<Category, ArrayList<Provider>> list) {
        for (Provider provider : _info.providersInfo.getProviders().getObjectList()){
            int index;

            //provider list
            for (String depID : provider.getDepartmentIds()) {
                // Lookup relies on Department equality with an instance built from the ID alone;
                // IDs not found in the department list are skipped.
                if ((index = departments.indexOf(new Department(depID))) >= 0) {
                    ArrayList<Provider> providerList = list.get(centerMap.get(departments.get(index).getCenter().getID()));

                    //if not already there, add to list.
                    if (providerList != null && !providerList.contains(provider)) {
                        providerList.add(provider);
                    }
                }
            }
        }
    }

    /**
     * Click handler for the find button. It needs the enabled flag, saves the choices, then opens
     * the slot search for the chosen provider's departments in the chosen center.
     */
    @SuppressWarnings("ConstantConditions")
    public void onFindAvailableTimes(View v) {
        if (!_isFindButtonEnabled) {
            displayOkAlert(R.string.wp_locationandprovider_selectprovider);
            return;
        }

        // Saving before leaving lets the next launch preselect this reason and, for its index,
        // this provider and center.
        saveChoices();

        //search for departments of a provider.
        HashMap<String, ArrayList<String>> departmentMap = new HashMap<>(1);
        // Maps the single provider ID to those of its department IDs that lie in the chosen
        // center; departments missing from the department list are skipped.
        departmentMap.put(_info.provider.getId(), new ArrayList<String>(_info.provider.getDepartmentIds().size()));

        ArrayList<Department> departments = _info.providersInfo.getDepartments().getObjectList();

        for (String departmentId : _info.provider.getDepartmentIds()) {
            int index = departments.indexOf(new Department(departmentId));
            if (index < 0) {
                continue;
            }
            Department department = departments.get(index);

            if (_centerID.equals(department.getCenter().getID())) {
                departmentMap.get(_info.provider.getId()).add(departmentId);
            }
        }
        Intent timesIntent = SlotsViewActivity.makeIntent(this, departmentMap,
                _info.visitInfo.getVisitType().getAllowedStartDate(),
                _info.visitInfo.getVisitType().getAllowedEndDate(),
                _info.reasonsInfo.getReasonsForVisit().getObjectList().get(_reasonIndex).getIndex(),
                _info.provider, _origin);
        // SINGLE_TOP stops a second copy of the slot screen from starting when one is already on
        // top.
        timesIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(timesIntent);
    }

    /**
     * The reason is stored by its ID, which displayReason later matches against the list. The
     * provider value uses the center|provider^ format that selectProvider parses.
     */
    private void saveChoices() {
        //save reason for visit.
        Category reason = _info.list.get(_reasonIndex);
        String reasonKey = Storage.getStoragePrefix() + "Preference_Scheduling_Reason";
        Storage.setApplicationString(reasonKey, reason.getID());
        String sReasonPrefix = Storage.getStoragePrefix() + _reasonIndex + "^";

        //saved the provider location
        //now storing the center ID and Provider ID of what the user selected.
        String providerKey = sReasonPrefix + "Preference_Scheduling_Provider";
        String providerID = _info.provider.getId();
        Storage.setApplicationString(providerKey,  _centerID + "|" + providerID + "^");
    }

    /**
     * Everything fetched, plus the reason list and the chosen provider, carried across
     * configuration changes through packNonConfigurationInstance.
     */
    private static class InfoContainer {
        SchedulingInformation reasonsInfo;
        VisitTypeInformation visitInfo;
        SchedulingProvidersInformation providersInfo;
        public final ArrayList<Category> list = new ArrayList<>();
        public Provider provider;

        /**
         * True only when all three responses are present and at least one reason exists.
         */
        public boolean isFull() {
            return reasonsInfo != null &&
                    visitInfo != null &&
                    providersInfo != null &&
                    list.size() > 0;
        }
    }

    /**
     * Reads the origin and, for ACTION_COMPLETE, routes by origin and finishes. Any other action
     * leaves the activity running for the normal load.
     */
    private void didGetNewIntent(Intent intent) {
        _origin = (Origin) intent.getSerializableExtra(EXTRA_ORIGIN);

        if (_origin == null) {
            _origin = Origin.MAIN_ACTIVITY;
        }

        String action = intent.getAction();
        if (action != null && action.equals(ACTION_COMPLETE) ) {
            // MESSAGE_BODY has no case, so it only finishes. For the appointments origin,
            // navigation happens only when the list is available and its intent could be built.
            switch (_origin) {
                case APPOINTMENTS_ACTIVITY:
                    if (AppointmentListFragment.appointmentsListAvailableCurrentPatient()) {
                        Intent componentIntent = AppointmentListFragment.makeAppointmentsListComponentActivityIntent(this, intent.getStringExtra(EXTRA_CSN));
                        if (componentIntent != null) {
                            // CLEAR_TOP brings an existing target activity forward and removes the
                            // activities above it.
                            componentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(componentIntent);
                        }
                    }
                    break;
                case MAIN_ACTIVITY:
                    Intent mainIntent = MyChartManager.getMainActivityIntentInternal(this);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    break;
                case LIBRARY:
                    // RESULT_OK tells the calling activity that scheduling finished.
                    setResult(RESULT_OK);
                    break;
            }
            finish();
        }
    }



    //helper function to handle image of provider.
    private void handleProviderInfo(Provider serInfo, ProviderImageView image, View progressBar) {
        // The spinner is hidden first; the photo view is shown only when provider photos are
        // enabled.
        progressBar.setVisibility(View.GONE);

        if (ImageService.isProviderPhotosEnabled()) {
            //show the image
            image.setVisibility(View.VISIBLE);
            image.setProviderImage(serInfo, serInfo.getName());
        } else {
            image.setVisibility(View.GONE);
        }
    }
}
