/*
 * Opens a web-based view for a message task, such as a questionnaire or a ticket, on top of the
 * shared JavaScript web view activity. A caller builds the intent with makeMessageTasksIntent.
 * onIntentReceive reads back its mode, message id, task id and organization extras, picks the
 * button code and title, and launches that mode with optional mid and task parameters. The mode is
 * kept in _mode so that checkTaskStatus can later mark questionnaire modes done.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

public class WebMessageTasksActivity extends JavaScriptWebViewActivity {
    public static final String HISTORY_QUESTIONNAIRE_KEY = "HistoryQuestionnaire";
    private static final String MESSAGE_ID = "mid";
    private static final String MESSAGE_ID_KEY = "epic.mychart.android.library.appointments.WebMessageTasksActivity#messageidkey";
    private static final String MODE_KEY = "epic.mychart.android.library.appointments.WebMessageTasksActivity#modekey";
    private static final String ORG_KEY = "epic.mychart.android.library.appointments.WebMessageTasksActivity#orgkey";
    public static final String QUESTIONNAIRE_KEY = "Questionnaire";
    private static final String TASK_ID = "task";
    private static final String TASK_ID_KEY = "epic.mychart.android.library.appointments.WebMessageTasksActivity#taskidkey";
    public static final String TICKET_KEY = "Ticket";
    protected String _mode = null;

    /**
     * Returns null when context is null, so callers must check the result before starting it; the
     * other values are put as extras even when they are null.
     */
    public static Intent makeMessageTasksIntent(Context context, String mode, String messageId, String taskId, OrganizationInfo orgInfo) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, WebMessageTasksActivity.class);
        intent.putExtra(MODE_KEY, mode);
        intent.putExtra(MESSAGE_ID_KEY, messageId);
        intent.putExtra(TASK_ID_KEY, taskId);
        intent.putExtra(ORG_KEY, orgInfo);
        return intent;
    }

    @Override
    protected void onIntentReceive(Intent intent) {
        this._mode = intent.getStringExtra(MODE_KEY);
        String messageId = intent.getStringExtra(MESSAGE_ID_KEY);
        String taskId = intent.getStringExtra(TASK_ID_KEY);
        this._organizationInfo = (OrganizationInfo) intent.getParcelableExtra(ORG_KEY);
        // A missing organization is replaced by an empty one, so the isExternal and
        // getOrganizationID calls at the end always have an object to read.
        if (this._organizationInfo == null) {
            this._organizationInfo = new OrganizationInfo("", "", false);
        }
        // Button code, title and loader are assigned before the blank-mode check, so they are set
        // even when the activity finishes; a null mode is passed as an empty string, which yields
        // code 0 and an empty title.
        this._buttonCode = getButtonCode(this._mode == null ? "" : this._mode);
        this._viewTitle = getViewTitle(this._mode == null ? "" : this._mode);
        this._loader = findViewById(R.id.Loading_Container);
        if (StringUtils.isNullOrWhiteSpace(this._mode)) {
            finishOnServerError();
            return;
        }
        // Stays empty when both ids are null or empty; a message id alone gives one parameter
        // named mid.
        List<Parameter> params = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(messageId)) {
            params.add(new Parameter(MESSAGE_ID, messageId));
        }
        if (!StringUtil.isNullOrEmpty(taskId)) {
            params.add(new Parameter(TASK_ID, taskId));
        }
        loadAndLaunchMode(this._mode, params, true, this._organizationInfo.isExternal().booleanValue(), this._organizationInfo.getOrganizationID());
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(this._viewTitle);
    }

    /**
     * Matching ignores case: Questionnaire or HistoryQuestionnaire give 2, Ticket gives 1, and any
     * other mode, including an empty one, gives 0.
     */
    protected int getButtonCode(String mode) {
        if (mode.equalsIgnoreCase("Questionnaire") || mode.equalsIgnoreCase(HISTORY_QUESTIONNAIRE_KEY)) {
            return 2;
        }
        return mode.equalsIgnoreCase(TICKET_KEY) ? 1 : 0;
    }

    /**
     * Uses the same case-insensitive matching as getButtonCode, so a mode of ticket takes the web
     * schedule appointment feature name and an unknown mode gets an empty title.
     */
    protected String getViewTitle(String mode) {
        if (mode.equalsIgnoreCase("Questionnaire") || mode.equalsIgnoreCase(HISTORY_QUESTIONNAIRE_KEY)) {
            return BaseFeatureType.QUESTIONNAIRES.getName(this);
        }
        if (mode.equalsIgnoreCase(TICKET_KEY)) {
            return BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.getName(this);
        }
        return "";
    }

    @Override
    protected void checkTaskStatus(String currentUrl) {
        Uri.parse(currentUrl);
        // Only questionnaire modes mark the task done here, whatever the current URL is.
        if (this._mode.equalsIgnoreCase("Questionnaire") || this._mode.equalsIgnoreCase(HISTORY_QUESTIONNAIRE_KEY)) {
            setTaskDone(true);
        }
    }

    @Override
    protected void fallbackBackNavigation() {
        tryClosePopup();
    }

    @Override
    protected void cancelButtonNotFound() {
        // Steps back through web history when there is any and clears _jsWorking afterwards; the
        // web view is closed only when there is no history to go back to.
        if (this._webView.canGoBack()) {
            this._webView.goBack();
            this._jsWorking.set(false);
            return;
        }
        closeWebView();
    }
}
