package epic.mychart.android.library.customactivities;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Set;

public class CustomWebViewActivity extends JavaScriptWebViewActivity {
    public static final String EXTRA_URL = "CustomWebViewActivity#URL";
    public static final String EXTRA_HOSTS = "CustomWebViewActivity#AllowedHosts";
    public static final String EXTRA_ISMYCHARTWEBSITE = "CustomWebViewActivity#IsMyCWebsite";
    /**
     * Static, so every instance shares the URL, and the most recent
     * onIntentReceive overwrites it for all of them.
     */
    public static String _url = "";
    private boolean _isMyChartWebsite;

    /**
     * Called to notify activity of a new intent.
     *
     * @param intent the intent carrying the url, title and allowed hosts
     */
    @Override
    protected void onIntentReceive(Intent intent){
        _buttonCode = BUTTON_CLOSE;
        // This key must match the literal used in makeIntent, or the title arrives as null.
        _viewTitle = intent.getStringExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title");
        _loader = findViewById(R.id.Loading_Container);
        _url = intent.getStringExtra(EXTRA_URL);
        _isMyChartWebsite = intent.getBooleanExtra(EXTRA_ISMYCHARTWEBSITE, false);
        ArrayList<String> allowedHosts = intent.getStringArrayListExtra(EXTRA_HOSTS);
        // The URL and host list come straight from the intent extras, so either may be null if the
        // caller did not use makeIntent.
        launchUrlRequest(_url, allowedHosts, false, "", null);
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    /**
     * Creates a static intent for this activity with the title and desired url as parameters.
     *
     * @param context
     * @param url to be loaded
     * @param allowedHosts
     * @param title to be displayed
     *
     * @return an intent set for loading a custom url.
     */
    public static Intent makeIntent(Context context, String url, Set<String> allowedHosts, String title, boolean isMyChartWebsite){
        Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // The set is copied into an ArrayList because intent extras only carry string lists; a
        // null set throws a NullPointerException here.
        intent.putStringArrayListExtra(EXTRA_HOSTS, new ArrayList<>(allowedHosts));
        intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title", title);
        intent.putExtra(EXTRA_ISMYCHARTWEBSITE, isMyChartWebsite);
        return intent;
    }

    @Override
    protected boolean isValidPage(String url) {
        // Host checking applies only to MyChart websites; for any other site every URL is
        // accepted.
        if(_isMyChartWebsite) {
            return super.isValidPage(url);
        }
        return true;
    }
}
