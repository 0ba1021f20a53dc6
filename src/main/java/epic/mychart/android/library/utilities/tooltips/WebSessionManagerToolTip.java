/*
 * Provides a floating debug panel for WebSessionManager. The factory creates a view that inflates
 * its layout in the constructor. Once the view is attached, onSetUpLayout wires the buttons to
 * cookie clearing and WebSessionManager debug calls, and starts a handler loop that refreshes the
 * status text. On ON_DESTROY the loop is removed, so onSetUpLayout must run before that callback
 * because it creates the handler.
 */
package epic.mychart.android.library.utilities.tooltips;

import android.content.Context;
import android.os.Handler;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import epic.mychart.android.library.R;

/**
 * Floating window for seeing the information about the {@link WebSessionManager}
 */

public class WebSessionManagerToolTip implements ToolTipManager.ToolTip {
    @Override
    public ToolTipManager.ToolTipView getToolView(Context context) {
        return new WebSessionManagerToolTipView(context);
    }

    public static class WebSessionManagerToolTipView extends ToolTipManager.ToolTipView {
        /**
         * Passed to postDelayed, so it is a delay in milliseconds: 15 ms gives roughly 66 status
         * refreshes per second.
         */
        private static int PING_RATE = 15;

        private TextView _clearCookiesButton, _clearManagerButton, _fastKeepAliveButton, _noCacheURLsButton, _debugText;
        private Handler _handler;
        /**
         * Re-posts itself after each refresh, so the loop runs until removeCallbacks is called
         * with this same Runnable.
         */
        private Runnable _runnable = new Runnable() {
            @Override
            public void run() {
                updateStatus();
                _handler.postDelayed(_runnable, PING_RATE);
            }
        };

        public WebSessionManagerToolTipView(Context context) {
            super(context);
            // setLayout also moves the view to the last position dragged for this class.
            setLayout(R.layout.wp_tool_tip_web_session);
        }

        @Override
        void onSetUpLayout() {
            _clearCookiesButton = (TextView) findViewById(R.id.wp_debug_cookies);
            // The cookie callback receives a Boolean, and the toast shows that value.
            _clearCookiesButton.setOnClickListener(view -> CookieManager.getInstance().removeAllCookies((value) -> Toast.makeText(getContext(), "Cleared Cookies! (" + value + ")", Toast.LENGTH_SHORT).show()));
            _clearManagerButton = (TextView) findViewById(R.id.wp_debug_manager);
            _clearManagerButton.setOnClickListener(view  ->
            {
                // Failures are only printed to the stack trace, and no toast is shown in that
                // case.
                try {
                    WebSessionManager.debugToolTipClearSession();
                    Toast.makeText(getContext(), "Set Manager set up for to null", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            _fastKeepAliveButton = (TextView) findViewById(R.id.wp_debug_fastkeepalive);
            _fastKeepAliveButton.setOnClickListener(view -> {
                // The toast reports the value 1L as one second.
                WebSessionManager.DONOTUSEdebugSetKeepAlive(1L);
                Toast.makeText(getContext(), "Set Keep Alive to 1 second", Toast.LENGTH_SHORT).show();
            });
            _noCacheURLsButton = (TextView) findViewById(R.id.wp_debug_nocacheurls);
            _noCacheURLsButton.setOnClickListener(view -> {
                WebSessionManager.DONOTUSEdebugSetNoCache();
                Toast.makeText(getContext(), "Caching of direct URLs has been turned off", Toast.LENGTH_SHORT).show();
            });
            _debugText = (TextView) findViewById(R.id.wp_debug_string);

            // Fills the text at once, so it does not stay blank for the first delay.
            updateStatus();

            // Register ping update runner.
            _handler = new Handler();
            // new Handler() binds to the calling thread's Looper, so the Runnable updates the
            // TextView on the same thread that set up the view.
            _handler.postDelayed(_runnable, PING_RATE);
        }

        @SuppressWarnings("unused")
        @Override
        public void onDestory() {
            super.onDestory();
            // Stops the repeating Runnable; without this it would keep posting and holding this
            // view after the activity is destroyed.
            _handler.removeCallbacks(_runnable);
        }

        private void updateStatus() {
            _debugText.setText(WebSessionManager.getDebugStatusForManager());
        }
    }
}
