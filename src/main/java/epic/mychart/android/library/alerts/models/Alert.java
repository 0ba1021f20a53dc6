/*
 * Base model for a displayable alert, built from a DummyAlert that holds the parsed values. The
 * constructor copies patient index, type, count and priority, getPatient resolves the index
 * through Session, and getType translates the library's AlertType onto the shared IPEAlert type.
 * Subclasses decide whether the alert is web-only, whether it is a billing or 2016-plus alert,
 * which icon it shows and which Intent opens it.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.alerts.IPEAlert;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

public abstract class Alert implements IPEAlert, IWPAlert {
    AlertType _alertType;
    int _count;
    int _patientIndex;
    int _priority;

    /**
     * General constructor that initializes the alert. If the dummy alert is null, the fields keep their default values.
     *
     * @param dummyAlert the {@link DummyAlert} that backs this class
     */
    public Alert(DummyAlert dummyAlert) {
        if (dummyAlert != null) {
            _patientIndex = dummyAlert.getPatientIndex();
            _alertType = dummyAlert.getAlertType();
            _count = dummyAlert.getCount();
            _priority = dummyAlert.getPriority();
        }
    }

    public int getPatientIndex() {
        return _patientIndex;
    }

    /**
     * Gets the {@link AlertType} for this {@link Alert}.
     *
     * @return The {@link AlertType} for this {@link Alert}.
     */
    public AlertType getAlertType() {
        return _alertType;
    }

    public int getPriority() {
        return _priority;
    }

    /**
     * True when the subclass reports the alert as web-only or when there is nothing to count; for
     * example a count of 0 gives true even if isWebOnly returns false.
     */
    public boolean isWebOnlyOrNoCount() {
        return isWebOnly() || getCount() == 0;
    }

    @Override
    public PatientAccess getPatient() {
        // Looks the patient up in the session on every call, so the result follows the session's
        // current patient list for this index.
        return Session.getPatientAtIndex(_patientIndex);
    }

    @Override
    public int getCount() {
        return _count;
    }

    @Override
    public IPEAlert.PEAlertType getType() {
        // NEW_LABS and NEW_OUTPATIENT_LAB both map to the outpatient lab type; every AlertType
        // value not listed here becomes ALERT_TYPE_UNKNOWN.
        switch (getAlertType()) {
            case TODO_TASKS:
                return IPEAlert.PEAlertType.ALERT_TYPE_TASK;
            case TODO_CHANGE_TASKS:
                return IPEAlert.PEAlertType.ALERT_TYPE_TASK_CHANGES;
            case HEALTH_REMINDERS:
                return IPEAlert.PEAlertType.ALERT_TYPE_HEALTH_REMINDER;
            case NEW_LABS:
            case NEW_OUTPATIENT_LAB:
                return IPEAlert.PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB;
            case NEW_INPATIENT_LAB:
                return IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB;
            default:
                return PEAlertType.ALERT_TYPE_UNKNOWN;
        }
    }

    protected abstract boolean isWebOnly();

    public abstract boolean is2016PlusAlert();

    public abstract boolean isBillingAlertType();
    public abstract int getIconDrawableRes();
    public abstract Bitmap getBitmapIcon();

    public abstract Intent getActivityIntent(Context activityContext);
}
