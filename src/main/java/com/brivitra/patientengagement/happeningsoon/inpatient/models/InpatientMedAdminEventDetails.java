package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.utilities.TimeDisplayFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class for representing InpatientMedAdminEventDetails objects
 */
public class InpatientMedAdminEventDetails {

    /**
     * Gson fills these fields from the JSON keys named in each annotation. None is set in code, so
     * object fields stay null and booleans stay false when a key is absent.
     */
    @SerializedName("Medications")
    private ArrayList<MedicationInstance> _medications;

    @SerializedName("LinkedMedications")
    private ArrayList<LinkedMedicationsGroup> _linkedMedications;

    @SerializedName("HighlightConfMeds")
    private boolean _highlightConfMeds;

    @SerializedName("ProxiesWhoCantAccessConfMeds")
    private List<String> _proxiesWhoCantAccessConfMeds;

    public boolean isHighlightConfMeds() {
        return _highlightConfMeds;
    }

    public List<String> getProxiesWhoCantAccessConfMeds() {
        return _proxiesWhoCantAccessConfMeds;
    }

    /**
     * Get all the medications for this med admin event
     * @return ArrayList<MedicationInstance></MedicationInstance> the medications
     */
    public ArrayList<MedicationInstance> getMedications() {
        return _medications;
    }

    /**
     * Get all the linked medications for this med admin event
     * @return ArrayList<LinkedMedicationsGroup></LinkedMedicationsGroup> the medications that are linked together
     */
    public ArrayList<LinkedMedicationsGroup> getLinkedMedications() {
        return _linkedMedications;
    }

    /**
     * A class for holding a group of medications that are linked together.
     */
    public class LinkedMedicationsGroup {

        /**
         * The link type decides which connecting word, if any, is shown between the grouped
         * medications. See OrderLinkType.getName.
         */
        @SerializedName("OrderLinkType")
        private OrderLinkType _orderLinkType;

        @SerializedName("Medications")
        private ArrayList<MedicationInstance> _medications;

        /**
         * Get what type of linking is between the medications (this),
         * @return OrderLinkType the type of linking this is
         */
        public OrderLinkType getOrderLinkType(){
            return _orderLinkType;
        }

        /**
         * Return the list of MedicationInstances in this grouping
         * @return ArrayList<MedicationInstance></MedicationInstance> the list of all MedicationInstances in this grouping
         */
        public ArrayList<MedicationInstance> getMedications() {
            return _medications;
        }
    }

    /**
     * A class for holding medication information.
     * This is the component class for InpatientMedAdminEventDetails.
     */
    public class MedicationInstance implements IInlineEducationSource {
        /**
         * This is a non-static inner class, so each instance belongs to an enclosing
         * InpatientMedAdminEventDetails.
         */
        @SerializedName("Name")
        private String _name;

        @SerializedName("OrderingProvider")
        private InpatientEventDetailsProvider _orderingProvider;

        @SerializedName("ActionName")
        private String _actionName;

        @SerializedName("Dose")
        private String _dose;

        @SerializedName("ReasonNotGiven")
        private String _reasonNotGiven;

        @SerializedName("DoseUnit")
        private String _doseUnit;

        @SerializedName("Route")
        private String _route;

        @SerializedName("Frequency")
        private String _frequency;

        /**
         * Each instant arrives twice, as a Date and as an ISO string. Where they are used, the ISO
         * string is parsed first because it keeps the time zone, and the Date is the fallback.
         */
        @SerializedName("InstantDue")
        private Date _instantDue;

        @SerializedName("InstantDueISO")
        private String _instantDueISO;

        @SerializedName("InstantTaken")
        private Date _instantTaken;

        @SerializedName("InstantTakenISO")
        private String _instantTakenISO;

        @SerializedName("AdminStatus")
        private AdminStatusType _adminStatus;

        @SerializedName("AdministeringProvider")
        private InpatientEventDetailsProvider _administeringProvider;

