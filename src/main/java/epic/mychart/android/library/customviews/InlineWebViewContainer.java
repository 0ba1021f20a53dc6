package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import epic.mychart.android.library.custominterfaces.ILoadingListener;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A view encapsulating an InlineWebView and it's loading indicators and animations
 */
public class InlineWebViewContainer extends RelativeLayout implements ILoadingListener
{
    /**
     * Milliseconds after loadHtmlString before finishedLoading is forced, so the page is revealed
     * even if the web view never reports that it has finished.
     */
    private static final int IMAGE_LOADING_TIMEOUT = 8000;

    private boolean _openLinksExternally;
    private InlineWebView _webView;
    private ProgressBar _progressBar;
    private boolean _finishedLoading;
    private Timer _loadingTimer;

    public InlineWebViewContainer(Context context)
    {
        super(context);
        initInlineWebViewContainer();
    }

    public InlineWebViewContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initInlineWebViewContainer();
    }

    public InlineWebViewContainer(Context context, boolean openLinksExternally)
    {
        super(context);
        // Assigned before initInlineWebViewContainer because the flag is handed to the
        // InlineWebView when it is built; setting it later would have no effect.
        _openLinksExternally = openLinksExternally;
        initInlineWebViewContainer();
    }

    /**
     * Initializes all parts of the container
     */
    private void initInlineWebViewContainer()
    {
        _webView = new InlineWebView(getContext(), this, _openLinksExternally);
        _webView.setFocusable(false);
        _webView.getSettings().setLoadWithOverviewMode(true);

        // Set the webview's height small until it's done loading
        int heightInPx = (int) UiUtil.dpToPx(getContext(), 60);
        _webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, heightInPx));
        // Fully transparent until animateWebView fades it in.
        _webView.setAlpha(0);

        // Index 0 keeps the web view beneath the progress bar, which is added at index 1.
        addView(_webView, 0); // Set as first view

    }

    /**
     * Loads the specified string in a webview as HTML
     *
     * @param htmlString HTML string to load in a browser control
     */
    public void loadHtmlString(String htmlString)
    {
        if (_webView != null)
        {
            addLoadingIndicator();
            // Reset for each load. Without it the guard in finishedLoading would return early on a
            // second load, and the view would stay hidden.
            _finishedLoading = false;
            startTimer();
            _webView.loadData(htmlString, "text/html", null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Only runs once loading has finished, since before that the page's elements may not
        // exist. The trailing "1;" makes the script evaluate to a plain number.
        if (_finishedLoading)
        {
            _webView.evaluateJavascript("var scrollableDivs = document.getElementsByClassName('scrollableDiv');" +
                    "for (var i=0; i<scrollableDivs.length; i++) {" +
                    "scrollableDivs[i].onscroll();" +
                    "}" +
                    " 1;", null);
        }
    }

    @Override
    public void finishedLoading()
    {
        // Both the page callback and the timeout can call this. The flag turns the second call
        // into a no-op, so the fade runs once per load.
        if (_finishedLoading)
        {
            return;
        }

        _finishedLoading = true;
        stopTimer();
        hideLoadingIndicator();
        animateWebView();
    }

    /// Shows the circular progress indicator so the user knows the system is thinking
    private void addLoadingIndicator()
    {
        if (_progressBar == null)
        {
            _progressBar = new ProgressBar(getContext());
            LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progressParams.addRule(CENTER_IN_PARENT);
            _progressBar.setLayoutParams(progressParams);
            addView(_progressBar, 1); // Add as second element, so the activity indicator is on top of the webview
        }
        // Hidden while loading; hideLoadingIndicator makes it visible again.
        _webView.setVisibility(View.INVISIBLE);
    }

    /// Hides the circular progress indicator
    private void hideLoadingIndicator()
    {
        _webView.setVisibility(View.VISIBLE);
        if (_progressBar != null)
        {
            removeView(_progressBar);
            _progressBar = null;
        }
    }


    /// Starts a timer to monitor loading
    private void startTimer()
    {
        stopTimer();
        _loadingTimer = new Timer();
        _loadingTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask runs on a background thread, so the view work is posted to the UI
                // thread through the Activity. If the context is not an Activity, the timeout does
                // nothing and only the page callback can finish loading.
                Context activity = getContext();
                if (activity instanceof Activity) {
                    ((Activity) activity).runOnUiThread(() -> finishedLoading());
                }
            }
        }, IMAGE_LOADING_TIMEOUT);
    }

    /// Stops the loading monitor timer
    private void stopTimer()
    {
        if (_loadingTimer == null)
        {
            return;
        }

        _loadingTimer.cancel();
        _loadingTimer = null;
    }

    /// Animates transition between indeterminate progress circle and loaded WebView
    private void animateWebView()
    {
        ViewGroup.LayoutParams layoutParams = _webView.getLayoutParams();
        // Releases the fixed 60dp loading height so the view sizes to its content.
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        _webView.setLayoutParams(layoutParams);

        // 400 ms fade from the alpha 0 set during init.
        _webView.animate().setDuration(400).alpha(1);
    }
}
