/*
 * Base cell for standard feed items: it binds the display text and action button controls and
 * builds the accessibility description. The cell passes itself to the button control as the
 * listener, so button presses come back through onFeatureSelected, onLinkSelected and auditAction.
 * An INVISIBLE_POST removes the item from the parent feed view, and non-post features go to the
 * container holder's launch listener. bind reads the person from getContainerViewHolder, so the
 * holder must be set before binding.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedDisplayTextControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditFeedItemRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.GeneratedFeedWebServiceAPI;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.menu.IFeature;

/**
 * The base implementation of a feed item cell, binding the main display text and action buttons.
 */
public class FeedCell extends AbstractFeedCell implements IFeatureSelectionListener {

    private FeedItem item;

    /**
     * Protected so subclasses can restyle or replace what bind sets, as the fast-pass cell does
     * with the display text.
     */
    protected FeedActionButtonsControl _actionButtonControl;
    protected FeedDisplayTextControl _displayTextControl;

    public FeedCell(Context context) {
        super(context);
    }

    public FeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        // findViewById returns the first match in this cell, so in a layout with several controls
        // using this id it picks the first one in the view tree.
        _actionButtonControl = (FeedActionButtonsControl) findViewById(R.id.wp_feed_buttons_control);
        _displayTextControl = (FeedDisplayTextControl) findViewById(R.id.wp_feed_display_text_control);
    }

    @Override
    public void bind(final AbstractFeedItem item) {
        super.bind(item);

        // Items that are not FeedItems leave every view as it was.
        if (item instanceof FeedItem) {
            FeedItem actualItem = (FeedItem) item;
            this.item = actualItem;

            // Error items skip the display text but still get a description, focus and buttons.
            if (!(item instanceof ErrorFeedItem)) {
                _displayTextControl.bind(actualItem);
            }

            // Care Everywhere items put the display text and the organization name together into
            // one hint string.
            if (actualItem.getCareEverywhereInformation() != null) {
                //for Care Everywhere items, add the organization name to the accessibility text
                setContentDescription(getResources().getString(R.string.wp_feed_organization_name_hint,
                        actualItem.getDisplayText(), actualItem.getCareEverywhereInformation().getOrganizationName()));
            } else {
                setContentDescription(actualItem.getDisplayText());
            }

            // Making the whole cell focusable lets TalkBack stop on it and read the description.
            setFocusable(true);

            // The organization id is passed only for Care Everywhere items and is null otherwise.
            _actionButtonControl.bind(actualItem, actualItem.getCareEverywhereInformation() != null ? actualItem
                                                                                                    .getCareEverywhereInformation()._organizationId : null,
                    getContainerViewHolder().getPerson(), FeedCell.this, actualItem, false);
        }

    }

    @Override
    public void onFeatureSelected(Context contex, IPEPerson person,
                                  IFeature feature) {
        if (feature instanceof FeedActionButtonsControl.PostFeature) {
            FeedActionButtonsControl.PostFeature postFeature = (FeedActionButtonsControl.PostFeature) feature;
            // Only INVISIBLE_POST acts here; other post types do nothing unless a subclass handles
            // them.
            switch (postFeature.getUriType()) {
                case INVISIBLE_POST:
                    // The feed view is held weakly by the holder, so it can be gone by now; in
                    // that case nothing is removed.
                    if (getContainerViewHolder() != null && getContainerViewHolder().getParentFeedView() != null) {
                        getContainerViewHolder().getParentFeedView().removeItem(postFeature.getItem(), postFeature.getLaunchUri());
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Non-post features go straight to the holder's feature launch listener.
            getContainerViewHolder().getFeatureLaunchListener().onFeatureSelected(contex, person, feature);
        }
    }

    @Override
    public void onLinkSelected(Context context, IPEPerson person, String hrefType, String linkValue) {
        getContainerViewHolder().getFeatureLaunchListener().onLinkSelected(context, person, hrefType, linkValue);
    }

    @Override
    public void auditAction(FeedActionButtonsControl.IActionButtonModel model, Action action) {
        // Models that are not FeedItems are not audited.
        if (model instanceof FeedItem) {
            auditAction((FeedItem) model, action);
        }
    }

    /**
     * Sends an audit request for the given feed item and action.
     *
     * @param item   The base item pertaining to this feed cell
     * @param action The action to audit
     */
    private void auditAction(FeedItem item, Action action) {
        // The audit context starts from the current organization and the first user in the list,
        // so at least one user must exist. When the person is a patient, the context is narrowed
        // to that patient. The request is built from the item's topic, organization id, action id,
        // identifier and audit fields, then run at once.
        IPEPerson person = getContainerViewHolder().getPerson();

        int topicId = item.getTopicId();
        String orgId = item.getCareEverywhereInformation() != null ? item.getCareEverywhereInformation()._organizationId : null;
        UserContext context = ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(),
                ContextProvider.get().getContext().getUsers().get(0));
        if (person instanceof IPEPatient) {
            context = ContextProvider.get().getContext(context.getOrganization(), context.getUser(), (IPEPatient) person);
        }
        GeneratedFeedWebServiceAPI.getApi().auditFeedItemAction(context, new AuditFeedItemRequest(topicId, orgId, action.getId(), item.getIdentifier(),
                item.getActionAuditId(), item.getActionAuditExtras())).run();
    }

}
