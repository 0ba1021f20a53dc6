/*
 * Fills a visit-details block: a StackedDateView for the date, plus optional time, provider,
 * department and arrival-location lines. Child views are looked up lazily on the first bind. Each
 * bind resets the date-stack color to the organization's branded tint and the time color to its
 * layout color. It then shows each text line only when its model string has non-whitespace
 * content. A null model clears the date stack and hides every line. The color setters and
 * forceDateStackYear use views that init finds, so a bind must come first.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.VisitDisplayDetails;

public class FeedVisitDetailsControl extends LinearLayout {

    private TextView _departmentName;
    private TextView _departmentSubText;
    private TextView _providerName;
    private StackedDateView _dateStack;
    private TextView _startsAt;
    /**
     * The color the time label had in the layout, captured once in init so that each bind can
     * restore it after setTimeTextColor changes it.
     */
    private int _defaultTextColor;
    private LinearLayout _providerContainer;
    private LinearLayout _departmentContainer;
    private LinearLayout _startsAtContainer;

    public FeedVisitDetailsControl(Context context) {
        super(context);
    }

    public FeedVisitDetailsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedVisitDetailsControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        _departmentName = (TextView) findViewById(R.id.wp_department_name);
        _departmentSubText = (TextView) findViewById(R.id.wp_department_subtext);
        _providerName = (TextView) findViewById(R.id.wp_provider_name);
        _startsAt = (TextView) findViewById(R.id.wp_starts_at);
        _defaultTextColor = _startsAt.getCurrentTextColor();

        _providerContainer = (LinearLayout) findViewById(R.id.wp_provider_container);
        _departmentContainer = (LinearLayout) findViewById(R.id.wp_department_container);
        _startsAtContainer = (LinearLayout) findViewById(R.id.wp_starts_at_container);
        _dateStack = (StackedDateView) findViewById(R.id.wp_date_stack);
    }

    /**
     * bind reapplies both colors. Callers that want different date-stack or time colors must call
     * the setters after bind, not before.
     */
    public void bind(VisitDisplayDetails model) {
        if (_departmentName == null) {
            init();
        }
        if (model != null) {
            _dateStack.bind(model);
            _dateStack.setTextColor(ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            setTimeTextColor(_defaultTextColor);

            // Null, empty and whitespace-only strings all hide the line, so a value such as "  "
            // never leaves an empty row visible.
            if (StringUtils.isNullOrWhiteSpace(model.getTimeDisplayText())) {
                _startsAtContainer.setVisibility(GONE);
            } else {
                _startsAtContainer.setVisibility(VISIBLE);
                _startsAt.setText(model.getTimeDisplayText());
            }
            if (StringUtils.isNullOrWhiteSpace(model.getProviderDisplayText())) {
                _providerContainer.setVisibility(GONE);
            } else {
                _providerContainer.setVisibility(VISIBLE);
                _providerName.setText(model.getProviderDisplayText());
            }

            if (StringUtils.isNullOrWhiteSpace(model.getDepartmentDisplayText())) {
                _departmentContainer.setVisibility(GONE);
            } else {
                _departmentContainer.setVisibility(VISIBLE);
                _departmentName.setText(model.getDepartmentDisplayText());
            }

            // The arrival location is shown or hidden on the subtext view itself, not on a
            // container, and separately from the department name.
            if (StringUtils.isNullOrWhiteSpace(model.getArrivalLocationDisplayText())) {
                _departmentSubText.setVisibility(GONE);
            } else {
                _departmentSubText.setVisibility(VISIBLE);
                _departmentSubText.setText(model.getArrivalLocationDisplayText());
            }

        } else {
            _dateStack.clearText();
            _startsAtContainer.setVisibility(GONE);
            _providerContainer.setVisibility(GONE);
            _departmentContainer.setVisibility(GONE);
            _departmentSubText.setVisibility(GONE);
        }
    }

    public void setVerticalDateStackTextColor(int color) {
        _dateStack.setTextColor(color);
    }

    public void setTimeTextColor(int color) {
        _startsAt.setTextColor(color);
    }

    /**
     * Rebinds the date stack with the year forced on, however near the date is to today. It leaves
     * the other lines and the colors as they are.
     */
    public void forceDateStackYear(VisitDisplayDetails model) {
        _dateStack.bind(model, true);
    }
}
