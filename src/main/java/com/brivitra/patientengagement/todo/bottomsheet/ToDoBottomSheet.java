package com.brivitra.patientengagement.todo.bottomsheet;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creates a bottom sheet to show relevant To Do actions.
 */
public class ToDoBottomSheet implements FragmentManager.OnBackStackChangedListener {
    /**
     * Name given to the back stack entry pushed on expand. isOnTopOfBackStack matches the top
     * entry by this name, so no other entry may use it.
     */
    private static final String TAG = "Todo.more.ToDoBottomSheet";

    /**
     * Null until initView runs, so initView must come before expand, collapse, the state checks
     * and onStop.
     */
    private BottomSheetBehavior<LinearLayout> _bottomSheetBehavior;

    private ToDoBottomSheetAdapter _bottomSheetAdapter;

    /**
     * View that shows up under the bottom sheet so the user can touch it to close the view
     */
    private View _bottomSheetScrim;

    /**
     * The adapter holds this same list instance, so any change here must be followed by a notify
     * call on the adapter.
     */
    private List<ToDoBottomSheetItem> _bottomSheetItems;

    private AccessibilityManager _accessibilityManager;
    private Context _context;
    private IToDoBottomSheetDataProvider _dataProvider;
    private IOnCollapseListener _onCollapseListener;
    private RecyclerView _recyclerView;
    private FragmentManager _fragmentManager;

    /**
     * Should be flipped to true when bottomSheet is expanded, and then back to false when it is collapsed.
     */
    private boolean _shouldCollapseOnBack = false;


    /**
     * The provider to allow certain actions from the bottom sheet to perform.
     */
    public interface IToDoBottomSheetDataProvider {
        /**
         * Open the editor for creating a new task.
         */
        void openPatientCreatedTaskEditor();

        /**
         * Open the manage reminders screen.
         */
        void openManageReminders();

        /**
         * Open the questionnaire of a certain type.
         * @param questionnaireSeriesType The series type to find and open.
         */
        void openPersistentQuestionnaireOfType(QuestionnaireSeries.PersistentQuestionnaireSeriesType questionnaireSeriesType);

        /**
         * Open the manage created tasks screen.
         */
        void openManageCreatedTasks();

        /**
         * Called when the show finished tasks value is toggled in the bottom sheet.
         * @param showFinishedTasks Whether the user wants to show finished tasks.
         */
        void onToggleShowFinishedTasks(boolean showFinishedTasks);

        /**
         * @return Whether to show finished tasks.
         */
        boolean shouldShowFinishedTasks();
    }


    /**
     * Interface for handling collapse events in the bottomSheet
     */
    public interface IOnCollapseListener {

        void onCollapse();
    }


    /**
     * @param bottomSheetItemIds The ids for the items to display in the bottom sheet.
     * @param context The context used to load resources.
     * @param fragmentManager The current fragment manager.
     * @param dataProvider The data provider for performing certain actions from the bottom sheet.
     */
    public ToDoBottomSheet(final List<ToDoBottomSheetItem.Identifier> bottomSheetItemIds, final Context context, @Nullable FragmentManager fragmentManager, final IToDoBottomSheetDataProvider dataProvider) {
        // May be null. setAccessibilityFocusToFirstItem checks for that before use.
        _accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        _context = context;
        _dataProvider = dataProvider;
        _fragmentManager = fragmentManager;

        // Duplicate identifiers are not filtered here, unlike addBottomSheetItem. An unsupported
        // identifier throws IllegalArgumentException.
        _bottomSheetItems = new ArrayList<>();
        for (ToDoBottomSheetItem.Identifier identifier : bottomSheetItemIds) {
            _bottomSheetItems.add(createBottomSheetItem(identifier));
        }
        // Display order follows the Identifier value, not the order passed in. For example,
        // [SHOW_FINISHED_TASKS(6), CREATE_TASK(3)] shows CREATE_TASK first.
        Collections.sort(_bottomSheetItems);

        _bottomSheetAdapter = new ToDoBottomSheetAdapter(_bottomSheetItems);
    }

