package epic.mychart.android.library.testresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.testresults.WPAPITestResults;
import epic.mychart.android.library.messages.ComposeActivity;

public class TestResultDetailActivityTest extends FeatureTestCase {

    @Test
    public void askingAboutAResultComposesAMessageAboutIt() {
        Activity result = openResult();
        waitFor("the ask button", () -> result.findViewById(R.id.wp_testdetail_action_button) != null);
        result.findViewById(R.id.wp_testdetail_action_button).performClick();
        Intent compose = startedFrom(result);
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertTrue(compose.getStringExtra("extras_subject").contains("Complete Blood Count"));
        Activity message = open(compose);
        waitFor("the recipients", () -> message.findViewById(R.id.Compose_ToButton).isShown());
    }

    private static Activity openResult() {
        startAppAndLogin();
        Intent intent = WPAPITestResults.makeTestResultDetailsIntent(app(), "TR1");
        assertNotNull(intent);
        Activity activity = open(intent);
        waitForText(activity, "Hemoglobin");
        return activity;
    }
}
