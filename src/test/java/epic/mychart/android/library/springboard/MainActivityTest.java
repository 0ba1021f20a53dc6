package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.springboard.WPAPISpringboard;

public class MainActivityTest extends FeatureTestCase {

    /** The view showing exactly this text. */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void springboardShowsThePatientsFeaturesGoalsAndCareTeamAndOpensAFeature() {
        startAppAndLogin();
        Activity home = open(WPAPISpringboard.makeSpringboardIntent(app()));
        String title = app().getString(R.string.wp_letters_title);
        waitForText(home, title);
        waitForText(home, app().getString(R.string.wp_goal_lt, "Blood pressure", "130/80"));
        waitForText(home, "Alex Morgan, MD");
        waitForText(home, "Jamie Rivera");

        View tile = textView(home.getWindow().getDecorView(), title);
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        assertNotNull(startedFrom(home).getComponent());
    }
}
