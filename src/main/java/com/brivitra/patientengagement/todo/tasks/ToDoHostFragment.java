package com.brivitra.patientengagement.todo.tasks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.bottomsheet.ToDoBottomSheet;
import com.brivitra.patientengagement.todo.bottomsheet.ToDoBottomSheetItem;
import com.brivitra.patientengagement.todo.changes.ToDoChangesFragment;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.component.IPEToDoPatient;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.MedsBucketTask;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.PersistentTasks;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDataFragment;
import com.brivitra.patientengagement.todo.progress.ToDoProgressDisplayFragment;
import com.brivitra.patientengagement.todo.ptcreatedtasks.PatientCreatedTaskEditorFragment;
import com.brivitra.patientengagement.todo.ptcreatedtasks.PatientCreatedTaskListFragment;
import com.brivitra.patientengagement.todo.questionnaires.ToDoQuestionnairesListFragment;
import com.brivitra.patientengagement.todo.reminders.ManageReminderHostFragment;
import com.brivitra.patientengagement.todo.reminders.ManageScheduleHostFragment;
import com.brivitra.patientengagement.todo.shared.BottomNavigationView;
import com.brivitra.patientengagement.todo.shared.INavigationItemClickListener;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Facilitates management of the ToDo component, and holds the bottom tab navigation.
 */
