/*
 * Shows an announcement feed item and chooses where its title and body go, depending on which of
 * them is non-blank. When the item has no icon, it falls back to the item's image URL for the feed
 * icon. initViewBindings adds the body text view to the parent's bindings, and bind fills it.
 * Items of other types only go through super.bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AnnouncementFeedItem;

/**
 * Used to display announcements in feeds
 */
public class AnnouncementFeedCell extends FeedCell {

    private TextView _body;

    public AnnouncementFeedCell(Context context){ super(context); }

    public AnnouncementFeedCell(Context context, AttributeSet attrs){ super(context, attrs); }

    public AnnouncementFeedCell(Context context, AttributeSet attrs, int defStyleAttr){ super(context, attrs, defStyleAttr); }

    @Override
    public void initViewBindings() {
        super.initViewBindings();
        _body = findViewById(R.id.wp_feed_announcement_body);
    }

    @Override
    public void bind(AbstractFeedItem item) {
        super.bind(item);
        if(item instanceof AnnouncementFeedItem){
            final AnnouncementFeedItem announcementFeedItem = (AnnouncementFeedItem)item;

            final String headlineDisplayText = announcementFeedItem.getTitleDisplayText();
            final String bodyDisplayText = announcementFeedItem.getBodyDisplayText();

            // Title and body are both present: the title becomes the semi-bold headline and the
            // body shows underneath it.
            if(!StringUtils.isNullOrWhiteSpace(headlineDisplayText) && !StringUtils.isNullOrWhiteSpace(bodyDisplayText)){
                _displayTextControl.setSemiBoldText(headlineDisplayText);
                _body.setVisibility(View.VISIBLE);
                _body.setText(bodyDisplayText);
            }
            else if(!StringUtils.isNullOrWhiteSpace(headlineDisplayText)){
                _displayTextControl.setSemiBoldText(headlineDisplayText);
                _body.setVisibility(View.GONE);

            }
            else if(!StringUtils.isNullOrWhiteSpace(bodyDisplayText)){
                _displayTextControl.setDisplayText(bodyDisplayText);
                _body.setVisibility(View.GONE);
            }
            else{
                _body.setVisibility(View.GONE);
            }

            // The URL image is used only when getIcon returns null and the URL is non-blank. An
            // item with its own icon keeps that icon, and a blank URL leaves the icon untouched.
            if (announcementFeedItem.getIcon(getContext()) == null &&
                    !StringUtils.isNullOrWhiteSpace(announcementFeedItem.getImageUrl())){
                _displayTextControl.setFeedIconImageView(new ICacheableImageDataSource() {
                    @Override
                    public String getImageURL() {
                        return announcementFeedItem.getImageUrl();
                    }
                });
            }
        }
    }
}
