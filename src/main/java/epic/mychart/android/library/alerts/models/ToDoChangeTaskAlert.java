/*
 * Models an alert for changed To Do tasks: a plural message keyed by the task change count, which
 * is simply the alert's count, and an intent into a component activity that hosts the To Do
 * fragment. The intent is built by resolving a patient context from the session's server, user and
 * the alert's patient. The To Do component API is then looked up in the component provider
 * registry, and if none is registered no intent is produced. The alert is never web-only and
 * supplies no bitmap icon.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPToDoChangeTaskAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * A class for alerts of type "To Do changed tasks"
 */
public class ToDoChangeTaskAlert extends Alert implements IWPToDoChangeTaskAlert {
    public ToDoChangeTaskAlert(DummyAlert alert) {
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
        return R.drawable.branding_springboard_todo_changes;
    }

    @Override
    public String getDisplayString(Context context){
        // getTaskChangeCount equals getCount here; it both picks the plural form and supplies the
        // number printed in the text.
        int count = getTaskChangeCount();

        if (GenericUtil.isPatientSubject(getPatient())) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_todo_change_proxy, count, getPatient().getNickname(), count);
        }
        else {
            return context.getResources().getQuantityString(R.plurals.wp_alert_todo_change_pt, count, count);
        }
    }

    @Override
    public Intent getActivityIntent(Context context) {
        Intent intent = null;

        // The patient context is built before the API lookup, so it is created even when no To Do
        // component is registered and null is returned.
        PatientContext patientContext = ContextProvider.get().getContext(
                Session.getServer(),
                Session.getUser(),
                Session.getPatientAtIndex(getPatientIndex())
        );
        IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        if (toDoComponentAPI != null) {
            intent = ComponentActivity.makeIntent(context, toDoComponentAPI.getToDoFragment(patientContext, true));
        }

        return intent;
    }

    @Override
    public int getTaskChangeCount() {
        return getCount();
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
