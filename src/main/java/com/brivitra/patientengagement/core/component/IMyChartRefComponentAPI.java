/*
 * Gathers services that components need from the host library: locale questions that affect
 * formatting and text direction, date parsing in the server's format, alert invalidation,
 * secondary login setup, health advisory screens and a provider detail view. The formatter locale
 * and the language locale are returned separately, so dates and numbers can follow one while text
 * follows the other.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * General services of the host library: locale and date formats, alerts, secondary login, health
 * advisories and provider views.
 */
public interface IMyChartRefComponentAPI {

    boolean isArabicLocale();

    Locale getFormatterLocale();

    Locale getLanguageLocale();

    boolean isOrderMonthWeekday();

    Date getDateFromServerDateFormat(String dateString);

    void invalidateAlertsForPatient(Context context);

    /**
     * A long positional list of Strings and booleans. Argument order must match exactly, since
     * swapping two adjacent booleans or Strings still compiles.
     */
    View getProviderDetailedView(Context context, String prefix, String name, String organizationName, String phoneNumber, String wprOrgId, boolean isEmail, boolean isExternal, boolean isProvider, boolean isScheduleView, String orgIdWithPrefix, boolean openInBrowser, String zipCode, String address);

    ComponentAccessResult hasAccessForHealthAdvisoryActivity(PatientContext context);

    List<SecondaryLoginMethod> getAvailableSecondaryLoginMethodsToSetUp(Context context);

    void setPreventSecondaryLoginAlert();

    /**
     * Reads, and below stores, which person is shown by default, keyed by the signed-in user's id.
     */
    String getDefaultPersonWprId(String userWprId);

    void setDefaultPersonWprId(String userWprId, String defaultPersonWprId);

    String getMonitoredAppointmentCSN(Context context);

    Intent getHealthAdvisoryActivityIntent(PatientContext context, Context contextFrom, String mosKey, String name, String description, String status);

    Intent getHealthAdvisoryScheduleAppointmentActivityIntent(PatientContext context, Context contextFrom, String mosKey, String orgId, boolean useOrgIdAsIs);

    /**
     * A way to log in again without the password.
     */
    enum SecondaryLoginMethod {
        PASSCODE,
        FINGERPRINT
    }
}
