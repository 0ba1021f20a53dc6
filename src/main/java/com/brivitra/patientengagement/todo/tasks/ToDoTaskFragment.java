package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.shared.GrowableRecyclerView;
import com.brivitra.patientengagement.todo.shared.IToDoTabBadgeCount;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as the listener for badge counts, navigation to the overdue and future screens, and task
 * status changes coming from its own adapters.
 */
public class ToDoTaskFragment extends Fragment implements IToDoTabBadgeCount, ToDoRecycleAdapter.IToDoNavigationListener,ToDoRecycleAdapter.IToDoTaskChangeListener {

    public static final String TAG = "ToDo.tasks.ToDoTaskFragment";

    /**
     * Bundle key under which getInstance stores the patient context and getPatientContext reads it
     * back.
     */
    private static final String KEY_PATIENT_CONTEXT = "ToDoFragment_PatientContext";
    /**
     * Values stored as the tag of the list container: LOG_TASK means visible tasks should be
     * logged on the next global layout, and EMPTY means that logging has already happened.
     */
    public enum ViewTag {
        EMPTY(0),
        LOG_TASK(1);
        private final int value;
        ViewTag(final int newValue) {value = newValue;}
        public int getValue() {return value;}
    }

    /**
     * Contract for a source of loaded tasks and a sink for task instances the user has viewed.
     */
    interface IToDoDataProvider {
        ToDoTasks getLoadedData();
        void logTaskInstancesViewed(List<TaskInstance> taskInstances);
    }

    private GrowableRecyclerView _todoListView;
    private ToDoRecycleAdapter _todoAdapter;
    private ToDoRecycleAdapter _todoOverdueAdapter;
    private ToDoRecycleAdapter _todoFutureAdapter;
    private Button _reloadButton;
    private GifView _headerBase;
    private View _overdueContainer;
    private View _futureContainer;
    private GifView _headerFeature;
    private GifView _footerFeature;
    private ImageView _footer;
    private WeakReference<IComponentHost> _componentHost;
    /**
     * Set only by updateWithNewData and cleared by onViewCreated and dataInvalidated. It gates
     * updateViewsWithData.
     */
    private boolean _dataLoaded = false;
    private View _loadingView;
    private View _recyclerContainerView;
    /**
     * Kept in a field so onDestroyView can remove the same listener instance from the window.
     */
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener;
    private ConstraintLayout _emptyView;
    private View _failedToLoad;
    /**
     * Last overdue and future screens opened by showOverdue and showFuture. They may since have
     * been removed, so updateWithNewData checks isAdded before using them.
     */
    private ToDoOverdueTaskFragment _overdueTaskFragment;
    private ToDoFutureTaskFragment _futureTaskFragment;
    /**
     * The parent fragment. It supplies data and receives callbacks for logging, accessibility,
     * fireworks and refreshes.
     */
    private ToDoHostFragment _dataProvider;

    /**
     * True between onViewCreated and onDestroyView. updateWithNewData and updateFirework return
     * early while it is false, because the views they touch are not ready.
     */
    private boolean _hasViewCreated = false;

