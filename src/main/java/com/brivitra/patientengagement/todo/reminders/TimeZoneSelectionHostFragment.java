package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.GeneratedToDoWebServiceAPI;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.service.GetTimeZoneListServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Screen listing server-supplied time zones. It marks the device's zone as current and the stored
 * zone as selected, and hands a tapped row back to a ManageScheduleHostFragment target.
 */
public class TimeZoneSelectionHostFragment extends Fragment {
    /**
     * Argument key for the selected zone's title. getSelectedTimeZone rebuilds a TimeZoneInfo from
     * it when no in-memory selection is held.
     */
    private static String TO_DO_SELECTED_TIMEZONE_TITLE = "ToDo.reminders.TimeZoneSelectionHostFragment.selectedTimeZoneTitle";
    private TimeZoneSelectionRecyclerListAdapter _adapter = new TimeZoneSelectionRecyclerListAdapter(this);
    private View _root;
    private View _loadingView;
    private TextView _emptyTextView;
    private EditText _searchBox;
    private View _recyclerContainerView;
    private RecyclerView _recyclerView;
    private TimeZoneInfo _currentTimeZone;
    private TimeZoneInfo _selectedTimeZone;
    private boolean _isSupportedCurrentTimeZoneFound = false;
    /**
     * Holds only response zones whose title is a Java time zone ID, sorted. The search filter
     * restarts from this list whenever the query gets shorter.
     */
    private ArrayList<TimeZoneInfo> _availableTimeZones = new ArrayList<>();
    /**
     * Previous query. A longer query that starts with it narrows the shown rows; any other restarts
     * from the full list.
     */
    private String _searchString = "";
    /**
     * Set on success and on error. Until then showDataView does nothing, and afterwards a
     * recreated view skips the request.
     */
    private boolean _dataLoaded = false;

