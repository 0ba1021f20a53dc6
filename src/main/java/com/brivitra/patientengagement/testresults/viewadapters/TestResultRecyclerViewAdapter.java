/*
 * Shows a patient's test results in a RecyclerView as one flat list of mixed objects: an optional
 * pretext string, the TestResult rows, an optional loading-indicator marker and an optional
 * posttext string. setData rebuilds that list and refreshes the view. getItemViewType classifies
 * each entry by its Java type, its value and its position, and onCreateViewHolder and
 * onBindViewHolder use that type to pick the layout and holder. Binding the last entry tells the
 * listener the bottom was reached. Tapping a permitted result row marks it read and starts the
 * detail screen obtained from the component API provider.
 */
package com.brivitra.patientengagement.testresults.viewadapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.IOnTestResultsListEventListener;
import com.brivitra.patientengagement.testresults.models.TestResult;
import com.brivitra.patientengagement.testresults.views.PostTextViewHolder;
import com.brivitra.patientengagement.testresults.views.PretextViewHolder;
import com.brivitra.patientengagement.testresults.views.TestResultViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TestResultRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; each must stay distinct or rows would get the wrong holder.
     */
    private static final int PRETEXT_VIEW_TYPE = 1;
    private static final int TEST_RESULT_ITEM_VIEW_TYPE = 2;
    private static final int INCREMENTAL_LOADING_INDICATOR_VIEW_TYPE = 3;
    private static final int POST_TEXT_VIEW_TYPE = 4;

    /**
     * Marker string placed in _data after the results when a further page is loading;
     * getItemViewType compares entries to it by value to choose the indicator view.
     */
    private static final String INCREMENTAL_LOADING_TRACKER_KEY = "LOADING_TRACKER";

    /**
     * Held weakly so the adapter does not keep the listener alive; getListener returns null once
     * it has been collected or if none was ever set.
     */
    private WeakReference<IOnTestResultsListEventListener> _listener;
    /**
     * Entries in display order, each either a String (pretext, loading marker, posttext) or a
     * TestResult; setData replaces the whole list.
     */
    private List<Object> _data = new ArrayList<>();
    private final boolean _hasDetailsFeature;
    private final PatientContext _patientContext;
    private final EncounterContext _encounterContext;
    private String _activityTitle;
    /**
     * Passed unchanged to the detail component when a row is tapped; every setData call overwrites
     * it, including with null.
     */
    private String _detailOverrideUri;

    public TestResultRecyclerViewAdapter(PatientContext patientContext,
                                         EncounterContext encounterContext,
                                         List<TestResult> values,
                                         String testResultDetailUri,
                                         boolean hasDetailsFeature,
                                         String activityTitle) {
        // With null texts and no indicator, the initial list holds only the given results.
        this.setData(null, null, values, false,testResultDetailUri);
        this._patientContext = patientContext;
        this._encounterContext = encounterContext;
        this._hasDetailsFeature = hasDetailsFeature;
        this._activityTitle = activityTitle;
    }

    /**
     * testResults must be non-null because its size is read. When it is empty, _data stays empty
     * even if pretext or posttext are given. Example: pretext "A", two results, indicator on and
     * blank posttext give [A, r1, r2, LOADING_TRACKER].
     */
    public void setData(String pretext, String posttext, List<TestResult> testResults, boolean showPageProgressIndicator, String testResultDetailUri) {
        this._data = new ArrayList<>();
        _detailOverrideUri=testResultDetailUri;
        if (testResults.size() > 0) {
            if (!StringUtils.isNullOrWhiteSpace(pretext)) {
                _data.add(pretext);
            }
            _data.addAll(testResults);
            if (showPageProgressIndicator) {
                _data.add(INCREMENTAL_LOADING_TRACKER_KEY);
            }
            if (!StringUtils.isNullOrWhiteSpace(posttext)) {
                _data.add(posttext);
            }
        }
        // The whole list is redrawn, since entries may have been added, removed or changed type.
        notifyDataSetChanged();
    }

    public final void setListener(IOnTestResultsListEventListener listener) {
        // A null argument leaves any earlier listener in place rather than clearing it.
        if (listener != null) {
            _listener = new WeakReference<>(listener);
        }
    }

    private IOnTestResultsListEventListener getListener() {
        return _listener == null ? null : _listener.get();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case PRETEXT_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_pretext_view, parent, false);
                viewHolder = new PretextViewHolder(view);
                break;
            case TEST_RESULT_ITEM_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_list_item, parent, false);
                viewHolder = new TestResultViewHolder(view);
                break;
            case INCREMENTAL_LOADING_INDICATOR_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_incremental_loading_indicator_view, parent, false);
                viewHolder = new RecyclerView.ViewHolder(view) {};
                break;
            case POST_TEXT_VIEW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_posttext_view, parent, false);
                viewHolder = new PostTextViewHolder(view);
                break;
            default:
                throw new IllegalStateException("Invalid view type");

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (_data.isEmpty()) {
            return;
        }

        // Fires whenever the final entry is bound, whatever its type. With pretext, three results,
        // the marker and posttext (6 entries), binding position 5, the posttext, triggers
        // onBottomReached, and it fires again each time that row is rebound.
        if (_data.size() - 1 == position && getListener() != null) {
            getListener().onBottomReached();
        }

        Object viewData = _data.get(position);
        switch (getItemViewType(position)) {
            case PRETEXT_VIEW_TYPE:
                ((PretextViewHolder) holder).setViewData((String) viewData, getListener());
                break;
            case TEST_RESULT_ITEM_VIEW_TYPE:
                bindTestResultViewHolder((TestResultViewHolder) holder, position, (TestResult) viewData);
                break;
            case INCREMENTAL_LOADING_INDICATOR_VIEW_TYPE:
                break;
            case POST_TEXT_VIEW_TYPE:
                ((PostTextViewHolder) holder).setViewData((String) viewData);
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }
    }

    private void bindTestResultViewHolder( TestResultViewHolder holder, int position, final TestResult testResult){
        holder.setViewData(testResult, _patientContext, position, getListener());
        // Both branches set the click state because holders are recycled; without the else branch
        // a row could keep the click listener of a result bound to it earlier.
        if (shouldAllowAccessToDetails(testResult)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is marked read before the detail screen opens; the row's bold
                    // styling reflects this the next time it is bound.
                    testResult.setRead(true);
                    ITestResultDetailComponentAPI testResultDetailComponentAPI = ComponentAPIProvider
                            .getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
                    // If no detail component is registered or it returns no intent, the tap only
                    // marks the result read.
                    if (testResultDetailComponentAPI != null) {
                        Intent intent = testResultDetailComponentAPI.getTestResultDetailIntent(_patientContext, _encounterContext, v.getContext(), testResult.getObjectId(), testResult.getName(), testResult.getOrganization(),_detailOverrideUri,_activityTitle);
                        if (intent != null) {
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });

            holder.itemView.setClickable(true);

        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    private boolean shouldAllowAccessToDetails(TestResult testResult) {
        // Details open for every result when the feature flag is set; otherwise only for results
        // whose organization is present and external.
        return _hasDetailsFeature ? true :
                testResult.getOrganization() == null ? false :
                        testResult.getOrganization().isExternal() ? true : false;
    }

    @Override
    public int getItemViewType(int position) {

        Object dataAtPosition = _data.get(position);

        // Strings are classified by value, then by position: the marker gives the indicator, any
        // other string at position 0 is pretext, and a string elsewhere is posttext. So with no
        // pretext, a posttext after three results sits at position 3 and maps to
        // POST_TEXT_VIEW_TYPE.
        if (dataAtPosition instanceof String) {
            String strVal = (String)dataAtPosition;
            if (strVal.equals(INCREMENTAL_LOADING_TRACKER_KEY)) {
                return INCREMENTAL_LOADING_INDICATOR_VIEW_TYPE;
            } else if(position == 0) {
                return PRETEXT_VIEW_TYPE;
            } else {
                return POST_TEXT_VIEW_TYPE;
            }
        } else {
            return TEST_RESULT_ITEM_VIEW_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

}
