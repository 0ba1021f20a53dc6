/*
 * Declares the to-do component's fragments (the full list, a list for one order, overdue items),
 * the change detail web view and its arguments, marking a change viewed, updating a task's status,
 * and two access checks.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The to-do component.
 */
public interface IToDoComponentAPI {

    Fragment getToDoFragment(PatientContext patientContext, boolean shouldShowToDoChanges);

    /**
     * This overload picks an order by id and instant string instead of taking the show-changes
     * flag.
     */
    Fragment getToDoFragment(PatientContext patientContext, String orderId, String orderInstant);

    Fragment getToDoOverdueFragment(PatientContext patientContext);

    MyChartWebViewFragment getToDoChangeDetailsWebViewFragment(PatientContext patientContext, Context context, String changeId, String changeDAT);

    /**
     * The change detail calls take the change id with its DAT string. Here and in
     * markChangeAsViewed they also take whether the id is encrypted.
     */
    Bundle getFragmentArgumentsForChangeDetails(PatientContext patientContext, Context context, String changeId, String changeDAT, boolean isEncrypted);

    void markChangeAsViewed(PatientContext patientContext, Context context, String changeId, String changeDAT, boolean isEncrypted);

    ComponentAccessResult hasAccessForToDo(PatientContext patientContext);

    ComponentAccessResult hasAccessForToDoChangesDetail(PatientContext patientContext);

    void updateTaskStatus(PatientContext patientContext, Context context, String taskIdString, String taskIdDat, int statusCode, int discontinueReasonCode);
}
