/*
 * Produces the display date text for an alert and whether it falls on today. fromDummyAlert
 * returns null when the alert info is empty or has neither a preformatted date nor an ISO
 * datetime; otherwise the private constructor picks a source. A server-formatted date wins;
 * failing that, single alerts (count 1 or -1) get their date parsed and formatted locally, while
 * other counts leave every field unset. fromFormattedDateString wraps a ready string with no time
 * and _today false.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;

import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Date;
import java.util.TimeZone;

public class AlertFormattedDate implements IWPFormattedDate {

    /**
     * Only set by the local formatting path; stays false when the date came preformatted.
     */
    private boolean _today;
    private String _formattedDate;
    /**
     * Null unless the date was formatted locally.
     */
    private String _formattedTime;

    public static AlertFormattedDate fromFormattedDateString(String formattedDate) {
        AlertFormattedDate afd = new AlertFormattedDate();
        afd._formattedDate = formattedDate;
        return afd;
    }

    public static AlertFormattedDate fromDummyAlert(Context context, DummyAlert alert) {
        return fromDummyAlert(context, alert, false);
    }

    public static AlertFormattedDate fromDummyAlert(Context context, DummyAlert alert, boolean shouldOmitTimeStamp) {
        if (alert.getAlertInfo().isEmpty()) {
            return null;
        }
        if (StringUtil.isNullOrEmpty(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE)) &&
                StringUtil.isNullOrEmpty(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DATETIME_ISO))) {
            return null;
        }
        return new AlertFormattedDate(context, alert, shouldOmitTimeStamp);
    }

    private AlertFormattedDate() {}

    private AlertFormattedDate(Context context, DummyAlert alert, boolean shouldOmitTimeStamp) {
        // A non-empty APP_FORMATTED_DATE is used verbatim and the ISO datetime is then ignored.
        if (!StringUtil.isNullOrEmpty(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE))) {
            // Use the date that was sent to us formatted.
            _formattedDate = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.APP_FORMATTED_DATE);
        }
        else if (alert.getCount() == 1 || alert.getCount() == -1) {
            // Format the date ourselves according to the alert type (for the "single alert" view)
            String dateStr = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DATETIME_ISO);

            boolean isISOFormat = false;
            // Parsing falls back from ISO_8601 to SERVER_DATE to SERVER_TIME; only an ISO match
            // sets isISOFormat and takes the zone from the string, so the fallbacks keep a null
            // zone.
            Date date = DateUtil.stringToDate(dateStr, DateUtil.DateFormatType.ISO_8601);
            TimeZone timeZone = null;

            if (date == null) {
                // If we could not parse the date string using ISO_8601, then try SERVER_DATE, then SERVER_TIME.
                date = DateUtil.stringToDate(dateStr, DateUtil.DateFormatType.SERVER_DATE);
            } else {
                isISOFormat = true;
                // Use the timezone that was included in the date string.
                timeZone = DateUtil.parseTimeZoneFromIso8601String(dateStr);
            }

            if (date == null) {
                date = DateUtil.stringToDate(dateStr, DateUtil.DateFormatType.SERVER_TIME);
            }

            // Telemedicine alerts use the device zone even when the ISO string carried its own
            // zone.
            if (alert.getAlertType() == AlertType.TELEMEDICINE) {
                // Telemedicine alerts are displayed in local time.
                timeZone = TimeZone.getDefault();
            }

            DateUtil.DateFormatType dateFormat = DateUtil.DateFormatType.FULL;

            // A today ISO date that may show a time, for example an ISO value with
            // shouldOmitTimeStamp false, is shown as a time only; non-ISO dates and past or future
            // days use FULL.
            if (DateUtil.isToday(date, timeZone)) {
                if (isISOFormat && !shouldOmitTimeStamp) {
                    dateFormat = DateUtil.DateFormatType.TIME;
                }
                _today = true;
            } else {
                _today = false;
            }
            _formattedDate = DateUtil.dateToString(context, date, dateFormat, timeZone);
            // The time is formatted in every local path, even when the date text already is the
            // time.
            _formattedTime = DateUtil.dateToString(context, date, DateUtil.DateFormatType.TIME, timeZone);
        }
        // Otherwise it's a grouped alert and we should not show the date.
    }

    @Override
    public boolean isToday() {
        return _today;
    }

    @Override
    public String getFormattedDate() {
        return _formattedDate;
    }

    @Override
    public String getFormattedTime() {
        return _formattedTime;
    }

    @Override
    public String toString() {
        // Returns null for grouped alerts, whose constructor left the date unset.
        return getFormattedDate();
    }
}
