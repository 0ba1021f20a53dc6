/*
 * Shows the reminder schedule as a RecyclerView backed by ManageScheduleRecyclerListAdapter,
 * switching between a loading view, the list and a message view. The parent fragment must provide
 * both the data, through ManageScheduleDataFragment.IDataProvider, and a time picker, through
 * ITimePickerProvider. Both are captured in onAttach and handed to the adapter built in
 * onCreateView. onViewCreated then binds the views and shows either the loading state or the final
 * state, depending on the provider's load status. The public on and refresh methods are called as
 * data results arrive. They rebind single rows or send partial-update payloads for the time zone
 * section rather than redrawing the whole list.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

public class ManageScheduleDisplayFragment extends Fragment {
    public static final String TAG = "ToDo.reminders.ManageScheduleDisplayFragment";

    /**
     * Implemented by the parent fragment to show a time picker. It takes the preselected seconds
     * from midnight, the minute step and the listener that receives the chosen time.
     */
    interface ITimePickerProvider {
        void showTimePicker(int selectDefaultSecondsFromMidnight, int selectableIncrementsToUseForMinutes, TimePickerFragment.ITimePickerListener timePickerListener);
    }

    /**
     * The loading, container, message and list views are null until onViewCreated binds them.
     */
    private View _loadingView;
    private View _recyclerContainerView;
    private TextView _emptyTextView;
    private RecyclerView _recyclerView;

    private ManageScheduleRecyclerListAdapter _adapter;
    private ManageScheduleDataFragment.IDataProvider _dataProvider;
    private ITimePickerProvider _timePickerProvider;

    /**
     * Chooses which message doLoadingData shows when the loaded list is empty.
     */
    private boolean _hasAccess = false;
    /**
     * True only between onViewCreated and onDestroyView. It lets load callbacks skip view work
     * while no view exists.
     */
    private boolean _hasViewCreated = false;

    public static ManageScheduleDisplayFragment getInstance(PatientContext patientContext) {
        ManageScheduleDisplayFragment fragment = new ManageScheduleDisplayFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);

        return fragment;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // The parent must implement both provider interfaces; otherwise attaching throws
        // IllegalArgumentException.
        if (!(parentFragment instanceof ManageScheduleDataFragment.IDataProvider)) {
            throw new IllegalArgumentException(parentFragment.toString() + " must implement " + ManageScheduleDataFragment.IDataProvider.class.getName());
        }
        _dataProvider = (ManageScheduleDataFragment.IDataProvider) parentFragment;
        if (!(parentFragment instanceof ITimePickerProvider)) {
            throw new IllegalArgumentException(parentFragment.toString() + " must implement " + ITimePickerProvider.class.getName());
        }
        _timePickerProvider = (ITimePickerProvider) parentFragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_cpn_manage_reminders_fragment, container, false);

        // The branded background is applied only when the context, organization and theme are all
        // present; otherwise the layout's own background stays.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            view.setBackgroundColor(ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(
                    getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The view permission is read again each time the view is created.
        updatePermissionForPatient();
        // A new adapter is built for each view, before onViewCreated attaches it to the list. It
        // gets both providers so rows can read data and open the picker.
        _adapter = new ManageScheduleRecyclerListAdapter(getPatientContext(), this);
        _adapter.setDataProvider(_dataProvider);
        _adapter.setTimePickerProvider(_timePickerProvider);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _loadingView = view.findViewById(R.id.wp_notificationgroups_loading);
        _emptyTextView = view.findViewById(R.id.wp_notificationgroups_emptyView);
        _recyclerContainerView = view.findViewById(R.id.wp_notificationGroupsContainer);
        _recyclerView = view.findViewById(R.id.wp_notificationgroups_list);

        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().getTheme() != null) {
            IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
            _recyclerView.setBackgroundColor(organization.getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        _recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        _recyclerView.setAdapter(_adapter);

        _hasViewCreated = true;
        // A status of 0 means the load is still pending, so the loading view is shown. Any other
        // status means the result is already known, as when the view is recreated after the load,
        // so the final state is shown directly.
        if (_dataProvider.getDataLoadStatus() == 0) {
            startLoadingData();
        } else {
            doneLoadingData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _hasViewCreated = false;
    }

    public void onManageScheduleDataLoaded() {
        // Without a view there is nothing to update. onViewCreated reads the load status later and
        // shows the right state.
        if (!_hasViewCreated) {
            return;
        }
        _adapter.notifyDataSetChanged();
        doneLoadingData();
    }

    public void onManageScheduleDataLoadFailed() {
        if (!_hasViewCreated) {
            return;
        }
        doneLoadingData();
    }

    public void onPersonalizedTimeSaved(String bucketNumber) {
        // A negative position means the bucket has no row, so nothing is rebound.
        int adapterPosition = _adapter.getAdapterPositionForBucketNumber(bucketNumber);
        if (adapterPosition >= 0) {
            _adapter.notifyItemChanged(adapterPosition);
        }
    }

    public void onPersonalizedTimeSaveFailed(String bucketNumber) {
        // A failed save rebinds the row too. The cached time changes only on success, so the row
        // shows the stored value again.
        onPersonalizedTimeSaved(bucketNumber);
    }

    public void refreshTimeZoneSection() {
        int adapterPosition = _adapter.getAdapterPositionForTimeZoneSection();
        if (adapterPosition >= 0) {
            _adapter.notifyItemChanged(adapterPosition);
        }
    }

    /**
     * Sends a payload so the adapter can update only the alert setting in the time zone row
     * instead of rebinding it fully.
     */
    public void refreshTimeZoneSectionAlertSetting(final boolean alertWhenTimeZoneDiffers) {
        int adapterPosition = _adapter.getAdapterPositionForTimeZoneSection();
        if (adapterPosition >= 0) {
            ManageScheduleRecyclerListAdapter.PartialUpdatePayload payload =
                    _adapter.buildPartialUpdatePayload(ManageScheduleRecyclerListAdapter.PartialUpdateType.AlertWhenTimeZoneDifferDidChange, alertWhenTimeZoneDiffers);
            _adapter.notifyItemChanged(adapterPosition, payload);
        }
    }

    public void setTimeZoneUpdatingStatus(boolean status) {
        // Writes the adapter's flag directly; it takes effect on the next bind.
        _adapter._isTimeZoneUpdating = status;
    }

    public void updateTimeZoneSectionNotificationTimeZoneToExecuteWebRequest() {
        int adapterPosition = _adapter.getAdapterPositionForTimeZoneSection();
        if (adapterPosition >= 0) {
            ManageScheduleRecyclerListAdapter.PartialUpdatePayload payload =
                    _adapter.buildPartialUpdatePayload(ManageScheduleRecyclerListAdapter.PartialUpdateType.NotificationTimeZoneIsChanging, null);
            _adapter.notifyItemChanged(adapterPosition, payload);
        }
    }

    public void refreshTimeZoneSectionNotificationTimeZone(final String notificationTimeZoneTitle) {
        int adapterPosition = _adapter.getAdapterPositionForTimeZoneSection();
        if (adapterPosition >= 0) {
            ManageScheduleRecyclerListAdapter.PartialUpdatePayload payload =
                    _adapter.buildPartialUpdatePayload(ManageScheduleRecyclerListAdapter.PartialUpdateType.NotificationTimeZoneDidChange, notificationTimeZoneTitle);
            _adapter.notifyItemChanged(adapterPosition, payload);
        }
    }

    /**
     * Rebinds every bucket row so each one redisplays its time after the time zone changes.
     */
    public void refreshBucketTimeWithNewTimeZone() {
        for(Integer bucketCellPosition : _adapter.getBucketCellPositions()) {
            _adapter.notifyItemChanged(bucketCellPosition);
        }
    }

    private void startLoadingData() {
        _loadingView.setVisibility(View.VISIBLE);
        _recyclerContainerView.setVisibility(View.GONE);
        _emptyTextView.setVisibility(View.GONE);
    }

    private void doneLoadingData() {
        // The views are not bound before onViewCreated, so this returns early then.
        if (_loadingView == null) {
            return;
        }
        _loadingView.setVisibility(View.GONE);
        // If loaded with no groups, the message view shows the empty or the no-access text,
        // depending on _hasAccess. If loaded with groups, the list is shown.
        if (_dataProvider.getDataLoadStatus() == 1) {
            if (_dataProvider.getNotificationBuckets() == null || _dataProvider.getNotificationBuckets().isEmpty()) {
                _emptyTextView.setVisibility(View.VISIBLE);
                _recyclerContainerView.setVisibility(View.GONE);
                if (_hasAccess) {
                    _emptyTextView.setText(R.string.wp_todo_manage_notification_groups_empty);
                } else {
                    _emptyTextView.setText(R.string.wp_todo_manage_notification_groups_no_access);
                }
            } else {
                _recyclerContainerView.setVisibility(View.VISIBLE);
                _emptyTextView.setVisibility(View.GONE);
            }
        } else {
            // Any status other than 1, including -1 after a failed load, shows the unable-to-load
            // message.
            _recyclerContainerView.setVisibility(View.GONE);
            _emptyTextView.setVisibility(View.VISIBLE);
            _emptyTextView.setText(R.string.wp_todo_personalize_onoff_unable_to_load_settings);
        }
    }

    private void updatePermissionForPatient() {
        _hasAccess = ToDoUtil.hasSecurityToViewReminderSettings(getPatientContext());
    }
}
