/*
 * Builds one row showing a single administered vaccine dose: the dose number with its date, the
 * vaccine name, and optional manufacturer, lot number and location lines. Each constructor
 * inflates the same layout into this view and caches its text views, so bind works only after
 * construction has finished. bind then fills or hides those fields from one
 * CovidAdministeredVaccine.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;

/**
 * Row for displaying an individual administered vaccine on the vaccine status detail fragment.
 */

public class VaccineDoseSubtext extends LinearLayout {
    /**
     * Label views are kept apart from value views so that an empty value can hide its caption as
     * well.
     */
    private TextView doseDateText;
    private TextView manufacturerLabel;
    private TextView manufacturerText;
    private TextView lotNumberLabel;
    private TextView lotNumberText;
    private TextView locationLabel;
    private TextView locationText;
    private TextView nameText;

    public VaccineDoseSubtext(Context context) {
        super(context);
        init(context);
    }

    public VaccineDoseSubtext(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VaccineDoseSubtext(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Package-private, so a subclass in this package could supply another layout. That layout must
     * still contain every id looked up in init, or findViewById returns null and bind fails.
     */
    int getLayoutId() {
        return R.layout.covid_status_vaccine_dose_subtext;
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's views as children of this
        // LinearLayout, so the lookups below search only within this row.
        View view = inflate(context, getLayoutId(), this);
        doseDateText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_dose_date);
        manufacturerLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_manufacturer_label);
        lotNumberLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_lot_label);
        locationLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_location_label);
        nameText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_name);
        manufacturerText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_manufacturer);
        lotNumberText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_lot);
        locationText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_location);
    }

    public void bind(CovidAdministeredVaccine vaccine) {
        // A missing dose removes the whole row from layout instead of showing blank fields.
        if (vaccine == null) {
            setVisibility(GONE);
            return;
        }

        // The dose number and the administration date, formatted in medium month-date-year style,
        // are the two arguments of one localized string. Dose 2 yields a single line holding "2"
        // and that date.
        doseDateText.setText(getResources().getString(
                R.string.wp_infection_control_covid_vaccine_status_dose_subtext_dose_date,
                String.valueOf(vaccine.getDoseNumber()),
                DateUtil.getDateString(vaccine.getAdministrationDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));

        nameText.setText(vaccine.getName());

        // Manufacturer, lot number and location follow the same rule: a null, empty or
        // whitespace-only value hides both its label and its value.
        if (!StringUtils.isNullOrWhiteSpace(vaccine.getManufacturer())) {
            manufacturerText.setText(vaccine.getManufacturer());
        } else {
            manufacturerLabel.setVisibility(GONE);
            manufacturerText.setVisibility(GONE);
        }

        if (!StringUtils.isNullOrWhiteSpace(vaccine.getLotNumber())) {
            lotNumberText.setText(vaccine.getLotNumber());
        } else {
            lotNumberLabel.setVisibility(GONE);
            lotNumberText.setVisibility(GONE);
        }

        if (!StringUtils.isNullOrWhiteSpace(vaccine.getLocationName())) {
            locationText.setText(vaccine.getLocationName());
        } else {
            locationLabel.setVisibility(GONE);
            locationText.setVisibility(GONE);
        }
    }
}
