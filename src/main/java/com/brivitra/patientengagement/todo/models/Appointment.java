/*
 * Holds one appointment as decoded from server JSON by its Gson field names and as passed between
 * Android components through a Parcel, and derives display values from it. An appointment may
 * contain component appointments of the same type. Check-in status, check-in CSN and provider are
 * then computed from those components, recursing into each one. Arrival date and formatting time
 * zone are resolved on first call and cached in fields, so later changes to their sources are not
 * seen. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class Appointment implements ITaskItem, Parcelable {
    /**
     * Check-in states with the integer codes carried in the ECheckInStatus field; UNKNOWN uses -1
     * and is also the fallback for any code not listed.
     */
    public enum ECheckInStatus {
        UNKNOWN(-1),
        NOT_OFFERED(1),
        NOT_YET_AVAILABLE(2),
        NOT_STARTED(3),
        IN_PROGRESS(4),
        COMPLETED(5),
        NOT_NEEDED(6);

        private int value;

        ECheckInStatus(int value) { this.value = value; }
        /**
         * Adds a lookup by code beside the built-in lookup by name, scanning every constant; an
         * unmatched code such as 0 or 7 returns UNKNOWN rather than throwing.
         */
        public static ECheckInStatus valueOf(int value) {
            for (ECheckInStatus status: values()) {
                if (status.getValue() == value)
                    return status;
            }
            return UNKNOWN;
        }

        public int getValue() { return value; }
    }

    @SerializedName("CSN")
    private String _csn;

    @SerializedName("VisitType")
    private VisitType _visitType;

    @SerializedName("Providers")
    private final ArrayList<Provider> _providers;

    @SerializedName("orgInfo")
    private OrganizationInfo _orgInfo;

    @SerializedName("PrimaryDepartment")
    private AppointmentDepartment _department;

    @SerializedName("SurgeryTimeOfDay")
    private String _surgeryTimeOfDay;

    @SerializedName("IsSurgery")
    private boolean _surgery;

    @SerializedName("IsTelemedicine")
    private boolean _telemedicine;

    @SerializedName("IsTimeTBD")
    private boolean _timeTbd;

    @SerializedName("IsOnDemand")
    private boolean _onDemandVideoVisit;

    @SerializedName("AreAdditionalStepsRequired")
    private boolean _additionalStepsRequired;

    @SerializedName("ShowOnlyArrivalTime")
    private boolean _showOnlyArrivalTime;

    @SerializedName("DateTime")
    private Date _date;

    /**
     * Has no serialized name; it is filled by setArrivalDate, by the Parcel constructor, or on
     * demand by getArrivalDate parsing _arrivalDateIso.
     */
    private Date _arrivalDate;

    @SerializedName("ArrivalDateTime")
    private String _arrivalDateIso;

    /**
     * Raw code kept as an int; getECheckInStatus maps it through ECheckInStatus.valueOf only when
     * there are no components.
     */
    @SerializedName("ECheckInStatus")
    private int _eCheckInStatus;

    @SerializedName("BarcodeKey")
    private String _barcodeKey;

    @SerializedName("EVisit")
    private EVisit _eVisit;

    @SerializedName("PrimaryProvider")
    private Provider _primaryProvider;

    /**
     * Cache for getFormattingTimeZone; it stays null until that method first runs.
     */
    private TimeZone _timezone;
    /**
     * Taken when the object is constructed and replaced by setTimeZone; getTimeZone returns it,
     * and it is the third fallback in getFormattingTimeZone.
     */
    private TimeZoneInfo _serverTimeZone = ToDoUtil.getCurrentTimeZone();

    @SerializedName("ComponentAppointments")
    private ArrayList<Appointment> _componentAppointments;

    /**
     * Starts with empty, non-null containers so counts and lookups work on an appointment built in
     * code; JSON fields decoded later replace these values.
     */
    public Appointment() {
        _visitType = new VisitType();
        _department = new AppointmentDepartment();
        _providers = new ArrayList<>(1);
        _orgInfo = new OrganizationInfo();
        _componentAppointments = new ArrayList<>();
    }

    public Appointment(Parcel in) {
        _visitType = new VisitType();
        _providers = new ArrayList<>(1);
        _orgInfo = new OrganizationInfo();
        _department = new AppointmentDepartment();
        _componentAppointments = new ArrayList<>();

        _csn = in.readString();
        _surgeryTimeOfDay = in.readString();
        // Six flags in the same order writeToParcel packs them; changing the order on either side
        // swaps the meaning of the flags.
        boolean[] booleans = new boolean[6];
        in.readBooleanArray(booleans);
        _surgery = booleans[0];
        _telemedicine = booleans[1];
        _timeTbd = booleans[2];
        _onDemandVideoVisit = booleans[3];
        _additionalStepsRequired = booleans[4];
        _showOnlyArrivalTime = booleans[5];
        // writeToParcel writes -1 for a missing date, so only positive values become a Date; zero
        // or a negative value leaves the field null.
        long[] dates = new long[2];
        in.readLongArray(dates);
        if (dates[0] >0 ) {
            _date = new Date(dates[0]);
        }
        if (dates[1] >0 ) {
            _arrivalDate = new Date(dates[1]);
        }
        _arrivalDateIso = in.readString();
        _eCheckInStatus = in.readInt();
        _barcodeKey = in.readString();
        _eVisit = in.readParcelable(EVisit.class.getClassLoader());
        _primaryProvider = in.readParcelable(Provider.class.getClassLoader());
        // visit type and department are read past but not kept
        in.readParcelable(VisitType.class.getClassLoader());
        in.readParcelable(AppointmentDepartment.class.getClassLoader());
        // Components are read back recursively through CREATOR, each one consuming its own nested
        // block of the parcel.
        in.readTypedList(_componentAppointments, Appointment.CREATOR);
    }

    /**
     * Returns false for any item, so no appointment is ever matched as the same task as another.
     */
    public boolean isSameTaskItem(ITaskItem item) {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_csn);
        dest.writeString(_surgeryTimeOfDay);
        dest.writeBooleanArray(new boolean[] {_surgery, _telemedicine, _timeTbd, _onDemandVideoVisit, _additionalStepsRequired, _showOnlyArrivalTime});
        // Calls getArrivalDate rather than reading the field, so an arrival time still held only
        // as an ISO string is parsed and written as milliseconds.
        dest.writeLongArray(new long[]{_date == null ? -1 : _date.getTime(), getArrivalDate() == null ? -1 : getArrivalDate().getTime()});
        dest.writeString(_arrivalDateIso);
        dest.writeInt(_eCheckInStatus);
        dest.writeString(_barcodeKey);
        dest.writeParcelable(_eVisit, flags);
        dest.writeParcelable(_primaryProvider, flags);
        dest.writeParcelable(_visitType, flags);
        dest.writeParcelable(_department, flags);
        dest.writeTypedList(_componentAppointments);
    }

    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    public void setDate(Date date) {
        _date = date;
    }

    public Date getDate() {
        return _date;
    }

    public void setArrivalDate(Date date) {
        _arrivalDate = date;
    }

    /**
     * On first call, parses _arrivalDateIso through the MyChartRef component API and caches the
     * result in _arrivalDate. If the string is blank or the API is not registered, it returns
     * whatever _arrivalDate already holds, possibly null.
     */
    public Date getArrivalDate() {
        if (_arrivalDate == null && !StringUtils.isNullOrWhiteSpace(_arrivalDateIso)) {
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefComponentAPI != null) {
                setArrivalDate(myChartRefComponentAPI.getDateFromServerDateFormat(_arrivalDateIso));
            }
        }
        return _arrivalDate;
    }

    public void setCsn(String csn) {
        _csn = csn;
    }

    public String getCsn() {
        return _csn;
    }

    /**
     * Without components this is the appointment's own CSN. With components, they are walked in
     * ascending date order and the CSN of the first one whose status is IN_PROGRESS or NOT_STARTED
     * is returned. For example, components at 9:00 COMPLETED and 10:00 NOT_STARTED give the 10:00
     * CSN. If none qualifies, the result is null.
     */
    public String getCsnForECheckin() {
        if (getComponentCount() == 0)
            return getCsn();
        for (Appointment appointment: sortedComponentsByTime()) {
            switch (appointment.getECheckInStatus()) {
                case IN_PROGRESS:
                case NOT_STARTED:
                    return appointment.getCsn();
            }
        }
        return null;
    }

    /**
     * When the visit type or its name is missing, a fresh VisitType replaces it and that object's
     * name is returned.
     */
    public String getVisitTypeName() {
        if (_visitType == null || _visitType.getName() == null)
            _visitType = new VisitType();
        return _visitType.getName();
    }

    public String getDisplayName(Context context) {
        return getVisitTypeName();
    }

    public int getComponentCount() {
        return _componentAppointments.size();
    }

    public ArrayList<Appointment> getComponentAppointments() {
        return _componentAppointments;
    }

    /**
     * Prefers the first entry of the Providers list. If that list is empty, it falls back to the
     * first component's provider, which may itself recurse into that component's components. It
     * returns null when neither yields one.
     */
    public Provider getProvider() {
        if (_providers != null && _providers.size() > 0) {
            return _providers.get(0);
        }
        else if (getComponentCount() > 0 && _componentAppointments.get(0) != null && _componentAppointments.get(0).getProvider() != null) {
            return _componentAppointments.get(0).getProvider();
        }
        return null;
    }

    public Provider getPrimaryProvider() { return _primaryProvider; }

    /**
     * Returns an empty string rather than null when there is no department or no name.
     */
    public String getLocation() {
        if (_department == null || _department.getName() == null)
            return "";
        return _department.getName();
    }

    public AppointmentDepartment getDepartment() {
        return _department;
    }

    public ArrayList<Provider> getProviders() {
        return _providers;
    }

    public boolean isSurgery() {
        return _surgery;
    }

    public String getSurgeryTimeOfDay() {
        return _surgeryTimeOfDay;
    }

    public boolean isTelemedicine() {
        return _telemedicine;
    }

    /**
     * Resolves the zone once and caches it. The order is the appointment department's zone ID if
     * not blank, then the primary provider's department zone, then the server zone info, then the
     * device default. Zone IDs go through TimeZone.getTimeZone, which yields GMT for an ID it does
     * not recognise. Because of the cache, calling setTimeZone afterwards does not change the
     * result.
     */
    public TimeZone getFormattingTimeZone() {
        if (_timezone == null) {
            if (!StringUtils.isNullOrWhiteSpace(_department.getTimeZone())) {
                _timezone = TimeZone.getTimeZone(_department.getTimeZone());
            }
            else if (getPrimaryProvider() != null && getPrimaryProvider().getDepartment() != null && !StringUtils.isNullOrWhiteSpace(getPrimaryProvider().getDepartment().getTimeZone())) {
                _timezone = TimeZone.getTimeZone(getPrimaryProvider().getDepartment().getTimeZone());
            }
            else if (_serverTimeZone.getTimeZone() != null) {
                _timezone = _serverTimeZone.getTimeZone();
            }
            else {
                _timezone = TimeZone.getDefault();
            }
        }
        return _timezone;
    }

    /**
     * Returns the server zone info's zone, not the cached formatting zone.
     */
    public TimeZone getTimeZone() {
        return _serverTimeZone.getTimeZone();
    }

    public void setTimeZone(TimeZoneInfo zoneInfo) { _serverTimeZone = zoneInfo;}

    public boolean isOnDemandVideoVisit() {
        return _onDemandVideoVisit;
    }

    public boolean isTimeTbd() {
        return _timeTbd;
    }

    public String getBarcodeKey() {

        return _barcodeKey;
    }

    public OrganizationInfo getOrgInfo() {
        return _orgInfo;
    }

    public String getOrgID() {
        return _orgInfo != null ? _orgInfo.getOrganizationID() : null;
    }

    public void setOrgInfo(OrganizationInfo newOrgInfo) {
        _orgInfo = newOrgInfo;
    }

    /**
     * With no components, this maps the stored code. Otherwise it combines the components'
     * statuses, keeping only IN_PROGRESS, COMPLETED, NOT_STARTED and NOT_YET_AVAILABLE. If none
     * are left the result is NOT_YET_AVAILABLE. If all are COMPLETED the result is COMPLETED;
     * otherwise any IN_PROGRESS wins, and then any NOT_STARTED or NOT_YET_AVAILABLE gives
     * NOT_STARTED. For example, COMPLETED plus NOT_YET_AVAILABLE yields NOT_STARTED.
     */
    public ECheckInStatus getECheckInStatus() {
        if (getComponentCount() == 0)
            return ECheckInStatus.valueOf(_eCheckInStatus);

        ArrayList<ECheckInStatus> availableComponentCheckins = getAvailableComponenteCheckins();
        if (availableComponentCheckins.size() == 0)
            return ECheckInStatus.NOT_YET_AVAILABLE;

        boolean allCompleted = true;
        boolean anyIncomplete = false;
        boolean anyInProgress = false;
        for (ECheckInStatus status: availableComponentCheckins) {
            switch (status) {
                case COMPLETED:
                    break;
                case NOT_STARTED:
                case NOT_YET_AVAILABLE:
                    allCompleted = false;
                    anyIncomplete = true;
                    break;
                case IN_PROGRESS:
                    allCompleted = false;
                    anyInProgress = true;
                    break;
                default:
                    allCompleted = false;
            }
        }
        if (allCompleted)
            return ECheckInStatus.COMPLETED;
        if (anyInProgress)
            return ECheckInStatus.IN_PROGRESS;
        if (anyIncomplete)
            return ECheckInStatus.NOT_STARTED;
        return  ECheckInStatus.UNKNOWN;

    }

    public boolean areAdditionalStepsRequired() { return _additionalStepsRequired; }

    public EVisit getEVisit() { return _eVisit; }

    public boolean isEVisit() { return _eVisit != null; }

    /**
     * True only when the flag is set and an arrival date can be resolved, which may trigger the
     * parse in getArrivalDate.
     */
    public boolean isShowOnlyArrivalTime() { return _showOnlyArrivalTime && getArrivalDate() != null; }
    /******************** PRIVATE APIS ***************************/
    private ArrayList<ECheckInStatus> getAvailableComponenteCheckins() {
        // Adds one entry per component whose status is one of the four listed states; NOT_OFFERED,
        // NOT_NEEDED and UNKNOWN are left out. A component that has components of its own reports
        // its combined status.
        ArrayList<ECheckInStatus> componentStatus = new ArrayList<>();
        for (Appointment appointment: _componentAppointments) {
            switch (appointment.getECheckInStatus()) {
                case IN_PROGRESS:
                case COMPLETED:
                case NOT_STARTED:
                case NOT_YET_AVAILABLE:
                    componentStatus.add(appointment.getECheckInStatus());
                    break;
                default:
                    break;
            }
        }
        return componentStatus;
    }

    private ArrayList<Appointment> sortedComponentsByTime() {
        // Sorts a copy so the stored component order is untouched; the comparator needs every
        // component to have a non-null date.
        ArrayList<Appointment> sortedComponents = new ArrayList<>(_componentAppointments);
        Collections.sort(sortedComponents, new Comparator<Appointment>() {
            @Override
            public int compare(Appointment o1, Appointment o2) {
                return o1.getDate().compareTo(o2.getDate());
            }
        });
        return sortedComponents;
    }

}
