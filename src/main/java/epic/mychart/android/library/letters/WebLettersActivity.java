/*
 * Shows the patient's letters in a JavaScript web view. onIntentReceive sets the title, loader and
 * close button, then loads the "Letters" mode. Each finished page stores its URL in _currentUrl.
 * Two private checks parse that URL to tell the letter list from a single letter. Opening a letter
 * invalidates the current patient's alerts, and back presses step through the web history before
 * closing the screen.
 */
package epic.mychart.android.library.letters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

public class WebLettersActivity extends JavaScriptWebViewActivity{

    private static final String LETTERS_KEY = "Letters";
    private static final String MODE = "letters";
    private String _currentUrl = "";

    @Override
    public void onBackPressed() {
        // Back goes through the web view's history first, and only closes the activity once there
        // is no earlier page.
        if (_webView != null && _webView.canGoBack()){
            _webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void pageFinished(WebView view, String url) {
        // This must be stored before isInLetterDetails runs, because that check parses
        // _currentUrl.
        _currentUrl = url;
        if (isInLetterDetails()) {
            AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
        }
        super.pageFinished(view, url);
    }

    @Override
    protected void onIntentReceive(Intent intent) {
        _viewTitle = BaseFeatureType.LETTERS.getName(this);
        _loader = findViewById(R.id.Loading_Container);
        _buttonCode = BUTTON_CLOSE;
        loadAndLaunchMode(LETTERS_KEY, null, true);
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected void resetButton(){
        // The button is shown only while the web view has history to go back to.
        _buttonVisible = _webView.canGoBack();
        resetOptionsMenu();
    }

    @Override
    protected boolean isValidPage(String url) {
        // The superclass validation applies only to letters pages; any other URL is accepted.
        if (isInLetterList() || isInLetterDetails()){
            return super.isValidPage(url);
        }
        return true;
    }

    public static Intent makeIntent(Context context, Alert alert){
        int patientIndex = alert.getPatientIndex();
        // Returns null when none of the letters security points is enabled for the alert's
        // patient, so callers must handle null. The intent carries no alert data.
        if (!Session.areAnyOfFeaturesEnabled(BaseFeatureType.LETTERS.getSecurityPointStrings(), patientIndex)){
            return null;
        }
        return new Intent(context, WebLettersActivity.class);

    }

    private boolean isInLetterList() {
        Uri uri = Uri.parse(_currentUrl);
        String path = uri.getLastPathSegment();
        String mode = uri.getQueryParameter("mode");
        String id = uri.getQueryParameter("id");
        // For example, ".../inside.asp?mode=letters" is the list, and adding "&id=5" makes it a
        // letter's details page. Path and mode are compared without regard to case.
        return "inside.asp".equalsIgnoreCase(path) && MODE.equalsIgnoreCase(mode) && StringUtil.isNullOrEmpty(id);
    }

    private boolean isInLetterDetails() {
        Uri uri = Uri.parse(_currentUrl);
        String path = uri.getLastPathSegment();
        String mode = uri.getQueryParameter("mode");
        String id = uri.getQueryParameter("id");
        return "inside.asp".equalsIgnoreCase(path) && MODE.equalsIgnoreCase(mode) && !StringUtil.isNullOrEmpty(id);
    }
}