    /**
     * Initializes the bottom sheet view and sets up all views.
     */
    public void initView(View activityView) {
        // The view with this id must have BottomSheetBehavior attached through its
        // CoordinatorLayout parent, or from() throws.
        _bottomSheetBehavior = BottomSheetBehavior.from(activityView.findViewById(R.id.wp_todo_bottom_sheet));
        _bottomSheetBehavior.setBottomSheetCallback(new ToDoBottomSheetCallback());

        _bottomSheetScrim = activityView.findViewById(R.id.wp_todo_bottom_sheet_scrim);
        // Starts fully transparent. onSlide then fades it in as the sheet is dragged open.
        _bottomSheetScrim.setAlpha(0f);
        _bottomSheetScrim.setOnClickListener(view -> {
            collapse();
        });

        _recyclerView = (RecyclerView) activityView.findViewById(R.id.wp_todo_bottom_sheet_recycler_view);
        _recyclerView.setLayoutManager(new LinearLayoutManager(_context));
        _recyclerView.setAdapter(_bottomSheetAdapter);
        _recyclerView.addItemDecoration(new DividerItemDecoration(_context, DividerItemDecoration.VERTICAL));
    }

    /**
     * Call during an activity's onStart.
     */
    public void onStart() {
        // The listener is only registered while started, so back stack changes during a stop are
        // not seen. The flag is still true if the entry was on top when the sheet collapsed during
        // the stop.
        if (_fragmentManager != null) {
            _fragmentManager.addOnBackStackChangedListener(this);
            if (_shouldCollapseOnBack && isCollapsedOrHidden()) {
                // Pop the back stack entry left over from a collapse that happened while stopped
                removeFromBackStack();
            }
        }
    }

    /**
     * Call during an activity's onStop.
     */
    public void onStop() {
        if (_fragmentManager != null) {
            _fragmentManager.removeOnBackStackChangedListener(this);
        }
        // While state is saved, the pop in the collapse callback is skipped. onStart removes the
        // leftover entry.
        collapse();
    }