public class ToDoHostFragment extends Fragment
        implements ToDoBottomSheet.IToDoBottomSheetDataProvider, ToDoChangesFragment.IToDoChangesDataProvider, ToDoProgressDataFragment.IToDoDueTodayProvider, ToDoProgressDataFragment.IToDoProgressDataRetrievalCallback, ToDoProgressDisplayFragment.IToDoProgressDataProvider, ToDoQuestionnairesListFragment.IToDoQuestionnairesListDataProvider, INavigationItemClickListener, IToDoHost, ToDoDataFragment.IPersistentTasksDataRetrievalCallback, ToDoDataFragment.IToDoChangesDataRetrievalCallback, ToDoDataFragment.IToDoDataRetrievalCallback, ToDoTaskFragment.IToDoDataProvider {

    public static final String TAG = "ToDo.tasks.ToDoHostFragment";
    /**
     * Boolean extra read from the questionnaire activity's result Intent; when it is true,
     * onActivityResult shows a "submitted" toast.
     */
    private static final String QUESTIONNAIRE_ACTIVITY_RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE = "RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE";

    private static String TO_DO_TAB_KEY = "ToDo.tasks.ToDoComponentHostFragment.ToDoTabKey";
    /**
     * Saved-state key, so the time-zone check runs only once across configuration changes.
     */
    private static String TO_DO_HAS_CHECKED_TIMEZONE = "ToDo.tasks.ToDoComponentHostFragment.HasCheckedTimeZoneFlag";
    /**
     * Saved-state key, so the ED or admission banner is shown at most once, even if the fragment
     * is recreated.
     */
    private static String TO_DO_HAS_DISPLAYED_ADMISSON_BANNER = "ToDo.tasks.ToDoComponentHostFragment.HasDisplayedAdmisisonBAnner";
    /**
     * Argument keys for deep linking. doPendingChanges reads them and fires at most one deep link,
     * guarded by _hasDeepLinkTriggered.
     */
    private static String DEEP_LINK_TASK_ID = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID";
    private static String DEEP_LINK_TASK_INSTANT = "ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant";
    private static String DEEP_LINK_OVERDUE = "ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue";

    /**
     * Starts as UNKNOWN so that the first onCreateView takes the tab from the arguments. On later
     * view recreations of the same instance, the tab the user last selected is kept.
     */
    private TodoTabs _currentlyShowing = TodoTabs.UNKNOWN;
    private BottomNavigationView _bottomNavigationView;
    private ToDoBottomSheet _bottomSheet;
    private FrameLayout _todoFrameLayout;
    private FrameLayout _todoChangesFrameLayout;
    private FrameLayout _todoProgressFrameLayout;
    private ToDoDataFragment _dataFragment;
    private ToDoTaskFragment _todoTaskFragment;
    private ToDoChangesFragment _todoChangesFragment;
    private ToDoProgressDisplayFragment _toDoProgressFragment;
    private ToDoProgressDataFragment _progressDataFragment;
    /**
     * Set in onAttach and used to push drill-down fragments. It is held weakly so that this
     * fragment does not keep the activity reachable.
     */
    private WeakReference<IComponentHost> _componentHost;
    /**
     * Last banner dialog shown by showAlertDialog. onToDoDataFailed dismisses it before finishing
     * the activity.
     */
    private WeakReference<AlertDialog> _currentDialog;

    /**
     * Feature flags are read from the organization in onCreate. When progress is unavailable,
     * every progress field stays null and each use of it is guarded by this flag or a null check.
     */
    private boolean _hasAccessToTimeZoneFeatures = false;
    /**
     * Set once checkTimeZoneSetting has compared zones, and saved in the instance state, so the
     * alert or toast is not repeated.
     */
    private boolean _hasCheckedTimeZone = false;
    private boolean _hasDisplayedAdmissionBanner = false;
    private boolean _hasAccessToProgress = false;
    /**
     * Not saved in the instance state. It only prevents the same fragment instance from running
     * the deep link again on later data updates.
     */
    private boolean _hasDeepLinkTriggered = false;
    /**
     * True when data arrived after onSaveInstanceState. onResume then applies the cached data
     * through doPendingChanges.
     */
    private boolean _hasUpdatePending = false;
    /**
     * Data held between updateViewWithToDoData and doPendingChanges. Both fields are cleared after
     * each apply, so they never outlive one update.
     */
    private ToDoTasks _cachedTaskData = null;
    private TimeZoneSetting _cachedTZSetting = null;

    /**
     * Registered in onCreateView for the patient-alert-invalidated broadcast and unregistered in
     * onDestroy. Each broadcast recomputes the task and changes badges.
     */
    private BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAlerts();
        }
    };

    /**
     * Opens on the given tab with no task deep link. It still stores false for the overdue flag,
     * and that key's presence alone lets doPendingChanges reach the overdue branch.
     */
    public static Fragment getInstance(PatientContext patientContext, TodoTabs applicationScreenType) {
        return getInstance(patientContext, applicationScreenType, "", "", false);
    }

    /**
     * Opens the task tab with no task ID and asks the task fragment to deep link with the overdue
     * flag set to true.
     */
    public static Fragment getOverdueInstance(PatientContext patientContext) {
        return getInstance(patientContext, TodoTabs.TODO_ACTIVITY, "", "", true);
    }

    /**
     * Every key is always written, even when the strings are empty. showOverdue is unboxed by
     * putBoolean, so a null Boolean would throw a NullPointerException here.
     */
    public static Fragment getInstance(PatientContext patientContext, TodoTabs applicationScreenType, String taskID, String taskDAT, Boolean showOverdue) {
        Fragment fragment = new ToDoHostFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        bundle.putInt(TO_DO_TAB_KEY, applicationScreenType.getValue());
        bundle.putString(DEEP_LINK_TASK_ID, taskID);
        bundle.putString(DEEP_LINK_TASK_INSTANT, taskDAT);
        bundle.putBoolean(DEEP_LINK_OVERDUE, showOverdue);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Returns null when there are no arguments or the key is missing. Most callers check for null
     * before use.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    private boolean isPatientCareCompanionEnrolled() {
        IPEPatient patient = getPatientContext().getPatient();
        if (patient instanceof IPEToDoPatient) {
            return ((IPEToDoPatient) patient).isCareCompanionEnrolled();
        }
        return false;
    }

    /**
     * Fails fast with a RuntimeException if the hosting context cannot launch component fragments,
     * because every drill-down depends on _componentHost.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            _componentHost = new WeakReference<>((IComponentHost) context);
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout holds three frames (tasks, changes, progress), which the child fragments fill
        // in addFragment, plus the navigation bar.
        View returnView = inflater.inflate(R.layout.wp_todo_fragment, container, false);

        // The tab is read from the arguments only while _currentlyShowing is still UNKNOWN. A
        // value that does not map to a tab comes back as UNKNOWN from fromInt and ends in the
        // default case below.
        if (_currentlyShowing == TodoTabs.UNKNOWN) {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey(TO_DO_TAB_KEY)) {
                _currentlyShowing = TodoTabs.fromInt(bundle.getInt(TO_DO_TAB_KEY, TodoTabs.TODO_ACTIVITY.getValue()));
            }
        }
        // Restores the two once-only flags that onSaveInstanceState wrote, so a rotation neither
        // repeats the banner nor repeats the time-zone prompt.
        if (savedInstanceState != null && savedInstanceState.containsKey(TO_DO_HAS_CHECKED_TIMEZONE)) {
            _hasCheckedTimeZone = savedInstanceState.getBoolean(TO_DO_HAS_CHECKED_TIMEZONE, false);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(TO_DO_HAS_DISPLAYED_ADMISSON_BANNER)) {
            _hasDisplayedAdmissionBanner = savedInstanceState.getBoolean(TO_DO_HAS_DISPLAYED_ADMISSON_BANNER, false);
        }
        _bottomNavigationView = (BottomNavigationView) returnView.findViewById(R.id.wp_bottom_navigation);
        // With no theme for the organization, the navigation bar and background keep their layout
        // defaults.
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        if (currentTheme != null) {
            _bottomNavigationView.setTintColor(
                    currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR)
            );
            returnView.findViewById(R.id.wp_main).setBackgroundColor(
                    currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR)
            );
        }
        _todoFrameLayout = returnView.findViewById(R.id.wp_todo_fragment);
        _todoChangesFrameLayout = returnView.findViewById(R.id.wp_todo_changes_fragment);
        // The progress frame is only looked up when the feature is on. Otherwise
        // _todoProgressFrameLayout stays null, which is why each use below checks
        // _hasAccessToProgress.
        if (_hasAccessToProgress) {
            _todoProgressFrameLayout = returnView.findViewById(R.id.wp_todo_progress_fragment);
        }
        switch (_currentlyShowing) {
            case TODO_CHANGES_ACTIVITY:
                if (_hasAccessToProgress) {
                    _todoProgressFrameLayout.setVisibility(View.INVISIBLE);
                }
                _todoFrameLayout.setVisibility(View.INVISIBLE);
                _todoChangesFrameLayout.setVisibility(View.VISIBLE);
                break;
            case TODO_PROGRESS_ACTIVITY:
                if (_hasAccessToProgress) {
                    _todoChangesFrameLayout.setVisibility(View.INVISIBLE);
                    _todoFrameLayout.setVisibility(View.INVISIBLE);
                    _todoProgressFrameLayout.setVisibility(View.VISIBLE);
                    break;
                }
                // Without progress access, fall back to the task tab
            default:
                _todoFrameLayout.setVisibility(View.VISIBLE);
                if (_hasAccessToProgress) {
                    _todoProgressFrameLayout.setVisibility(View.INVISIBLE);
                }
                _todoChangesFrameLayout.setVisibility(View.INVISIBLE);
                _currentlyShowing = TodoTabs.TODO_ACTIVITY;
                break;
        }
        List<BottomNavigationView.NavigationItem> navigationItems = new ArrayList<BottomNavigationView.NavigationItem>();
        navigationItems.add(new BottomNavigationView.NavigationItem(
                TodoTabs.TODO_ACTIVITY.getValue(),
                getContext().getDrawable(R.drawable.wp_icon_general_task),
                getString(R.string.wp_todo_tasks_title),
                0));
        if (_hasAccessToProgress) {
            navigationItems.add(new BottomNavigationView.NavigationItem(
                    TodoTabs.TODO_PROGRESS_ACTIVITY.getValue(),
                    getContext().getDrawable(R.drawable.wp_icon_progress_tab_bar),
                    getString(R.string.wp_todo_progress_title),
                    0));
        }
        navigationItems.add(new BottomNavigationView.NavigationItem(
                TodoTabs.TODO_CHANGES_ACTIVITY.getValue(),
                getContext().getDrawable(R.drawable.wp_icon_changes_tab_bar),
                getString(R.string.wp_todo_changes_title),
                0));
        navigationItems.add(new BottomNavigationView.NavigationItem(
                TodoTabs.TODO_MORE_MENU.getValue(),
                getContext().getDrawable(R.drawable.wp_icon_more_horizontal),
                getString(R.string.wp_todo_more_tab_title),
                0));
        _bottomNavigationView.initTabs(navigationItems, _currentlyShowing.getValue());
        // The receiver is registered before updateAlerts runs, so the badges are seeded now and
        // then kept current by later broadcasts.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(_broadcastReceiver, new IntentFilter("WPAPIAlerts.Patient_Alert_Invalidated"));
        updateAlerts();
        _bottomNavigationView.setListener(this);

        // Runs on every view creation, but showAlertDialog shows the banner only once per fragment
        // state.
        checkPatientStatus(returnView.findViewById(R.id.wp_todo_container));
        // Depends on _dataFragment having been created in onCreate. If nothing has loaded yet, the
        // data is null, so doPendingChanges hides the navigation bar until onToDoDataLoaded
        // delivers tasks.
        updateViewWithToDoData(_dataFragment.getLoadedData(), _dataFragment.getLoadedTimeZoneSetting());
        // _bottomSheet was built in setupBottomSheet during onCreate. Here it attaches to the
        // newly inflated view.
        _bottomSheet.initView(returnView);

        return returnView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView. The flags, the child fragments and the bottom sheet
        // set up here are all used while the view is built.
        super.onCreate(savedInstanceState);

        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            // Read before addFragment, because the progress fragments are added only when this
            // flag is true.
            _hasAccessToProgress = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
            _hasAccessToTimeZoneFeatures = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MYC3_TIMEZONE_CUSTOMIZATION);
        }
        addFragment();
        setupBottomSheet();
    }

    private void addFragment() {
        // Remove any task fragments left in the parent fragment manager
        FragmentManager parentFragmentManager = getFragmentManager();
        // Looks for the future-task and overdue-task fragments in the parent manager. If either is
        // found, it is removed in one transaction and the top back-stack entry is popped, which
        // happens asynchronously.
        if (parentFragmentManager != null) {
            FragmentTransaction transaction = parentFragmentManager.beginTransaction();
            Fragment fragment;
            fragment = parentFragmentManager.findFragmentByTag("ToDo.tasks.ToDoFutureTaskFragment");
            if (fragment != null) {
                transaction.remove(fragment);
            }
            fragment = parentFragmentManager.findFragmentByTag("ToDo.tasks.ToDoOverdueTaskFragment");
            if (fragment != null) {
                transaction.remove(fragment);
            }
            if (!transaction.isEmpty()) {
                transaction.commit();
                parentFragmentManager.popBackStack();
            }
        }

        // Each child is first looked up by tag and created only if it is missing. After
        // recreation, the child manager has already restored them, so no second copy is added.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        _dataFragment = (ToDoDataFragment) fm.findFragmentByTag("ToDo.tasks.ToDoDataFragment");
        if (_dataFragment == null) {
            _dataFragment = ToDoDataFragment.getInstance(getPatientContext());
        }
        // The data fragment is added without a container, so it only holds and loads data and
        // shows no view.
        if (!_dataFragment.isAdded()) {
            transaction.add(_dataFragment, "ToDo.tasks.ToDoDataFragment");
        }

        _todoTaskFragment = (ToDoTaskFragment) fm.findFragmentByTag("ToDo.tasks.ToDoTaskFragment");
        if (_todoTaskFragment == null) {
            _todoTaskFragment = ToDoTaskFragment.getInstance(getPatientContext());
        }
        if (!_todoTaskFragment.isAdded()) {
            // Display fragments go into the frames whose visibility onCreateView and
            // onNavItemClicked switch.
            transaction.add(R.id.wp_todo_fragment, _todoTaskFragment, "ToDo.tasks.ToDoTaskFragment");
        }
        _todoChangesFragment = (ToDoChangesFragment) fm.findFragmentByTag("ToDo.tasks.ToDoChangeFragment");
        if (_todoChangesFragment == null) {
            _todoChangesFragment = ToDoChangesFragment.getInstance(getPatientContext());
        }
        if (!_todoChangesFragment.isAdded()) {
            transaction.add(R.id.wp_todo_changes_fragment, _todoChangesFragment, "ToDo.tasks.ToDoChangeFragment");
        }
        // Reads the progress feature flag from the organization again before deciding whether to
        // add the progress data and display fragments.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            _hasAccessToProgress = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
        }
        if (_hasAccessToProgress) {
            _progressDataFragment = (ToDoProgressDataFragment) fm.findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
            if (_progressDataFragment == null) {
                _progressDataFragment = ToDoProgressDataFragment.getInstance(getPatientContext());
            }
            if (!_progressDataFragment.isAdded()) {
                transaction.add(_progressDataFragment, "ToDo.progress.ToDoProgressDataFragment");
            }
            _toDoProgressFragment = (ToDoProgressDisplayFragment) fm.findFragmentByTag("ToDo.tasks.ToDoProgressFragment");
            if (_toDoProgressFragment == null) {
                _toDoProgressFragment = ToDoProgressDisplayFragment.getInstance(getPatientContext());
            }
            if (!_toDoProgressFragment.isAdded()) {
                transaction.add(R.id.wp_todo_progress_fragment, _toDoProgressFragment, "ToDo.tasks.ToDoProgressFragment");
            }
        }

        // commitNow attaches the children synchronously, so the fields are usable right after
        // onCreate returns. An empty transaction, where all children were restored, is skipped.
        if (!transaction.isEmpty()) {
            transaction.commitNow();
        }
    }

    /**
     * Builds the "more" sheet's starting items. Finished tasks is always present. Create and
     * manage appear only with security to manage patient-created tasks. Reminders appear when
     * isPersonalizationEnabled holds. Questionnaire items are added later by
     * onPersistentTasksLoaded. If there is no context, _bottomSheet stays null.
     */
    private void setupBottomSheet() {
        if (getContext() != null) {
            List<ToDoBottomSheetItem.Identifier> identifiers = new ArrayList<>();
            identifiers.add(ToDoBottomSheetItem.Identifier.SHOW_FINISHED_TASKS);
            if (ToDoUtil.hasSecurityToManagePatientCreatedTasks(getPatientContext())) {
                identifiers.add(ToDoBottomSheetItem.Identifier.CREATE_TASK);
                identifiers.add(ToDoBottomSheetItem.Identifier.MANAGE_CREATED_TASKS);
            }
            if (isPersonalizationEnabled()) {
                identifiers.add(ToDoBottomSheetItem.Identifier.MANAGE_REMINDERS);
            }
            _bottomSheet = new ToDoBottomSheet(identifiers, getContext(), getFragmentManager(), this);
            // When the sheet collapses, the current tab's id is passed back to the navigation bar.
            // If that reaches onNavItemClicked here, the same-tab check returns without changing
            // any frames.
            _bottomSheet.setOnCollapseListener(() -> _bottomNavigationView.onNavItemClicked(_currentlyShowing.getValue()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two once-only flags are saved. The current tab and the deep-link state live in
        // fields and arguments.
        super.onSaveInstanceState(outState);
        outState.putBoolean(TO_DO_HAS_CHECKED_TIMEZONE, _hasCheckedTimeZone);
        outState.putBoolean(TO_DO_HAS_DISPLAYED_ADMISSON_BANNER, _hasDisplayedAdmissionBanner);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bottom sheet has no lifecycle of its own, so start and stop are forwarded to it.
        _bottomSheet.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        _bottomSheet.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_broadcastReceiver);
    }

    /**
     * The ED banner takes priority: a patient who is both in the ED and admitted sees only the ED
     * message. With no container view, no banner is shown at all.
     */
    private void checkPatientStatus(View container) {

        if (container == null) {
            return;
        }

        if (getPatientContext() != null && getPatientContext().getPatient() != null && getPatientContext().getPatient().isInED()) {
            showAlertDialog(getContext().getString(R.string.wp_todo_ed_banner));
        } else if (getPatientContext() != null && getPatientContext().getPatient() != null && getPatientContext().getPatient().isAdmitted()) {
            showAlertDialog(getContext().getString(R.string.wp_todo_admission_banner));
        }
    }

    /**
     * One flag covers both banner messages. It is set after the dialog shows and is saved in the
     * instance state, so only the first call in a fragment's saved lifetime shows anything.
     */
    private void showAlertDialog(String message) {
        if (_hasDisplayedAdmissionBanner) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        _currentDialog = new WeakReference<AlertDialog>(builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .show());
        _hasDisplayedAdmissionBanner = true;
    }

    /**
     * Called when a drill-down host finishes. The title and accessibility are restored first,
     * reversing updateAccessibility(false) from the open methods, before the result type is
     * handled.
     */
    @Override
    public void onResult(ToDoShared.ToDoHostType hostType, ToDoShared.ToDoHostResultType resultType, Intent data) {
        getActivity().setTitle(ToDoUtil.getToDoActivityTitle(getContext()));
        updateAccessibility(true);
        if (_todoTaskFragment == null) {
            return;
        }
        switch (hostType) {
            // A meds bucket result is merged into the already-loaded task list and pushed to the
            // task fragment, with no reload from the server.
            case MEDS_BUCKET_TASK_HOST:
                //Update current data WITHOUT invalidating fragments.
                if (resultType == ToDoShared.ToDoHostResultType.OK) {
                    MedsBucketTask medsBucketTask = MedsBucketTaskHostFragment.getMedsBucketTaskFromResult(data);
                    if (medsBucketTask != null && _dataFragment != null && _dataFragment.getLoadedData() != null) {
                        _dataFragment.getLoadedData().tryUpdateListItem(medsBucketTask);
                        _todoTaskFragment.updateWithNewData(_dataFragment.getLoadedData());
                    }
                }
                break;
            // Changes to created tasks or reminders reload the task data. The cached progress data
            // is marked not valid, because its counts may now be stale.
            case PATIENT_CREATED_TASK:
            case MANAGE_REMINDER_HOST:
            case MANAGE_REMINDER_SCHEDULE_HOST:
                if (resultType == ToDoShared.ToDoHostResultType.OK) {
                    refreshTaskFragment();
                    if (_progressDataFragment != null) {
                        _progressDataFragment.setDataIsValid(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Results from activities started with startActivityForResult. The title is reset before
     * anything else, even if there is no task fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity().setTitle(ToDoUtil.getToDoActivityTitle(getContext()));
        if (_todoTaskFragment == null) {
            return;
        }
        switch (requestCode) {
            // Marking a task complete needs RESULT_OK. The cases below refresh on any code except
            // RESULT_CANCELED, so custom result codes count as success.
            case ToDoShared.REQUEST_CODE_MARKED_COMPLETE:
                if (resultCode == Activity.RESULT_OK) {
                    if (_dataFragment != null) {
                        refreshTaskFragment();
                    }
                }
                break;
            case ToDoShared.REQUEST_CODE_WEB_SCHEDULING:
            case ToDoShared.REQUEST_CODE_WEB_ECHECKIN:
            case ToDoShared.REQUEST_CODE_APPOINTMENT_DETAILS:
            case ToDoShared.REQUEST_CODE_EDCUATION_TASK_DETAILS:
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (_dataFragment != null) {
                        refreshTaskFragment();
                    }
                }
                break;
            case ToDoShared.REQUEST_CODE_QUESTIONNAIRE_PATIENT_ASSIGNED:
                // Questionnaire web view result
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (_dataFragment != null) {
                        // The reload waits 2000 ms and runs on the Timer's own background thread,
                        // not the main thread. Until then, dataInvalidated lets the task fragment
                        // show its invalidated state immediately.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                _dataFragment.refreshToDoData();
                                _dataFragment.refreshToDoChangeData();
                                ToDoUtil.invalidateAlertsForPatient(getContext());
                            }
                        }, 2000);
                        _todoTaskFragment.dataInvalidated();
                        // The toast depends on the extra set by the questionnaire activity. A null
                        // Intent or a missing extra counts as false.
                        if (data != null && data.getBooleanExtra(QUESTIONNAIRE_ACTIVITY_RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE, false)) {
                            ToastUtil.makeText(getContext(), R.string.wp_todo_questionnaire_submitted, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Flowsheet results refresh tasks, changes and alerts whatever the result code, with
            // no delay.
            case ToDoShared.REQUEST_CODE_FLOWSHEET:
                if (_dataFragment != null) {
                    _dataFragment.refreshToDoData();
                    _dataFragment.refreshToDoChangeData();
                    _todoTaskFragment.dataInvalidated();
                    ToDoUtil.invalidateAlertsForPatient(getContext());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads only the task data, not the changes. Alerts are invalidated even when either child
     * fragment is missing.
     */
    public void refreshTaskFragment() {
        if (_dataFragment != null && _todoTaskFragment != null) {
            _dataFragment.refreshToDoData();
            _todoTaskFragment.dataInvalidated();
        }
        ToDoUtil.invalidateAlertsForPatient(getContext());
    }

    @Override
    public GetToDoChangesServiceResponse getToDoChanges() {
        // A pass-through to the data fragment, which owns the changes response and the viewed
        // flags.
        return _dataFragment.getTodoChanges();
    }

    @Override
    public void setViewFlagOnToDoChange(String changeID, String changeDAT) {
        _dataFragment.setViewFlagOnToDoChange(changeID, changeDAT);
    }

    @Override
    public GetProgressServiceResponse getToDoProgress(ToDoProgressDisplayFragment.ProgressRange range) {
        // _progressDataFragment exists only when progress is available, the same condition under
        // which the progress display fragment is added.
        return _progressDataFragment.getToDoProgress(range);
    }

    @Override
    public String getProgressError(ToDoProgressDisplayFragment.ProgressRange range) {
        return _progressDataFragment.getProgressError(range);
    }

    @Override
    public void refreshProgressData() {
        // Unlike the sibling progress getters, this one checks for null, so it is a no-op without
        // progress access.
        if (_progressDataFragment != null) {
            _progressDataFragment.refreshProgressData();
        }
    }

    @Override
    public boolean isDataValid() {
        return _progressDataFragment.isDataValid();
    }

    @Override
    public int getDueTodayByDocType(Task.TaskDocType taskType) {
        return _progressDataFragment.getDueTodayByDocType(taskType);
    }

    /**
     * Handles a tab tap. "More" only expands the sheet and leaves _currentlyShowing unchanged. Any
     * other tab collapses the sheet first, returns early if it is already showing, and otherwise
     * cross-fades. Example, going from tasks (1) to changes (2): the task frame fades out and
     * becomes INVISIBLE when its animation ends, while the changes frame is made VISIBLE before it
     * fades in.
     */
    @Override
    public void onNavItemClicked(int navItemId) {
        TodoTabs newlySelectedTab = TodoTabs.fromInt(navItemId);
        if (newlySelectedTab == TodoTabs.TODO_MORE_MENU) {
            // We won't be switching tabs in this case, show the menu instead.
            _bottomSheet.expand();
            _bottomSheet.setAccessibilityFocusToFirstItem();
            return;
        }
        if (_bottomSheet.isExpanded()) {
            _bottomSheet.collapse();
        }

        if (_currentlyShowing == newlySelectedTab) {
            return; // Don't do anything if we're already on the selected tab
        }

        // Hide the tab currently showing
        if (_currentlyShowing == TodoTabs.TODO_ACTIVITY) {
            animateView(R.anim.wp_2do_fade_out, _todoFrameLayout, View.INVISIBLE);
        } else if (_currentlyShowing == TodoTabs.TODO_CHANGES_ACTIVITY) {
            animateView(R.anim.wp_2do_fade_out, _todoChangesFrameLayout, View.INVISIBLE);
        } else if (_currentlyShowing == TodoTabs.TODO_PROGRESS_ACTIVITY) {
            animateView(R.anim.wp_2do_fade_out, _todoProgressFrameLayout, View.INVISIBLE);
            // The progress display is told when it is hidden or shown. When shown, onResume is
            // called directly, because switching frames does not run the fragment lifecycle.
            _toDoProgressFragment.setIsShowing(false);
        }

        // Display the selected tab
        if (newlySelectedTab == TodoTabs.TODO_ACTIVITY) {
            _todoFrameLayout.setVisibility(View.VISIBLE);
            animateView(R.anim.wp_2do_fade_in, _todoFrameLayout, View.VISIBLE);
        } else if (newlySelectedTab == TodoTabs.TODO_CHANGES_ACTIVITY) {
            _todoChangesFrameLayout.setVisibility(View.VISIBLE);
            animateView(R.anim.wp_2do_fade_in, _todoChangesFrameLayout, View.VISIBLE);
        } else if (newlySelectedTab == TodoTabs.TODO_PROGRESS_ACTIVITY) {
            // The progress frame is non-null here only because the progress tab, and so this id,
            // exists only with access.
            _todoProgressFrameLayout.setVisibility(View.VISIBLE);
            _toDoProgressFragment.setIsShowing(true);
            _toDoProgressFragment.onResume();
            animateView(R.anim.wp_2do_fade_in, _todoProgressFrameLayout, View.VISIBLE);
        }
        _currentlyShowing = newlySelectedTab;
    }


    /**
     * Loads the given fade, applies newVisibility when the animation ends, and clears any
     * animation still running on the view before starting the new one.
     */
    private void animateView(int animationId, final View view, final int newVisibility) {
        Animation outAnim = AnimationUtils.loadAnimation(getContext(), animationId);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(newVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        view.clearAnimation();
        view.startAnimation(outAnim);
    }

    /**
     * The changes fragment is updated first, because updateFirework reads its did-change-today
     * state.
     */
    @Override
    public void onToDoChangesLoaded(GetToDoChangesServiceResponse response) {
        _todoChangesFragment.onToDoChangesLoaded(response);
        updateFirework();
    }

    /**
     * Shows the firework only if the task fragment asks for it and no change happened today.
     * Example: the task fragment returns true, but a change occurred today, so false is passed
     * down. Without a changes fragment, the result is false.
     */
    public void updateFirework() {
        if (_todoTaskFragment != null) {
            boolean shouldFirework = _todoTaskFragment.shouldShowFireworkInToDoTasks()
                    && _todoChangesFragment != null && !_todoChangesFragment.getDidChangeOccurToday();
            _todoTaskFragment.updateFirework(shouldFirework);
        }
    }

    @Override
    public void onToDoChangesFailed(WebServiceFailedException data) {
        _todoChangesFragment.onToDoChangesFailed(data);
    }

    @Override
    public void onToDoDataLoaded(ToDoTasks tasks, TimeZoneSetting timeZoneSetting) {
        // Goes through updateViewWithToDoData so that data arriving after state is saved waits
        // until onResume.
        updateViewWithToDoData(tasks, timeZoneSetting);
    }

    @Override
    public void onPersistentTasksLoaded(PersistentTasks data) {
        // Each persistent questionnaire type adds its own sheet item, so a patient with both types
        // gets both entries.
        if (data.hasQuestionnaireOfType(QuestionnaireSeries.PersistentQuestionnaireSeriesType.GENERAL)) {
            _bottomSheet.addBottomSheetItem(ToDoBottomSheetItem.Identifier.ANSWER_QUESTIONNAIRE);
        }
        if (data.hasQuestionnaireOfType(QuestionnaireSeries.PersistentQuestionnaireSeriesType.SYMPTOM_CHECK_IN)) {
            _bottomSheet.addBottomSheetItem(ToDoBottomSheetItem.Identifier.RECORD_SYMPTOM);
        }
    }

    @Override
    public void refreshBadgeCount() {
        updateAlerts();
    }

    public void refreshToDoData() {
        if (_dataFragment != null) {
            _dataFragment.refreshToDoData();
        }
    }

    @Override
    public void onToDoProgressLoaded(boolean isNextWeek, ToDoProgressDisplayFragment.ProgressRange range) {
        _toDoProgressFragment.onToDoProgressLoaded(isNextWeek, range);
    }

    @Override
    public void onToDoProgressFailed(boolean isNextWeek, ToDoProgressDisplayFragment.ProgressRange range) {
        _toDoProgressFragment.onToDoProgressFailed(isNextWeek, range);
    }

    @Override
    public Hashtable<Task.TaskDocType, Integer> getDueByDocTypeTable() {
        return _dataFragment.getDueByDocTypeTable();
    }

    @Override
    public void onResume() {
        // A deferred update is applied first, so the badges computed next reflect the new data.
        super.onResume();
        if (_hasUpdatePending) {
            doPendingChanges();
        }
        // Badges are recomputed here only when the data fragment has no request in flight.
        if (!_dataFragment.hasPendingRequest()) {
            refreshBadgeCount();
        }
    }

    /**
     * Applies the cached data. With data, it shows the navigation bar, runs the time-zone check
     * only if there are to-do tasks, pushes the data to an added task fragment, and fires any deep
     * link once. With null data, it hides the navigation bar. Either way the cache is cleared, so
     * data that arrives while the task fragment is not added is dropped.
     */
    private void doPendingChanges() {
        _hasUpdatePending = false;
        if (_cachedTaskData != null) {
            if (_bottomNavigationView != null) {
                _bottomNavigationView.setVisibility(View.VISIBLE);
            }
            if (_cachedTaskData.hasToDoTask()) {
                checkTimeZoneSetting(_cachedTZSetting);
            }
            if (_todoTaskFragment != null && _todoTaskFragment.isAdded()) {
                _todoTaskFragment.updateWithNewData(_cachedTaskData);
                // A task deep link needs both a non-blank task ID and a non-blank instant.
                // Otherwise, the overdue key, which getInstance always writes, leads to deepLink
                // with that boolean. Whichever branch runs first sets _hasDeepLinkTriggered and
                // blocks the other.
                if (getArguments() != null && getArguments().containsKey(DEEP_LINK_TASK_ID) &&
                        !StringUtils.isNullOrWhiteSpace(getArguments().getString(DEEP_LINK_TASK_ID)) &&
                        getArguments().containsKey(DEEP_LINK_TASK_INSTANT) &&
                        !StringUtils.isNullOrWhiteSpace(getArguments().getString(DEEP_LINK_TASK_INSTANT))) {
                    if (!_hasDeepLinkTriggered) {
                        _todoTaskFragment.deepLink(getArguments().getString(DEEP_LINK_TASK_ID), getArguments().getString(DEEP_LINK_TASK_INSTANT));
                        _hasDeepLinkTriggered = true;
                    }
                } else if (getArguments() != null && getArguments().containsKey(DEEP_LINK_OVERDUE)) {
                    if (!_hasDeepLinkTriggered) {
                        _todoTaskFragment.deepLink(getArguments().getBoolean(DEEP_LINK_OVERDUE));
                        _hasDeepLinkTriggered = true;
                    }
                }

            }
        } else {
            if (_bottomNavigationView != null) {
                _bottomNavigationView.setVisibility(View.GONE);
            }
        }
        _cachedTaskData = null;
        _cachedTZSetting = null;
    }


    /**
     * isStateSaved is true after onSaveInstanceState. Example: data arrives while the activity is
     * stopped, so it is only cached and flagged, and onResume applies it later. Each call replaces
     * the previous cache, so only the latest data is applied.
     */
    private void updateViewWithToDoData(ToDoTasks tasks, TimeZoneSetting timeZoneSetting) {
        _cachedTaskData = tasks;
        _cachedTZSetting = timeZoneSetting;
        if (isStateSaved()) {
            _hasUpdatePending = true;
        } else {
            _hasUpdatePending = false;
            doPendingChanges();
        }
    }

    @Override
    public void onToDoDataFailed() {
        // The task fragment always shows its failure state. Without security to view tasks, the
        // component also closes after any banner dialog is dismissed.
        _todoTaskFragment.toDoTaskFailedToLoad();
        if (!ToDoUtil.hasSecurityToViewTasks(getPatientContext())) {
            // Dismiss any existing alert dialogs
            if (_currentDialog != null && _currentDialog.get() != null && _currentDialog.get().isShowing()) {
                _currentDialog.get().dismiss();
            }
            // Close the component
            getActivity().finish();
        }
    }

    /**
     * Runs once per fragment state, and only with the time-zone feature. If the device zone cannot
     * be matched to a supported title, it returns before setting _hasCheckedTimeZone, so the next
     * data load tries again.
     */
    private void checkTimeZoneSetting(TimeZoneSetting timeZoneSetting) {
        if (!_hasAccessToTimeZoneFeatures || _hasCheckedTimeZone) {
            return;
        }
        List<String> timezoneSupportedSetting = timeZoneSetting.getAvailableTimeZoneTitles();
        TimeZoneInfo currentTimeZone = getSupportedCurrentTimeZone(timezoneSupportedSetting);
        TimeZoneInfo notificationTimeZone = timeZoneSetting.getNotificationTimeZone();

        if (currentTimeZone == null) {
            return;
        }

        // Zones are compared by GMT offset, not by name. Example: a matched device zone at 3600000
        // ms against a notification zone at 0 ms differ, so the patient is alerted, provided the
        // setting asks for alerts.
        if (timeZoneSetting.isAlertWhenTimeZoneDiffers() && currentTimeZone.getMillisecondOffsetFromGMT() != notificationTimeZone.getMillisecondOffsetFromGMT()) {
            // With notifications on and permission to edit reminders, a dialog offers to update.
            // Otherwise only a long toast reports the mismatch. Each path uses a proxy variant of
            // the message that includes the patient's nickname.
            if (getIsNotifOn() && ToDoUtil.hasSecurityToEditReminderSettings(getPatientContext())) {
                if (!getPatientContext().isPatientProxy()) {
                    String dialogMessage = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff), currentTimeZone.getStandardName());
                    showTimeZoneAlertDialog(dialogMessage, currentTimeZone, notificationTimeZone, false);
                } else {
                    String dialogMessage = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_subject), currentTimeZone.getStandardName(), getPatientContext().getPatient().getNickname());
                    // For a proxy, isDismissFocus is true, so the dismiss button gets focus
                    // instead of the update button.
                    showTimeZoneAlertDialog(dialogMessage, currentTimeZone, notificationTimeZone, true);
                }

            } else {
                if (!getPatientContext().isPatientProxy()) {
                    String timeZoneMessage = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast), currentTimeZone.getStandardName(), notificationTimeZone.getStandardName());
                    ToastUtil.makeText(getContext(), timeZoneMessage, Toast.LENGTH_LONG).show();
                } else {
                    String timeZoneMessage = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast_subject), currentTimeZone.getStandardName(), getPatientContext().getPatient().getNickname(), notificationTimeZone.getStandardName());
                    ToastUtil.makeText(getContext(), timeZoneMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
        // Set after any comparison, whether or not the zones differed.
        _hasCheckedTimeZone = true;
    }

    /**
     * Matches the device's current zone against the supported titles in three passes: full
     * equality, then the same standard name, then the same GMT offset. Each pass returns the first
     * match in list order. Example: if no title equals the device zone but one has the same
     * offset, the third pass returns it. A null list, an empty list, or no match in any pass gives
     * null.
     */
    private TimeZoneInfo getSupportedCurrentTimeZone(List<String> timezoneSupportedTitle) {
        if (timezoneSupportedTitle == null) {
            return null;
        }
        List<TimeZoneInfo> supportedTimeZones = new ArrayList<>();
        for (String timezoneTitle : timezoneSupportedTitle) {
            supportedTimeZones.add(new TimeZoneInfo(timezoneTitle));
        }
        TimeZoneInfo currentTimeZone = ToDoUtil.getCurrentTimeZone();
        // 1. Try to get same timezone.
        for (TimeZoneInfo timeZoneInfo : supportedTimeZones) {
            if (timeZoneInfo.equals(currentTimeZone)) {
                return timeZoneInfo;
            }
        }
        // 2. Try to get same name of timezone
        for (TimeZoneInfo timeZoneInfo : supportedTimeZones) {
            if (timeZoneInfo.getStandardName().equals(currentTimeZone.getStandardName())) {
                return timeZoneInfo;
            }
        }
        // 3. Try to get same offset of timezone.
        for (TimeZoneInfo timeZoneInfo : supportedTimeZones) {
            if (timeZoneInfo.getMillisecondOffsetFromGMT() == currentTimeZone.getMillisecondOffsetFromGMT()) {
                return timeZoneInfo;
            }
        }
        return null;
    }

    /**
     * Both button labels are formatted with zone names. setAllCaps(false) keeps the names' own
     * casing on the buttons. Touching outside does not close the dialog, so the user has to choose
     * a button.
     */
    private void showTimeZoneAlertDialog(String message, final TimeZoneInfo currentTimeZone, final TimeZoneInfo notificationTimeZone, boolean isDismissFocus) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wp_todo_alert_timezone_diff_header);
        builder.setMessage(message);
        String updateTimeZone = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_update), currentTimeZone.getStandardName());
        String dismissTimeZone = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_dismiss), notificationTimeZone.getStandardName());
        // With permission to edit reminders, the positive button sends the update and focus goes
        // to update or dismiss according to isDismissFocus. Without it, only the dismiss button is
        // offered and it takes focus.
        if (ToDoUtil.hasSecurityToEditReminderSettings(getPatientContext())) {
            builder.setNegativeButton(dismissTimeZone, null);
            builder.setPositiveButton(updateTimeZone, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateNotificationTimeZone(currentTimeZone);
                }
            });
            AlertDialog dialog = builder.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            if (!isDismissFocus) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
            } else {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
            }
            dialog.setCanceledOnTouchOutside(false);
        } else {
            builder.setNegativeButton(dismissTimeZone, null);
            AlertDialog dialog = builder.show();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Hides the task views while the PUT is running. On success, it stores the new zone in the
     * data fragment and recomputes offline before re-pushing the data. On a failed response or a
     * web-service error, it re-pushes the unchanged data and shows a failure toast. With no
     * patient, no request is sent.
     */
    private void updateNotificationTimeZone(final TimeZoneInfo currentTimeZone) {
        _todoTaskFragment.hideViewsForTimeZoneUpdateRequest();
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            GeneratedToDoWebServiceAPI.getApi().putNotificationTimeZoneSetting(getPatientContext(), currentTimeZone.getTitle())
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse response) {
                            if (response.isSuccess()) {
                                _dataFragment.setNewNotificationTimeZone(currentTimeZone);
                                _dataFragment.refreshToDoDataOffline();
                                _todoTaskFragment.updateWithNewData(_dataFragment.getLoadedData());
                                String timeZoneMessage = String.format(getContext().getString(R.string.wp_todo_service_puttimezone_notification_succeed), currentTimeZone.getStandardName());
                                ToastUtil.makeText(getContext(), timeZoneMessage, Toast.LENGTH_LONG).show();
                            } else {
                                _todoTaskFragment.updateWithNewData(_dataFragment.getLoadedData());
                                ToastUtil.makeText(getContext(), R.string.wp_todo_service_puttimezone_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException data) {
                            _todoTaskFragment.updateWithNewData(_dataFragment.getLoadedData());
                            ToastUtil.makeText(getContext(), R.string.wp_todo_service_puttimezone_failed, Toast.LENGTH_LONG).show();
                        }
                    })
                    .run();
        }
    }

    /**
     * Has a side effect: when the data fragment is idle, it reruns onToDoDataLoaded, which can
     * reach the time-zone check and the deep link. Then it returns the loaded data, or null
     * without a data fragment.
     */
    @Override
    public ToDoTasks getLoadedData() {
        if (_dataFragment != null && !_dataFragment.hasPendingRequest()) {
            onToDoDataLoaded(_dataFragment.getLoadedData(), _dataFragment.getLoadedTimeZoneSetting());
        }
        return _dataFragment != null ? _dataFragment.getLoadedData() : null;
    }

    @Override
    public void logTaskInstancesViewed(List<TaskInstance> taskInstances) {
        _dataFragment.logTaskInstancesViewed(taskInstances);
    }

    /**
     * All three conditions are required. Example: the feature is on and the patient may edit
     * reminders, but notifications are off, so the result is false and no reminders item is added.
     * getIsNotifOn returns true when there is no data fragment yet.
     */
    public boolean isPersonalizationEnabled() {
        PatientContext context = getPatientContext();
        if (context != null) {
            IPEOrganization org = context.getOrganization();
            return org != null
                    && org.isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION)
                    && ToDoUtil.hasSecurityToEditReminderSettings(context)
                    && getIsNotifOn();
        } else {
            return false;
        }
    }

    /**
     * Hides the host views from accessibility while the drill-down is on top. onResult turns them
     * back on. The target fragment is set so the pushed fragment can reach this host.
     */
    @Override
    public void openManageCreatedTasks() {
        PatientContext patientContext = getPatientContext();
        if (_componentHost != null && _componentHost.get() != null && patientContext != null) {
            updateAccessibility(false);
            Fragment newFragment = PatientCreatedTaskListFragment.getInstance(patientContext);
            newFragment.setTargetFragment(this, 0);
            _componentHost.get().launchComponentFragment(newFragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void openManageReminders() {
        final PatientContext patientContext = getPatientContext();
        if (_componentHost != null && _componentHost.get() != null && patientContext != null) {
            IPEOrganization org = patientContext.getOrganization();
            IPEPatient patient = patientContext.getPatient();
            if (org != null && patient != null) {
                String SDID = patient.getIdentifier();
                ToDoDataHolder.add("ToDo.ToDoDataHolder#KEY_TO_DO_TASKS", _dataFragment.getLoadedData(), SDID);
                ToDoDataHolder.add("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE", _dataFragment.getLoadedTimeZoneSetting().getNotificationTimeZone(), SDID);
                updateAccessibility(false);
                Fragment newFragment;
                if (org.isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS)) {
                    newFragment = ManageReminderHostFragment.getInstance(patientContext);
                } else {
                    newFragment = ManageScheduleHostFragment.getInstance(patientContext);
                }
                newFragment.setTargetFragment(this, 0);
                _componentHost.get().launchComponentFragment(newFragment, NavigationType.DRILLDOWN);
            }
        }
    }

    @Override
    public void openPatientCreatedTaskEditor() {
        PatientContext patientContext = getPatientContext();
        if (_componentHost != null && _componentHost.get() != null && patientContext != null) {
            // The editor starts from a new task with a default FrequencyInfo and a single
            // occurrence.
            PatientCreatedTask blankTask = new PatientCreatedTask(new FrequencyInfo());
            blankTask.setOccurrences(1);
            Fragment newFragment = PatientCreatedTaskEditorFragment.getInstance(patientContext, blankTask);
            newFragment.setTargetFragment(this, 0);
            _componentHost.get().launchComponentFragment(newFragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void openPersistentQuestionnaireOfType(QuestionnaireSeries.PersistentQuestionnaireSeriesType type) {
        // With exactly one questionnaire of the type, its web view opens directly. With more than
        // one, a list opens. With none, nothing happens.
        int numQsns = _dataFragment.getPersistentTasks().numQuestionnairesOfType(type);
        if (numQsns == 1) {
            Task task = _dataFragment.getPersistentTasks().getQuestionnaireTasksOfType(type).get(0);
            launchPersistentQuestionnaireWebViewActivity(task);
        } else if (numQsns > 1) {
            openToDoQuestionnairesListActivity(type);
        }
    }

    @Override
    public void onToggleShowFinishedTasks(boolean showFinishedTasks) {
        if (_dataFragment != null) {
            // Acts only when the option actually changes. The task fragment is updated before the
            // data fragment stores the new setting.
            if (_dataFragment.getShowFinishedOption() != showFinishedTasks) {
                _todoTaskFragment.showFinished(showFinishedTasks);
                _dataFragment.setShowFinishedOption(showFinishedTasks);
            }
        }
    }

    @Override
    public boolean shouldShowFinishedTasks() {
        // False when there is no data fragment.
        return _dataFragment != null && _dataFragment.getShowFinishedOption();
    }

    @Override
    public PersistentTasks getPersistentTasks() {
        return _dataFragment.getPersistentTasks();
    }

    public void setShowFinishedTasks(boolean showFinishedTasks) {
        // Keeps the sheet's toggle in step with a value chosen elsewhere.
        _bottomSheet.setShowFinishedTasks(showFinishedTasks);
    }

    /**
     * Only the tasks and changes tabs get badges. A missing fragment counts as 0, and without a
     * navigation bar nothing is drawn.
     */
    private void updateAlerts() {
        int numReminders = 0;
        int numUpdates = 0;
        if (_todoTaskFragment != null) {
            numReminders = _todoTaskFragment.getBadgeCount();
        }
        if (_todoChangesFragment != null) {
            numUpdates = _todoChangesFragment.getBadgeCount();
        }
        if (_bottomNavigationView != null) {
            _bottomNavigationView.updateTabCount(TodoTabs.TODO_ACTIVITY.getValue(), numReminders);
            _bottomNavigationView.updateTabCount(TodoTabs.TODO_CHANGES_ACTIVITY.getValue(), numUpdates);
        }
    }

    /**
     * Persistent questionnaires have no instance time, so an empty task DAT is used both for the
     * web-view id and for the launch.
     */
    @Override
    public void launchPersistentQuestionnaireWebViewActivity(Task task) {
        String taskID = task.getTaskId();
        QuestionnaireSeries qs = task.getTaskInfo().getQuestionnaireSeries();
        String webViewQuestionnaireId = qs.getWebViewQuestionnaireId(taskID, "");
        launchQuestionnaireWebViewActivity(taskID, "", webViewQuestionnaireId);
    }

    /**
     * NO_HIDE_DESCENDANTS hides each frame and the navigation bar, with all their children, from
     * accessibility services. AUTO returns the choice to the system. Null views are skipped, which
     * covers the progress frame when progress is unavailable.
     */
    public void updateAccessibility(boolean allowAccessibility) {
        if (allowAccessibility) {
            if (_todoFrameLayout != null) {
                _todoFrameLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (_todoChangesFrameLayout != null) {
                _todoChangesFrameLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (_todoProgressFrameLayout != null) {
                _todoProgressFrameLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (_bottomNavigationView != null) {
                _bottomNavigationView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        } else {
            if (_todoFrameLayout != null) {
                _todoFrameLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (_todoChangesFrameLayout != null) {
                _todoChangesFrameLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (_todoProgressFrameLayout != null) {
                _todoProgressFrameLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (_bottomNavigationView != null) {
                _bottomNavigationView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    public void logToDoChangeViewed(ToDoChange change) {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            // Marks a change as viewed on the server. Only a successful response invalidates the
            // patient's alerts. Errors are ignored, so badges stay as they were.
            GeneratedToDoWebServiceAPI.getApi().putViewedToDoChange(getPatientContext(), change.getChangeId(), change.getChangeDAT(), false)
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse response) {
                            if (response.isSuccess()) {
                                ToDoUtil.invalidateAlertsForPatient(getContext());
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException data) {
                        }
                    }).run();
        }
    }

    /**
     * Defaults to true before the data fragment exists.
     */
    public boolean getIsNotifOn() {
        if (_dataFragment == null) {
            return true;
        }
        return _dataFragment.getIsNotifOn();
    }

    public void triggerToDoChangeRefresh() {
        // Reloads only the changes data, not the tasks.
        _dataFragment.refreshToDoChangeData();
    }

    /**
     * Pushes the list of persistent questionnaires of the given type as a drill-down, with this
     * fragment as its target.
     */
    public void openToDoQuestionnairesListActivity(QuestionnaireSeries.PersistentQuestionnaireSeriesType assistantType) {
        if (_componentHost != null && _componentHost.get() != null) {
            Fragment newFragment = ToDoQuestionnairesListFragment.getInstance(getPatientContext(), assistantType);
            newFragment.setTargetFragment(this, 0);
            _componentHost.get().launchComponentFragment(newFragment, NavigationType.DRILLDOWN);
        }
    }

    public void launchQuestionnaireWebViewActivity(String taskId, String taskDAT, String webviewQuestionnaireId) {

        // The questionnaire component is found at run time. If its API or the intent is missing,
        // nothing launches. The result comes back to onActivityResult under
        // REQUEST_CODE_QUESTIONNAIRE_PATIENT_ASSIGNED.
        IQuestionnairesBridgingComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.QuestionnairesBridging, IQuestionnairesBridgingComponentAPI.class);
        if (api != null) {
            Intent questionnaireWebView = api.getPatientAssignedQuestionnaireActivityIntent(getPatientContext(), getContext(), webviewQuestionnaireId, taskId, taskDAT);
            if (questionnaireWebView != null) {
                startActivityForResult(questionnaireWebView, ToDoShared.REQUEST_CODE_QUESTIONNAIRE_PATIENT_ASSIGNED);
            }
        }
    }

    //region TodoTabs
    public enum TodoTabs {
        /**
         * Returned by fromInt for any value without a tab. onCreateView treats it as the task tab.
         */
        UNKNOWN(0),
        TODO_ACTIVITY(1),
        TODO_CHANGES_ACTIVITY(2),
        TODO_PROGRESS_ACTIVITY(3),
        /**
         * A navigation item that only opens the bottom sheet. It never becomes _currentlyShowing
         * through onNavItemClicked.
         */
        TODO_MORE_MENU(4);

        /**
         * These ints are both the navigation item ids and the values stored under TO_DO_TAB_KEY,
         * so they must stay distinct.
         */
        private final int value;

        TodoTabs(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static TodoTabs fromInt(int value) {
            for (TodoTabs tab : TodoTabs.values()) {
                if (tab.getValue() == value) {
                    return tab;
                }
            }
            return UNKNOWN;
        }
    }
    //endregion
}