    /**
     * Putting the patient context in the fragment arguments lets the platform restore it when the
     * fragment is re-created.
     */
    public static ToDoTaskFragment getInstance(PatientContext patientContext) {
        ToDoTaskFragment toDoFragment = new ToDoTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        toDoFragment.setArguments(args);
        return toDoFragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent. The value is passed to each
     * adapter and to both child screens.
     */
    private PatientContext getPatientContext() {
        PatientContext patientContext = null;
        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = (PatientContext) args.getParcelable(KEY_PATIENT_CONTEXT);
        }
        return patientContext;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof IComponentHost)) {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
        _componentHost = new WeakReference<>((IComponentHost) context);
        _todoAdapter = new ToDoRecycleAdapter(_componentHost.get(), this, getPatientContext(), false, false, false, false, true);
        _todoAdapter.setStatusChangeListener(this);
        _todoAdapter.setNavigationListener(this);
        _todoOverdueAdapter = new ToDoRecycleAdapter(_componentHost.get(), this, getPatientContext(), true, true, false, true, false);
        _todoOverdueAdapter.setStatusChangeListener(this);
        _todoOverdueAdapter.setNavigationListener(this);
        _todoFutureAdapter = new ToDoRecycleAdapter(_componentHost.get(), this, getPatientContext(), true, false, true, true, false);
        _todoFutureAdapter.setStatusChangeListener(this);
        _todoFutureAdapter.setNavigationListener(this);

        Fragment parentFragment = getParentFragment();
        if (!(parentFragment instanceof ToDoHostFragment)) {
            throw new IllegalArgumentException(parentFragment.toString() + " must implement " + ToDoHostFragment.class.getName());
        }
        _dataProvider = (ToDoHostFragment)parentFragment;

        System.runFinalization();
        System.gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _todoAdapter = null;
        _todoOverdueAdapter = null;
        _todoFutureAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _hasViewCreated = false;
        ToDoUtil.removeWindowLayoutListener(getActivity(), _globalLayoutListener);
        _globalLayoutListener = null;
        
        if (_headerBase != null) {
            _headerBase.release();
        }
        if (_headerFeature != null) {
            _headerFeature.release();
        }
        if (_footerFeature != null) {
            _footerFeature.release();
        }

        System.runFinalization();
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_todo_task_fragment, container, false);
        _failedToLoad = v.findViewById(R.id.wp_error_view);
        _reloadButton = (Button) v.findViewById(R.id.wp_todo_reload_button);
        _reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadButtonClicked(v);
            }
        });

        // Set background color to match the current Time Of Day
        v.setBackgroundColor(ToDoThemeUtil.getBackgroundColor(getContext(), ToDoThemeUtil.getTimeOfDay()));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        _headerBase = (GifView)view.findViewById(R.id.headerBaseAnimation);
        _headerBase.preloadGifResources(new int[]{ToDoThemeUtil.getHeaderBaseAnimation(ToDoThemeUtil.getTimeOfDay())});
        _headerBase.playGifResource(ToDoThemeUtil.getHeaderBaseAnimation(ToDoThemeUtil.getTimeOfDay()), -1);

        _headerFeature = (GifView)view.findViewById(R.id.headerFeatureAnimation);
        _headerFeature.preloadGifResources(new int[]{ToDoThemeUtil.getHeaderFeatureAnimation(ToDoThemeUtil.getTimeOfDay())});

        _footerFeature = (GifView)view.findViewById(R.id.footerFeatureAnimation);
        _footerFeature.preloadGifResources(new int[]{ToDoThemeUtil.getFooterFeatureAnimation(ToDoThemeUtil.getTimeOfDay())});
        _footerFeature.alignBottom = true;

        _footer = (ImageView)view.findViewById(R.id.footerImage);
        // A zero resource id for the current time of day means no footer image, so the layout
        // default is kept.
        if (context != null && ToDoThemeUtil.getFooterBasicImage(ToDoThemeUtil.getTimeOfDay()) != 0) {
            _footer.setImageDrawable(context.getDrawable(ToDoThemeUtil.getFooterBasicImage(ToDoThemeUtil.getTimeOfDay())));
        }

        _emptyView = (ConstraintLayout) view.findViewById(R.id.wp_todo_empty_view);

        TextView allSetTextView = (TextView) view.findViewById(R.id.wp_todo_empty_all_set_text_view);
        TextView createTaskTextView = (TextView) view.findViewById(R.id.wp_todo_empty_create_task_text_view);
        TextView emptyTasksTextView = (TextView) view.findViewById(R.id.wp_todo_empty_no_tasks_text_view);
        ImageView wandView = (ImageView) view.findViewById(R.id.wp_todo_empty_wand_icon);

        // Set text and drawable colors to match bold background color
        int boldBackgroundColor = ToDoThemeUtil.getBoldColor(getContext(), ToDoThemeUtil.getTimeOfDay());
        allSetTextView.setTextColor(boldBackgroundColor);
        emptyTasksTextView.setTextColor(boldBackgroundColor);
        // Don't offer encouragement to create tasks if user doesn't have security for creating them
        if (ToDoUtil.hasSecurityToManagePatientCreatedTasks(getPatientContext())) {
            createTaskTextView.setTextColor(boldBackgroundColor);
            if (context != null) {
                Drawable drawable = context.getDrawable(R.drawable.wp_icon_starwand);
                if (drawable != null) {
                    wandView.setImageDrawable(ToDoUtil.UIUtil.makeTintedDrawable(drawable, boldBackgroundColor));
                }
            }
        } else {
            createTaskTextView.setVisibility(View.GONE);
            wandView.setVisibility(View.GONE);
        }

        _loadingView = view.findViewById(R.id.wp_todo_loadingView);

        _recyclerContainerView = view.findViewById(R.id.wp_todo_recycler_container);
        // Raises the list container above its overlapping siblings in the same parent, such as the
        // header and footer artwork.
        _recyclerContainerView.bringToFront();

        _overdueContainer = view.findViewById(R.id.wp_future_container);
        _futureContainer = view.findViewById(R.id.wp_overdue_container);

        _todoListView = (GrowableRecyclerView) view.findViewById(R.id.wp_todo_recycler_view);
        _todoListView.setLayoutManager(new LinearLayoutManager(getContext()));
        _todoListView.setAdapter(_todoAdapter);
        _todoListView.addOnScrollListener(new ScrollListener());
        // Arms the one-shot flag so the first layout pass after binding logs the rows then on
        // screen.
        _recyclerContainerView.setTag(ViewTag.LOG_TASK);
        // Log to do task when the view has been laid out
        _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes happen often. Because the tag is reset to EMPTY even when the
                // container is hidden, logging resumes only after onToDoDataChanged or
                // onConfigurationChanged arms the flag again.
                if (_recyclerContainerView.getTag() == ViewTag.LOG_TASK) {
                    if (_recyclerContainerView.getVisibility() == View.VISIBLE) {
                        logViewedVisibleTasks();
                    }
                    // Reset view tag to empty so the tasks are logged only once
                    _recyclerContainerView.setTag(ViewTag.EMPTY);
                }
            }
        };
        _recyclerContainerView.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);

        // Prepare for data binding.
        _dataLoaded = false;
        _hasViewCreated = true;
        updateViewsWithData();

        _dataProvider.getLoadedData();
    }

    /**
     * Redraws only when data has been delivered since the view was created or last invalidated.
     */
    private void updateViewsWithData() {
        if (_dataLoaded) {
            refreshViewsWithLoadedData();
        }
    }

    /**
     * Inverts the page colours, using the bold colour as the button background and the background
     * colour as its text, and makes the button tappable again after a failed load.
     */
    private void setupReloadButton() {
        _reloadButton.setVisibility(View.VISIBLE);
        _reloadButton.setEnabled(true);
        _reloadButton.setBackgroundColor(ToDoThemeUtil.getBoldColor(getContext(), ToDoThemeUtil.getTimeOfDay()));
        _reloadButton.setTextColor(ToDoThemeUtil.getBackgroundColor(getContext(), ToDoThemeUtil.getTimeOfDay()));
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        getActivity().setTitle(ToDoUtil.getToDoActivityTitle(getContext()));
    }

    /**
     * Applies the setting to all three adapters so the child screens match the main list, then
     * redraws. The view must exist when this is called.
     */
    public void showFinished(boolean showFinished){
        _todoAdapter.setShowFinishedTasks(showFinished);
        _todoOverdueAdapter.setShowFinishedTasks(showFinished);
        _todoFutureAdapter.setShowFinishedTasks(showFinished);
        refreshViewsWithLoadedData();
    }

    /**
     * Skips the provider call when no task rows are visible, for example when the list is empty or
     * hidden.
     */
    private void logViewedVisibleTasks(RecyclerView recyclerView){
        List<TaskInstance> visibleTaskInstances = ToDoUtil.getVisibleTaskInstances(recyclerView);
        if (visibleTaskInstances.size() > 0) {
            _dataProvider.logTaskInstancesViewed(visibleTaskInstances);
        }
    }

    private void logViewedVisibleTasks(){
        logViewedVisibleTasks(_todoListView);
    }
    /**
     * Logs once the list comes to rest (idle). Dragging and settling are ignored, so rows that
     * only pass through the screen during a fling are not recorded.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState){
                case RecyclerView.SCROLL_STATE_IDLE:
                    logViewedVisibleTasks();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                default:
                    break;
            }
        }
    }

    private boolean getIsNotifOn() {
       return _dataProvider == null ? true : _dataProvider.getIsNotifOn();
    }

    /**
     * Order matters here. Data goes to all three adapters before any open child screen refreshes
     * from its adapter. For example, if the future screen is showing and getFutureTaskCount() is
     * 0, the top back-stack entry is popped instead of showing an empty screen. The today/all mode
     * is chosen before refreshViewsWithLoadedData reads isEmpty.
     */
    public void updateWithNewData(ToDoTasks toDoInstances) {
        // If the view isn't created or data is null, wait for the next notification.
        if (toDoInstances == null || !_hasViewCreated) {
            return;
        }
        _dataLoaded = true;
        _todoAdapter.setData(toDoInstances);
        _todoOverdueAdapter.setData(toDoInstances);
        _todoFutureAdapter.setData(toDoInstances);

        // Ensure that the overdue and future fragments are still valid and attached
        if (_futureTaskFragment != null && _futureTaskFragment.isAdded()) {
            if (toDoInstances.getFutureTaskCount() == 0) {
                getParentFragment().getFragmentManager().popBackStack();
            } else {
                _futureTaskFragment.updateWithNewData();
            }
        }
        if (_overdueTaskFragment != null && _overdueTaskFragment.isAdded()) {
            if (toDoInstances.getOverdueTaskCount() == 0) {
                getParentFragment().getFragmentManager().popBackStack();
            } else {
                _overdueTaskFragment.updateWithNewData();
            }
        }

        // Without to do tasks for today, show all tasks including finished ones
        if (!toDoInstances.hasToDoTask()) {

            _todoAdapter.setShowAllTasks();
            _dataProvider.setShowFinishedTasks(true);
        } else {
            _todoAdapter.setShowTodaysTasks();
        }

        refreshViewsWithLoadedData();

    }

    /**
     * Every view is null-checked, so this can run before onCreateView has bound them. The error
     * view and the reload button are shown, and the loading, empty and list views are hidden.
     */
    public void toDoTaskFailedToLoad() {
        if (_componentHost != null && _componentHost.get() != null) {
            _componentHost.get().handleWebServiceTaskFailed(null);
        }
        if (_failedToLoad != null) {
            _failedToLoad.setVisibility(View.VISIBLE);
        }
        if (_reloadButton != null) {
            setupReloadButton();
        }
        if (_loadingView != null) {
            _loadingView.setVisibility(View.GONE);
        }
        if (_emptyView != null) {
            _emptyView.setVisibility(View.GONE);
        }
        if (_recyclerContainerView != null) {
            _recyclerContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * The title is restored only when the parent fragment is last in its manager's fragment list,
     * i.e. when no other fragment was added after it. All state views are reset to GONE and
     * exactly one of the empty view or the list is then shown.
     */
    private void refreshViewsWithLoadedData() {
        // if we're the visible fragment, set ActionBar title back to me.
        if (_dataProvider.getFragmentManager() != null) {
            List<Fragment> fragmentList = _dataProvider.getFragmentManager().getFragments();
            if ((fragmentList.indexOf(_dataProvider)) == fragmentList.size() - 1) {
                getActivity().setTitle(ToDoUtil.getToDoActivityTitle(getContext()));
            }
        }

        _loadingView.setVisibility(View.GONE);
        _failedToLoad.setVisibility(View.GONE);
        _reloadButton.setVisibility(View.GONE);
        _reloadButton.setEnabled(false);
        _recyclerContainerView.setVisibility(View.GONE);
        _futureContainer.setVisibility(View.GONE);
        _overdueContainer.setVisibility(View.GONE);
        _emptyView.setVisibility(View.GONE);

        // Emptiness is judged by the main adapter alone. The overdue and future adapters are
        // notified only when the main list has rows, so their open screens then pick up the new
        // data.
        if(_todoAdapter.isEmpty()) {
            _emptyView.setVisibility(View.VISIBLE);
        } else {
            _todoAdapter.notifyDataSetChanged();
            _todoOverdueAdapter.notifyDataSetChanged();
            _todoFutureAdapter.notifyDataSetChanged();
            _recyclerContainerView.setVisibility(View.VISIBLE);
        }

        // Only refresh the options menu while attached to an activity.
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Re-arms the layout flag, so the redrawn rows are logged as viewed after the next layout
        // pass.
        onToDoDataChanged();

        // Update firework
        _dataProvider.updateFirework();

    }

    /**
     * Shows the loading view and hides whichever of the empty view or the list
     * refreshViewsWithLoadedData made visible, based on the same isEmpty test.
     */
    public void hideViewsForTimeZoneUpdateRequest() {
        _loadingView.setVisibility(View.VISIBLE);
        if (_todoAdapter.isEmpty()) {
            _emptyView.setVisibility(View.GONE);
        } else {
            _recyclerContainerView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the invalidation to the child screens even if they have been removed. Because
     * _dataLoaded is cleared first, the closing updateViewsWithData call does not redraw.
     */
    public void dataInvalidated() {
        // Set loading view to visible, and data loaded as false.
        _dataLoaded = false;
        if (_loadingView != null) {
            _loadingView.setVisibility(View.VISIBLE);
        }
        if (_recyclerContainerView != null) {
            _recyclerContainerView.setVisibility(View.GONE);
        }

        if (_futureTaskFragment != null) {
            _futureTaskFragment.dataInvalidated();
        }

        if (_overdueTaskFragment != null) {
            _overdueTaskFragment.dataInvalidated();
        }

        updateViewsWithData();
    }

    /**
     * The main adapter resolves and opens the target named by the type and value.
     */
    public void deepLink(String deepLinkType, String deepLinkValue){
        _todoAdapter.openDeepLinkTarget(deepLinkType, deepLinkValue);
    }

    // Opens the overdue tasks screen when requested
    public void deepLink(Boolean launchOverdueTasks) {
        if (launchOverdueTasks) {
            this.showOverdue();
        }
    }

    /**
     * The button is disabled at once, so repeated taps do not start more reloads. It is re-enabled
     * only by setupReloadButton after another failed load.
     */
    public void onReloadButtonClicked(View view) {
        if (view.getId() == R.id.wp_todo_reload_button) {
            _reloadButton.setEnabled(false);
            _dataProvider.triggerToDoChangeRefresh();
            _dataProvider.refreshProgressData();
            _dataProvider.refreshToDoData();
        }
    }

    @Override
    public void onToDoDataChanged() {
        if (_todoAdapter != null) {
            _todoAdapter.refreshToDoDayCompletedDataItem();
        }
        _recyclerContainerView.setTag(ViewTag.LOG_TASK);
    }

    /**
     * Returns false while detached, because onDetach clears the adapter.
     */
    public boolean shouldShowFireworkInToDoTasks() {
        if (_todoAdapter == null) {
            return false;
        }
        return _todoAdapter.shouldShowFirework();
    }

    @Override
    public int getBadgeCount() {
        return _todoAdapter != null ? _todoAdapter.getActionableNowTodayTaskCount() : 0;
    }

    @Override
    public void showFuture() {
        _dataProvider.updateAccessibility(false);
        _futureTaskFragment = ToDoFutureTaskFragment.getInstance(getPatientContext());
        _futureTaskFragment.setAdapter(_todoFutureAdapter);
        getParentFragment().getFragmentManager().beginTransaction().add(R.id.wp_component_frame, _futureTaskFragment, "ToDo.tasks.ToDoFutureTaskFragment").addToBackStack(null).commit();
    }

    @Override
    public void showOverdue() {
        _dataProvider.updateAccessibility(false);
        _overdueTaskFragment = ToDoOverdueTaskFragment.getInstance(getPatientContext());
        _overdueTaskFragment.setAdapter(_todoOverdueAdapter);
        getParentFragment().getFragmentManager().beginTransaction().add(R.id.wp_component_frame, _overdueTaskFragment, "ToDo.tasks.ToDoOverdueTaskFragment").addToBackStack(null).commit();
    }

    @Override
    public int getActionableFutureTasksCount() {
        return _todoFutureAdapter.getActionableFutureTaskCount();
    }

    @Override
    public int getActionableOverdueTasksCount() {
        return _todoOverdueAdapter.getActionableOverdueTaskCount();
    }

    @Override
    public void updateAccessibility(boolean callAnnouncement) {
        _dataProvider.updateAccessibility(callAnnouncement);
    }

    /**
     * Ignored before the view exists. When true, the feature animations preloaded in onViewCreated
     * are shown and played. When false, they are hidden without releasing them.
     */
    public void updateFirework(boolean isUpdateNeeded){
        if (!_hasViewCreated) {
            return;
        }

        if (isUpdateNeeded) {
            _footerFeature.setVisibility(View.VISIBLE);
            _footerFeature.playGifResource(ToDoThemeUtil.getFooterFeatureAnimation(ToDoThemeUtil.getTimeOfDay()), -1);
            _headerFeature.setVisibility(View.VISIBLE);
            _headerFeature.playGifResource(ToDoThemeUtil.getHeaderFeatureAnimation(ToDoThemeUtil.getTimeOfDay()), -1);
        } else {
            _footerFeature.setVisibility(View.GONE);
            _headerFeature.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        _recyclerContainerView.setTag(ViewTag.LOG_TASK);
    }
}
