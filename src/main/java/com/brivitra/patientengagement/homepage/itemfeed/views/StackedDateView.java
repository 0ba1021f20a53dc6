/*
 * Shows a date as three stacked text lines, one of them large. The arrangement depends on the
 * locale's ordering and on whether the year is needed. Children and the default branded tint color
 * are looked up lazily on the first bind. Every bind overload ends in the string version, which
 * calls setTop, setMiddle and setBottom; each sets its text and then styles it. The year replaces
 * the weekday when the caller forces it, or when the date is at least 365 whole days from now.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.VisitDisplayDetails;

import java.util.Calendar;
import java.util.Date;

public class StackedDateView extends LinearLayout {

    enum DateTextStyle {
        LARGE,
        NORMAL
    }

    /**
     * All three stay null until init, so clearText and setTextColor need a bind first.
     */
    public TextView _topEntry;
    private TextView _middleEntry;
    private TextView _bottomEntry;

    /**
     * Applied after every text appearance change. It starts as the organization's branded tint and
     * is replaced by setTextColor.
     */
    private int _textColor;

    public StackedDateView(Context context) {
        super(context);
    }

    public StackedDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StackedDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        _topEntry = (TextView) findViewById(R.id.wp_top_entry);
        _middleEntry = (TextView) findViewById(R.id.wp_middle_entry);
        _bottomEntry = (TextView) findViewById(R.id.wp_bottom_entry);
        _textColor = ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
    }

    public void bind(VisitDisplayDetails model) {
        bind(model, false);
    }

    /**
     * model must not be null, because its display strings and date are read directly.
     */
    public void bind(VisitDisplayDetails model, boolean includeYear) {
        bind(model.getWeekdayDisplayText(), model.getMonthDisplayText(), model.getDayDisplayText(), model.getYearDisplayText(), model.getDate(), includeYear);
    }

    public void bind(String weekday, String month, String day, String year, Date date, boolean includeYear) {
        if (_topEntry == null) {
            init();
        }
        // With the year, month-first locales show month/day/year and others day/month/year.
        // Without it, month-first locales show month/day/weekday and others weekday/day/month. The
        // day is the large entry in all four cases.
        if (shouldShowYear(date, includeYear)) {
            if (LocaleUtil.isOrderMonthWeekday()) {
                setTop(month, DateTextStyle.NORMAL);
                setMiddle(day, DateTextStyle.LARGE);
                setBottom(year, DateTextStyle.NORMAL);
            } else
            {
                setTop(day, DateTextStyle.LARGE);
                setMiddle(month, DateTextStyle.NORMAL);
                setBottom(year, DateTextStyle.NORMAL);
            }
        } else {
            if (LocaleUtil.isOrderMonthWeekday()) {
                setTop(month, DateTextStyle.NORMAL);
                setMiddle(day, DateTextStyle.LARGE);
                setBottom(weekday, DateTextStyle.NORMAL);
            } else {
                setTop(weekday, DateTextStyle.NORMAL);
                setMiddle(day, DateTextStyle.LARGE);
                setBottom(month, DateTextStyle.NORMAL);
            }
        }
    }

    /**
     * A forced flag always wins. With no force, a null date never shows the year; otherwise the
     * date is compared with the current time.
     */
    public static boolean shouldShowYear(final Date date, boolean shouldShowYear) {
        if (shouldShowYear)
            return true;

        if (date == null)
            return false;

        return shouldShowYear(date, Calendar.getInstance().getTime(), shouldShowYear);
    }

    /**
     * The difference is taken as an absolute value, so past and future dates count alike. Integer
     * division drops partial days: dates 364 days and 23 hours apart give 364 and hide the year,
     * while 365 full days give true.
     */
    public static boolean shouldShowYear(final Date flowsheetValueDate, final Date currentDate, boolean shouldShowYear) {
        if (shouldShowYear)
            return true;

        final long MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000L;
        long dateDiffMilliSeconds = Math.abs(flowsheetValueDate.getTime() - currentDate.getTime());

        // convert to days
        long dateDiffDays = dateDiffMilliSeconds / MILLISECONDS_PER_DAY;

        // show the year when the dates are at least a year apart
        return dateDiffDays >= 365;

    }

    void setTop(String date, DateTextStyle dateTextStyle) {
        _topEntry.setText(date);
        setTextStyle(_topEntry, dateTextStyle);
    }

    void setMiddle(String date, DateTextStyle dateTextStyle) {
        _middleEntry.setText(date);
        setTextStyle(_middleEntry, dateTextStyle);
    }

    void setBottom(String date, DateTextStyle dateTextStyle) {
        _bottomEntry.setText(date);
        setTextStyle(_bottomEntry, dateTextStyle);
    }

    /**
     * LARGE applies the title appearance and then overrides its size to 34sp. The color is set
     * last, so the stored color shows whatever color the style sets.
     */
    private void setTextStyle(final TextView textView, final DateTextStyle dateTextStyle) {
        switch (dateTextStyle) {
            case LARGE:
                textView.setTextAppearance(this.getContext(), R.style.WP_Text_Title1);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
                break;
            case NORMAL:
                textView.setTextAppearance(this.getContext(), R.style.WP_Text_Body);
                break;
        }

        textView.setTextColor(_textColor);
    }

    /**
     * Empties the three lines without changing their styles or color.
     */
    public void clearText() {
        _topEntry.setText("");
        _middleEntry.setText("");
        _bottomEntry.setText("");
    }

    /**
     * Stores the color so later binds keep it, and recolors the current lines at once.
     */
    public void setTextColor(int color) {
        _textColor = color;
        _topEntry.setTextColor(color);
        _middleEntry.setTextColor(color);
        _bottomEntry.setTextColor(color);
    }
}
