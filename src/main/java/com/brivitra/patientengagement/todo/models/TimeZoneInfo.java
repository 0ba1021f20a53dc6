/*
 * Wraps a time zone ID as a displayable entry with a city name, long and short names and a
 * "GMT±hh:mm" offset. setData derives all of these from the ID and a reference date, and the
 * getters rerun it if a value is missing. The selected and current flags drive the sort order in
 * compareTo, while equality and hashing use only the title.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Represents a specific time zone
 */
public class TimeZoneInfo implements Comparable  {

    @SerializedName("Title")
    private String _title;

    /**
     * Set from outside; both flags affect only the ordering in compareTo.
     */
    private boolean _selected = false;
    private boolean _current = false;



    private TimeZone _timeZone;
    /**
     * The instant used to decide whether daylight time applies. setData sets it to now when none
     * is given, and it is kept afterwards.
     */
    private Date _currentDate;

    private String _cityName;
    private String _standardTimeZoneName;
    private String _shortName;
    private String _offset;

    public TimeZoneInfo(String title) {
        _title = title;
        setData();
    }

    /**
     * Daylight time, and so the names and the offset, are evaluated at currentDate instead of now.
     */
    public TimeZoneInfo(String title, Date currentDate) {
        _title = title;
        _currentDate = currentDate;
        setData();
    }

    public boolean isSelected() {
        return _selected;
    }
    
    public boolean isCurrent() {
        return _current;
    }
    

    public void setSelected(boolean sel) {
        _selected = sel;
    }

    public void setCurrent(boolean cur) { _current = cur; }

    public String getTitle() {
        return _title;
    }

    public TimeZone getTimeZone() {
        if (_timeZone == null) {
            setData();
        }
        return _timeZone;
    }

    public String getCityName() {
        if (_cityName == null || _cityName.isEmpty()) {
            setData();
        }
        return _cityName;
    }

    public String getStandardName() {
        if (_standardTimeZoneName == null || _standardTimeZoneName.isEmpty()) {
            setData();
        }
        return _standardTimeZoneName;
    }

    public String getShortName() {
        if (_shortName == null || _shortName.isEmpty()) {
            setData();
        }
        return _shortName;
    }

    public String getOffsetName() {
        if (_offset == null || _offset.isEmpty()) {
            setData();
        }

        return _offset;
    }

    /**
     * Requires _timeZone to be set, which both constructors ensure. Example: a raw offset of
     * -18000000 in daylight time gives -14400000.
     */
    public int getMillisecondOffsetFromGMT() {
        int hourOffset = 0;

        if (_timeZone.getID().equals("GMT") )
            return 0;

        // The raw offset excludes daylight saving time, so an hour is added when it applies
        boolean daylight = _timeZone.inDaylightTime(_currentDate);
        hourOffset = (int)_timeZone.getRawOffset();
        if (daylight) {
            long oneHour = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
            hourOffset += oneHour;
        }

        return hourOffset;
    }

    /**
     * The title is used as the zone ID, and TimeZone.getTimeZone yields GMT for unrecognized IDs.
     * The city is the last ID segment with underscores turned into spaces, so "America/New_York"
     * gives "New York".
     */
    private void setData() {
        _timeZone = TimeZone.getTimeZone(_title);

        Calendar calendar = Calendar.getInstance(_timeZone);
        if (_currentDate == null) {
            _currentDate = calendar.getTime();
        }

        String[] splitTitle = _timeZone.getID().split("/");
        _cityName = splitTitle[splitTitle.length - 1].replace('_',' ');

        boolean daylight =_timeZone.inDaylightTime(_currentDate);
        _standardTimeZoneName = _timeZone.getDisplayName(daylight, TimeZone.LONG);
        _shortName = _timeZone.getDisplayName(daylight, TimeZone.SHORT);
        // Names that don't start with GMT get a computed offset, e.g. -14400000 ms becomes
        // "GMT-04:00". GMT-style short names are reused as the offset before trimming.
        if (!_shortName.startsWith("GMT"))
        {
            int offsetMillis = getMillisecondOffsetFromGMT();
            _offset = "GMT" + (offsetMillis < 0 ? "" : "+") + generateOffSetString(offsetMillis);
        }
        else {
            _offset = _shortName;
        }

        // Trims the short name for display, so "GMT+05:00" becomes "GMT+5:00" and then "GMT+5",
        // while the offset keeps the full form.
        _shortName = _shortName.replace("+0","+");
        _shortName = _shortName.replace(":00","");
    }

    /**
     * Negative values recurse on the absolute value with a leading minus. Minutes are what remains
     * after the whole hours, so 19800000 ms gives "05:30".
     */
    private String generateOffSetString(int offsetInMilliseconds) {
        if (offsetInMilliseconds < 0) {
            return "-" + generateOffSetString(-offsetInMilliseconds);
        }

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(offsetInMilliseconds),
                TimeUnit.MILLISECONDS.toMinutes(offsetInMilliseconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(offsetInMilliseconds)));
    }

    /**
     * Current entries sort first, then selected ones, then entries by city name. An argument that
     * is not a TimeZoneInfo throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        TimeZoneInfo tzi = (TimeZoneInfo) o;
        if (this.isCurrent() != tzi.isCurrent()) {
            return this.isCurrent() ? -1 : 1;
        } else if (this.isSelected() != tzi.isSelected()) {
            return this.isSelected() ? -1 : 1;
        } else {
            return this.getCityName().compareTo(tzi.getCityName());
        }
    }

    /**
     * Only the title counts, so two entries for the same zone with different selected or current
     * flags are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeZoneInfo that = (TimeZoneInfo) o;
        return Objects.equals(_title, that._title);
    }

    @Override
    public int hashCode() {

        return Objects.hash(_title);
    }
}
