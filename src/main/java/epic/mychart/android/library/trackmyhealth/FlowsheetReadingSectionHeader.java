/*
 * Turns a stored date into a section title: empty text when the date is null, the localized
 * this-month string when DateUtil.isSameMonth matches it with the current date, and otherwise the
 * date formatted as month and year.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;

class FlowsheetReadingSectionHeader extends FlowsheetReading {
    private final Date _date;
    public FlowsheetReadingSectionHeader(final Date date) {
        _date = date;
    }

    public String getTitle(final Context context) {
        if (_date == null) return "";

        if (DateUtil.isSameMonth(_date, new Date())) {
            return context.getString(R.string.wp_flowsheet_row_detail_this_month);
        }
        return DateUtil.dateToString(context, _date, DateUtil.DateFormatType.MONTH_YEAR);
    }
}
