/*
 * Models an alert for outstanding To Do tasks: a plural message chosen by count, with a proxy form
 * that names the patient, and navigation into the To Do feature's component intent. The patient
 * context for that intent is resolved from the session's server and user and the patient at this
 * alert's index. The alert is never web-only and has no bitmap icon.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPTodoTasksAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * A class for alerts of type "To Do tasks"
 */
public class TodoTasksAlert extends Alert implements IWPTodoTasksAlert {
    public TodoTasksAlert(DummyAlert alert) {
        super(alert);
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
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_todo;
    }

    @Override
    public String getDisplayString(Context context){
        int count = getCount();

        if (GenericUtil.isPatientSubject(getPatient())) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_todo_proxy, count, getPatient().getNickname(), count);
        }
        else {
            return context.getResources().getQuantityString(R.plurals.wp_alert_todo_pt, count, count);
        }
    }

    @Override
    public Intent getActivityIntent(Context context) {
        // No component API lookup happens here, unlike the changed-task alert; the feature type
        // builds the intent from the resolved patient context.
        return BaseFeatureType.TODO.getComponentIntent(context, ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getPatientAtIndex(getPatientIndex())));
    }

    @Override
    protected boolean isWebOnly() {
        return false;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return null;
    }
}
