/*
 * Holds an alert built in code to announce a feature, with its text, icon, intent and feature key
 * supplied by the caller rather than read from server data. The constructor passes null to the
 * base class and sets a count of 1, the NEW_FEATURE type, the lowest priority and the patient
 * index. The setters can replace the text, icon and intent later, and each getter returns whatever
 * is stored at the time of the call. getPatient returns the session's first patient, whatever
 * index was given.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

public class NewFeatureAlert extends Alert implements IWPNewFeatureAlert {

    private String _displayString;
    private Intent _intent;
    private int _iconDrawable;
    private WPAPINewFeatureKey _newFeatureKey;

    public NewFeatureAlert(String displayString, int iconDrawable, Intent activityIntent, int patientIndex, WPAPINewFeatureKey newFeatureKey) {
        super(null);

        this._count = 1;
        this._alertType = AlertType.NEW_FEATURE;
        this._patientIndex = patientIndex;
        // Integer.MIN_VALUE is the smallest int, so no other priority value can be lower than this
        // one.
        this._priority = Integer.MIN_VALUE;
        this._displayString = displayString;
        this._iconDrawable = iconDrawable;
        this._intent = activityIntent;
        this._newFeatureKey = newFeatureKey;
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    @Override
    protected boolean isWebOnly() {
        return false;
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    public int getIconDrawableRes() {
        return _iconDrawable;
    }

    @Override
    public PatientAccess getPatient() {
        return Session.getPatientAtIndex(0);
    }

    @Override
    public String getDisplayString(Context context) {
        // The context is ignored and the stored string is returned as it is, which is null if null
        // was passed in or set.
        return _displayString;
    }

    @Override
    public Intent getActivityIntent(Context context) {
        return _intent;
    }

    public void setDisplayString(String displayString) {
        _displayString = displayString;
    }

    public void setIconDrawable(int iconDrawable) {
        _iconDrawable = iconDrawable;
    }

    /**
     * The given Intent reference is stored as it is, and getActivityIntent returns that same
     * object.
     */
    public void setIntent(Intent _intent) {
        this._intent = _intent;
    }

    @Override
    public WPAPINewFeatureKey getNewFeatureKey() {
        return _newFeatureKey;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return null;
    }
}