    /**
     * Arguments carry the patient context and only the title of the selected zone, so after
     * recreation the selection is known by title alone.
     */
    private static TimeZoneSelectionHostFragment getInstance(PatientContext patientContext, String selectedTimeZoneTitle) {
        TimeZoneSelectionHostFragment fragment = new TimeZoneSelectionHostFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ToDo_PatientContext", patientContext);
        bundle.putString(TO_DO_SELECTED_TIMEZONE_TITLE, selectedTimeZoneTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The full selected zone is also kept in memory, so equality checks use it for as long as this
     * instance lives.
     */
    public static TimeZoneSelectionHostFragment getInstance(PatientContext patientContext, Fragment targetFragment, TimeZoneInfo selectedTimeZone) {
        TimeZoneSelectionHostFragment fragment = getInstance(patientContext, selectedTimeZone.getTitle());
        fragment.setSelectedTimeZone(selectedTimeZone);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        _root = inflater.inflate(R.layout.wp_cpn_time_zone_selection_fragment, container, false);
        // Each link of the chain is checked, so a missing organization or theme leaves the
        // layout's own background.
        if(ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization orgInfo = ContextProvider.get().getContext().getOrganization();
            _root.setBackgroundColor(orgInfo.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return _root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_title_notificationtimezone);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, so the title comes back when this screen returns to the
        // front.
        getActivity().setTitle(R.string.wp_todo_title_notificationtimezone);
        updateAccessibility(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _loadingView = view.findViewById(R.id.wp_time_zone_list_loading);
        _emptyTextView = view.findViewById(R.id.wp_time_zone_emptyView);

        _searchBox = view.findViewById(R.id.wp_time_zone_searchbox);
        _searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterOnString(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        _recyclerContainerView = view.findViewById(R.id.wp_time_zone_list_container);

        _recyclerView = view.findViewById(R.id.wp_time_zone_list);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        _recyclerView.setAdapter(_adapter);

        // Runs after every view is looked up, since loading and showing data toggle those views.
        loadData();
        updateAccessibility(true);
    }

    /**
     * A recreated view after loading reuses the adapter's data instead of asking the server again.
     */
    private void loadData() {
        if (_dataLoaded) {
            showDataView();
        } else {
            getTimeZonesFromServer();
        }
    }

    private void getTimeZonesFromServer() {
        // Without a patient no request is made, and the loading view stays shown.
        showLoadingView();
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            GeneratedToDoWebServiceAPI.getApi().getTimeZoneList(getPatientContext())
                    .setCompleteListener(new OnWebServiceCompleteListener<GetTimeZoneListServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(GetTimeZoneListServiceResponse serviceResponse) {
                            // Current and selected flags must be set before the adapter gets the
                            // list, because row headers read them.
                            setAvailableTimeZones(serviceResponse.getTimeZones());

                            // Set adapter data
                            setAdapterWithData(_availableTimeZones);
                            _dataLoaded = true;
                            showDataView();
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {
                            ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                            // An error still counts as loaded, so the empty message replaces the
                            // spinner.
                            _dataLoaded = true;
                            showDataView();
                        }
                    }).run();
        }
    }

    private void showLoadingView() {
        _loadingView.setVisibility(View.VISIBLE);
        _recyclerContainerView.setVisibility(View.GONE);
        _emptyTextView.setVisibility(View.GONE);
    }

    private void showDataView() {
        // Before the first response finishes there is nothing to show, and the loading view stays.
        if (!_dataLoaded) {
            return;
        }

        _loadingView.setVisibility(View.GONE);
        // Judged on the adapter's list, which after a search is the filtered one.
        if (getData().isEmpty()) {
            _emptyTextView.setVisibility(View.VISIBLE);
            _recyclerContainerView.setVisibility(View.GONE);
            _emptyTextView.setText(R.string.wp_todo_timezonelist_empty);
        } else {
            _recyclerContainerView.setVisibility(View.VISIBLE);
            _emptyTextView.setVisibility(View.GONE);
        }
    }

    // Available time zone list is not guaranteed to have the current time zone.
    // This code decides which time zone should display as the "current" time zone based on the following rules:
    // 1. Does the transfer response contain the current time zone? If so we display it.
    // 2. Does the transfer response contain a time zone with the same standard name as the current? If so we display it.
    // 3. Does the transfer response contain a time zone with the same GMT offset as the current? If so we display it.
    //
    // If no time zone is found which matches any of the rules, the current time zone will not be displayed.
    private void setAvailableTimeZones(ArrayList<TimeZoneInfo> responseTimeZones) {
        TimeZoneInfo currentTimeZone = ToDoUtil.getCurrentTimeZone();
        //TimeZone.getAvailableIDs will return ids you can create TimeZone objects with that are supported by this library
        List<String> supportedTimeZoneTitles = Arrays.asList(TimeZone.getAvailableIDs());
        for (TimeZoneInfo timezone : responseTimeZones) {
            // Zones whose title is not a known ID are dropped, so they are never listed, current
            // or selected.
            if (supportedTimeZoneTitles.contains(timezone.getTitle())) {
                _availableTimeZones.add(timezone);
                // Rule 1 uses equals. The selected flag is set in the same pass against
                // getSelectedTimeZone.
                if (timezone.equals(currentTimeZone)) {
                    timezone.setCurrent(true);
                    _currentTimeZone = timezone;
                    _isSupportedCurrentTimeZoneFound = true;
                }
                if (timezone.equals(getSelectedTimeZone())) {
                    timezone.setSelected(true);
                }
            }
        }

        // Rules 2 and 3 take the first match in response order, before sorting. If two zones share
        // the standard name, the earlier one in the response becomes current.
        if (!_isSupportedCurrentTimeZoneFound) {
            for (TimeZoneInfo timezone : _availableTimeZones) {
                if (timezone.getStandardName().equals(currentTimeZone.getStandardName())) {
                    timezone.setCurrent(true);
                    _isSupportedCurrentTimeZoneFound = true;
                    _currentTimeZone = timezone;
                    break;
                }
            }
        }
        if (!_isSupportedCurrentTimeZoneFound) {
            for (TimeZoneInfo timezone : _availableTimeZones) {
                // Offsets must match to the millisecond. For example, 19800000 (UTC+5:30) does not
                // match 18000000 (UTC+5).
                if (timezone.getMillisecondOffsetFromGMT() == currentTimeZone.getMillisecondOffsetFromGMT()) {
                    timezone.setCurrent(true);
                    _isSupportedCurrentTimeZoneFound = true;
                    _currentTimeZone = timezone;
                    break;
                }
            }
        }
        // Sorted only after the flags are set. The adapter's header placement assumes this order
        // puts the current and selected rows first.
        Collections.sort(_availableTimeZones);
    }

    /**
     * Filter the list of time zones based on a certain string. The view
     * will update with filtered list.
     * @param newText The String to filter by. This will be matched against time zone names
     */
    public void filterOnString(String newText) {
        // If we're going to be removing items from the list (Text length is getting longer)
        // Otherwise, get the full list of enabled Time zones
        ArrayList<TimeZoneInfo> baseList = newText.length() > _searchString.length() && newText.startsWith(_searchString) ?
                _adapter.getData() : _availableTimeZones;
        // Stored only after the base list is chosen, because that choice compares against the
        // previous query. For example, "ab" after "a" narrows the shown rows, while "a" after "ab"
        // restarts from all zones.
        _searchString = newText;
        ArrayList<TimeZoneInfo> filteredList = new ArrayList<TimeZoneInfo>();
        String currentTimeZoneInfo;
        for (TimeZoneInfo timeZone : baseList) {
            // Check each field (of the ones being displayed) to see if the search string is
            // contained within it.
            currentTimeZoneInfo = timeZone.getStandardName().toLowerCase();
            // Case-insensitive substring match on standard, city, then short name. The first hit
            // adds the row once and skips the rest.
            if (currentTimeZoneInfo.contains(newText.toLowerCase())) {
                filteredList.add(timeZone);
                continue;
            }
            currentTimeZoneInfo = timeZone.getCityName().toLowerCase();
            if (currentTimeZoneInfo.contains(newText.toLowerCase())) {
                filteredList.add(timeZone);
                continue;
            }
            currentTimeZoneInfo = timeZone.getShortName().toLowerCase();
            if (currentTimeZoneInfo.contains(newText.toLowerCase())) {
                filteredList.add(timeZone);
                continue;
            }
            //we always want to include the selected and current row in the result
            if(timeZone.isCurrent() || timeZone.isSelected()){
                filteredList.add(timeZone);
            }
        }
        // Update the Recycler View with the new data
        setAdapterWithData(filteredList);
    }

    /**
     * The adapter keeps this list by reference, and later filters read it back as their base list.
     */
    private void setAdapterWithData(ArrayList<TimeZoneInfo> times) {
        _adapter.updateData(times);
        _adapter.notifyDataSetChanged();
    }

    private ArrayList<TimeZoneInfo> getData() {
        return _adapter.getData();
    }

    /**
     * Falls back to a zone built from the argument title, or "GMT" when that argument is absent.
     * Each fallback call builds a new object, so callers compare with equals.
     */
    public TimeZoneInfo getSelectedTimeZone() {
        if (_selectedTimeZone != null) {
            return _selectedTimeZone;
        } else {
            String timeZoneTitle = "GMT";
            if (getArguments() != null && getArguments().containsKey(TO_DO_SELECTED_TIMEZONE_TITLE)) {
                timeZoneTitle = getArguments().getString(TO_DO_SELECTED_TIMEZONE_TITLE);
            }
            return new TimeZoneInfo(timeZoneTitle);
        }
    }

    public TimeZoneInfo getCurrentTimeZone() {
        if (_currentTimeZone != null) {
            return _currentTimeZone;
        } else {
            return ToDoUtil.getCurrentTimeZone();
        }
    }

    private void setSelectedTimeZone(TimeZoneInfo selectedTimeZone) {
        _selectedTimeZone = selectedTimeZone;
    }

    public PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    public void updateNotificationTimeZone(TimeZoneInfo timeZone) {
        Fragment targetFragment = this.getTargetFragment();
        // Does nothing unless the target is a ManageScheduleHostFragment. The keyboard is hidden
        // and the parent told before this screen is popped, and the update call comes last.
        if (targetFragment instanceof ManageScheduleHostFragment) {
            ManageScheduleHostFragment managerHostFragment = (ManageScheduleHostFragment) targetFragment;

            //hide the keyboard
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            //let the parent know the time zone is updating
            managerHostFragment.setTimeZoneUpdating();

            // Close this screen
            getFragmentManager().popBackStack();
            //only send the server call if the selected time zone changed
            if (!timeZone.equals(getSelectedTimeZone())) {
                managerHostFragment.updateNotificationTimeZoneSetting(timeZone);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Notify the parent
        Fragment f = this.getTargetFragment();
        // Runs whenever this screen stops, including after the pop in updateNotificationTimeZone,
        // so onResult follows every visit whether or not the zone changed.
        if (f instanceof ManageScheduleHostFragment) {
            ((ManageScheduleHostFragment) f).onResult();
        }

        // While stopped, this view and its children are hidden from accessibility services.
        // onResume restores them.
        updateAccessibility(false);
    }

    private void updateAccessibility(boolean active) {
        if(active) {
            if (_root != null) {
                _root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                // Focus moves to the root so accessibility services start reading from this
                // screen.
                _root.requestFocus();
            }
        } else {
            if (_root != null) {
                _root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }
}
