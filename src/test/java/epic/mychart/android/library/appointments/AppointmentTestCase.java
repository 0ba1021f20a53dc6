package epic.mychart.android.library.appointments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import epic.mychart.android.library.FeatureTestCase;

/** Base of the appointment part's tests: taps on what the screen shows and the server's appointments. */
public abstract class AppointmentTestCase extends FeatureTestCase {

    /** Taps the (last) view that shows the text, or its nearest clickable parent. */
    protected static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen:\n" + screenText(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Installs an app that handles the intent (a maps or calendar app). */
    protected static void installAppFor(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "other.app";
        app.activityInfo.name = "other.app.Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** The server's record of the data file patient's appointment. */
    protected JsonObject serverAppointment(String csn) {
        for (JsonElement e : server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").getAsJsonArray("appointments")) {
            if (csn.equals(e.getAsJsonObject().get("Csn").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no appointment " + csn);
    }

    /**
     * Follows a link of the page the activity's web view shows, as the web view would: the server
     * does the link's work and redirects; the app's web view client sees the address it goes to.
     */
    protected static void followLink(Activity activity, String pageUrl, String linkText) {
        Matcher m = Pattern.compile("<a [^>]*href=\"([^\"]+)\"[^>]*>" + Pattern.quote(linkText) + "</a>").matcher(fetch(pageUrl));
        if (!m.find()) {
            throw new AssertionError("no link \"" + linkText + "\" on " + pageUrl);
        }
        try {
            URL link = new URL(new URL(pageUrl), m.group(1).replace("&amp;", "&"));
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            String next = location == null ? link.toString() : new URL(link, location).toString();
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next)) {
                web.loadUrl(next);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
