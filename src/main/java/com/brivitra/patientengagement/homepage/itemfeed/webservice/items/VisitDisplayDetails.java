/*
 * Holds a visit's date, time, place and provider text as gson parses it. It also derives a Date
 * and a year from the DateIso string, using the MyChartRef component's server date parser when
 * that component is available. getYear prefers the year of the parsed Date and falls back to the
 * stored Year number. This keeps a year available even when the component or DateIso is missing.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

/**
 * Display details of a visit.
 */
public class VisitDisplayDetails {

    @SerializedName("DayDisplayText")
    private String _dayDisplayText;

    @SerializedName("WeekdayDisplayText")
    private String _weekdayDisplayText;

    /**
     * Read only as the fallback in getYear, when no Date can be built.
     */
    @SerializedName("Year")
    private int _year;

    @SerializedName("YearDisplayText")
    private String _yearDisplayText;

    @SerializedName("MonthDisplayText")
    private String _monthDisplayText;

    @SerializedName("DateIso")
    private String _dateIso;

    @SerializedName("TimeDisplayText")
    private String _timeDisplayText;

    @SerializedName("DepartmentDisplayText")
    private String _departmentDisplayText;

    @SerializedName("ProviderDisplayText")
    private String _providerDisplayText;

    @SerializedName("ArrivalLocationDisplayText")
    private String _arrivalLocationDisplayText;

    public String getDayDisplayText() {
        return _dayDisplayText;
    }

    public String getWeekdayDisplayText() {
        return _weekdayDisplayText;
    }

    public String getMonthDisplayText() {
        return _monthDisplayText;
    }

    public String getYearDisplayText() {
        return _yearDisplayText;
    }

    /**
     * Looks up the component on every call. Returns null when the component is not available or
     * DateIso is null or blank. Otherwise it returns whatever getDateFromServerDateFormat gives
     * back.
     */
    public Date getDate() {
        Date dateObject = null;
        IMyChartRefComponentAPI component = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (component != null && !StringUtils.isNullOrWhiteSpace(_dateIso)) {
            dateObject = component.getDateFromServerDateFormat(_dateIso);
        }
        return dateObject;
    }

    public int getYear() {
        Date date = getDate();
        if (date == null) {
            return _year;
        }
        // Calendar.getInstance uses the device's default time zone, so the year is read in that
        // zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    public String getTimeDisplayText() {
        return _timeDisplayText;
    }

    public String getDepartmentDisplayText() {
        return _departmentDisplayText;
    }

    public String getArrivalLocationDisplayText() {
        return _arrivalLocationDisplayText;
    }

    public String getProviderDisplayText() {
        return _providerDisplayText;
    }
}
