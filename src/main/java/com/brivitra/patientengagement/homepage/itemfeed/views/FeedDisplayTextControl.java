/*
 * Shows a feed item's title, optional subtext, main icon, small sub icon and an optional top-right
 * icon that opens an organization information dialog. Child views are looked up lazily by the
 * first bind, so the setters that touch child views depend on bind having run once. bind resets
 * every part for the new item, clearing the subtext and hiding the top-right icon when the item
 * has no care-everywhere data, so a control reused for different items keeps nothing from the last
 * one. setStyle only changes the background color and padding.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the logic for the following UI elements: header bar, icons, display strings, etc.
 * This is presented in an item feed view.
 */
public class FeedDisplayTextControl extends LinearLayout {
    private TextView _displayStringTextView;
    private TextView _subtextTextView;
    private ImageView _topRightIconImageView;
    private ImageLoaderImageView _feedIconImageView;
    private ImageLoaderImageView _subIconImageView;
    /**
     * The text view's typeface as inflated, captured in init before any change, so it can be
     * restored when text is cleared or no typeface is given.
     */
    private Typeface _defaultTypeFace;
    private View _iconContainer;

    public FeedDisplayTextControl(Context context) {
        super(context);
    }

    public FeedDisplayTextControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedDisplayTextControl(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs the layout's children already attached; until it runs every view field is null.
     */
    private void init() {
        _displayStringTextView = (TextView) findViewById(R.id.wp_feed_display_string);
        _subtextTextView = (TextView) findViewById(R.id.wp_feed_sub_display_string);
        _defaultTypeFace = _displayStringTextView.getTypeface();
        _feedIconImageView = (ImageLoaderImageView) findViewById(R.id.wp_feed_icon);
        _topRightIconImageView = (ImageView) findViewById(R.id.wp_feed_top_right);
        _subIconImageView = (ImageLoaderImageView) findViewById(R.id.wp_feed_sub_icon);
        _iconContainer = findViewById(R.id.wp_feed_icon_container);
    }

    public void bind(final FeedItem item) {
        if (_displayStringTextView == null) {
            init();
        }

        setDisplayText(item.getDisplayText());
        // Clears any subtext left from a previous item, since bind only sets the title.
        setSubDisplayText(null);

        _feedIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The main icon must be set before the sub icon. A null main icon hides the icon
        // container, and setSubIconImageView then reopens it when a sub icon exists.
        setFeedIconImageView(item.getIcon(getContext()));
        setSubIconImageView(item.getSubicon(getContext()));

        if (item.getCareEverywhereInformation() != null) {
            // Clicking the icon opens a dialog built from the item's care-everywhere information.
            setTopRightIcon(R.drawable.care_everywhere_gray, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showH2GInformation(v.getContext(), new PEOrganizationInfo(item.getCareEverywhereInformation()));
                }
            });
        } else {
            hideTopRightIcon();
        }

    }

    /**
     * Shows the icon and replaces any previous click listener; a null listener leaves it visible
     * without a click handler.
     */
    public void setTopRightIcon(int resId, OnClickListener onClickListener) {
        _topRightIconImageView.setVisibility(VISIBLE);
        _topRightIconImageView.setImageResource(resId);
        _topRightIconImageView.setOnClickListener(onClickListener);
    }

    private void hideTopRightIcon() {
        _topRightIconImageView.setVisibility(GONE);
        _topRightIconImageView.setOnClickListener(null);
    }

    public Drawable getTopRightDrawable() {
        return _topRightIconImageView.getDrawable();
    }

    /**
     * Wraps the single organization in a list for the dialog and shows it only when the context is
     * a FragmentActivity. From any other context nothing is shown.
     */
    public void showH2GInformation(Context context, PEOrganizationInfo orgInfo) {
        List<PEOrganizationInfo> orgInfos = new ArrayList<>();
        orgInfos.add(orgInfo);
        DialogFragment fragment = H2GDataSourceFragment.newInstance(
                orgInfos,
                context.getResources().getString(R.string.wp_home_information_from),
                true, false
        );
        FragmentManager fm = null;
        if (context instanceof FragmentActivity) {
            fm = ((FragmentActivity) context).getSupportFragmentManager();
        }

        if (fm != null) {
            fragment.show(fm, "h2g2_pop_up");
        }
    }


    /**
     * When there is a sub icon but the main icon container is hidden, the container is reopened
     * with a clear ColorDrawable in the main icon slot. The sub icon then keeps its place in the
     * layout while no main image is visible.
     */
    private void setSubIconImageView(IImageDataSource icon) {
        if (icon != null) {
            if (_iconContainer.getVisibility() == GONE) {
                _feedIconImageView.setVisibility(VISIBLE);
                _iconContainer.setVisibility(VISIBLE);
                _feedIconImageView.setImage(new ColorDrawable(getContext().getResources().getColor(R.color.wp_Clear)));
            }
            _subIconImageView.setVisibility(VISIBLE);
            _subIconImageView.setImage(icon, null, null, null, null);
        } else {
            _subIconImageView.setVisibility(GONE);
        }
    }

    /**
     * Reads the theme from the current session's organization. SUCCESS and WARNING get the theme's
     * positive or warning background, and NEUTRAL removes the background. The general margin is
     * applied as padding on all four sides for every style.
     */
    public void setStyle(HeaderStyle headerStyle) {
        IPETheme theme = ContextProvider.get().getContext().getOrganization().getTheme();
        switch (headerStyle) {
            case SUCCESS:
                setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
                break;
            case WARNING:
                setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
                break;
            default:
                this.setBackground(null);
        }
        int padding = (int)getContext().getResources().getDimensionPixelSize(R.dimen.wp_general_margin);

        setPadding(padding, padding, padding, padding);
    }

    public void setSemiBoldText(String text) {
        setSemiBoldText(text, null);
    }

    public void setSemiBoldText(String displayString,String detailedDisplayString) {
        // Creates a medium-weight sans-serif typeface on each call and applies it to the title,
        // then sets or hides the subtext.
        Typeface displayTypeface= Typeface.create("sans-serif-medium",Typeface.NORMAL);
        setDisplayText(displayString,displayTypeface);
        setSubDisplayText(detailedDisplayString);

    }

    public void setFeedIconImageView(IImageDataSource icon) {
        if (icon == null) {
            _feedIconImageView.setImage(null);
            _feedIconImageView.setVisibility(View.GONE);
            _iconContainer.setVisibility(GONE);
        } else {
            _feedIconImageView.setImage(icon, null, null, null, null);
            _feedIconImageView.setVisibility(View.VISIBLE);
            _iconContainer.setVisibility(VISIBLE);
        }
    }

    public void setDisplayText(String text) {
        setDisplayText(text, null);
    }

    /**
     * A null typeface falls back to the default. Blank or whitespace-only text hides the title and
     * restores the default typeface, so the hidden view does not keep a custom one.
     */
    private void setDisplayText(String displayString, Typeface typeface) {
        if (typeface == null) {
            typeface = _defaultTypeFace;
        }
        if (StringUtils.isNullOrWhiteSpace(displayString)) {
            _displayStringTextView.setText("");
            _displayStringTextView.setVisibility(GONE);
            _displayStringTextView.setTypeface(_defaultTypeFace);
        } else {
            _displayStringTextView.setText(displayString);
            _displayStringTextView.setVisibility(VISIBLE);
            _displayStringTextView.setTypeface(typeface);
        }
    }

    /**
     * Blank or whitespace-only subtext empties and hides the view; any other text shows it.
     */
    private void setSubDisplayText(String detailedDisplayString) {
        if (StringUtils.isNullOrWhiteSpace(detailedDisplayString)) {
            _subtextTextView.setText("");
            _subtextTextView.setVisibility(GONE);
        } else {
            _subtextTextView.setText(detailedDisplayString);
            _subtextTextView.setVisibility(VISIBLE);
        }
    }

    public TextView getDisplayStringTextView() {
        return _displayStringTextView;
    }

    public TextView getSubtextTextView() {
        return _subtextTextView;
    }

    public enum HeaderStyle {
        NEUTRAL,
        SUCCESS,
        WARNING
    }

}
