/*
 * Shows a notification preferences feed item and, on selection, launches its link with the item's
 * email and phone appended as URL-encoded query parameters. bind stores both values and sets the
 * cell's own visibility from the item's hidden flag. Feature selections go through the same link
 * path, so both kinds of launch carry the values.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.NotificationPreferencesFeedItem;
import com.brivitra.patientengagement.homepage.menu.IFeature;

public class NotificationPreferencesFeedCell extends FeedCell implements IFeatureSelectionListener {

    private NotificationPreferencesFeedItem _notificationPreferencesFeedItem;
    /**
     * Empty until bound, so a tap before bind still builds the query, with blank values.
     */
    private String _email = "";
    private String _phone = "";

    public NotificationPreferencesFeedCell(Context context) {
        super(context);
    }

    public NotificationPreferencesFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationPreferencesFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AbstractFeedItem feedItem) {
        super.bind(feedItem);

        if (feedItem instanceof NotificationPreferencesFeedItem) {
            _notificationPreferencesFeedItem = (NotificationPreferencesFeedItem)feedItem;

            if (_notificationPreferencesFeedItem.isHidden()) {
                this.setVisibility(GONE);
            } else {
            	this.setVisibility(VISIBLE);
            }

            _email = _notificationPreferencesFeedItem.getEmail();
            _phone = _notificationPreferencesFeedItem.getPhone();
        }
    }

    @Override
    public void onLinkSelected(Context context, IPEPerson person, String link, String title) {
        // The values are appended after a '?'. For example, link x, email "a b" and an empty phone
        // give x?Email=a%20b&Phone=.
        link = String.format("%s?Email=%s&Phone=%s", link, Uri.encode(this._email), Uri.encode(this._phone));
        // Sent straight to the container's launch listener instead of to the base class's link
        // handling.
        getContainerViewHolder().getFeatureLaunchListener().onLinkSelected(context, person, link, title);
    }

    @Override
    public void onFeatureSelected(Context context, IPEPerson person, IFeature selectedFeature) {
        // The title is null because a feature selection passes on only its launch URI.
        onLinkSelected(context, person, selectedFeature.getLaunchUri(), null);
    }
}
