package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

/**
 * Displays task progress data for a given patient for the past week, past month, or past three months(in a scrollable view).
 */

public class ToDoProgressDisplayFragment extends Fragment implements ToDoProgressAdapter.IProgressDueTodayProvider,
        SegmentedControl.ISegmentControlHandler {
    public static final String TAG = "ToDo.tasks.ToDoProgressFragment";

    /**
     * Assigned in onAttach from the parent fragment; getDueByDocType, selectionChangedHandler,
     * onResume and both load callbacks dereference it, so they all need the fragment attached
     * first.
     */
    private IToDoProgressDataProvider _dataProvider;
    private GifView _headerBase;
    private ToDoProgressAdapter _progressAdapter;
    /**
     * Starts false, so the load callbacks raise no toasts until setIsShowing(true) is called;
     * selectionChangedHandler shows its error toast whatever this holds.
     */
    private boolean _isShowing = false;
    /**
     * Set by getInstance as a plain field rather than through the arguments Bundle, so a fragment
     * the framework recreates starts with null here, and onCreateView then falls back to
     * LAST_WEEK.
     */
    private ProgressRange _currentRange;

    public interface IToDoProgressDataProvider {
        GetProgressServiceResponse getToDoProgress(ProgressRange range);
        void refreshProgressData();
        int getDueTodayByDocType(Task.TaskDocType docType);
        boolean isDataValid();
        String getProgressError(ProgressRange rangeFetched);
    }

    /**
     * Creates a new instance of this fragment.
     * @param pctx The PatientContext under which the data is being collected for
     * @return A new instance of ToDoProgressDisplayFragment
     */
    public static ToDoProgressDisplayFragment getInstance(PatientContext pctx) {
        ToDoProgressDisplayFragment fragment = new ToDoProgressDisplayFragment();
        // Stored directly on the instance, so it survives only while this same object lives.
        fragment._currentRange = ProgressRange.LAST_WEEK;
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", pctx);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets if the fragment should display any dialogs or Toasts
     * @param isShowing Whether this fragment is currently showing
     */
    public void setIsShowing(boolean isShowing) {
        _isShowing = isShowing;
    }

    @Override
    public int getDueByDocType(Task.TaskDocType docType) {
        // The adapter calls back here through setProvider(this), and the count comes straight from
        // the parent's table.
        return _dataProvider.getDueTodayByDocType(docType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (!(parent instanceof IToDoProgressDataProvider)) {
            throw new IllegalArgumentException(parent.toString() + " must implement " + IToDoProgressDataProvider.class.getName());
        }
        _dataProvider = (IToDoProgressDataProvider)parent;
        System.runFinalization();
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release the resources held by the gifView.
        if (_headerBase != null) {
            _headerBase.release();
        }
        System.runFinalization();
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View progressList = inflater.inflate(R.layout.wp_todo_progress_fragment, container, false);
        progressList.setBackgroundColor(ToDoThemeUtil.getBackgroundColor(getContext(), ToDoThemeUtil.getTimeOfDay()));
        _progressAdapter = new ToDoProgressAdapter();
        if (_currentRange == null) {
            _currentRange = ProgressRange.LAST_WEEK;
        }
        // The data fragment's requests may already have answered before this view exists, so
        // cached data is shown at once; otherwise the list stays empty until a load callback
        // arrives.
        if (_dataProvider != null && _dataProvider.getToDoProgress(_currentRange) != null) { // In case data fragment returned before display fragment
            _progressAdapter.setData(_dataProvider.getToDoProgress(_currentRange));
        }
        else {
            _progressAdapter.setEmptyData();
        }
        // Lets the adapter reach getDueByDocType for its due-today counts.
        _progressAdapter.setProvider(this);

        return progressList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        _headerBase = (GifView) view.findViewById(R.id.headerProgressBaseAnimation);
        // The same theme resource is preloaded and then played, and both are chosen by the current
        // time of day.
        _headerBase.preloadGifResources(new int[]{ToDoThemeUtil.getHeaderBaseAnimation(ToDoThemeUtil.getTimeOfDay())});
        _headerBase.playGifResource(ToDoThemeUtil.getHeaderBaseAnimation(ToDoThemeUtil.getTimeOfDay()),-1);

        ImageView footerProgressImage = view.findViewById(R.id.footerProgressImage);
        // A zero resource id means there is no footer image for this time of day, so the layout's
        // own image is left in place.
        if (ToDoThemeUtil.getFooterBasicImage(ToDoThemeUtil.getTimeOfDay()) != 0) {
            footerProgressImage.setImageDrawable(getContext().getDrawable(ToDoThemeUtil.getFooterBasicImage(ToDoThemeUtil.getTimeOfDay())));
        }

        // Setup RecyclerView
        RecyclerView progressRecyclerView = (RecyclerView) view.findViewById(R.id.wp_todo_progress_recycler_view);
        progressRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Allows up to 10 detached progress cells to be kept for reuse while scrolling.
        progressRecyclerView.getRecycledViewPool().setMaxRecycledViews(ToDoProgressAdapter.ToDoProgressViewType.TO_DO_PROGRESS_CELL.getValue(), 10);
        progressRecyclerView.setAdapter(_progressAdapter);
    }

    @Override
    public void selectionChangedHandler(int index) {
        // The segment index maps to a range by value, for example 2 gives LAST_THREE_MONTHS, and
        // any index without a match falls back to LAST_WEEK.
        _currentRange = ProgressRange.fromInt(index);
        GetProgressServiceResponse progressResponse = _dataProvider.getToDoProgress(_currentRange);
        // A range that has not answered (null) or a response without a list both show the empty
        // state.
        if (progressResponse != null && progressResponse.getProgressList() != null) {
            _progressAdapter.setData(progressResponse);
        }
        else {
            _progressAdapter.setEmptyData();
        }

        // Reading the error also clears it, so a failed range toasts once, the first time the user
        // switches to it; failures for ranges not on screen are kept until then.
        String errorMessage = _dataProvider.getProgressError(_currentRange);
        if (errorMessage != null) {
            ToastUtil.makeErrorText(getContext(), errorMessage, 3).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the segment selection back to _currentRange, for example after the view is rebuilt,
        // but only when the adapter has a header to hold the control.
        if(_progressAdapter!=null && _progressAdapter.hasHeader()){
            _progressAdapter.setSegmentedControlRange(_currentRange);
        }

        // Refresh first so the validity check below reflects any reload just started, and while
        // the data is invalid the switcher stays off until a callback with loadComplete enables
        // it.
        _dataProvider.refreshProgressData();
        if (!_dataProvider.isDataValid()) {
            if (_progressAdapter != null) {
                _progressAdapter.setEnableSegmentedControl(false);
            }
        }
        else {
            // With valid data already cached, the current range is rebound directly and switching
            // is allowed.
            _progressAdapter.setData(_dataProvider.getToDoProgress(_currentRange));
            _progressAdapter.setEnableSegmentedControl(true);
        }
    }

    /**
     * Calls back to display loaded task progress data if it was successfully loaded.
     * @param loadComplete If all data is loaded or not
     * @param rangeLoaded The ProgressRange for the response to the web service
     */
    public void onToDoProgressLoaded(boolean loadComplete, ProgressRange rangeLoaded) {
        // Answers for other ranges are only cached by the provider, and they are bound later by
        // selectionChangedHandler when the user picks that range.
        if (_currentRange == rangeLoaded) {
            GetProgressServiceResponse progressResponse = _dataProvider.getToDoProgress(rangeLoaded);
            // A successful response with no entries shows the empty state, plus a no-data toast
            // only while the fragment is showing.
            if(progressResponse.getProgressList().isEmpty()){
                _progressAdapter.setEmptyData();
                if (_isShowing) {
                    ToastUtil.makeErrorText(getContext(), getString(R.string.wp_todo_progress_no_task_data_found), 3).show();
                }
            }
            else {
                _progressAdapter.setData(progressResponse);
            }
        }

        if(loadComplete) {
            // Once every range has responded, allow switching between ranges.
            _progressAdapter.setEnableSegmentedControl(true);
        }
    }

    /**
     * Displays an error if data loading fails for the current range
     * @param loadComplete If all data is loaded or not
     * @param rangeFailed The ProgressRange whose request failed
     */
    public void onToDoProgressFailed(boolean loadComplete, ProgressRange rangeFailed) {
        // The adapter is cleared only for the range on screen, and the stored error for any other
        // range surfaces later through getProgressError.
        if (rangeFailed == _currentRange) {
            _progressAdapter.setEmptyData();
            if (_isShowing) {
                ToastUtil.makeErrorText(getContext(), getString(R.string.wp_todo_progress_error_loading_task_data), 3).show();
            }
        }

        if (loadComplete) {
            // Once every range has responded, allow switching between ranges.
            _progressAdapter.setEnableSegmentedControl(true);
        }
    }

    /**
     * LAST_WEEK, LAST_MONTH and LAST_THREE_MONTHS carry values 0 to 2, matching the segment order
     * built by the header, while UNKNOWN (-1) comes only from fromNumDays.
     */
    public enum ProgressRange {
        UNKNOWN(-1),
        LAST_WEEK(0),
        LAST_MONTH(1),
        LAST_THREE_MONTHS(2);

        private final int value;

        ProgressRange(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }

        public static ProgressRange fromInt(int value) {
            for (ProgressRange enumVal : ProgressRange.values()) {
                if (enumVal.getValue() == value) { return enumVal; }
            }
            return ProgressRange.LAST_WEEK;
        }

        /**
         * Reverses getDaysForProgressRange, for example 29 gives LAST_MONTH, and UNKNOWN is
         * returned both for an unmatched count and for 0, since UNKNOWN is checked first and its
         * day count is 0.
         */
        public static ProgressRange fromNumDays(int days) {
            for (ProgressRange enumVal : ProgressRange.values()) {
                if (enumVal.getDaysForProgressRange() == days) { return enumVal; }
            }
            return ProgressRange.UNKNOWN;
        }

        /**
         * Returns number of days to subtract from today's date for the progress chart
         * @return The num day to subtract
         */
        public int getDaysForProgressRange() {
            // Counts back from today, so 6 covers today plus the six days before it, which is
            // seven calendar days; UNKNOWN keeps 0.
            int numDays = 0;
            switch (this) {
                case LAST_WEEK:
                    numDays = 6;
                    break;
                case LAST_MONTH:
                    numDays = 29;
                    break;
                case LAST_THREE_MONTHS:
                    numDays = 89;
                    break;
            }
            return numDays;
        }
    }
}
