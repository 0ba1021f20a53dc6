package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.springboard.WPAPISpringboard;

public class MainActivityTest extends FeatureTestCase {

    @Test
    public void springboardShowsThePatientsFeaturesGoalsAndCareTeamAndOpensAFeature() {
        startAppAndLogin();
        Activity home = open(WPAPISpringboard.makeSpringboardIntent(app()));
        String title = app().getString(R.string.wp_letters_title);
        waitForText(home, title);
        waitForText(home, app().getString(R.string.wp_goal_lt, "Blood pressure", "130/80"));
        waitForText(home, "Alex Morgan, MD");
        waitForText(home, "Jamie Rivera");

        tapText(home, title);
        assertNotNull(startedFrom(home).getComponent());
    }
}
