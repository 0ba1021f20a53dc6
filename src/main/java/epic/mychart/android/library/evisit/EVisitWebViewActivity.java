/*
 * Hosts the E-Visit web workflow in a JavaScript web view and turns page events into native
 * actions. On intent receipt it sets the close button, title and loader, launches the evisit mode
 * and invalidates alerts for the current patient. Each URL passed to checkTaskStatus may show a
 * submitted toast, close the window, or open native check-in, appointment list or appointment
 * details screens. A back press first asks the page for a visible previous-step button, and
 * closing runs the page's before-unload trigger before the base close.
 */
package epic.mychart.android.library.evisit;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.WebAppInterface;

public class EVisitWebViewActivity extends JavaScriptWebViewActivity
{
    /**
     * Mode name handed to loadAndLaunchMode to select the E-Visit web workflow.
     */
    private static final String EVISIT_MODE = "evisit";

    @Override
    protected void onIntentReceive(Intent intent)
    {
        _buttonCode = BUTTON_CLOSE;
        _viewTitle = BaseFeatureType.EVISIT.getName(this);
        _loader = findViewById(R.id.Loading_Container);

        loadAndLaunchMode(EVISIT_MODE, null, true);
        AlertsManager.getInstance().invalidateAlertsForPatient(this, Session.getCurrentPatient());
    }

    @Override
    protected void checkTaskStatus(String url)
    {
        //Parse out the status.
        Uri uri = Uri.parse(url);
        // A missing status parameter yields null, which the null check treats as not finished.
        String status = uri.getQueryParameter("status");
        boolean finished = (status != null && status.equals("finished"));

        //Parse out the next workflow step.
        String moWorkflow = uri.getQueryParameter("moworkflow");
        // For example, ?moworkflow=completeandclose closes the window without the submitted toast,
        // while ?status=finished shows the toast and then closes.
        boolean finish = (moWorkflow != null && moWorkflow.equals("completeandclose"));

        //Show toasts.
        if (finished)
        {
            Toast.makeText(this, R.string.wp_evisit_submitted, Toast.LENGTH_SHORT).show();
        }

        // Closing here does not return from the method, so the navigation checks below still run
        // on the same URL.
        if (finished || finish)
        {
            setTaskDone(true);
            closeWindowNotSave();
        }

        // Each keyword is matched as a substring anywhere in the lowercased full URL, so a match
        // in the path or in any parameter counts.
        boolean checkInOnlineStart = (uri.toString().toLowerCase().contains("echeckin"));
        boolean visitListStart = (uri.toString().toLowerCase().contains("visitslist"));
        boolean visitDetailsStart = (uri.toString().toLowerCase().contains("visitdetails"));

        // Null when the URL has no csn parameter; it is passed as-is to the check-in and details
        // intents.
        String csn = uri.getQueryParameter("csn");
        if (checkInOnlineStart || visitDetailsStart || visitListStart)
        {
            // When several keywords match, check-in wins over the visit list, and the list wins
            // over details.
            if (checkInOnlineStart)
            {
                startActivity(WebCheckInOnlineActivity.makeCheckInOnlineIntent(this, csn, new OrganizationInfo(false), null, true, true));
            }
            else if (visitListStart)
            {
                startActivity(AppointmentListFragment.makeAppointmentsListComponentActivityIntent(this));
            }
            else if (visitDetailsStart)
            {
                startActivity(FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(this, csn, true, null, null, false));
            }
            setTaskDone(true);
            closeWindowNotSave();
        }
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(_viewTitle);
    }

    @Override
    protected void fallbackBackNavigation()
    {
        // With web history, steps back and clears _jsWorking; with none, falls back to
        // tryClosePopup.
        if (_webView.canGoBack())
        {
            _webView.goBack();
            _jsWorking.set(false);
        }
        else
        {
            tryClosePopup();
        }
    }

    @Override
    protected void tryGoBack()
    {
        // The listener is registered before the probe script runs so that it is in place when the
        // page reports its result.
        _webAppInterface.setElementFindListener(new WebAppInterface.IOnElementFindListener()
        {
            @Override
            public void onElementNotFound()
            {
                // With no visible previous-step button, the cancel path runs only when the LOGOUT
                // feature is available; otherwise the back press does nothing.
                if (Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.LOGOUT))
                {
                    tryDoCancel();
                }
            }

            @Override
            public void onElementFound()
            {
                // Clicks the first visible previousstep button whose display is not none;
                // returning false stops the jQuery each loop after that click, and a script error
                // closes the window.
                loadUrlOnUiThread("javascript:(function(){try{$('.button.previousstep').filter(':visible').each(function(){" +
                                          "if($(this).css('display')==='none'){return;}$(this).click();return false;});}catch(err){Android.closeWindow();}})()");
            }
        });
        // Probe script: passes 1 to Android.findElement when a visible previous-step button is
        // displayed, otherwise 0, and 0 on any script error.
        loadUrlOnUiThread("javascript:(function(){Android.findElement((function(){try{var n=0;$('.button.previousstep').filter(':visible').each(function(){" +
                                  "if($(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})());})()");
    }

    @Override
    protected void closeWebView()
    {
        // The base close runs only inside the callback, after the before-unload trigger has been
        // evaluated, whatever value the script returns.
        _webView.evaluateJavascript("$$WP.EVisit.EVisitWorkflowController.triggerBeforeUnload()", new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String s)
            {
                EVisitWebViewActivity.super.closeWebView();
            }
        });
    }
}
