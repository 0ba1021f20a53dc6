package epic.mychart.android.library.shared.ViewModels;

import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * Represents all of the information for a given date, displayed in part of our custom date view
 */
public class DateViewModel
{
    /**
     * Constructor of the DateViewModel object, which represents the information part of the custom date view
     * @param date the date this DateViewModel object represents
     * @param timeZone the timezone for the date in the organization
     */
    public DateViewModel(Date date, TimeZone timeZone)
    {
        // Display the month in the date header as a short string ("Jan", "Feb", "Mar", etc.)
        _monthString = DateUtil.monthInYearMediumToString(date, timeZone);
        // Full month name for the content description, alongside the short displayed month.
        _monthStringContentDescription = DateUtil.monthInYearFullToString(date, timeZone);
        // Display the day of month in the date header as a 2-digit string ("06", "22", etc.)
        _dayString = DateUtil.dayInMonthToString(date, timeZone);
        // Display the full year in the date header as a 4-digit year string ("2018", etc.)
        _yearString = DateUtil.fullYearToString(date, timeZone);
    }

    /**
     * Get the month string that we display as part of this view model
     * @return The 3-letter month string ("Jan", "Feb", "Mar", etc.)
     */
    public String getMonthString()
    {
        // All four strings are computed once in the constructor and have no setters. They use the
        // given time zone, not the device's. For example, 23:30 UTC on January 31 in a zone five
        // hours ahead gives "Feb" and "01".
        return _monthString;
    }

    /**
     * Get the month content description that we display as part of this view model
     * @return The month content description string ("January", "February", "March", etc.)
     */
    public String getMonthContentDescription()
    {
        return _monthStringContentDescription;
    }

    /**
     * Get the day string that we display as part of this view model
     * @return The 2-digit day string ("01", "02", "13", "23", etc.)
     */
    public String getDayString()
    {
        return _dayString;
    }

    /**
     * Get the year string that we display as part of this view model
     * @return The 4-digit year ("2017", "2018", etc.)
     */
    public String getYearString()
    {
        return _yearString;
    }

    /**
     * The string representing the 3-letter month string that we display as part of this date view model
     */
    private String _monthString;

    /**
     * The string representing the full month name that we display as part of this date view model
     */
    private String _monthStringContentDescription;

    /**
     * The string representing the day of the month that we display as part of this date view model
     */
    private String _dayString;

    /**
     * The string representing the 4-digit year that we display as part of this date view model
     */
    private String _yearString;
}
