/*
 * Shows a share code with a live countdown to its expiration, and tells a host-supplied listener
 * when the user dismisses it or when it runs out. The host creates it through newInstance, which
 * stores the code, expiration, accessor name and patient context as fragment arguments; onCreate
 * copies them into fields and onCreateView builds the screen from them. A countdown timer exists
 * only between onResume and onPause, rewriting the expiration text once per second and calling the
 * listener when it finishes. Without a listener set through setListener, dismissal and expiry have
 * no effect beyond the screen.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ShareEverywhereTokenFragment extends Fragment {

    /**
     * Both callbacks receive the code that was on screen, so a host showing several codes can tell
     * which one ended.
     */
    public interface IOnShareEverywhereTokenListener {
        void onShareTokenDismissed(String shareEverywhereToken);
        void onShareTokenExpired(String shareEverywhereToken);
    }

    private String _shareToken;
    private Date _expiration;
    private String _accessorName;
    private PatientContext _patientContext;

    private IOnShareEverywhereTokenListener _listener;

    /**
     * Non-null only while the fragment is resumed; startExpirationTimer creates it and
     * stopExpirationTimer cancels and clears it.
     */
    private CountDownTimer _expirationTimer;

    /**
     * Passed into the instructions text and then searched for in the formatted result, so it must
     * appear there verbatim for the highlight to land on it.
     */
    private static final String SHARE_EVERYWHERE_URL = "www.shareeverywhere.com";

    /**
     * The four keys are distinct strings, so the values cannot overwrite one another in the shared
     * arguments Bundle.
     */
    private static final String ARG_SHARE_TOKEN = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_SHARE_TOKEN";
    private static final String ARG_EXPIRATION = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_EXPIRATION";
    private static final String ARG_ACCESSOR_NAME = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_ACCESSOR_NAME";
    private static final String ARG_PATIENT_CONTEXT = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_PATIENT_CONTEXT";

    /**
     * The values travel through the arguments rather than fields, so the framework can hand them
     * back when it recreates the fragment; the expiration goes in as a Serializable and the
     * patient context as a Parcelable.
     */
    public static ShareEverywhereTokenFragment newInstance(String shareEverywhereToken, Date expiration,
                                                           String accessorName, PatientContext patientContext) {
        ShareEverywhereTokenFragment fragment = new ShareEverywhereTokenFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SHARE_TOKEN, shareEverywhereToken);
        args.putSerializable(ARG_EXPIRATION, expiration);
        args.putString(ARG_ACCESSOR_NAME, accessorName);
        args.putParcelable(ARG_PATIENT_CONTEXT, patientContext);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener lives only in this field and not in the arguments, so the host has to set it
     * again on any new instance.
     */
    public void setListener(IOnShareEverywhereTokenListener listener) {
        _listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, every field keeps its current value.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // Each field is read from the arguments only while it is still null, so values already
        // present are never replaced.
        if (_shareToken == null) {
            _shareToken = bundle.getString(ARG_SHARE_TOKEN);
        }

        if (_expiration == null) {
            _expiration = (Date)bundle.getSerializable(ARG_EXPIRATION);
        }

        if (_accessorName == null) {
            _accessorName = bundle.getString(ARG_ACCESSOR_NAME);
        }

        if (_patientContext == null) {
            _patientContext = bundle.getParcelable(ARG_PATIENT_CONTEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.wp_sew2_token_fragment, container, false);

        // The organization's branded background colour is applied only when the context has an
        // organization; otherwise the layout's own background stays.
        if (_patientContext.getOrganization() != null) {
            root.setBackgroundColor(_patientContext.getOrganization().getTheme()
                    .getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        TextView instructions = root.findViewById(R.id.wp_share_everywhere_token_instructions);
        instructions.setText(getSpannableInstructionsString());

        TextView tokenView = root.findViewById(R.id.wp_share_everywhere_share_token);
        tokenView.setText(_shareToken);

        // Dismiss button
        ImageView dismissButtonIcon = root.findViewById(R.id.wp_share_everywhere_dismiss_token_button_icon);
        TextView dismissButtonTitle = root.findViewById(R.id.wp_share_everywhere_dismiss_token_button_title);

        // The theme comes from the current organization through ContextProvider, not from the
        // stored patient context; when it is null, the icon and title keep their layout colours.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            UiUtil.colorifyDrawable(dismissButtonIcon.getDrawable(), tintColor);
            dismissButtonTitle.setTextColor(tintColor);
        }

        LinearLayout dismissButton = root.findViewById(R.id.wp_share_everywhere_dismiss_token_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDismissShareTokenButton();
            }
        });

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posting the focus event queues it behind the current UI work, so it is sent once the
        // title view is attached and showing.
        final TextView textView = getView().findViewById(R.id.wp_share_everywhere_token_title);
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting here and stopping in onPause means the timer never ticks while the fragment is
        // paused. Each start recomputes the remaining time from the clock, so time spent paused is
        // still counted.
        startExpirationTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopExpirationTimer();
    }

    /**
     * The fragment does not remove itself; the listener decides what dismissal does. The method is
     * public, so it can also be called without the click.
     */
    public void onClickDismissShareTokenButton() {
        if (_listener != null) {
            _listener.onShareTokenDismissed(_shareToken);
        }
    }

    /**
     * Creates the spannable instructions string.
     * The Share Everywhere URL is colored and bolded.
     */
    private SpannableStringBuilder getSpannableInstructionsString() {
        // Fills the resource string with the accessor name and the URL constant, and stays empty
        // when no context is attached.
        String instructions = "";
        if (getContext() != null) {
            instructions = StringUtils.getBidiStringFromResources(getContext(),
                    R.string.wp_share_everywhere_active_token_instructions,
                    _accessorName, SHARE_EVERYWHERE_URL);
        }
        SpannableStringBuilder spannableInstructions = new SpannableStringBuilder(instructions);
        // The span covers the URL wherever it lands in the formatted text: with the 23-character
        // URL starting at index 40, the range is 40 to 63.
        int linkIndex = instructions.indexOf(SHARE_EVERYWHERE_URL);
        int linkEnd = linkIndex + SHARE_EVERYWHERE_URL.length();

        int linkColor = getContext().getResources().getColor(R.color.wp_share_everywhere_token_card_color);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(linkColor);
        // INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start but not at its end.
        // The bold span below uses the same range, so colour and weight always match.
        spannableInstructions.setSpan(foregroundColorSpan, linkIndex, linkEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannableInstructions.setSpan(boldSpan, linkIndex, linkEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableInstructions;
    }

    private void startExpirationTimer() {
        final Date now = new Date();
        // Milliseconds left until expiration; negative when the token has already expired.
        long milliUntilExpiration = _expiration.getTime() - now.getTime();

        // Clamping makes an already-expired token show 0:00 instead of negative minutes; the timer
        // itself still gets the raw value.
        updateExpiration(Math.max(0, milliUntilExpiration));
        // Ticks every 1000 ms, and each tick passes the time left to updateExpiration.
        _expirationTimer = new CountDownTimer(milliUntilExpiration, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long remainingMillis) {
                updateExpiration(remainingMillis);
            }

            @Override
            public void onFinish() {
                // Expiry is reported once per timer run, and never while paused, because onPause
                // cancels the timer first.
                if (_listener != null) {
                    _listener.onShareTokenExpired(_shareToken);
                }
            }
        };
        _expirationTimer.start();
    }

    private void stopExpirationTimer() {
        if (_expirationTimer != null) {
            // Cancelling and clearing the field means a second call finds null and does nothing.
            _expirationTimer.cancel();
            _expirationTimer = null;
        }
    }

    private void updateExpiration(long remainingMillis) {
        // For example, 125000 ms gives 2 whole minutes and 125 % 60 = 5 seconds, which formats as
        // "2:05". Locale.US keeps the digits ASCII whatever the device locale.
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(remainingMillis);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(remainingMillis) % TimeUnit.MINUTES.toSeconds(1));
        String remainingTime = String.format(Locale.US, "%d:%02d", minutes, seconds);

        // Needs both an attached context and a view, which it has during onResume and between
        // timer ticks.
        String expirationString = getContext().getString(R.string.wp_share_everywhere_token_expiration, remainingTime);
        TextView expirationView = getView().findViewById(R.id.wp_share_everywhere_share_token_expiration);

        expirationView.setText(expirationString);
    }
}
