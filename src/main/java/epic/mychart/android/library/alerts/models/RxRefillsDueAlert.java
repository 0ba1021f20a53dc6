/*
 * Models a prescription-refills-due alert: the constructor copies the day count, prescription name
 * and prescription key out of the alert's info map, and getDisplayString merges them into one of
 * four custom string templates. The template is chosen by two questions: whether a proxy is
 * viewing another patient, and whether one or several prescriptions are due. Placeholders are
 * filled from a name-to-value map. Tapping opens the medications list with a refill argument, and
 * the alert is web-only when the session disables medications.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPRxRefillsDueAlert;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A class for alerts of type "Prescription refills due"
 */
public class RxRefillsDueAlert extends Alert implements IWPRxRefillsDueAlert {
    /**
     * Null when the alert info carries no day value; getDisplayString then returns an empty string
     * for every count.
     */
    private Integer _numberOfDays;
    private String _prescriptionName;
    /**
     * Read from the info's KEY entry and exposed only through getRxID; neither display nor
     * navigation uses it here.
     */
    private String _prescriptionID;


    public RxRefillsDueAlert(DummyAlert alert) {
        super(alert);
        
        // The lookup can return null, so it is checked before parsing. A value that is not a
        // decimal integer makes Integer.valueOf throw NumberFormatException, and construction then
        // fails.
        if (alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NUMBER_OF_DAY) != null) {
            _numberOfDays = Integer.valueOf(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NUMBER_OF_DAY));
        }
        else {
            _numberOfDays = null;
        }

        _prescriptionName = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
        _prescriptionID = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
    }
    
    @Override
    public boolean isBillingAlertType() { 
        return false;
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    @Override
    public Integer getNumberOfDays() {
        // May return null, so callers must check it as getDisplayString does.
        return _numberOfDays;
    }

    @Override
    public String getRxName() {
        return _prescriptionName;
    }

    @SuppressWarnings("unused")
    public String getRxID() {
        return _prescriptionID;
    }

    @Override
    public String getDisplayString(Context context){
        int count = getCount();

        //In some cases, the length and name may not be populated from the details in the alert. These cases are covered
        //by the empty strings below.
        if (getNumberOfDays() == null || (count == 1 && StringUtil.isNullOrEmpty(getRxName()))) {
            // Reached when no day count was parsed, or when exactly one prescription is due and
            // its name is null or empty. A count of 3 with no name still gets text, because the
            // multiple-prescription templates never use the name.
            return "";
        }
        else {
            String toReturn;
            if (GenericUtil.isPatientSubject(getPatient())) {
                //If we only have one prescription, we can provide the prescription name and number of days.
                if (count == 1) {
                    // The keys name the placeholders the template is filled from; the day count is
                    // stringified, so 7 becomes "7".
                    Map<String, String> map = new HashMap<>();
                    map.put("PatientNickname", getPatient().getNickname());
                    map.put("PrescriptionName", getRxName());
                    map.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                    toReturn = CustomStrings.get(context, CustomStrings.StringType.RxRefillDueAlertProxySingle, map);
                }
                //otherwise, we just present the number of prescriptions due and the number of days.
                else {
                    // The count goes in as NumberOfPrescriptions in place of a name, so a count of
                    // 2 and 30 days give the values "2" and "30".
                    Map<String, String> map = new HashMap<>();
                    map.put("PatientNickname", getPatient().getNickname());
                    map.put("NumberOfPrescriptions", String.valueOf(count));
                    map.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                    toReturn = CustomStrings.get(context, CustomStrings.StringType.RxRefillDueAlertProxyMultiple, map);
                }
            }
            //If we are not in a proxy situation, we display the prescription information with similar functionality
            //to the proxy situation, but using the "you" language instead.
            else {
                if (count == 1) {
                    Map<String, String> map = new HashMap<>();
                    map.put("PrescriptionName", getRxName());
                    map.put("NumberOfDays", String.valueOf(getNumberOfDays()));

                    toReturn = CustomStrings.get(context, CustomStrings.StringType.RxRefillDueAlertPatientSingle, map);
                }
                else {
                    Map<String, String> map = new HashMap<>();
                    map.put("NumberOfPrescriptions", String.valueOf(count));
                    map.put("NumberOfDays", String.valueOf(getNumberOfDays()));

                    toReturn = CustomStrings.get(context, CustomStrings.StringType.RxRefillDueAlertPatientMultiple, map);
                }
            }
            return toReturn;
        }
    }

    @Override
    public Intent getActivityIntent(Context context) {
        // Opens the medications list for every count, passing this alert and the "medrefill"
        // argument; no detail-screen branch exists here.
        return MedicationsActivity.makeIntent(context, this, "medrefill");
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_medications;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.MEDICATIONS_LIST.getBitmap();
    }

    @Override
    protected boolean isWebOnly() {
        // Web-only exactly when the session reports that medications are disabled.
        return Session.shouldDisableMeds();
    }
}
