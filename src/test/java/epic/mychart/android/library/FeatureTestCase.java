package epic.mychart.android.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.time.Duration;

import testsupport.AppTestCase;

/** Base of the library feature tests: opens a screen from its Intent and reads the text it shows. */
public abstract class FeatureTestCase extends AppTestCase {

    protected static <A extends Activity> A open(Intent intent) {
        @SuppressWarnings("unchecked")
        A activity = (A) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one and returns that Intent. */
    protected static Intent startedFrom(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("a screen started from " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity's web view to load an address and returns it. */
    protected static String loadedPage(Activity activity) {
        String[] url = new String[1];
        waitFor("a page in " + activity.getClass().getSimpleName(), () -> {
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            url[0] = web == null ? null : shadowOf(web).getLastLoadedUrl();
            return url[0] != null && url[0].startsWith("http");
        });
        return url[0];
    }

    /** Waits for the activity's web view to be given HTML and returns it. */
    protected static String loadedHtml(Activity activity) {
        String[] html = new String[1];
        waitFor("HTML in " + activity.getClass().getSimpleName(), () -> {
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            ShadowWebView.LoadData data = web == null ? null : shadowOf(web).getLastLoadData();
            html[0] = data == null ? null : Uri.decode(data.data);
            return html[0] != null;
        });
        return html[0];
    }

    /** What the server answers for a page address, as the web view would show it. */
    protected static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The address of the page's first form or link whose address holds the given text. */
    protected static String addressOn(String pageUrl, String holding) {
        Matcher m = Pattern.compile("(?:action|href)=\"([^\"]*)\"").matcher(fetch(pageUrl));
        while (m.find()) {
            String address = m.group(1).replace("&amp;", "&");
            if (address.contains(holding)) {
                try {
                    return new URL(new URL(pageUrl), address).toString();
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("nothing holding \"" + holding + "\" on " + pageUrl);
    }

    /**
     * Sends a form (a POST with the body) or follows a link (body null) of the activity's page as its web
     * view would: the server does the work and redirects, and the app's web view client sees where to.
     */
    protected static void follow(Activity activity, String address, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setInstanceFollowRedirects(false);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            String next = location == null ? address : new URL(new URL(address), location).toString();
            WebView web = find(activity.getWindow().getDecorView(), WebView.class);
            String shown = shadowOf(web).getLastLoadedUrl();
            // the web view goes on to the address unless the app took over (overrode it or loaded something itself)
            boolean overridden = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
            if (!overridden && Objects.equals(shown, shadowOf(web).getLastLoadedUrl())) {
                web.loadUrl(next);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All text the activity's visible views show, one view a line. */
    protected static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** Taps the view: the view itself, or the first control inside it that has a click listener. */
    protected static void tap(View view) {
        View target = clickable(view);
        if (target == null) {
            throw new AssertionError("nothing to tap in " + view);
        }
        target.performClick();
    }

    /** Taps the text once shown: the nearest view at or above it that reacts to a tap. */
    protected static void tapText(Activity activity, String shown) {
        waitForText(activity, shown);
        TextView label = findText(activity.getWindow().getDecorView(), shown);
        if (label == null) {
            throw new AssertionError("\"" + shown + "\" is not shown; the screen shows:\n" + screenText(activity));
        }
        View target = label;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    protected static TextView findText(View view, String shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(shown)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void waitForText(Activity activity, String text) {
        try {
            waitFor("\"" + text + "\" on screen", () -> {
                // Layout passes run on the looper's frame clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return screenText(activity).contains(text);
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows:\n" + screenText(activity), e);
        }
    }
}
