/*
 * Shows a date as separate day, month and year labels, arranged in the order the locale writes
 * dates. Each constructor runs commonInit, which picks one of three layouts through getDateOrder,
 * attaches it to this LinearLayout, caches the three labels and tints them with the current
 * organization's theme color. setViewModel then fills the labels, and getDayText and getMonthText
 * read them back.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A UI element that displays a date as separate day, month and year labels.
 */
public class DateView extends LinearLayout {

    /**
     * Assigned only in commonInit, so setViewModel and the getters rely on every constructor
     * having called it first.
     */
    private TextView _monthLabel, _yearLabel, _dayLabel;

    public DateView(Context context) {
        super(context);
        commonInit();
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public DateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        // With this view as the root, inflate attaches the layout's children directly to this view
        // and returns it, so the lookups below search the layout just added.
        View mainView = inflate(getContext(), getDateOrder(), this);

        _monthLabel = mainView.findViewById(R.id.wp_date_view_month);
        _yearLabel = mainView.findViewById(R.id.wp_date_view_year);
        _dayLabel = mainView.findViewById(R.id.wp_date_view_day);
        // The day label is made visible whatever its visibility in the chosen layout.
        _dayLabel.setVisibility(VISIBLE);

        IPETheme ipeTheme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the labels keep the text colors set in the layout.
        if (ipeTheme != null) {
            int tintColor = ipeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            _monthLabel.setTextColor(tintColor);
            _dayLabel.setTextColor(tintColor);
            _yearLabel.setTextColor(tintColor);
        }
    }

    /**
     * Returns a layout resource id. Arabic locales always get day-month-year, without looking at
     * the pattern. Other locales default to month-day-year, and that changes only when the medium
     * format is a SimpleDateFormat with a non-blank pattern. Its first character is lowercased and
     * checked: "d MMM y" gives "d" and day-month-year, "y MMM d" gives year-month-day, and "MMM d,
     * y" gives "m" and keeps month-day-year. Any other leading character, such as a quote, also
     * keeps month-day-year.
     */
    private int getDateOrder() {
        if (LocaleUtil.isArabicLocale()) {
            return R.layout.wp_general_card_date_dmy;
        }

        int dateOrder = R.layout.wp_general_card_date_mdy;
        DateFormat mediumDateFormat = DateUtil.getDateFormatForStringType(DateUtil.DateFormatStringType.MEDIUM_DATE);
        if (mediumDateFormat instanceof SimpleDateFormat) {
            // The format is something like MMMM d, y
            String formatPattern = ((SimpleDateFormat) mediumDateFormat).toPattern();
            if (!StringUtils.isNullOrWhiteSpace(formatPattern)) {
                switch(formatPattern.substring(0, 1).toLowerCase()) {
                    case "y":
                        dateOrder = R.layout.wp_general_card_date_ymd;
                        break;
                    case "d":
                        dateOrder = R.layout.wp_general_card_date_dmy;
                        break;
                    case "m":
                    default:
                        break;
                }
            }
        }
        return dateOrder;
    }

    /**
     * viewModel must not be null, because it is dereferenced. Only the month label gets a content
     * description; the day and year labels keep the ones they already had.
     */
    public void setViewModel(DateViewModel viewModel) {
        _monthLabel.setText(viewModel.getMonthString());
        _monthLabel.setContentDescription(viewModel.getMonthContentDescription());
        _dayLabel.setText(viewModel.getDayString());
        _yearLabel.setText(viewModel.getYearString());
    }

    /**
     * getText returns a CharSequence, which is converted to a plain String for callers.
     */
    public String getDayText() {
        return _dayLabel.getText().toString();
    }

    public String getMonthText() {
        return _monthLabel.getText().toString();
    }

}
