/*
 * Implements the core IToDoComponentAPI so other parts of the app can reach the to-do feature
 * through one object. It hands out host fragments for the to-do list, a deep-linked task or order,
 * or the overdue view; builds either a web-view fragment or its argument bundle for a to-do
 * change's details page; starts two server writes, marking a change viewed and updating a task's
 * status, whose outcomes come back only through callbacks; and decides access from patient and
 * organization state. The change-details access check runs the general to-do check first and then
 * adds one more feature flag.
 */
package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ToDoComponentAPI implements IToDoComponentAPI {
    /**
     * This literal and the two keys used inline in getFragmentArgumentsForChangeDetails must match
     * the keys the web-view fragment reads its arguments under, or the bundle's values are not
     * found.
     */
    private static final String KEY_TITLE = "MyChartWebViewFragment.KEY_TITLE";
    /**
     * Query parameter names sent to the change-details page; both builders below use them.
     */
    private static final String KEY_CHANGEID = "changeId";
    private static final String KEY_CHANGEDAT = "changeDAT";
    private static final String KEY_ISENCRYPTED = "isEncrypted";
    /**
     * Mode name that selects the change-details page in the web view.
     */
    private static final String MO_MODE_CHANGEDETAILS = "todochangedetails";

    @Override
    public Fragment getToDoFragment(PatientContext patientContext, boolean shouldShowToDoChanges) {
        return ToDoComponentHostFragment.getInstance(patientContext, shouldShowToDoChanges);
    }
    @Override
    public Fragment getToDoFragment(PatientContext patientContext, String orderId, String orderInstant) {
        return ToDoComponentHostFragment.getInstance(patientContext, orderId, orderInstant);
    }
    @Override
    public Fragment getToDoOverdueFragment(PatientContext patientContext) {
        return ToDoComponentHostFragment.getOverdueInstance(patientContext);
    }

    @Override
    public MyChartWebViewFragment getToDoChangeDetailsWebViewFragment(PatientContext patientContext, Context context, String changeId, String changeDAT) {
        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter(KEY_CHANGEID, changeId));
        parameterList.add(new Parameter(KEY_CHANGEDAT, changeDAT));
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, MO_MODE_CHANGEDETAILS, parameterList, new PEOrganizationInfo());
        return MyChartWebViewFragment.newInstance(webArgs, new ToDoWebViewFragmentManager(patientContext), ToDoUtil.getToDoActivityTitle(context), MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public Bundle getFragmentArgumentsForChangeDetails(PatientContext patientContext, Context context, String changeId, String changeDAT, boolean isEncrypted) {
        // Java always supports UTF-8, so the catch and its null return do not run in practice;
        // encoding turns, for example, "a b/c" into "a+b%2Fc".
        try {
            changeId = URLEncoder.encode(changeId, "UTF-8");
            changeDAT = URLEncoder.encode(changeDAT, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }

        List<Parameter> parameterList = new ArrayList<>();
        parameterList.add(new Parameter(KEY_CHANGEID, changeId));
        parameterList.add(new Parameter(KEY_CHANGEDAT, changeDAT));
        // The flag is sent as text, "1" for true and "0" for false.
        parameterList.add(new Parameter(KEY_ISENCRYPTED, isEncrypted ? "1" : "0"));
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, MO_MODE_CHANGEDETAILS, parameterList);

        Bundle args = new Bundle();
        // Places the args under the web-view fragment's own key names so that fragment can be
        // created from this bundle alone.
        args.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        args.putString(KEY_TITLE, ToDoUtil.getToDoActivityTitle(context));
        // Stores the enum's int value, since a Bundle holds an int here rather than the enum.
        args.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        return args;
    }

    @Override
    public void markChangeAsViewed(PatientContext patientContext, final Context context, String changeId, String changeDAT, boolean isEncrypted) {
        // The method returns before any reply, and the only effect is the alert invalidation after
        // a successful reply; a completed call whose isSuccess is false and any error both leave
        // nothing changed.
        GeneratedToDoWebServiceAPI.getApi().putViewedToDoChange(patientContext, changeId, changeDAT, isEncrypted).setCompleteListener(
                new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        if (response.isSuccess()) {
                            ToDoUtil.invalidateAlertsForPatient(context);
                        }
                    }
                }
        ).setErrorListener(
                new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException wsfe) {
                        //Do nothing
                    }
                }
        ).run();
    }

    @Override
    public ComponentAccessResult hasAccessForToDo(PatientContext patientContext) {
        // The result is decided in order: no context, patient or organization gives
        // NOT_AUTHENTICATED; none of the five view rights gives MISSING_SECURITY; rights without
        // the TO_DO feature give MISSING_SERVER_UPDATE; otherwise ACCESS_ALLOWED. Example: a
        // patient who can only see health reminders, on an organization with TO_DO, gets
        // ACCESS_ALLOWED.
        boolean hasSecurity = false;
        if (patientContext != null && patientContext.getPatient() != null && patientContext.getOrganization() != null) {
            // Any one right is enough, and the chain stops at the first true.
            if (ToDoUtil.hasSecurityToViewTasks(patientContext) || ToDoUtil.hasSecurityToViewPatientCreatedTasks(patientContext) ||
                ToDoUtil.hasSecurityToViewHealthReminder(patientContext) || ToDoUtil.hasSecurityToViewAppointment(patientContext) ||
                ToDoUtil.hasSecurityForUpcomingOrders(patientContext)) {
                hasSecurity = true;
            }
            if (hasSecurity) {
                if (patientContext.getOrganization().isFeatureAvailable(SupportedFeature.TO_DO)) {
                    return ComponentAccessResult.ACCESS_ALLOWED;
                } else {
                    return ComponentAccessResult.MISSING_SERVER_UPDATE;
                }
            } else {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
    }

    @Override
    public ComponentAccessResult hasAccessForToDoChangesDetail(PatientContext patientContext) {
        if (patientContext != null && patientContext.getOrganization() != null) {
            final PatientContext finalPatientContext = patientContext;
            // Any result other than ACCESS_ALLOWED from hasAccessForToDo, including
            // MISSING_SECURITY and NOT_AUTHENTICATED, is reported here as MISSING_SERVER_UPDATE,
            // as is a missing change-details feature.
            final boolean toDoAccess = hasAccessForToDo(finalPatientContext) == ComponentAccessResult.ACCESS_ALLOWED;
            if (toDoAccess && finalPatientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS)) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            } else {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }
        } else {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
    }

    @Override
    public void updateTaskStatus(PatientContext patientContext, final Context context, String taskIdString,
                                 final String taskIdDat, int statusCode, int discontinueReasonCode)
    {
        // Without a patient nothing is sent and nothing is shown.
        if (patientContext != null && patientContext.getPatient() != null) {
            GeneratedToDoWebServiceAPI.getApi().putTaskStatus(patientContext, taskIdString, taskIdDat, statusCode, discontinueReasonCode).setCompleteListener(
                new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        // if success show nothing if fail show toast message
                    }
                }
            ).setErrorListener(
                    new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException wsfe) {
                            // A long toast is shown only when the request fails and a context was
                            // given; success stays silent.
                            if (context != null) {
                                ToastUtil.makeText(context, R.string.wp_todo_service_puttask_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            ).run();
        }
    }
}
