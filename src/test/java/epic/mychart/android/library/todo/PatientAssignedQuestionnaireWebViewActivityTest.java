/*
 * Gets the questionnaires bridging API from the component provider and asks it for the intent for
 * questionnaire QTN1 on task TASK1, for the current patient. It opens that intent, then checks
 * that the loaded URL mentions a questionnaire and that the fetched page holds an answer text
 * area.
 */
package epic.mychart.android.library.todo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.utilities.Session;

public class PatientAssignedQuestionnaireWebViewActivityTest extends FeatureTestCase {

    @Test
    public void assignedQuestionnaireOpensItsPage() {
        startAppAndLogin();
        // The API is looked up by its key and interface type, not built directly.
        IQuestionnairesBridgingComponentAPI questionnaires = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.QuestionnairesBridging, IQuestionnairesBridgingComponentAPI.class);
        Activity activity = open(questionnaires.getPatientAssignedQuestionnaireActivityIntent(
                Session.getCurrentPatientContext(), app(), "QTN1", "TASK1", ""));
        String url = loadedPage(activity);
        assertTrue(url, url.contains("questionnaire"));
        assertTrue(fetch(url).contains("<textarea name=\"answer\">"));
    }
}
