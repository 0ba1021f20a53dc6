/*
 * Holds the data for one appointment, fills it from an XML response, carries it between Android
 * components through a Parcel, and works out display values from it. parse walks the child
 * elements up to the given end tag and stores each known one through a setter or straight into a
 * field. The Parcel constructor and writeToParcel must read and write the same fields in exactly
 * the same order. An appointment with component appointments is composite, and its actions,
 * eCheck-In status, title and phone are gathered from its components. Primary provider, primary
 * department and time zone are filled in lazily on first read and then cached in their fields.
 */
package epic.mychart.android.library.appointments.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.telemedicine.InitVideoResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The appointment class holds information about an appointment.
 *
 */
public class Appointment implements IParcelable {

    /**
     * A non-empty list makes this a composite appointment. parse refills this final list in place
     * with clear and addAll, and getComponentAppointments hands out this same list, so a caller's
     * changes reach this object.
     */
    private final List<Appointment> _componentAppointments = new ArrayList<>(0);

    private String _dat;
    /**
     * equals compares CSNs first when both appointments have one, and falls back to _dat only when
     * either CSN is null.
     */
    private String _csn;
    /**
     * Final, so it is never replaced. The default constructor creates an empty Category, the
     * Parcel constructor reads one, and setVisitType fills it in place.
     */
    private final Category _visitType;
    private String _apptStatus;
    /**
     * May stay null after parsing. getPrimaryProvider can later fill it from the first entry of
     * _providers and keep that value.
     */
    private Provider _primaryProvider;
    /**
     * Set straight from a PrimaryDepartment element, or filled lazily by getPrimaryDepartment from
     * the primary provider's department.
     */
    private Department _primaryDepartment;
    /**
     * Replaced as a whole by the provider or providers elements. After a providers element it
     * always holds at least one entry, because parse adds a blank Provider when the list comes
     * back empty.
     */
    private final ArrayList<Provider> _providers = new ArrayList<>(1);

    private final ArrayList<HistoryQuestionnaire> _historyQuestionnaires = new ArrayList<>(0);
    private final ArrayList<Questionnaire> _questionnaires = new ArrayList<>(0);
    private final ArrayList<ECheckInStep> _eCheckInSteps = new ArrayList<>(0);

    private AppointmentConfirmStatus _confirmStatus;
    private String _patientInstruction;
    private String _htmlPatientInstruction;
    /**
     * When this is not blank the time is fuzzy. getDate then snaps the hour, and isTimeTbd reports
     * false.
     */
    private String _surgeryTimeOfDay;
    private boolean _timeNull;
    private boolean _cancelRequestAllowed;
    private boolean _cancelDirectAllowed;
    private boolean _cancelRequestSent;
    private boolean _surgery;
    private boolean _clinicalInformationAvailable;
    private boolean _telemedicine;
    private boolean _canJoinVideoVisit;
    private boolean _timeTbd;
    private boolean _addableToWaitList;
    private boolean _hasPdfSnapshot;
    private boolean _canDisplayDuration;
    private boolean _onWaitList;
    private boolean _additionalStepsRequired;
    private boolean _canReschedule;
    /**
     * Not read from XML. It changes only through setFullyLoaded or the parcel.
     */
    private boolean _fullyLoaded;
    private boolean _pvgAvailable;
    private boolean _isInHomeVisit;
    private boolean _onDemandVideoVisit;
    private boolean _notViewed;
    private boolean _canceled;
    private boolean _noShow;
    private boolean _leftWithoutSeen;
    private boolean _isDXRAppointment;
    private boolean _clinicalNoteAvailable;
    private boolean _isEVisit;
    private boolean _showOnlyArrivalTime;
    private boolean _isUserInitiatedArrivalAllowed;
    private boolean _hasNotificationBeenSent;
    private boolean _isHovPreadmission;

    /**
     * May be null. writeToParcel encodes null as -1, and the Parcel constructor turns any value of
     * zero or less back into null.
     */
    private Date _date;
    private Date _dischargeDate;
    private Copay _copay;
    private String _deptTimeZone;
    private WaitListEntry _waitListEntry;
    private Date _arrivalDateTime;
    private int _durationMinutes;
    private String _earlyArrivalReason;
    private String _barcodeKey;
    /**
     * Cache filled by the first getTimeZone call. It is not written to the parcel, so an
     * unparceled copy works it out again on first use.
     */
    private TimeZone _timezone;
    private ECheckInStatus _eCheckInStatus = ECheckInStatus.Unknown;
    /**
     * Null until a barcode element is decoded. writeToParcel writes a zero-length array for null,
     * so after unparceling the field is an empty array instead of null.
     */
    private byte[] _barcodeBytes = null;

    /**
     * The default constructor sets -1. A vendorid element then replaces it with its integer value,
     * or with 0 when the text is not a number.
     */
    private int _vendorID;
    private String _fdiID;
    private String _waitRoomFdiID;
    /**
     * Stays UNDEFINED unless a cannotjoinreason element or the parcel supplies a value.
     */
    private InitVideoResponse.TelemedicineCannotJoinReason _cannotJoinReason = InitVideoResponse.TelemedicineCannotJoinReason.UNDEFINED;
    private int _earlyStartDuration;
    private EVisit _eVisit;
    private String _patientNextStepInstructions;
    private int _selfArrivalMechanism;
    private String _referenceID;
    /**
     * Falls back to DEFAULT when the element text is not a number. valueOf also returns DEFAULT
     * for a number it does not know.
     */
    private ArrivalStatus _arrivalStatus = ArrivalStatus.DEFAULT;
    private final ArrayList<String> _additionalActions = new ArrayList<String>();
    /**
     * Starts as an empty object. orginfo elements are parsed into this instance in place, and
     * getOrgInfoList puts it into _orgInfoList when that list is empty.
     */
    private OrganizationInfo _orgInfo = new OrganizationInfo();
    private List<OrganizationInfo> _orgInfoList = new ArrayList<OrganizationInfo>();
    /**
     * Unknown until a visitcategory element arrives. While it is Unknown, isSurgery relies on the
     * parsed flag; once set, it controls the surgery test, the instruction joining and the choice
     * of title.
     */
    private VisitCategory _visitCategory = VisitCategory.Unknown;
    private AppointmentLocation _location = new AppointmentLocation();
    /**
     * Replaced as a whole by a cases element. getCases swaps a null list for an empty one, so
     * readers can iterate it without a null check.
     */
    private List<SurgicalCase> _cases = new ArrayList<SurgicalCase>();
    private boolean _moAVS = false;
    private AvsType _avsType = AvsType.Unknown;
    // Procedure data read from XML parsing or derived from the surgical cases
    private int _procedureCount;
    /**
     * Comes from XML, or is set by getProcedureCount to the name of the first procedure found when
     * it counts procedures from the cases.
     */
    private String _primaryProcedureName;

    public void setDat(final String dat) { _dat = dat; }
    public String getDat() {
        return _dat;
    }

    public void setDate(final Date date) { _date = date; }

    /**
     * This method returns the date of the appointment. If the appointment has a surgery time of day,
     * the time is set to midnight when the time of day contains "am" and to noon when it contains "pm".
     *
     * @return the appointment's date.
     */
    public Date getDate() {
        if (isTimeFuzzy()) {
            // Uses the formatting time zone, so the hour is snapped in the same zone the date is
            // shown in. For telemedicine visits that is the device zone.
            Calendar calendar = Calendar.getInstance(getFormattingTimeZone());
            calendar.setTime(_date);
            if (_surgeryTimeOfDay.toLowerCase().contains("am")) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                return calendar.getTime();
            } else if (_surgeryTimeOfDay.toLowerCase().contains("pm")) {
                calendar.set(Calendar.HOUR_OF_DAY, 12);
                return calendar.getTime();
            }
        }

