package epic.mychart.android.library.screenings;

import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.healthsummary.Screening;
import epic.mychart.android.library.webapp.Parameter;

import java.util.List;

/**
 * WebScreeningsActivity displays the details of an individual screening in a web view, titled according to the screening type.
 */
public class WebScreeningsActivity extends JavaScriptWebViewActivity
{
    public static final String EXTRA_PARAMETERS = "ExtraParameters";
    private static final String SCREENING_MODE = "screeningdetails";
    /**
     * Handles the received intent after creation of the activity
     * @param intent The Intent holding the screening parameters
     */
    @Override
    protected void onIntentReceive(Intent intent)
    {
        _buttonCode = BUTTON_CLOSE;

        _loader = findViewById(R.id.Loading_Container);
        // The title stays empty when there is no "type" parameter or its type has no mapped title.
        _viewTitle = "";

        //Read the screening parameters; the "type" parameter decides the title
        if (intent != null)
        {
            // This extra must be present, because the loop does not allow for a null list.
            List<Parameter> extraParameterList = intent.getParcelableArrayListExtra(EXTRA_PARAMETERS);
            for(Parameter p: extraParameterList)
            {
                if (p != null && "type".equals(p.getName()))
                {
                    // A non-numeric "type" value throws NumberFormatException. If "type" appears
                    // more than once, the last one sets the title.
                    int type = Integer.parseInt(p.getValue());
                    _viewTitle = determineTitleForView(type);
                }
            }
            // Every parameter, including "type", is passed on to the screening details mode.
            loadAndLaunchMode(SCREENING_MODE, extraParameterList, true);
        }
    }

    @Override
    protected void closeWebView()
    {
        // Sets RESULT_OK for the caller before the web view closes.
        setResult(RESULT_OK);
        super.closeWebView();
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(_viewTitle);
    }

    @Override
    protected void fallbackBackNavigation()
    {
        // Back steps through the web history first. The popup is closed only when no history is
        // left.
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

    /**
     * Determine the title for the view based on the value of the type parameter passed in
     * @param type The value of the type parameter passed in
     * @return The string to display as the title for this view
     */
    private String determineTitleForView(int type)
    {
        Screening.ScreeningType screeningType = Screening.ScreeningType.getEnum(type);
        // Only Immunizations and TB have titles; every other type gets an empty string.
        switch (screeningType)
        {
            case Immunizations:
                return getString(R.string.wp_screening_title_immhx);
            case TB:
                return getString(R.string.wp_screening_title_tb);
            default:
                return "";
        }
    }
}
