package com.brivitra.patientengagement.mychartnow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brivitra.patientengagement.PETestCase;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MyChartNowTest extends PETestCase {

    @Test
    public void hubActivitiesAreTheEncountersFeatures() {
        startAppAndLogin();
        AtomicReference<List<String>> loaded = new AtomicReference<>();
        api(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class).getMyChartNowActivities(patientContext(),
                new IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded() {
                    @Override
                    public void myChartNowActivitiesLoaded(List<String> activityDescriptors) {
                        loaded.set(activityDescriptors);
                    }

                    @Override
                    public void myChartNowActivitiesError(int errorMessageResId) {
                        throw new AssertionError("no error expected");
                    }
                });
        waitFor("the hub's activities", () -> loaded.get() != null);
        assertEquals(List.of("WB_SCHEDULE", "WB_CARETEAM", "WB_MEDICATIONS", "WB_PROBLEMS", "WB_EDUCATION", "WB_RESULTS"), loaded.get());
    }

    @Test
    public void welcomePopupShowsTheStaysWelcome() {
        startAppAndLogin();
        AtomicReference<NowInfo> now = new AtomicReference<>();
        ((MyChartNowComponentAPI) api(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class))
                .getMyChartNowContext(patientContext(), now::set, e -> { throw new AssertionError(e); });
        waitFor("the stay's context", () -> now.get() != null);
        Activity popup = open(MyChartNowWelcomePopupActivity.makeIntent(app(), patientContext(), now.get()));
        waitForText(popup, "Welcome to your hospital stay.");
    }
}