    /**
     * Add another item to the bottom sheet if it doesn't contain one with the same id.
     * @param identifier The identifier of the item being added.
     */
    public void addBottomSheetItem(ToDoBottomSheetItem.Identifier identifier) {
        // Adding an existing id does nothing. A new item is re-sorted into place and the whole
        // list is refreshed.
        if (!bottomSheetItemsContainsId(identifier)) {
            _bottomSheetItems.add(createBottomSheetItem(identifier));
            Collections.sort(_bottomSheetItems);
            _bottomSheetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks whether the bottomSheet is currently at the collapsed state.
     * @return Whether the bottomSheet is at a collapsed state.
     */
    public boolean isCollapsedOrHidden() {
        return (_bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) ||
                _bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

    /**
     * Checks whether the bottomSheet is currently at the expanded state.
     * @return Whether the bottomSheet is at an expanded state.
     */
    public boolean isExpanded() {
        return _bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Sets the bottomSheet behavior to "collapsed"
     */
    public void collapse() {
        // Only acts from the expanded state. Dragging and settling states are left alone.
        if (isExpanded()) {
            _bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Sets the bottomSheet behavior to expanded as long as it is currently closed or hidden
     */
    public void expand() {
        // Ignored while already expanded or moving, so only one back stack entry is pushed per
        // open.
        if (isCollapsedOrHidden()) {
            // Show the scrim
            _bottomSheetScrim.setVisibility(View.VISIBLE);
            _bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (_fragmentManager != null) {
                // An empty transaction whose only job is to add a back stack entry, so Back pops
                // it and onBackStackChanged collapses the sheet.
                _fragmentManager.beginTransaction().addToBackStack(TAG).commit();
            }
        }
    }


    /**
     * Sets a callback listener for when the bottom sheet is closed.
     * @param onCollapseListener The listener to notify when the bottom sheet is closed.
     */
    public void setOnCollapseListener(final IOnCollapseListener onCollapseListener) {
        _onCollapseListener = onCollapseListener;
    }

    /**
     * For when the bottom sheet is open, in order to assist the user, accessibility focus can be set.
     */
    public void setAccessibilityFocusToFirstItem() {
        if (_accessibilityManager != null && _accessibilityManager.isEnabled()) {
            // Needs the list to have laid out at least one child by the time this is called.
            View view = _recyclerView.getChildAt(0);
            view.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        }
    }

    /**
     * @param showFinishedTasks Whether show finished tasks has been set.
     */
    public void setShowFinishedTasks(boolean showFinishedTasks) {
        // Does nothing when the sheet has no such item or its row is not currently attached.
        ToDoBottomSheetItem showFinishedTasksItem = getItemById(ToDoBottomSheetItem.Identifier.SHOW_FINISHED_TASKS);
        if (showFinishedTasksItem != null) {
            ToDoBottomSheetSwitchViewHolder showFinishedTasksViewHolder = (ToDoBottomSheetSwitchViewHolder) _recyclerView.findViewHolderForAdapterPosition(_bottomSheetItems.indexOf(showFinishedTasksItem));
            if (showFinishedTasksViewHolder != null) {
                // Switch.setChecked fires the holder's change listener when the state differs,
                // which calls onToggleShowFinishedTasks again.
                showFinishedTasksViewHolder.setSwitchState(showFinishedTasks);
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // The first change after expand pushes the entry, so the flag becomes true. The next
        // change, a pop by Back or removeFromBackStack, collapses and clears it. Any change while
        // the flag is set collapses the sheet, including a push.
        if (_shouldCollapseOnBack) {
            collapse();
            _shouldCollapseOnBack = false;
        } else {
            _shouldCollapseOnBack = isOnTopOfBackStack();
        }
    }

    /**
     * Callback for when the bottomSheet is expanded or closed.
     */
    private class ToDoBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Dragging the sheet closed must also drop the entry. Otherwise the next Back press
            // would only pop it and do nothing visible.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                // Hide the scrim
                _bottomSheetScrim.setVisibility(View.GONE);
                // This pop triggers onBackStackChanged. collapse() is then a no-op and the flag
                // resets.
                removeFromBackStack();

                if (_onCollapseListener != null) {
                    _onCollapseListener.onCollapse();
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Gives 0 at collapsed and 1 at expanded, so the scrim darkens with the drag.
            _bottomSheetScrim.setAlpha(slideOffset);
        }
    }

    /**
     * @param identifier The id of the bottom sheet item.
     * @return A new bottom sheet item to present to the user.
     */
    private ToDoBottomSheetItem createBottomSheetItem(ToDoBottomSheetItem.Identifier identifier) {
        ToDoBottomSheetItem newItem;
        switch (identifier) {
            case CREATE_TASK:
                newItem = new ToDoBottomSheetLinkItem(ToDoBottomSheetItem.Identifier.CREATE_TASK,
                        _context.getDrawable(R.drawable.wp_icon_plus),
                        _context.getResources().getString(R.string.wp_todo_patientcreatedtask_create),
                        _context.getResources().getString(R.string.wp_todo_bottomsheet_create_task_helper_text),
                        (View v) -> {
                            // Pops the sheet's entry before opening the screen, so the entry is
                            // not left under the new screen. The same applies to each link below.
                            removeFromBackStack();
                            _dataProvider.openPatientCreatedTaskEditor();
                        });
                break;
            case MANAGE_REMINDERS:
                newItem = new ToDoBottomSheetLinkItem(ToDoBottomSheetItem.Identifier.MANAGE_REMINDERS,
                        _context.getDrawable(R.drawable.wp_icon_clock),
                        _context.getResources().getString(R.string.wp_todo_manage_reminders),
                        _context.getResources().getString(R.string.wp_todo_bottomsheet_manage_reminders_helper_text),
                        (View v) -> {
                            removeFromBackStack();
                            _dataProvider.openManageReminders();
                        });
                break;
            case ANSWER_QUESTIONNAIRE:
                newItem = new ToDoBottomSheetLinkItem(ToDoBottomSheetItem.Identifier.ANSWER_QUESTIONNAIRE,
                        _context.getDrawable(R.drawable.wp_icon_questionnaire),
                        _context.getResources().getString(R.string.wp_todo_bottom_sheet_answer_questionnaire_header_text),
                        _context.getResources().getString(R.string.wp_todo_bottom_sheet_answer_questionnaire_helper_text),
                        (View v) -> {
                            removeFromBackStack();
                            _dataProvider.openPersistentQuestionnaireOfType(QuestionnaireSeries.PersistentQuestionnaireSeriesType.GENERAL);
                        });
                break;
            case MANAGE_CREATED_TASKS:
                newItem = new ToDoBottomSheetLinkItem(ToDoBottomSheetItem.Identifier.MANAGE_CREATED_TASKS,
                        _context.getDrawable(R.drawable.wp_icon_pct),
                        _context.getResources().getString(R.string.wp_manage_todo_reminders_label_patientcreatedtasks),
                        _context.getResources().getString(R.string.wp_manage_todo_reminders_section_footer_patientcreatedtasks),
                        (View v) -> {
                            removeFromBackStack();
                            _dataProvider.openManageCreatedTasks();
                        });
                break;
            case RECORD_SYMPTOM:
                newItem = new ToDoBottomSheetLinkItem(ToDoBottomSheetItem.Identifier.RECORD_SYMPTOM,
                        _context.getDrawable(R.drawable.wp_icon_doctorwithpencil),
                        _context.getResources().getString(R.string.wp_todo_bottom_sheet_record_symptom_header_text),
                        _context.getResources().getString(R.string.wp_todo_bottom_sheet_record_symptom_helper_text),
                        (View v) -> {
                            removeFromBackStack();
                            _dataProvider.openPersistentQuestionnaireOfType(QuestionnaireSeries.PersistentQuestionnaireSeriesType.SYMPTOM_CHECK_IN);
                        });
                break;
            case SHOW_FINISHED_TASKS:
                newItem = new ToDoBottomSheetSwitchItem(ToDoBottomSheetItem.Identifier.SHOW_FINISHED_TASKS,
                        _context.getDrawable(R.drawable.wp_checkmark),
                        _context.getResources().getString(R.string.wp_todo_bottomsheet_show_finished_tasks_header_text),
                        _context.getResources().getString(R.string.wp_todo_bottomsheet_show_finished_tasks_helper_text),
                        _dataProvider.shouldShowFinishedTasks(),
                        (boolean isOn) -> {
                            _dataProvider.onToggleShowFinishedTasks(isOn);
                        });
                break;
            default:
                // Reached only by an identifier without a case above. New identifiers need a case
                // here.
                throw new IllegalArgumentException("The itemId provided is not supported: " + identifier);
        }

        return newItem;
    }

    /**
     * @param identifier The identifier of the bottom sheet item.
     * @return The ToDoBottomSheetItem in _bottomSheetItems with the given identifier.
     */
    private ToDoBottomSheetItem getItemById(ToDoBottomSheetItem.Identifier identifier) {
        // Returns the first match, or null when the item is absent.
        for (ToDoBottomSheetItem item : _bottomSheetItems) {
            if (item.getId() == identifier) {
                return item;
            }
        }

        return null;
    }

    /**
     * @return Whether the bottom sheet's entry is on top of the fragment back stack.
     */
    private boolean isOnTopOfBackStack() {
        if (_fragmentManager != null) {
            int backStackCount = _fragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) {
                String backStackTag = _fragmentManager.getBackStackEntryAt(backStackCount - 1).getName();
                // An entry without a name never counts as the sheet's.
                if (backStackTag != null) {
                    return backStackTag.equals(TAG);
                }
            }
        }

        return false;
    }

    /**
     * If the bottom sheet is in the back stack, pop it off.
     */
    private void removeFromBackStack() {
        // popBackStack after state is saved throws. The skipped pop is handled in onStart. Only
        // the sheet's own entry is ever popped, never another screen's.
        if (_fragmentManager != null && !_fragmentManager.isStateSaved() && isOnTopOfBackStack()) {
            _fragmentManager.popBackStack();
        }
    }

    /**
     * @param identifier The identifier to lookup in _bottomSheetItems.
     * @return Whether the given identifier exists in _bottomSheetItems.
     */
    private boolean bottomSheetItemsContainsId(ToDoBottomSheetItem.Identifier identifier) {
        for (ToDoBottomSheetItem item : _bottomSheetItems) {
            if (item.getId() == identifier) {
                return true;
            }
        }

        return false;
    }
}