        @SerializedName("IsHiddenFromProxies")
        private boolean _isHiddenFromProxies;

        /**
         * The order ID may contain carets. Only the text before the first caret is used as the
         * education context ID.
         */
        @SerializedName("OrderID")
        private String _ordID;

        @SerializedName("HasEducationSource")
        private boolean _hasEducationSource;

        public boolean isHiddenFromProxies() {
            return _isHiddenFromProxies;
        }

        public String getName(){
            return _name;
        }

        public InpatientEventDetailsProvider getOrderingProvider(){
            return _orderingProvider;
        }

        public AdminStatusType getAdminStatus(){
            return _adminStatus;
        }

        public InpatientEventDetailsProvider getAdministeringProvider(){
            return _administeringProvider;
        }

        /**
         * @return Whether or not there is an ordering provider for this medication
         */
        public Boolean hasOrderingProvider() {
            return _orderingProvider != null;
        }

        /**
         * @return Whether we should attempt to show this medication's status or not
         */
        public Boolean canShowStatus() {
            // we can't show the status if it's null or due
            if (_adminStatus == null ||
                    _adminStatus == AdminStatusType.DUE){
                return false;
            }
            else if (_instantDue == null ||
                    _instantTaken == null ||
                    _actionName == null){
                // Status text also needs both instants and the action name. These checks match the
                // guard in getStatusTimeAndReason, so change both together.
                return false;
            }
            else {
                return true;
            }
        }

        /**
         * @return String representing the combined field of dose, route, and frequency
         */
        public String getDoseRouteFrequency() {
            // Blank parts are left out and the rest are joined with single spaces. For example,
            // dose "10", unit "mg", route "oral" and frequency "daily" give "10 mg oral daily". A
            // unit without a dose is dropped, and all-blank input gives "".
            ArrayList<String> fields = new ArrayList<>();

            // append dose + doseunit
            if (!StringUtils.isNullOrWhiteSpace(_dose)) {
                fields.add(_dose);

                if (!StringUtils.isNullOrWhiteSpace(_doseUnit)){
                    fields.add(_doseUnit);
                }
            }

            // append route
            if (!StringUtils.isNullOrWhiteSpace(_route)) {
                fields.add(_route);
            }

            // append frequency
            if (!StringUtils.isNullOrWhiteSpace(_frequency)) {
                fields.add(_frequency);
            }

            String doseString = "";
            // add all strings
            for (String str : fields){
                // A space goes before every part except the first, so there is never a leading or
                // trailing space.
                if (!doseString.isEmpty()){
                    doseString = doseString.concat(" ");
                }

                doseString = doseString.concat(str);
            }

            return doseString;
        }

        /**
         * @return the Med Admin status icon resID
         */
        public int getStatusIcon() {
            // Only COMPLETED gets the complete icon. UNKNOWN, SKIPPED, CANCELED and DUE all get
            // the incomplete one.
            if (_adminStatus != null) {
                switch (_adminStatus) {
                    case COMPLETED:
                        return R.drawable.complete_task_or_med;
                    default:
                        return R.drawable.incomplete_task_or_med;
                }
            }
            else {
                // -1 is not a resource ID. It marks that no icon applies.
                return -1;
            }
        }

        /**
         * @return String represent the Text for this status
         */
        public String getStatusTimeAndReason(Context context) {
            // Stays "" unless the status, both instants and the action name are all present.
            String statusTxt = "";

            // make sure we have all the needed info to display the status
            if (_adminStatus == null ||
                    _instantDue == null ||
                    _instantTaken == null ||
                    _actionName == null){
                return statusTxt;
            }

            // use the iso due/taken dates when possible, so we have the time zone
            Date dueDate = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_instantDueISO);
            if (dueDate == null){
                // fallback, use the non-ISO dates
                dueDate = _instantDue;
            }