        return _date;
    }

    /**
     * This method returns the date of the appointment's discharge.
     *
     * @return the date of the appointment's discharge.
     */
    public Date getDischargeDate() {
        return _dischargeDate;
    }
    public void setDischargeDate(final Date date) { _dischargeDate = date; }

    public void setIsTimeNull(final boolean isTimeNull) { _timeNull = isTimeNull; }

    /**
     * This method returns whether or not the appointment's time currently exists.
     *
     * @return whether or not the appointment's time currently exists.
     */
    public boolean isTimeNull() { return _timeNull; }

    /**
     * This method returns whether or not the date/time of the appointment is fuzzy. Currently, a
     * fuzzy appointment is one that includes a time of day for the appointment (i.e. "Late
     * Afternoon"). In this scenario, there is no specific time, so the date/time is "fuzzy".
     *
     * @return whether or not the date/time of the appointment is fuzzy.
     */
    public boolean isTimeFuzzy() {
        // Whitespace-only text counts as no time of day, so such an appointment is not fuzzy.
        return !StringUtils.isNullOrWhiteSpace(_surgeryTimeOfDay);
    }

    public void setCsn(final String csn) { _csn = csn; }
    public String getCsn() {
        return _csn;
    }

    /**
     * Expects the parser to sit on the visit type start tag. When the element's namespace matches
     * that service's namespace, the element has a structure that Category.parse reads. Otherwise
     * the element's text alone becomes the name.
     */
    void setVisitType(XmlPullParser parser) throws XmlPullParserException, IOException {
        // check how to parse the visitType based on the namespace of the api it's using
        if (parser.getNamespace().equalsIgnoreCase(XmlUtil.getEpicNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service))) {
            _visitType.parse(parser, "VisitType");
        } else {
            _visitType.setName(parser.nextText());
        }
    }
    public String getVisitTypeName(Context context) {
        // Resolves the StringBox chosen by getVisitTypeNameStringInfo against the given Context,
        // because some choices are string resources or text built only when a Context is at hand.
        return getVisitTypeNameStringInfo().getString(context);
    }
    /**
     * Returns a StringBox, not a String, so the title can be resolved later against a Context. The
     * visit category is checked first: admissions, past admissions and labor-and-delivery visits
     * get fixed or procedure-based titles. Every other category, Unknown included, uses the visit
     * type name, the component appointments or the e-visit reason.
     */
    public StringBox getVisitTypeNameStringInfo() {
        switch(getVisitCategory()) {
            case UpcomingAdmission:
                // This must come before the name check below. When no count was parsed,
                // getProcedureCount sets _primaryProcedureName as a side effect while counting the
                // cases' procedures.
                int procedureCount = getProcedureCount();
                if (procedureCount == 0) {
                    // If we have no cases/procedures, use the default admission visit type title
                    return new StringBox.StringResourceBox(R.string.wp_appointment_type_hospital_visit);
                } else if (procedureCount == 1) {
                    if (StringUtils.isNullOrWhiteSpace(_primaryProcedureName)) {
                        // If we have no default name, use the default admission visit type title
                        return new StringBox.StringResourceBox(R.string.wp_appointment_type_hospital_visit);
                    } else {
                        // If we have only one case with one procedure, just use that procedure's name
                        return new StringBox.ConcreteStringBox(_primaryProcedureName);
                    }
                } else {
                    // If we have more than one procedure, use a generic title
                    return new StringBox.StringResourceBox(R.string.wp_appointment_type_upcoming_procedures);
                }
            case PastAdmission:
                // Past admissions ignore procedures and visit type and always get the hospital
                // visit title.
                return getVisitTitleInfoForAdmissions();
            case UpcomingLD:
                return new StringBox.StringResourceBox(R.string.wp_appointment_type_upcoming_delivery);
            default:
                if (StringUtils.isNullOrWhiteSpace(_visitType.getName())) {
                    // Captured as a final local so the anonymous generator below can use it. The
                    // count is fixed when the box is made, but the component names are looked up
                    // only when the string is generated.
                    final int componentVisitCount = getComponentAppointments().size();
                    if (isCompositeAppointment() && componentVisitCount > 0) {
                        // If the visit's a composite with one component, use the visit type of that component
                        if (componentVisitCount == 1) {
                            // Recurses, so a single component that is itself composite gets its
                            // title by the same rules.
                            return getComponentAppointments().get(0).getVisitTypeNameStringInfo();
                        } else {
                            // If the visit's a composite, with more than one component, provide a custom title
                            return new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                                @Override
                                public String generateString(Context context) {
                                    String firstComponentName = getComponentAppointments().get(0).getVisitTypeName(context);
                                    if (componentVisitCount == 2) {
                                        String secondComponentName = getComponentAppointments().get(1).getVisitTypeName(context);
                                        return context.getString(R.string.wp_appointment_panel_visit_title_two_component_appointments,
                                                firstComponentName, secondComponentName);
                                    } else {
                                        return context.getString(R.string.wp_appointment_panel_visit_title_more_than_two_component_appointments,
                                                firstComponentName,
                                                Integer.toString(componentVisitCount - 1));
                                    }
                                }
                            });
                        }
                    } else {
                        // If we have no visit type for a regular visit, use a generic title
                        return new StringBox.StringResourceBox(R.string.wp_appointment_visit_default_name);
                    }
                } else {
                    if (isEVisit()) {
                        // Read now so the generator only formats text later. The visit type name
                        // itself is not shown for an e-visit; the result combines the custom
                        // e-visit title with this reason.
                        final String eVisitReason = getEVisit().getReasonForVisit();
                        return new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                            @Override
                            public String generateString(Context context) {
                                return context.getString(R.string.wp_evisit_visit_type_display,
                                        CustomStrings.get(context, CustomStrings.StringType.EVisitTitle), eVisitReason);
                            }
                        });
                    } else {
                        return new StringBox.ConcreteStringBox(_visitType.getName());
                    }
                }
        }
    }
    public StringBox getVisitTitleInfoForAdmissions() {
        // Always returns the hospital visit resource, whatever the appointment's data.
        return new StringBox.StringResourceBox(R.string.wp_appointment_type_hospital_visit);
    }

    public void setApptStatus(final String status) { _apptStatus = status; }
    public String getApptStatus() {
        return _apptStatus;
    }

    public void setProvider(Provider provider) {
        _primaryProvider = provider;
    }

    public Provider getPrimaryProvider() {
        // The fallback to the first listed provider applies only while the panel-appointments
        // feature is unavailable. The result is stored, so later calls return that same provider
        // even if the list or the feature state changes.
        if (_primaryProvider == null && !Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS) &&
                _providers.size() > 0) {
            _primaryProvider = _providers.get(0);
        }
        return _primaryProvider;
    }

    public Department getPrimaryDepartment() {
        // Uses the primary provider's department when none was parsed and panel appointments are
        // unavailable. With the feature available, only a department set by parse or the parcel is
        // returned.
        if (_primaryDepartment == null && !Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS)) {
            Provider primaryProvider = getPrimaryProvider();
            _primaryDepartment = (primaryProvider == null) ? null : primaryProvider.getDepartment();
        }
        return _primaryDepartment;
    }

    public ArrayList<Provider> getProviders() {
        // Returns the stored list itself, so changes made by the caller change this appointment.
        return _providers;
    }

    public List<HistoryQuestionnaire> getHistoryQuestionnaires() {
        return _historyQuestionnaires;
    }

    public List<Questionnaire> getQuestionnaires() {
        return _questionnaires;
    }

    public List<ECheckInStep> getECheckInSteps() {
        return _eCheckInSteps;
    }

    /**
     * For a composite, starts from a copy of this appointment's own actions and appends each
     * component's actions. A component's list is itself aggregated when that component is
     * composite. Repeats are then removed by string equality; for example, own [A] with components
     * [A, B] and [B] holds A and B once each. A single appointment returns its stored list
     * directly.
     */
    public List<String> getAdditionalActions() {
        if (isCompositeAppointment()) {
            List<String> aggregatedActions = new ArrayList<>(_additionalActions);
            for (Appointment component : getComponentAppointments()) {
                aggregatedActions.addAll(component.getAdditionalActions());
            }
            return ListUtil.removeDuplicates(aggregatedActions, new ListUtil.IDuplicateDetector<String>() {
                @Override
                public boolean isDuplicate(String newItem, String listItem) {
                    return newItem.equals(listItem);
                }
            });
        } else {
            return _additionalActions;
        }
    }

    public void setShowOnlyArrivalTime(boolean showOnlyArrivalTime){
        _showOnlyArrivalTime = showOnlyArrivalTime;
    }
    public boolean isShowOnlyArrivalTime(){
        // Only use the flag when there is an arrival time and the appointment time is known
        return _showOnlyArrivalTime && _arrivalDateTime != null && !_timeTbd && !_timeNull;
    }

    public void setCancelRequestAllowed(boolean cancelRequestAllowed) { _cancelRequestAllowed = cancelRequestAllowed; }

    /**
     * This method returns whether or not the appointment can be cancelled. For appointments that are
     * not external, the feature APPTCANCEL must be enabled.
     *
     * @return whether or not the appointment can be cancelled.
     */
    public boolean isCancelRequestAllowed() {
        // External appointments skip the feature check and use only the stored flag. A
        // non-external appointment with the feature off gets false whatever the XML said.
        if (!isExternal() && !Session.isFeatureEnabled("APPTCANCEL")) {
            return false;
        }

        return _cancelRequestAllowed;
    }

    public void setCancelDirectAllowed(boolean _cancelDirectAllowed) { this._cancelDirectAllowed = _cancelDirectAllowed; }

    /**
     * This method returns whether or not a direct cancellation is allowed. For appointments that are
     * not external, the feature APPTDIRCANCEL must be enabled.
     *
     * @return whether or not a direct cancellation is allowed.
     */
    public boolean isCancelDirectAllowed() {
        // Same gate as isCancelRequestAllowed, with the direct-cancel feature: external
        // appointments rely only on the stored flag.
        if (!isExternal() && !Session.isFeatureEnabled("APPTDIRCANCEL")) {
            return false;
        }

        return _cancelDirectAllowed;
    }

    public void setIsCancelRequestSent(boolean cancelRequestSent) { _cancelRequestSent = cancelRequestSent; }
    public boolean isCancelRequestSent() {
        return _cancelRequestSent;
    }

    public void setIsSurgery(final boolean isSurgery) { _surgery = isSurgery; }

    /**
     * This method determines whether or not this appointment is a surgery or not.
     *
     * @return whether or not this appointment is a surgery or not.
     */
    public boolean isSurgery() {
        // A known visit category overrides the parsed flag. For example, PastSurgery gives false
        // even when the surgery flag is true, and UpcomingSurgery gives true even when it is
        // false.
        if (_visitCategory == VisitCategory.Unknown) {
            return _surgery;
        } else {
            return _visitCategory == VisitCategory.UpcomingSurgery;
        }
    }

    public void setIsClinicalInformationAvailable(boolean value) { _clinicalInformationAvailable = value; }

    /**
     * Whether the customer has access to view clinical information related
     * to this appointment.
     *
     * @return true if it is available for viewing, false otherwise.
     */
    public boolean isClinicalInformationAvailable() {
        return _clinicalInformationAvailable;
    }

    public void setIsClinicalNoteAvailable(boolean value) { _clinicalNoteAvailable = value; }

    /**
     * Whether the customer has access to view clinical notes related
     * to this appointment.
     *
     * @return true if it is available for viewing, false otherwise.
     */
    public boolean isClinicalNoteAvailable() { return _clinicalNoteAvailable; }
    public void setConfirmStatus(final AppointmentConfirmStatus status) { _confirmStatus = status; }
    public AppointmentConfirmStatus getConfirmStatus() {
        return _confirmStatus;
    }

    public void setPatientInstruction(String patientInstruction) {
        _patientInstruction = patientInstruction;
    }
    /**
     * For an upcoming admission with cases, the stored instruction is ignored. Each case's plain
     * instructions are joined with newlines, and empty ones are skipped. Example: cases with
     * "Fast" and "" give "Fast". When no case has any instructions the result is the empty string,
     * not the stored instruction.
     */
    public String getPatientInstruction() {
        // For upcoming admissions with surgical cases, join the patient instructions of the cases
        if (_visitCategory == VisitCategory.UpcomingAdmission && _cases != null && _cases.size() > 0) {
            List<String> patientInstructions = new ArrayList<>();
            for (SurgicalCase currentCase : _cases) {
                String currentPatientInstruction = currentCase.getPlainPatientInstructions();
                if (!StringUtil.isNullOrEmpty(currentPatientInstruction)) {
                    patientInstructions.add(currentPatientInstruction);
                }
            }

            return TextUtils.join("\n", patientInstructions);
        } else {
            return _patientInstruction;
        }
    }
    /**
     * Private because only parse sets the HTML form of the instructions.
     */
    private void setHtmlPatientInstruction(final String htmlPatientInstruction) {
        _htmlPatientInstruction = htmlPatientInstruction;
    }
    public String getHtmlPatientInstruction() {
        return _htmlPatientInstruction;
    }

    public void setSurgeryTimeOfDay(final String surgeryTimeOfDay) {
        _surgeryTimeOfDay = surgeryTimeOfDay;
    }
    public String getSurgeryTimeOfDay() {
        return _surgeryTimeOfDay;
    }

    public boolean isPVGAvailable() {
        return _pvgAvailable;
    }

    public boolean isInHomeVisit() {
        // A telemedicine visit always counts as in-home, whatever the parsed in-home flag says.
        return isTelemedicine() || _isInHomeVisit;
    }

    /**
     * Whether the appointment is an HOV preadmission.
     *
     * @return true if applicable, false otherwise.
     */
    public boolean isHovPreadmission() {
        return _isHovPreadmission;
    }

    public void setOrganizationInfo(OrganizationInfo orgInfo){
        _orgInfo = orgInfo;
    }
    /**
     * Fills only the fields of _orgInfo that are still empty from oi; values already present are
     * kept. The external flag is copied, in its string form, only when _orgInfo has none yet.
     * _orgInfo is changed in place, so if getOrgInfoList already put it in the list, the list
     * entry shows the change too.
     */
    public void updateOrganizationInfo(OrganizationInfo oi) {
        if (StringUtil.isNullOrEmpty(_orgInfo.getOrganizationID())) {
            _orgInfo.setOrganizationID(oi.getOrganizationID());
        }
        if (StringUtil.isNullOrEmpty(_orgInfo.getOrganizationName())) {
            _orgInfo.setOrganizationName(oi.getOrganizationName());
        }
        if(StringUtil.isNullOrEmpty(_orgInfo.getImageUrl())){
            _orgInfo.setImageUrl(oi.getImageUrl());
        }
        if(_orgInfo.isExternal() == null){
            _orgInfo.setIsExternal(Boolean.toString(oi.isExternal()));
        }
    }
    public OrganizationInfo getOrganizationInfo(){
        // getOrgInfoList is called first and puts _orgInfo into an empty list. So when no list was
        // parsed or set, this returns _orgInfo itself; otherwise it returns the first entry of the
        // list.
        return getOrgInfoList().size() > 0 ? _orgInfoList.get(0) : new OrganizationInfo();
    }

    public void setOrgInfoList(List<OrganizationInfo> orgInfoList){
        // Copies the entries into this appointment's own list, replacing the old ones, so later
        // changes to the caller's list do not reach it.
        _orgInfoList.clear();
        _orgInfoList.addAll(orgInfoList);
    }
    public List<OrganizationInfo> getOrgInfoList(){
        // Changes state on read. An empty list gets _orgInfo added to it, and a null _orgInfo is
        // first replaced with an empty one. The list returned is therefore never empty.
        if(_orgInfoList.size() == 0){
            if(_orgInfo == null){
                _orgInfo = new OrganizationInfo();
            }
            _orgInfoList.add(_orgInfo);
        }
        return _orgInfoList;
    }

    public boolean isDXRAppointment(){
        return _isDXRAppointment;
    }

    public void setReferenceID(String referenceID){
        _referenceID = referenceID;
    }
    public String getReferenceID(){
        return _referenceID;
    }

    public void setMOAVS(boolean moAVS) { _moAVS = moAVS; }
    public boolean hasMOAVS() { return _moAVS; }

    public AvsType getAvsType() { return _avsType; }
    public void setAvsType(AvsType avsType) { _avsType = avsType; }

    public boolean getHasNotificationBeenSent() { return _hasNotificationBeenSent; }
    public void setHasNotificationBeenSent(boolean hasNotificationBeenSent) { _hasNotificationBeenSent = hasNotificationBeenSent; }

    public Appointment() {
        // The Category is created here because _visitType is final and setVisitType only fills it.
        // The Parcel constructor reads its own instead.
        _visitType = new Category();
        _vendorID = -1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read. Component appointments are
     * rebuilt through this same CREATOR, so nested composites unparcel recursively.
     */
    public Appointment(final Parcel parcel) {
        parcel.readTypedList(_componentAppointments, CREATOR);
        _dat = parcel.readString();
        _csn = parcel.readString();
        _visitType = parcel.readParcelable(Category.class.getClassLoader());
        _apptStatus = parcel.readString();
        _primaryProvider = parcel.readParcelable(Provider.class.getClassLoader());
        _primaryDepartment = parcel.readParcelable(Department.class.getClassLoader());
        parcel.readTypedList(_historyQuestionnaires, HistoryQuestionnaire.CREATOR);
        parcel.readTypedList(_questionnaires, Questionnaire.CREATOR);
        parcel.readTypedList(_eCheckInSteps, ECheckInStep.CREATOR);

        try {
            // writeToParcel writes an empty string for a null status. valueOf rejects that with
            // IllegalArgumentException, and the catch turns it back into null.
            _confirmStatus = AppointmentConfirmStatus.valueOf(parcel.readString());
        } catch (IllegalArgumentException e){
            _confirmStatus = null;
        }

        _patientInstruction = parcel.readString();
        _htmlPatientInstruction = parcel.readString();
        _surgeryTimeOfDay = parcel.readString();

        // Thirty-two entries, matching the length of the array writeToParcel builds; the lengths
        // must agree for readBooleanArray.
        boolean[] booleans = new boolean[32];
        parcel.readBooleanArray(booleans);

        _timeNull = booleans[0];
        _cancelRequestAllowed = booleans[1];
        _cancelDirectAllowed = booleans[2];
        _cancelRequestSent = booleans[3];
        _surgery = booleans[4];
        // index 5 is unused
        _clinicalInformationAvailable = booleans[6];
        _telemedicine = booleans[7];
        _canJoinVideoVisit = booleans[8];
        _timeTbd = booleans[9];
        _addableToWaitList = booleans[10];
        _hasPdfSnapshot = booleans[11];
        _canDisplayDuration = booleans[12];
        _onWaitList = booleans[13];
        _additionalStepsRequired = booleans[14];
        _canReschedule = booleans[15];
        _fullyLoaded = booleans[16];
        _pvgAvailable = booleans[17];
        _isInHomeVisit = booleans[18];
        _onDemandVideoVisit = booleans[19];
        _notViewed = booleans[20];
        _canceled = booleans[21];
        _noShow = booleans[22];
        _leftWithoutSeen = booleans[23];
        _moAVS = booleans[24];
        _isDXRAppointment = booleans[25];
        _clinicalNoteAvailable = booleans[26];
        _isEVisit = booleans[27];
        _showOnlyArrivalTime = booleans[28];
        _isUserInitiatedArrivalAllowed = booleans[29];
        _hasNotificationBeenSent = booleans[30];
        _isHovPreadmission = booleans[31];

        // -1 written for a null date fails the greater-than-zero test and leaves the field null. A
        // date at or before the epoch is also restored as null.
        long timeMillis = parcel.readLong();
        if (timeMillis > 0) {
            _date = new Date(timeMillis);
        }

        long dischargeTimeMillis = parcel.readLong();
        if (dischargeTimeMillis > 0){
            _dischargeDate = new Date(dischargeTimeMillis);
        }

        _copay = parcel.readParcelable(Copay.class.getClassLoader());
        _deptTimeZone = parcel.readString();

        parcel.readTypedList(_providers, Provider.CREATOR);

        _waitListEntry = parcel.readParcelable(WaitListEntry.class.getClassLoader());

        // Reads the stored code. Any number ECheckInStatus does not know becomes Unknown.
        _eCheckInStatus = ECheckInStatus.valueOf(parcel.readInt());

        long arrivalDateTime = parcel.readLong();
        if (arrivalDateTime > 0){
            _arrivalDateTime = new Date(arrivalDateTime);
        }

        // Reads the length written first and sizes the array to it, so that readByteArray receives
        // an array of the matching length.
        _barcodeBytes = new byte[parcel.readInt()];
        parcel.readByteArray(_barcodeBytes);

        _durationMinutes = parcel.readInt();
        _earlyArrivalReason = parcel.readString();
        _barcodeKey = parcel.readString();

        // Numbers are mapped back to enum values. The same pattern is used for visit category and
        // AVS type below, where unknown numbers fall back to Unknown.
        _cannotJoinReason = InitVideoResponse.TelemedicineCannotJoinReason.getEnum(parcel.readInt());
        _vendorID = parcel.readInt();
        _fdiID = parcel.readString();
        _waitRoomFdiID = parcel.readString();
        _earlyStartDuration = parcel.readInt();

        _orgInfo = parcel.readParcelable(OrganizationInfo.class.getClassLoader());
        parcel.readTypedList(_orgInfoList, OrganizationInfo.CREATOR);

        _referenceID = parcel.readString();
        _visitCategory = VisitCategory.valueOf(parcel.readInt());

        _location = parcel.readParcelable(AppointmentLocation.class.getClassLoader());

        _avsType = AvsType.valueOf(parcel.readInt());

        _eVisit = parcel.readParcelable(EVisit.class.getClassLoader());

        _patientNextStepInstructions = parcel.readString();
        _selfArrivalMechanism = parcel.readInt();
    }



	@Override
    public void writeToParcel(final Parcel parcel, int flags) {
        parcel.writeTypedList(_componentAppointments);
        parcel.writeString(_dat);
        parcel.writeString(_csn);
        parcel.writeParcelable(_visitType, flags);
        parcel.writeString(_apptStatus);
        parcel.writeParcelable(_primaryProvider, flags);
        parcel.writeParcelable(_primaryDepartment, flags);
        parcel.writeTypedList(_historyQuestionnaires);
        parcel.writeTypedList(_questionnaires);
        parcel.writeTypedList(_eCheckInSteps);

        AppointmentConfirmStatus cs = _confirmStatus;
        // A null status is written as an empty string, which the reading side turns back into
        // null.
        parcel.writeString(cs == null ? "" : cs.name());

        parcel.writeString(_patientInstruction);
        parcel.writeString(_htmlPatientInstruction);
        parcel.writeString(_surgeryTimeOfDay);

        // A false is written in the sixth position so that every later flag keeps the index the
        // Parcel constructor reads it from.
        parcel.writeBooleanArray(new boolean[] { _timeNull, _cancelRequestAllowed, _cancelDirectAllowed,
                _cancelRequestSent, _surgery, false, _clinicalInformationAvailable,
                _telemedicine, _canJoinVideoVisit, _timeTbd, _addableToWaitList, _hasPdfSnapshot, _canDisplayDuration,
                _onWaitList, _additionalStepsRequired, _canReschedule, _fullyLoaded, _pvgAvailable, _isInHomeVisit,
                _onDemandVideoVisit, _notViewed, _canceled, _noShow, _leftWithoutSeen, _moAVS, _isDXRAppointment,
                _clinicalNoteAvailable, _isEVisit, _showOnlyArrivalTime, _isUserInitiatedArrivalAllowed, _hasNotificationBeenSent,
                _isHovPreadmission });

        // Null dates are written as -1 so the reading side can restore them as null.
        parcel.writeLong(_date == null ? -1 : _date.getTime());
        parcel.writeLong(_dischargeDate == null ? -1 : _dischargeDate.getTime());

        parcel.writeParcelable(_copay, flags);
        parcel.writeString(_deptTimeZone);
        parcel.writeTypedList(_providers);
        parcel.writeParcelable(_waitListEntry, flags);
        parcel.writeInt(_eCheckInStatus.getValue());

        parcel.writeLong(_arrivalDateTime != null ? _arrivalDateTime.getTime() : -1);

        // The length goes first so the reader can allocate the array before reading the bytes. A
        // null barcode becomes length 0 plus an empty array.
        parcel.writeInt(_barcodeBytes == null ? 0 : _barcodeBytes.length);
        parcel.writeByteArray(_barcodeBytes == null ? new byte[0] : _barcodeBytes);

        parcel.writeInt(_durationMinutes);
        parcel.writeString(_earlyArrivalReason);
        parcel.writeString(_barcodeKey);
        parcel.writeInt(_cannotJoinReason.getValue());
        parcel.writeInt(_vendorID);
        parcel.writeString(_fdiID);
        parcel.writeString(_waitRoomFdiID);
        parcel.writeInt(_earlyStartDuration);

        parcel.writeParcelable(_orgInfo, flags);
        parcel.writeTypedList(_orgInfoList);

        parcel.writeString(_referenceID);
        parcel.writeInt(_visitCategory.getValue());

        parcel.writeParcelable(_location, flags);
        parcel.writeInt(_avsType.getValue());
        parcel.writeParcelable(_eVisit, flags);
        parcel.writeString(_patientNextStepInstructions);
        parcel.writeInt(_selfArrivalMechanism);
    }

    /**
     * Used by Android to rebuild appointments, and by readTypedList to rebuild component
     * appointments.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel parcel) {
            return new Appointment(parcel);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    /**
     * Parses an epic xml stream for appointment data.
     * @param parser An instance of XmlPullParser to read from the stream
     * @param endTag The closing tag for the xml string that is being parsed.
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parse(final XmlPullParser parser, final String endTag) throws XmlPullParserException, IOException {

        for (int event = parser.next(); XmlUtil.checkParseLoop(parser, event, endTag); event = parser.next())
        {
            if (event == XmlPullParser.START_TAG)
            {
                String name = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));
                switch(name) {
                    // This and the detailed variant below fill the same list, so whichever element
                    // comes last wins.
                    case "componentappointments": {
                        _componentAppointments.clear();
                        _componentAppointments.addAll(XmlUtil.parseList(parser, "Appointment",
                                "ComponentAppointments", Appointment.class).getObjectList());
                        break;
                    }
                    case "detailedcomponentappointments": {
                        // Parse the detailed component nodes as Appointment objects
                        _componentAppointments.clear();
                        _componentAppointments.addAll(XmlUtil.parseList(parser, "DetailedAppointment", "DetailedComponentAppointments", Appointment.class).getObjectList());
                        break;
                    }
                    case "csn": {
                        setCsn(parser.nextText());
                        break;
                    }
                    case "showonlyarrivaltime": {
                        setShowOnlyArrivalTime(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "canceldirectallowed": {
                        setCancelDirectAllowed(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "cancelrequestallowed": {
                        setCancelRequestAllowed(Boolean.valueOf((parser.nextText())));
                        break;
                    }
                    case "cancelrequestsent": {
                        setIsCancelRequestSent(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "confirmstatus": {
                        // getEnum maps "0" and "3" to Unconfirmed, "1" and "2" to the other
                        // values, and any other text to null.
                        setConfirmStatus(AppointmentConfirmStatus.getEnum(parser.nextText()));
                        break;
                    }
                    case "copay": {
                        // A nil copay element leaves any earlier copay as it was.
                        if (!XmlUtil.isNilObject(parser)) {
                            Copay copay = new Copay();
                            copay.parse(parser, "copay");
                            setCopay(copay);
                        }
                        break;
                    }
                    case "dat": {
                        setDat(parser.nextText());
                        break;
                    }
                    case "date": {
                        // This and datetime both set _date, with different formats, so whichever
                        // element comes later wins.
                        setDate(DateUtil.stringToDate(parser.nextText()));
                        break;
                    }
                    case "dischargedateiso": {
                        setDischargeDate(DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    }
                    case "datetime": {
                        setDate(DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                        break;
                    }
                    case "haspdfsnapshot": {
                        // Setter overload of hasPdfSnapshot, with a boolean parameter.
                        hasPdfSnapshot(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "isclinicalinformationavailable": {
                        setIsClinicalInformationAvailable(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "isclinicalnoteavailable": {
                        setIsClinicalNoteAvailable(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "issurgery": {
                        setIsSurgery(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "istimenull": {
                        setIsTimeNull(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "patientinstruction": {
                        // Line endings are normalized before storing. The HTML form below is
                        // stored unchanged.
                        setPatientInstruction(StringUtil.fixNewLines(parser.nextText()));
                        break;
                    }
                    case "htmlpatientinstructions": {
                        setHtmlPatientInstruction(parser.nextText());
                        break;
                    }
                    case "primarydepartment": {
                        Department department = new Department();
                        department.parse(parser, "PrimaryDepartment");
                        // Assigned directly. Once set, getPrimaryDepartment returns it without
                        // looking at the provider.
                        _primaryDepartment = department;
                        break;
                    }
                    case "primaryprovider": {
                        Provider primaryProvider = new Provider(true);
                        primaryProvider.parse(parser, "PrimaryProvider");
                        setProvider(primaryProvider);
                        break;
                    }
                    // A single provider element becomes both the primary provider and the whole
                    // provider list.
                    case "provider": {
                        Provider primaryProvider = new Provider(true);
                        primaryProvider.parse(parser, "provider");
                        setProvider(primaryProvider);
                        // A single provider may come in a 'provider' node
                        // instead of a full 'providers' node
                        _providers.clear();
                        _providers.add(primaryProvider);
                        break;
                    }
                    case "providers": {
                        _providers.clear();
                        _providers.addAll(XmlUtil.parseList(parser, "provider", "providers", Provider.class).getObjectList());
                        // An empty providers element still leaves one blank Provider, so with
                        // panel appointments unavailable getPrimaryProvider returns that blank
                        // entry and not null.
                        if (_providers.size() == 0) {
                            _providers.add(new Provider(true));
                        }
                        break;
                    }
                    case "surgerytimeofday": {
                        setSurgeryTimeOfDay(parser.nextText());
                        break;
                    }
                    case "visittype": {
                        setVisitType(parser);
                        break;
                    }
                    case "istelemedicine": {
                        _telemedicine = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "isondemand": {
                        _onDemandVideoVisit = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "vendorid": {
                        try {
                            _vendorID = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException ex) {
                            // Non-numeric text gives 0, while a missing element leaves the
                            // constructor's -1.
                            _vendorID = 0;
                        }
                        break;
                    }
                    case "fdiid": {
                        _fdiID = parser.nextText();
                        break;
                    }
                    case "waitingroomfdiid": {
                        _waitRoomFdiID = parser.nextText();
                        break;
                    }
                    case "evisit": {
                        // Only a non-nil evisit element marks the appointment as an e-visit, so a
                        // nil element leaves the flag false.
                        if (!XmlUtil.isNilObject(parser)) {
                            _isEVisit = true;
                            _eVisit = AppointmentXMLParsers.parseEVisit(parser, "evisit");
                        }
                        break;
                    }
                    case "earlystartduration": {
                        try {
                            _earlyStartDuration = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException ex) {
                            _earlyStartDuration = 0;
                        }
                        break;
                    }
                    case "depttimezone": {
                        setDeptTimeZone(parser.nextText());
                        break;
                    }
                    case "canjoinvideovisit": {
                        _canJoinVideoVisit = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "istimetbd": {
                        _timeTbd = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "canaddtowaitlist": {
                        _addableToWaitList = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "barcodekey": {
                        _barcodeKey = parser.nextText();
                        break;
                    }
                    case "echeckinstatus": {
                        try {
                            // Text that is not a number gives Unknown. A number with no matching
                            // status also gives Unknown, through valueOf.
                            _eCheckInStatus = ECheckInStatus.valueOf(Integer.valueOf(parser.nextText()).intValue());
                        } catch (NumberFormatException ex) {
                            _eCheckInStatus = ECheckInStatus.Unknown;
                        }
                        break;
                    }
                    case "arrivaldatetime": {
                        _arrivalDateTime = DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                        break;
                    }
                    case "barcode": {
                        // Base64 text is decoded into the raw bytes that getBarcodeBitmap later
                        // decodes as an image.
                        _barcodeBytes = GenericUtil.decodeBase64String(parser.nextText());
                        break;
                    }
                    case "candisplayduration": {
                        _canDisplayDuration = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    // Both element names fill the same field. Non-numeric text gives 0 minutes.
                    case "duration":
                    case "durationminutes": {
                        try {
                            _durationMinutes = Integer.valueOf(parser.nextText());
                        } catch (NumberFormatException ex) {
                            _durationMinutes = 0;
                        }
                        break;
                    }
                    case "historyquestionnaires": {
                        _historyQuestionnaires.clear();
                        _historyQuestionnaires.addAll(XmlUtil.parseList(parser, "HistoryQuestionnaire", "HistoryQuestionnaires", HistoryQuestionnaire.class).getObjectList());
                        break;
                    }
                    case "questionnaires": {
                        _questionnaires.clear();
                        _questionnaires.addAll(XmlUtil.parseList(parser, "Questionnaire", "Questionnaires", Questionnaire.class).getObjectList());
                        break;
                    }
                    case "echeckinsteps": {
                        _eCheckInSteps.clear();
                        _eCheckInSteps.addAll(XmlUtil.parseList(parser, "ECheckInStep", "ECheckInSteps", ECheckInStep.class).getObjectList());
                        break;
                    }
                    case "earlyarrivalreason": {
                        // HTML is stripped before storing, so the reason is kept as plain text.
                        _earlyArrivalReason = StringUtil.removeHtml(parser.nextText());
                        break;
                    }
                    case "isonwaitlist": {
                        _onWaitList = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "areadditionalstepsrequired": {
                        _additionalStepsRequired = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "canreschedule": {
                        _canReschedule = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "cannotjoinreason": {
                        _cannotJoinReason = InitVideoResponse.TelemedicineCannotJoinReason.getEnum(Integer.valueOf(parser.nextText()).intValue());
                        break;
                    }
                    case "arrivalstatus": {
                        try {
                            _arrivalStatus = ArrivalStatus.valueOf(Integer.parseInt(parser.nextText()));
                        } catch (NumberFormatException e) {
                            _arrivalStatus = ArrivalStatus.DEFAULT;
                        }
                        break;
                    }
                    case "haspvg": {
                        _pvgAvailable = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "isinhomevisit": {
                        _isInHomeVisit = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "additionalactions": {
                        _additionalActions.clear();
                        // The current event is passed along so the helper starts from this start
                        // tag and collects the text items up to the closing tag.
                        XmlUtil.parseStringArray(parser, event, _additionalActions, "AdditionalActions");
                        break;
                    }
                    case "orginfo": {
                        // Parsed into the existing _orgInfo in place. The setter is then called
                        // with the same instance, so the field does not change.
                        _orgInfo.parse(parser, "orgInfo");
                        setOrganizationInfo(_orgInfo);
                        break;
                    }
                    case "orginfolist": {
                        List<OrganizationInfo> orgInfoList = XmlUtil.parseList(parser, "OrganizationInfo", "orgInfoList", OrganizationInfo.class).getObjectList();
                        // Copied into _orgInfoList by the setter. From then on getOrganizationInfo
                        // returns the first parsed entry and not _orgInfo.
                        setOrgInfoList(orgInfoList);
                        break;
                    }
                    case "isdxrappointment": {
                        _isDXRAppointment = Boolean.valueOf(parser.nextText());
                        break;
                    }
                    case "referenceid": {
                        setReferenceID(parser.nextText());
                        break;
                    }
                    case "visitcategory": {
                        // The numeric code is mapped through valueOf, and numbers it does not know
                        // become Unknown.
                        setVisitCategory(VisitCategory.valueOf(Integer.parseInt(parser.nextText())));
                        break;
                    }
                    case "location": {
                        // Parsed into the existing location object, which getTimeZone checks first
                        // for a zone ID.
                        _location.parse(parser, "location");
                        break;
                    }
                    case "cases": {
                        // Replaces the whole case list. getProcedureCount and
                        // getPatientInstruction read it for upcoming admissions.
                        _cases = XmlUtil.parseList(parser, "SurgicalCase", "Cases", SurgicalCase.class).getObjectList();
                        break;
                    }

                    case "isnotviewed": {
                        setNotViewed(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "iscanceled": {
                        setCanceled(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "isnoshow": {
                        setNoShow(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "leftwithoutseen": {
                        setLeftWithoutSeen(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "primaryprocedurename": {
                        _primaryProcedureName = parser.nextText();
                        break;
                    }
                    case "procedurecount": {
                        // A positive count is used directly by getProcedureCount. Zero makes it
                        // count procedures from the cases.
                        _procedureCount = Integer.valueOf(parser.nextText());
                        break;
                    }
                    case "hasmoavs": {
                        setMOAVS(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "avstype": {
                        setAvsType(AvsType.valueOf(Integer.parseInt(parser.nextText())));
                        break;
                    }
                    case "hasnotificationbeensent": {
                        setHasNotificationBeenSent(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "patientnextstepinstructions": {
                        setPatientNextStepInstructions(parser.nextText());
                        break;
                    }
                    case "isuserinitiatedarrivalallowed": {
                        setUserInitiatedArrivalAllowed(Boolean.valueOf(parser.nextText()));
                        break;
                    }
                    case "selfarrivalmechanism": {
                        setSelfArrivalMechanism(Integer.valueOf(parser.nextText()));
                        break;
                    }
                    case "ishovpreadmission": {
                        _isHovPreadmission = Boolean.valueOf(parser.nextText());
                        break;
                    }
                }
            }
        }
    }

    /**
     * This method retrieves the appointment's copay.
     *
     * @return the appointment's copay.
     */
    public Copay getCopay() {
        return _copay;
    }

    /**
     * This method sets the appointment's copay.
     *
     * @param copay The copay to be set for this appointment.
     */
    public void setCopay(final Copay copay) {
        _copay = copay;
    }

    /**
     * No field contributes to the hash, since equals can match on either the CSN or the DAT.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result;
        // _orgInfo is intentionally not included in the hash code
        return result;
    }

    /**
     * Checks run in this order. Both organization IDs present and different gives false. Otherwise
     * both CSNs present compares CSNs, else both DATs present compares DATs. Neither DAT set gives
     * true, and only one DAT set gives false. Example: matching CSNs with organizations X and Y
     * are unequal, but the same pair with a blank other organization ID is equal. This side reads
     * _orgInfo directly, while the other side is read through getOrganizationInfo.
     */
    @Override public boolean equals(Object obj) {
        // same object case
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof Appointment) {
            Appointment otherAppt = (Appointment) obj;
            String otherCsn = otherAppt.getCsn();
            String otherDat = otherAppt.getDat();
            String otherOrgId = (otherAppt.getOrganizationInfo() != null) ? otherAppt.getOrganizationInfo().getOrganizationID() : null;

            if ((_orgInfo != null) && (_orgInfo.getOrganizationID() != null) && !StringUtils.isNullOrWhiteSpace(_orgInfo.getOrganizationID()) && !StringUtils.isNullOrWhiteSpace(otherOrgId) && !_orgInfo.getOrganizationID().equals(otherOrgId)) {
                // allow different organizations to have identical appointments
                return false;
            } else if (otherCsn != null && _csn != null) {
                // If we have a CSN, we can use that
                return otherCsn.equals(_csn);
            } else if (otherDat != null && _dat != null) {
                // If we have a DAT, we can use that
                return otherDat.equals(_dat);
            } else if (otherDat == null && _dat == null) {
                // If neither has a DAT set, treat them as equal
                return true;
            } else {
                // Only one of the objects has a DAT set - not equal
                return false;
            }

        }

        return false;
    }

    public boolean isTelemedicine() {
        return _telemedicine;
    }

    public int getVendorID() {
        return _vendorID;
    }

    public boolean hasFdiID() {
        return !StringUtils.isNullOrWhiteSpace(_fdiID);
    }

    public String getFdiID() {
        // Returns an empty string, never null, when the ID is missing or blank. getWaitRoomFdiID
        // below does the same.
        return (hasFdiID()) ? _fdiID : "";
    }

    public boolean hasWaitRoomFdiID() {
        return !StringUtils.isNullOrWhiteSpace(_waitRoomFdiID);
    }

    public String getWaitRoomFdiID() {
        return (hasWaitRoomFdiID()) ? _waitRoomFdiID : "";
    }

    public int getEarlyStartDuration() {
        return _earlyStartDuration;
    }

    public boolean isEVisit() {
        return _isEVisit;
    }

    public EVisit getEVisit() {
        return _eVisit;
    }

    public String getDeptTimeZone() {
        return _deptTimeZone;
    }

    public void setDeptTimeZone(String timeZone) {
        _deptTimeZone = timeZone;
    }

    /**
     * Checked in order: the location's zone ID, the department time zone text, the primary
     * department's TimeZone, then the device default. The first result is cached, so a later
     * setDeptTimeZone does not change it. TimeZone.getTimeZone returns GMT for an ID it does not
     * recognize.
     */
    public TimeZone getTimeZone() {
        if (_timezone == null) {
            if (!StringUtil.isNullOrEmpty(_location.getTimeZone())) {
                _timezone = TimeZone.getTimeZone(_location.getTimeZone());
            } else if (!StringUtil.isNullOrEmpty(_deptTimeZone)) {
                _timezone = TimeZone.getTimeZone(_deptTimeZone);
            } else if (getPrimaryDepartment() != null && getPrimaryDepartment().getTimeZone() != null) {
                _timezone = getPrimaryDepartment().getTimeZone();
            } else {
                _timezone = TimeZone.getDefault();
            }
        }
        return _timezone;
    }

    public boolean canJoinVideoVisit() {
        return _canJoinVideoVisit;
    }

    public boolean isOnDemandVideoVisit() {
        return _onDemandVideoVisit;
    }
    public InitVideoResponse.TelemedicineCannotJoinReason getCannotJoinReason() { return _cannotJoinReason; }

    public boolean isTimeTbd() {
        // A fuzzy time of day overrides TBD. For example, TBD set with "AM" gives false, and TBD
        // set with no time of day gives true.
        if (_timeTbd && _surgeryTimeOfDay != null && !_surgeryTimeOfDay.isEmpty()) {
            return false;
        }
        return _timeTbd;
    }

    public boolean isAddableToWaitList() {
        return _addableToWaitList;
    }

    public String getBarcodeKey() {
        return _barcodeKey;
    }

    public boolean hasPdfSnapshot() {
        return _hasPdfSnapshot;
    }

    public void setIsOnWaitList(boolean value) {
        _onWaitList = value;
    }

    public boolean isOnWaitList() {
        return _onWaitList;
    }

    public void hasPdfSnapshot(boolean hasPdfSnapshot) {
        _hasPdfSnapshot = hasPdfSnapshot;
    }

    public void setWaitListEntry(WaitListEntry waitListEntry) {
        _waitListEntry = waitListEntry;
    }

    public WaitListEntry getWaitListEntry() {
        return _waitListEntry;
    }

    public ECheckInStatus getECheckInStatus() {
        // For a composite, only components for which the display manager reports eCheck-In as
        // available are counted; if there are none, the result is Unknown. The result is Completed
        // only if every counted component is Completed. Otherwise it is InProgress if any is in
        // progress, then NotStarted if any has not started, else Unknown. Examples: [Completed,
        // NotStarted] gives NotStarted, and [Completed, InProgress, NotStarted] gives InProgress.
        if (isCompositeAppointment()) {
            // If we have multiple children, use an aggregate status
            List<Appointment> filteredChildren = ListUtil.filter(getComponentAppointments(), new ListUtil.IConditionalPredicate<Appointment>() {
                @Override
                public boolean apply(Appointment data) {
                    return AppointmentDisplayManager.isECheckInAvailableForSingleAppointment(data);
                }
            });
            if (filteredChildren == null || filteredChildren.size() == 0) {
                // If the parent appointment doesn't have any eCheck-In children, status is unknown
                return ECheckInStatus.Unknown;
            }

            boolean allCompleted = true;
            boolean anyInProgress = false;
            boolean anyNotStarted = false;
            // Determine the "highest" state of any of the children
            for (Appointment child : filteredChildren) {
                // Each child's status is read through this same method, so a composite child adds
                // its own aggregated status.
                switch (child.getECheckInStatus()) {
                    case InProgress:
                        allCompleted = false;
                        anyInProgress = true;
                        break;
                    case NotStarted:
                        anyNotStarted = true;
                        allCompleted = false;
                        break;
                    case Completed:
                        // Nothing to do here.  We'll only have an overall "Completed" status if all children have the status
                        break;
                    // Statuses such as NotOffered, NotNeeded or Unknown only clear allCompleted. A
                    // set made only of them therefore ends as Unknown.
                    default:
                        allCompleted = false;
                        break;
                }
            }

            if (allCompleted) {
                return ECheckInStatus.Completed;
            } else if (anyInProgress) {
                return ECheckInStatus.InProgress;
            } else if (anyNotStarted) {
                return ECheckInStatus.NotStarted;
            } else {
                // If the app isn't aware of any of children's statuses, the parent has an unknown status
                return ECheckInStatus.Unknown;
            }
        } else {
            return _eCheckInStatus;
        }
    }

    public Date getArrivalDateTime() {
        return _arrivalDateTime;
    }

    public VisitCategory getVisitCategory() {
        return _visitCategory;
    }

    public void setVisitCategory(VisitCategory visitCategory) {
        this._visitCategory = visitCategory;
    }

    public Boolean getCanDisplayDuration() {
        return _canDisplayDuration;
    }

    public Integer getDurationMinutes() {
        // Boxed from the int field, so it is never null. It is 0 when no duration was parsed or
        // the text was not a number.
        return _durationMinutes;
    }

    public String getEarlyArrivalReason() {
        return _earlyArrivalReason;
    }

    /**
     * Expects _barcodeBytes to be set by parse or the parcel. BitmapFactory returns null when the
     * bytes are not a decodable image.
     */
    public Bitmap getBarcodeBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565; // Decode without dithering or scaling
        options.inDither = false;                          // to keep the bitmap's memory use low
        options.inScaled = false;

        return BitmapFactory.decodeByteArray(_barcodeBytes, 0, _barcodeBytes.length, options);
    }

    public boolean areAdditionalStepsRequired() { return _additionalStepsRequired; }

    public boolean canReschedule() { return _canReschedule; }

    public boolean isFullyLoaded() { return _fullyLoaded; }

    public void setFullyLoaded(boolean fullyLoaded) { _fullyLoaded = fullyLoaded; }

    public boolean isAppointmentArrivalDisabled() {
        // With no primary department, arrival is treated as disabled. The two exclusion checks
        // below likewise return true.
        return (getPrimaryDepartment() == null) ? true : getPrimaryDepartment().isAppointmentArrivalDisabled();
    }

    public boolean isBeaconsAppointmentArrivalExcluded() {
        return (getPrimaryDepartment() == null) ? true : getPrimaryDepartment().isBeaconsAppointmentArrivalExcluded();
    }

    public boolean isGeolocationAppointmentArrivalExcluded() {
        return (getPrimaryDepartment() == null) ? true : getPrimaryDepartment().isGeolocationAppointmentArrivalExcluded();
    }

    public LatLng getArrivalCoordinates() {
        // Needs both a primary provider and a primary department. Otherwise the coordinates are
        // (0, 0), and getRadius below returns 100.
        return ((getPrimaryProvider() == null) || (getPrimaryDepartment() == null)) ? new LatLng(0, 0) : getPrimaryDepartment().getArrivalCoordinates();
    }

    public int getRadius() {
        return ((getPrimaryProvider() == null) || (getPrimaryDepartment() == null)) ? 100 : getPrimaryDepartment().getRadius();
    }

    public ArrivalStatus getArrivalStatus() {
        return _arrivalStatus;
    }

    public boolean isUserInitiatedArrivalAllowed() { return _isUserInitiatedArrivalAllowed; }

    public void setUserInitiatedArrivalAllowed(boolean isUserInitiatedArrivalAllowed) {
        _isUserInitiatedArrivalAllowed = isUserInitiatedArrivalAllowed;
    }

    public void setPatientNextStepInstructions(String patientNextStepInstructions) {
        _patientNextStepInstructions = patientNextStepInstructions;
    }

    public String getPatientNextStepInstructions() {
        return _patientNextStepInstructions;
    }

    public int getSelfArrivalMechanism() {
        return _selfArrivalMechanism;
    }

    public void setSelfArrivalMechanism(int selfArrivalMechanism) {
        _selfArrivalMechanism = selfArrivalMechanism;
    }

    /**
     * Returns true if the appointment's orgInfo is external.
     * @return True if appointment is external, false otherwise.
     */
    public boolean isExternal() {
        // Reads _orgInfo itself and not the first list entry, so an org info list set later does
        // not change this result.
        return _orgInfo != null && _orgInfo.isExternal();
    }

    public AppointmentLocation getLocation() { return _location; }

    public boolean isNotViewed() {
        return _notViewed;
    }

    public void setNotViewed(boolean notViewed) {
        _notViewed = notViewed;
    }

    public boolean isCanceled() {
        return _canceled;
    }

    public void setCanceled(boolean canceled) {
        _canceled = canceled;
    }

    /**
     * A positive parsed count wins. Otherwise the procedures of all cases are added up, skipping
     * cases whose procedure list is null. The name of the first procedure is recorded only when
     * the running total reaches exactly 1. Example: cases with 0, 1 and 2 procedures give 3, and
     * the name comes from the second case. A first case with 2 procedures moves the total from 0
     * to 2, so no name is recorded from the cases.
     */
    public int getProcedureCount() {
        if (_procedureCount > 0) {
            return _procedureCount;
        } else if (!getCases().isEmpty()) {
            // Get the count based on the number of procedures in each case
            int totalProcedureCount = 0;
            for (SurgicalCase surgicalCase : _cases) {
                List<SurgicalProcedure> procedures = surgicalCase.getProcedures();
                if (procedures != null) {
                    totalProcedureCount += procedures.size();
                    if (totalProcedureCount == 1) {
                        // If this is the first procedure we've encountered, note its name
                        _primaryProcedureName = procedures.get(0).getName();
                    }
                }
            }
            return totalProcedureCount;
        } else {
            return 0;
        }
    }

    public boolean isNoShow() {
        return _noShow;
    }

    public void setNoShow(boolean noShow) {
        _noShow = noShow;
    }

    public boolean isLeftWithoutSeen() {
        return _leftWithoutSeen;
    }

    public void setLeftWithoutSeen(boolean leftWithoutSeen) {
        _leftWithoutSeen = leftWithoutSeen;
    }

    public List<SurgicalCase> getCases() {
        // Changes state on read, but only to swap null for an empty list, so iterating the result
        // needs no null check.
        if (_cases == null) {
            // Create an empty case list so we don't need to check for null
            _cases = new ArrayList<>();
        }
        return _cases;
    }

    /**
     * Returns true if the visit category is upcoming admission, upcoming L&D or past admission
     */
    public boolean isInpatientContext() {
        // Only these three categories count, so UpcomingED and the past ED or surgery categories
        // return false.
        return _visitCategory == VisitCategory.UpcomingAdmission ||
                _visitCategory == VisitCategory.UpcomingLD ||
                _visitCategory == VisitCategory.PastAdmission;
    }
    /**
     * Returns true if the visit context is upcoming ED
     */
    public boolean isUpcomingED() { return _visitCategory == VisitCategory.UpcomingED; }

    /**
     * Returns the TimeZone that should be used for formatting this appointment's date/time.
     * Telemedicine visits use the device's default timezone; other visits use the appointment's
     * timezone, falling back to the device's default timezone.
     * @return a TimeZone object
     */
    public TimeZone getFormattingTimeZone() {
        // The device zone is used for telemedicine even when the appointment has a location or
        // department zone.
        if (isTelemedicine()) {
            // Telemedicine visits are shown in the device timezone
            return TimeZone.getDefault();
        }

        TimeZone timeZoneFromDataSource = getTimeZone();
        if (timeZoneFromDataSource == null) {
            timeZoneFromDataSource = TimeZone.getDefault();
        }
        return timeZoneFromDataSource;
    }

    /**
     * Returns whether the appointment has component appointments
     * @return true if component appointments exist
     */
    public boolean isCompositeAppointment() { return _componentAppointments.size() > 0; }

    /**
     * Returns the component appointments of a composite appointment (empty for a single one). This
     * is the appointment's own list, not a copy.
     */
    public List<Appointment> getComponentAppointments() { return _componentAppointments; }

    public boolean hasMultipleComponentAppointments() {
        return getComponentAppointments().size() > 1;
    }

    public String getPrimaryPhone() {
        // For a composite, returns the phone of the first component that has one, checked
        // recursively, or null. A single appointment prefers the department phone, then the
        // provider phone, and ignores blank numbers.
        if (isCompositeAppointment()) {
            for (Appointment component : getComponentAppointments()) {
                if (component.hasPrimaryPhone()) {
                    return component.getPrimaryPhone();
                }
            }
            return null;
        } else {
            Department primaryDepartment = getPrimaryDepartment();
            Provider primaryProvider = getPrimaryProvider();
            if (primaryDepartment != null && !StringUtils.isNullOrWhiteSpace(primaryDepartment.getPhone())) {
                return primaryDepartment.getPhone();
            } else if (primaryProvider != null && !StringUtils.isNullOrWhiteSpace(primaryProvider.getPhone())) {
                return primaryProvider.getPhone();
            } else {
                return null;
            }
        }
    }
    public boolean hasPrimaryPhone() {
        // Works out the whole phone lookup again, so on a composite each component's phone is
        // looked up twice.
        return !StringUtils.isNullOrWhiteSpace(getPrimaryPhone());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Numeric eCheck-In codes. valueOf(int) maps a code back to its value, and any number not
     * listed gives Unknown.
     */
    public enum ECheckInStatus {
        Unknown(-1), // Used to initialize objects and when the incoming status can't be parsed
        NotOffered(1),
        NotYetAvailable(2),
        NotStarted(3),
        InProgress(4),
        Completed(5),
        NotNeeded(6);

        private int value;

        private ECheckInStatus(int enumValue) {
            value = enumValue;
        }

        /**
         * Overloads the built-in name-based valueOf. Passing an int picks this numeric lookup,
         * which returns Unknown where the name-based one would throw.
         */
        public static ECheckInStatus valueOf(final int enumValue) {
            for (ECheckInStatus status : ECheckInStatus.values()) {
                if (status.getValue() == enumValue) {
                    return status;
                }
            }
            return ECheckInStatus.Unknown;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ArrivalStatus {
        DEFAULT     (0),
        SIGNEDIN    (1),
        CHECKEDIN   (2);

        private int _value;

        ArrivalStatus(final int value) {
            this._value = value;
        }

        /**
         * Looks the code up by number, so any code not listed falls back to DEFAULT.
         */
        public static ArrivalStatus valueOf(final int arrivalStatus) {
            for (ArrivalStatus status : ArrivalStatus.values()){
                if(status.getValue() == arrivalStatus){
                    return status;
                }
            }
            return ArrivalStatus.DEFAULT;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum VisitCategory {
        Unknown             (0),
        UpcomingAppointment (1),
        UpcomingSurgery     (2),
        PastAppointment     (3),
        PastAdmission       (4),
        PastED              (5),
        PastSurgery         (6),
        UpcomingAdmission   (7),
        UpcomingLD          (8),
        UpcomingED          (9);

        private int _value;

        VisitCategory(final int value) {
            this._value = value;
        }

        /**
         * Numeric lookup. Codes not listed give Unknown, which isSurgery treats as "use the parsed
         * surgery flag".
         */
        public static VisitCategory valueOf(final int visitCategory) {
            for(VisitCategory category : VisitCategory.values()) {
                if (category._value == visitCategory) {
                    return category;
                }
            }
            return VisitCategory.Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * This enumeration represents all the possible confirmation statuses that an appointment can have.
     */
    public enum AppointmentConfirmStatus {
        Unconfirmed         (0),
        Confirmed           (1),
        CannotBeConfirmed   (2);


        /**
         * The number passed in is dropped. Values come from text through getEnum and are written
         * to the parcel by name.
         */
        private AppointmentConfirmStatus(int value) {
        }

        /**
         * This method will return the AppointmentConfirmStatus enum that matches the value passed in.
         *
         * @param value the value representing the enum.
         * @return AppointmentConfirmStatus enum that matches the value passed in.
         */
        public static AppointmentConfirmStatus getEnum(final String value) {
            // Empty text counts as Unconfirmed, and "3" also maps to Unconfirmed. Any text other
            // than "0" through "3" returns null, which the parcel then writes as an empty string.
            if (StringUtil.isNullOrEmpty(value) || value.equals("0")) {
                return AppointmentConfirmStatus.Unconfirmed;
            } else if (value.equals("1")) {
                return AppointmentConfirmStatus.Confirmed;
            } else if (value.equals("2")) {
                return AppointmentConfirmStatus.CannotBeConfirmed;
            } else if (value.equals("3")) {
                return AppointmentConfirmStatus.Unconfirmed;
            } else {
                return null;
            }
        }
    }

    public enum AvsType {
        Unknown             (0),
        Native              (1),
        MobileOptimized     (2),
        SinglePDF           (3),
        MultiplePDFs        (4);

        private int _value;

    AvsType(final int value) {
        this._value = value;
    }

    /**
     * Numeric lookup. Codes not listed give Unknown.
     */
    public static AvsType valueOf(final int avsType) {
        for(AvsType type : AvsType.values()) {
            if (type._value == avsType) {
                return type;
            }
        }
        return AvsType.Unknown;
    }

    public int getValue() {
        return _value;
    }
    }
}
