/*
 * Shows an assigned questionnaire in a web view for a to-do task and reports when it is finished.
 * makeIntent packs the questionnaire identifier, task id and task instant into extras.
 * onIntentReceive checks them and asks the base web view activity to load a custom mode with four
 * parameters. As pages load, checkTaskStatus reads the qtnStatus query parameter from each URL.
 * "finished" marks the task done, reports completion to the to-do component and returns RESULT_OK,
 * while "cancelled" closes the screen without setting a result here.
 */
package epic.mychart.android.library.todo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * JavaScriptWebViewActivity for Patient Assigned Questionnaire task Types.
 * Receives a svyQtn and launches questionnaires with webView and
 * builds the mode parameter list with a mode and link parameters.
 */
public class PatientAssignedQuestionnaireWebViewActivity extends JavaScriptWebViewActivity {

    private static final String SVYQTN_KEY = "svyQtn";
    private static final String TASKID_KEY = "taskID";
    private static final String TASKINSTANT_KEY = "taskInstant";
    private static final String RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE = "RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE";
    private static final int EDUCATION_STATUS_DEFAULT = 0;
    private static final int TASK_STATUS_COMPLETE = 1;

    private String _svyQtn;

    private String _taskId;
    private String _taskInstant;

    /**
     * The extra keys must match those read in onIntentReceive; taskInstant may be an empty string
     * but not null, since null is rejected on receipt.
     */
    public static Intent makeIntent(Context context, String svyQtn, String taskID, String taskInstant) {
        Intent intent = new Intent(context, PatientAssignedQuestionnaireWebViewActivity.class);
        intent.putExtra(SVYQTN_KEY, svyQtn);
        intent.putExtra(TASKID_KEY, taskID);
        intent.putExtra(TASKINSTANT_KEY, taskInstant);
        return intent;
    }

    @Override
    protected void onIntentReceive(Intent intent) {
        _buttonCode = BUTTON_FINISH_LATER;
        _viewTitle = BaseFeatureType.QUESTIONNAIRES.getName(this);
        _loader = findViewById(R.id.Loading_Container);

        // These three fields are shared between intent handling and the completion path in
        // updateStatusForTaskInstance.
        _svyQtn = intent.getStringExtra(SVYQTN_KEY);
        _taskId = intent.getStringExtra(TASKID_KEY);
        _taskInstant = intent.getStringExtra(TASKINSTANT_KEY);
        // The questionnaire id needs a non-whitespace character and the task id must be non-empty,
        // but the instant only has to be non-null, so "" passes; any failure shows the generic
        // server error and closes the activity.
        if (!StringUtils.isNullOrWhiteSpace(_svyQtn)
                && !StringUtil.isNullOrEmpty(_taskId) && _taskInstant != null) {
            List<Parameter> modeParameterList = new ArrayList<>();
            // The questionnaire id is sent both as a mode parameter here and kept in _svyQtn.
            modeParameterList.add(new Parameter("mode", "questionnaire"));
            modeParameterList.add(new Parameter("link", "1"));
            modeParameterList.add(new Parameter("src", "list"));
            modeParameterList.add(new Parameter("svyQtn", _svyQtn));
            loadAndLaunchMode("custommode", modeParameterList, true);
        } else {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected void checkTaskStatus(String url) {
        // Once the base class flag _shouldFinish is set, further URLs are ignored, so a late page
        // load cannot trigger a second completion or close.
        if (!_shouldFinish) {
            Uri uri = Uri.parse(url);
            // getQueryParameter returns null when the parameter is absent, and any value other
            // than "finished" or "cancelled" is ignored; for example "...?qtnStatus=finished"
            // takes the completion path.
            String questionnaireStatus = uri.getQueryParameter("qtnStatus");
            if (questionnaireStatus != null) {
                if (questionnaireStatus.equals("finished")) {
                    setTaskDone(true);
                    updateStatusForTaskInstance();
                } else if (questionnaireStatus.equals("cancelled")) {
                    closeWebView();
                    finish();
                }
            }
        }
    }

    /**
     * Reports status 1 (complete) with education status 0; if no to-do component is registered the
     * update is skipped, but the result is still set and the screen still closes.
     */
    private void updateStatusForTaskInstance() {
        IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);

        if (toDoComponentAPI != null) {
            toDoComponentAPI.updateTaskStatus(
                ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient()),
                this, _taskId, _taskInstant,
                TASK_STATUS_COMPLETE, EDUCATION_STATUS_DEFAULT);
        }
        Intent resultIntent = new Intent();
        // The flag is true only when the instant is an empty string, so "" yields true and any
        // other value false; _taskInstant is known non-null from the check in onIntentReceive.
        resultIntent.putExtra(RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE, _taskInstant.isEmpty());
        setResult(RESULT_OK, resultIntent);
        closeWebView();
        finish();
    }
}