            // use the iso due/taken dates when possible, so we have the time zone
            Date takenDate = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_instantTakenISO);
            if (takenDate == null){
                // fallback, use the non-ISO dates
                takenDate = _instantTaken;
            }

            // Any status other than COMPLETED, including DUE and UNKNOWN, takes the not-given
            // branch below.
            if (_adminStatus == AdminStatusType.COMPLETED){
                // completed

                // show the wp_happening_soon_medication_completed if the due day and taken day match up.
                // show the wp_happening_soon_medication_completed_with_day if the due day and taken day do not match up.
                if (DateUtil.isSameDay(dueDate, takenDate)){
                    // The taken time is always shown. The day is added only when the medication
                    // was taken on a different day than it was due, e.g. due at 23:00 and taken at
                    // 00:30 the next day.
                    statusTxt = context.getString(R.string.wp_happening_soon_medication_completed, _actionName, DateUtil.getDateString(takenDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
                }
                else {
                    statusTxt = context.getString(R.string.wp_happening_soon_medication_completed_with_day,
                            _actionName,
                            DateUtil.getDateString(takenDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES),
                            TimeDisplayFormatter.formatDayDisplayString(takenDate, context));
                }
            }
            else {
                // not completed - it was cancelled, skipped, unknown, etc

                if (StringUtils.isNullOrWhiteSpace(_reasonNotGiven)){
                    // we don't have a reason - use the action name as the status (Skipped, Canceled, etc)
                    statusTxt = _actionName;
                }
                else if (StringUtils.isEqual(_reasonNotGiven, _actionName)) {
                    // the reason is the same as the action - use the action name as the status (Skipped, Canceled, etc)
                    statusTxt = _actionName;
                }
                else {
                    // the reasonNotGiven is different from the action name - use both as the status
                    statusTxt = context.getString(R.string.wp_happening_soon_medication_not_given_with_reason, _actionName, _reasonNotGiven);
                }

            }

            return statusTxt;
        }

        @Override
        public boolean hasEducationSource() {
            // Education is offered if the shared provider has a medications context or the server
            // flagged a source for this medication.
            return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext()) || _hasEducationSource;
        }

        @Override
        public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
            return InlineEducationContextProvider.InlineEducationType.MEDICATIONS;
        }

        @Override
        public String getInlineEducationSearchTerm() {
            return "";
        }

        @Override
        public String getInlineEducationContextID() {
            // only the part of the order ID before the caret is used
            return _ordID == null ? "" : _ordID.split("\\^")[0];
        }
    }

    /**
     * Represents possible link type ID's for how two medications or med groups are linked (And, Or, Followed by)
     */
    public enum OrderLinkType {
        /**
         * Gson maps the server's numeric link codes through these names. A code with no matching
         * constant deserializes to null.
         */
        @SerializedName("1") FOLLOWED_BY,   // Followed By
        @SerializedName("2") OR,            // Or
        @SerializedName("4") AND;           // And

        /**
         * Returns the word shown between linked medications. It is empty for FOLLOWED_BY and for a
         * null context, so empty means no separator.
         */
        public String getName(Context context) {
            if (context == null) {
                return "";
            }

            switch (this){
                case FOLLOWED_BY:
                    // only show "and" and "or" linking
                    return "";
                case OR:
                    return context.getString(R.string.wp_happening_soon_medications_linked_or);
                case AND:
                    return context.getString(R.string.wp_happening_soon_medications_linked_and);
                default:
                    return "";
            }
        }
    }

    /**
     * Represents possible admin status IDs for the MedicationInstance.
     */
    public enum AdminStatusType {
        /**
         * Values come from the server's numeric status codes. DUE makes canShowStatus return
         * false.
         */
        @SerializedName("0") UNKNOWN,         // Unknown
        @SerializedName("1") COMPLETED,           // Completed
        @SerializedName("2") SKIPPED,             // Skipped
        @SerializedName("3") CANCELED,            // Canceled
        @SerializedName("4") DUE                  // Due
    }
}
