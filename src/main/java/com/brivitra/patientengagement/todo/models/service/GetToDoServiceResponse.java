package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Order;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that represents the Service response to a to-do request.
 */
public class GetToDoServiceResponse {
    @SerializedName("Appointments")
    private List<Appointment> _appointments = new ArrayList<>();
    @SerializedName("HealthAdvisories")
    private List<HealthAdvisory> _healthAdvisories = new ArrayList<>();
    @SerializedName("Tasks")
    private List<Task> _tasks = new ArrayList<>();
    /**
     * Treated as on when the IsNotifOn key is absent, because the default is true.
     */
    @SerializedName("IsNotifOn")
    private boolean _isNotifOn = true;
    @SerializedName("AdditionalTimeZoneSettings")
    private TimeZoneSetting _timeZoneSetting = new TimeZoneSetting();
    /**
     * Unlike the fields above, this one has no SerializedName annotation. setUpcomingOrders
     * supplies it.
     */
    private List<Order> _upcomingOrders = new ArrayList<>();

    /**
     * Should not be instantiated directly.
     */
    private GetToDoServiceResponse() {}

    /**
     * @return The list of appointments in this response.
     */
    public List<Appointment> getAppointments() {
        return _appointments;
    }

    public void setAppointments(List<Appointment> appointments) {
        this._appointments = appointments;
    }

    /**
     * @return The list of health advisories in this response.
     */
    public List<HealthAdvisory> getHealthAdvisories() {
        return _healthAdvisories;
    }

    public void setHealthAdvisories(List<HealthAdvisory> healthAdvisories) {
        this._healthAdvisories = healthAdvisories;
    }

    /**
     * @return The list of upcoming orders in this response.
     */
    public List<Order> getUpcomingOrders() {
        return _upcomingOrders;
    }

    public void setUpcomingOrders(List<Order> upcomingOrders) {
        this._upcomingOrders = upcomingOrders;
    }

    /**
     * @return The list of tasks in this response.
     */
    public List<Task> getTasks() {
        return _tasks;
    }
    public void setTasks(List<Task> tasks) {
        _tasks = tasks;
    }

    /**
     * @return true if notifications are on, false otherwise.
     */
    public boolean getIsNotifOn() {
        return _isNotifOn;
    }

    /**
     * @return The current {@link TimeZoneSetting}
     */
    public TimeZoneSetting getUserTimeZoneSetting() {
        // An explicit null AdditionalTimeZoneSettings overwrites the default. In that case a fresh
        // default setting is returned instead.
        if (_timeZoneSetting != null) {
            return _timeZoneSetting;
        }
        return new TimeZoneSetting();
    }

    /**
     * @param newTimeZoneInfo New {@link TimeZoneInfo}
     */
    public void setNewNotificationTimeZone(TimeZoneInfo newTimeZoneInfo) {
        // Changes the stored setting in place, so later getUserTimeZoneSetting calls return the
        // new zone.
        if (_timeZoneSetting == null) {
            _timeZoneSetting = new TimeZoneSetting();
        }
        _timeZoneSetting.setNewNotificationTimeZone(newTimeZoneInfo);
    }

}
