/*
 * Health reminder alert holding the reminder name from the DummyAlert's NAME option.
 * getDisplayString picks one of four plural resources by whether the name is blank and whether
 * GenericUtil treats the patient as the subject, passing the count both as the plural quantity and
 * as a format argument. getActivityIntent prefers the To Do component when it is registered and
 * grants access for the session's server, user and this alert's patient, and otherwise opens
 * HealthAdvisoriesActivity.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPHealthRemindersAlert;
import epic.mychart.android.library.healthadvisories.HealthAdvisoriesActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

public class HealthRemindersAlert extends Alert implements IWPHealthRemindersAlert {
    private String _reminderName;

    public HealthRemindersAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        _reminderName = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
    }

    @Override
    public String getHealthReminderName() {
        return _reminderName;
    }

    @Override
    protected boolean isWebOnly() {
        return false;
    }

    @Override
    public boolean is2016PlusAlert() {
        return false;
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();

        // A blank or whitespace-only name switches to the _2010 resources, which are formatted
        // without a name; for example a count of 2 with no subject patient formats
        // wp_alert_healthadvisory_2010 with quantity 2 and argument 2.
        if (!StringUtils.isNullOrWhiteSpace(getHealthReminderName())) {
            if (GenericUtil.isPatientSubject(getPatient())) {
                return context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_pt, count, getPatient().getNickname(), getHealthReminderName(), count);
            } else {
                return context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory, count, getHealthReminderName(), count);
            }
        } else {
            if (GenericUtil.isPatientSubject(getPatient())) {
                return context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_pt_2010, count, getPatient().getNickname(), count);
            } else {
                return context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_2010, count, count);
            }
        }
    }

    public Intent getActivityIntent(Context activityContext) {
        // Open the To Do component when the patient has access to it.
        IToDoComponentAPI todoComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);

        // Access is checked with a context built from the session's server, user and the patient
        // at this alert's index; a null component or any result other than ACCESS_ALLOWED falls
        // through to the advisories screen.
        if (todoComponent != null && todoComponent.hasAccessForToDo(ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getPatientAtIndex(getPatientIndex()))) == ComponentAccessResult.ACCESS_ALLOWED) {
            // The same context is built again here for the component Intent, so both calls see the
            // same session values unless the session changes in between.
            return BaseFeatureType.TODO.getComponentIntent(activityContext, ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getPatientAtIndex(getPatientIndex())));
        }

        // Otherwise fall back to the health advisories screen.
        return HealthAdvisoriesActivity.makeIntent(activityContext, this);
    }

    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_healthadvisories;
    }

    public Bitmap getBitmapIcon() {
        return BaseFeatureType.HEALTH_REMINDERS_LIST.getBitmap();
    }
}
