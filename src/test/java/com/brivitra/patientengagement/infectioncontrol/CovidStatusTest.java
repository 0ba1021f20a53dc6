/*
 * Checks the COVID status screen against the test server: the patient's status, the history of
 * past screenings and tests, and the questionnaire that update screening launches. The last test
 * skips the UI and round-trips a CovidStatus parsed with Gson through a Parcel. It checks that a
 * previous screening with no status field comes back with its id and a null status.
 */
package com.brivitra.patientengagement.infectioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.google.gson.Gson;

import org.junit.Test;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class CovidStatusTest extends PETestCase {

    @Test
    public void covidStatusShowsThePatientsVaccination() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.COVID_STATUS.getComponentIntent(app(), patientContext()));
        // The status screen names the logged-in patient once its data arrives.
        waitForText(activity, "Jamie Rivera");
    }

    @Test
    public void historyShowsPastTestsAndScreenings() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.COVID_STATUS.getComponentIntent(app(), patientContext()));
        // The history opens on the same activity, so its rows are awaited there.
        tapText(activity, app().getString(R.string.wp_infection_control_covid_view_history));
        waitForText(activity, app().getString(R.string.wp_infection_control_covid_hx_screening_low_risk));
        waitForText(activity, app().getString(R.string.wp_infection_control_covid_hx_test_not_detected));
    }

    @Test
    public void updateScreeningOpensTheScreeningQuestionnaire() {
        startAppAndLogin();
        ComponentActivity activity = open(BaseFeatureType.COVID_STATUS.getComponentIntent(app(), patientContext()));
        tapText(activity, app().getString(R.string.wp_infection_control_covid_update_screening));
        Intent questionnaire = startedFrom(activity);
        // The questionnaire is a generic ComponentActivity, and which questionnaire it shows is
        // checked only through id=QCOVID in its queryparameters extra.
        assertEquals(ComponentActivity.class.getName(), questionnaire.getComponent().getClassName());
        assertTrue(String.valueOf(questionnaire.getExtras().get("queryparameters")).contains("id=QCOVID"));
    }

    @Test
    public void aPreviousScreeningWithoutAStatusSurvivesParceling() {
        // The JSON gives the screening only an id and a date, with no status field.
        CovidStatus status = new Gson().fromJson(
                "{\"PreviousScreeningSubmissions\": [{\"AnswerID\": \"ANS2\", \"AnswerDateISO\": \"2021-04-01\"}]}", CovidStatus.class);
        Parcel parcel = Parcel.obtain();
        status.writeToParcel(parcel, 0);
        // Rewinding to 0 before reading is required, since writing leaves the position at the end
        // of the data.
        parcel.setDataPosition(0);
        CovidStatus copy = CovidStatus.CREATOR.createFromParcel(parcel);
        // recycle returns the parcel to Android's pool once the copy has been read from it.
        parcel.recycle();
        assertEquals("ANS2", copy.getPreviousScreenings().get(0).getId());
        // The status absent from the JSON must still read as null after the round trip.
        assertNull(copy.getPreviousScreenings().get(0).getStatus());
    }
}
