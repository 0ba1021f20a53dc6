/*
 * Builds the goals fragment through WPAPIGoals and waits for the listener callback to deliver it.
 * It then hosts the fragment in a ComponentActivity and waits for a goal line formatted from the
 * server's data.
 */
package epic.mychart.android.library.clinical;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.api.springboard.WPAPIGoals;
import epic.mychart.android.library.components.ComponentActivity;

public class ClinicalServiceTest extends FeatureTestCase {

    @Test
    public void goalsFromTheServerAreShownToTheHost() {
        startAppAndLogin();
        // The array holder lets the anonymous listener pass the fragment back; waitFor polls it
        // until it is set.
        Fragment[] created = new Fragment[1];
        WPAPIGoals.makeGoalsFragment(new WPAPIGoals.IWPOnCreateGoalsFragmentListener() {
            @Override
            public void onCreated(Fragment goalsFragment) {
                created[0] = goalsFragment;
            }

            @Override
            public void onFailed(WPError error) {
                // A failed build throws with the error's message rather than leaving created[0]
                // null.
                throw new AssertionError(error.getMessage());
            }
        });
        waitFor("the goals", () -> created[0] != null);
        Activity activity = open(ComponentActivity.makeIntent(app(), created[0]));
        // The expected text is wp_goal_lt filled with the goal name and target. A change to that
        // resource's format changes what is matched as well.
        waitForText(activity, app().getString(R.string.wp_goal_lt, "Blood pressure", "130/80"));
    }
}
