package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.List;

/**
 * A bar of equal tabs, each an icon over a title, that reports taps to its listener.
 */
public class BottomNavigationView extends LinearLayout {

    /**
     * One tab.
     */
    public static class NavigationItem {
        private final int _identifier;
        private final IImageDataSource _icon;
        private final String _title;
        private final int _badgeCount;

        /**
         * @param identifier reported to the listener when the tab is tapped
         * @param badgeCount a count shown after the title; 0 for none
         */
        public NavigationItem(int identifier, IImageDataSource icon, String title, int badgeCount) {
            _identifier = identifier;
            _icon = icon;
            _title = title;
            _badgeCount = badgeCount;
        }
    }

    private static final float DIMMED_ALPHA = 0.6f;

    private INavigationItemClickListener _listener;

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(INavigationItemClickListener listener) {
        _listener = listener;
    }

    /**
     * Replaces the tabs.
     *
     * @param iconColor        tint of the icons
     * @param textColor        color of the titles
     * @param highlightSelection whether the selected tab (first at start) stands out and the others are dimmed
     * @param showTitles       whether titles are shown under the icons (they are read out either way)
     * @param iconSizePx       width and height of the icons
     */
    public void initTabs(List<NavigationItem> items, int backgroundColor, final int iconColor, int textColor,
                         final boolean highlightSelection, boolean showTitles, int iconSizePx) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        setBackgroundColor(backgroundColor);
        if (items == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < items.size(); i++) {
            final NavigationItem item = items.get(i);
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            int padding = Math.round(UiUtil.convertDPtoPX(context, 6));
            tab.setPadding(padding, padding, padding, padding);

            ImageLoaderImageView icon = new ImageLoaderImageView(context);
            icon.setImage(item._icon, null, null, null, new ImageLoaderImageView.IImageProcessor() {
                @Override
                public Drawable processImage(BitmapDrawable originalImage) {
                    UiUtil.colorifyDrawable(originalImage, iconColor);
                    return originalImage;
                }
            });
            tab.addView(icon, new LayoutParams(iconSizePx, iconSizePx));

            TextView title = new TextView(context);
            String text = item._badgeCount > 0 ? item._title + " (" + item._badgeCount + ")" : item._title;
            title.setText(text);
            title.setTextColor(textColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            title.setVisibility(showTitles ? VISIBLE : GONE);
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.setContentDescription(text);
            tab.setAlpha(highlightSelection && i != 0 ? DIMMED_ALPHA : 1f);

            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (highlightSelection) {
                        for (int child = 0; child < getChildCount(); child++) {
                            getChildAt(child).setAlpha(getChildAt(child) == view ? 1f : DIMMED_ALPHA);
                        }
                    }
                    if (_listener != null) {
                        _listener.onNavItemClicked(item._identifier);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
