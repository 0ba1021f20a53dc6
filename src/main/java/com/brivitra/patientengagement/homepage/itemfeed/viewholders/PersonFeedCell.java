/*
 * Fills a header cell for one person: the nickname in the person's text color, a large person
 * image, and a badge with the feed item count tinted in the person's color. The count also selects
 * a plural accessibility description that includes the name. The cell is made focusable so that
 * the description applies to it as one unit.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomePageDimensions;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;

/**
 * A cell with a person's name, image and feed item total.
 */
public class PersonFeedCell extends AbstractFeedCell {
    private TextView _name;
    private PersonImageView _image;
    private TextView _total;

    public PersonFeedCell(Context context) {
        super(context);
    }
    public PersonFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PersonFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        // No base bindings are called; only these three views are looked up.
        this._name = this.findViewById(R.id.wp_person_name);
        this._image = this.findViewById(R.id.wp_person_icon);
        this._total = this.findViewById(R.id.wp_feed_item_total);
    }

    @Override
    public void bind(AbstractFeedItem feedItem) {
        super.bind(feedItem);
        if (feedItem instanceof PersonFeedItem) {
            PersonFeedItem item = (PersonFeedItem) feedItem;

            // The true argument is passed as it stands to the nickname lookup.
            _name.setText(item.getPerson().getNickname(_name.getContext(), true));
            _name.setTextColor(item.getPerson().getTextColor(_name.getContext()));
            // The typeface is set on every bind, so a recycled cell always ends up with the medium
            // sans-serif style.
            _name.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            _image.setPerson(item.getPerson(), HomePageDimensions.headerPatientImageLarge(getContext()));

            // A zero total hides the badge; any other value shows it as text, for example 3
            // becomes "3".
            if(item.getFeedTotal() == 0) {
                _total.setVisibility(View.GONE);
            } else {
                _total.setVisibility(View.VISIBLE);

                _total.setText(item.getFeedTotal() + "");

                // The badge background is loaded again and tinted with the person's color on every
                // bind that shows the badge.
                Drawable background = getContext().getResources().getDrawable(R.drawable.wp_notification_background);

                UiUtil.colorifyDrawable(background, item.getPerson().getColor(getContext()));
                _total.setBackground(background);
            }

            // The total is passed twice, once to pick the plural form and once as a format
            // argument, together with the name text set above.
            setContentDescription(
                    getResources().getQuantityString(R.plurals.wp_homepage_accessibility_feed_header_text, item.getFeedTotal(), item.getFeedTotal(), _name.getText()));
            setFocusable(true);
        }
    }
}
