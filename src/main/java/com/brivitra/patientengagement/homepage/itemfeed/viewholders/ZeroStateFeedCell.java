/*
 * Shows a no-content message with an optional icon. bind resolves a drawable ID from the item and
 * shows or hides the icon depending on whether that ID is zero. It tints the icon and text with
 * the person's colors when the containing view holder has a person. initViewBindings looks up only
 * its own two views and does not call the superclass version.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ZeroStateFeedItem;

/**
 * A special feed cell representing 'no content' messages, shown with an optional icon.
 */
public class ZeroStateFeedCell extends AbstractFeedCell {
    private ImageView _icon;
    private TextView _text;

    public ZeroStateFeedCell(Context context) {
        super(context);
    }

    public ZeroStateFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZeroStateFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        _icon = (ImageView) findViewById(R.id.wp_icon);
        _text = (TextView) findViewById(R.id.wp_hmp_zero_state_text);
    }

    /**
     * @param model The {@link ZeroStateFeedItem} to bind to the view.
     */
    @Override
    public void bind(@NonNull AbstractFeedItem model) {
        super.bind(model);
        if (model instanceof ZeroStateFeedItem) {
            ZeroStateFeedItem zeroStateFeedItem = (ZeroStateFeedItem) model;
            Drawable bindDrawable = null;
            int drawableId = zeroStateFeedItem.getDrawableId(_icon.getContext());

            // Zero is never a valid Android resource ID, so it means no icon: the view is hidden
            // and bindDrawable stays null.
            if (drawableId != 0) {
                bindDrawable = _icon.getResources().getDrawable(drawableId);
                _icon.setVisibility(VISIBLE);
            } else {
                _icon.setVisibility(GONE);
            }

            FeedViewHolder viewHolder = getContainerViewHolder();
            // Without a view holder or person, the drawable and text keep their default colors.
            if (viewHolder != null && viewHolder.getPerson() != null) {
                UiUtil.colorifyDrawable(bindDrawable, viewHolder.getPerson().getColor(_icon.getContext()));
                _text.setTextColor(viewHolder.getPerson().getTextColor(_text.getContext()));
            }

            // With no icon this passes null, which clears any image left from an earlier bind.
            _icon.setImageDrawable(bindDrawable);
        }
    }
}
