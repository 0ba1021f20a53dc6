package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * A warning banner saying that data from some linked organizations could not be loaded. Tapping it
 * asks for details; its close button dismisses it.
 */
public class H2GErrorBannerView extends LinearLayout {

    public interface IH2GErrorBannerListener {
        void onSelectedH2GErrorBanner();

        void onDismissH2GErrorBanner();
    }

    private TextView _text;
    private IH2GErrorBannerListener _listener;

    public H2GErrorBannerView(Context context) {
        super(context);
        init(context);
    }

    public H2GErrorBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public H2GErrorBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, 0, padding / 2);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        setBackgroundColor(theme != null ? theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR)
                : Color.rgb(0xFF, 0xF4, 0xCC));

        _text = new TextView(context);
        _text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(_text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setBackgroundColor(Color.TRANSPARENT);
        close.setContentDescription(context.getString(R.string.wp_generic_close));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null) {
                    _listener.onDismissH2GErrorBanner();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null) {
                    _listener.onSelectedH2GErrorBanner();
                }
            }
        });
    }

    public void setBannerText(CharSequence text) {
        _text.setText(text);
    }

    public void setListener(IH2GErrorBannerListener listener) {
        _listener = listener;
    }
}
