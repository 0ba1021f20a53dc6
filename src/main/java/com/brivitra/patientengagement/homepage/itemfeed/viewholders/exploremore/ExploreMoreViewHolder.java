/*
 * Fills one explore-more tile with the item's icon, title and body, tinted title text and action
 * buttons. It also sets up accessibility so that a screen reader lands once on the title, reads
 * title and body together, and then moves to the buttons. The group cell also calls bind with a
 * null person and listener, only to measure tile heights.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.IconUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem;

/**
 * The ViewHolder that shows the data for tiles within the RecyclerView in ExploreMoreGroupFeedCell
 */
public class ExploreMoreViewHolder extends RecyclerView.ViewHolder {

    private ImageLoaderImageView _exploreMoreImage;
    private TextView _exploreMoreTitle;
    private TextView _exploreMoreBody;
    private FeedActionButtonsControl _buttonsControl;

    /**
     * Child views are looked up once here, so repeated binds reuse them.
     */
    public ExploreMoreViewHolder(View itemView) {
        super(itemView);
        _exploreMoreImage = itemView.findViewById(R.id.wp_hmp_explore_more_item_image);
        _exploreMoreTitle = itemView.findViewById(R.id.wp_hmp_expre_more_item_title);
        _exploreMoreBody = itemView.findViewById(R.id.wp_hmp_explore_more_item_body);
        _buttonsControl = itemView.findViewById(R.id.wp_feed_buttons_control);
    }

    public void bind(ExploreMoreItem item, IPEPerson person, IFeatureSelectionListener parentListener) {

        // Use image key to get the image
        IImageDataSource iImageDataSource = IconUtil.getImageDataSourceFromImageDescriptor(itemView.getContext(), item.getIconKey());
        // With no image source the icon is set to GONE and takes no space. This lowers the
        // measured height used to size every tile in the row.
        if (iImageDataSource != null) {
            _exploreMoreImage.setVisibility(View.VISIBLE);
            _exploreMoreImage.setImage(iImageDataSource, null, null, null, null);
        } else {
            _exploreMoreImage.setVisibility(View.GONE);
        }

        // Set title
        _exploreMoreTitle.setText(item.getTitleDisplayText());
        // The title colour comes from the organization theme's tint, not from the person shown.
        _exploreMoreTitle.setTextColor(ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(
                _exploreMoreTitle.getContext(), IPETheme.BrandedColor.TINT_COLOR
        ));

        // Sets body text
        _exploreMoreBody.setText(item.getBodyDisplayText());

        // Bind action buttons if there are any
        _buttonsControl.bind(item, null, person, parentListener, item, true);

        // Update the accessibility setup to focus only on the title
        _exploreMoreTitle.setContentDescription(item.getTitleDisplayText() + ".  " + item.getBodyDisplayText());
        // The content description joins the texts with ".  ", so title "A" and body "B" are read
        // as "A.  B". Only the title takes focus.
        _exploreMoreTitle.setFocusable(true);
        _exploreMoreBody.setFocusable(false);
        itemView.setFocusable(false);
        _exploreMoreTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // The body is left out because its text is already spoken through the title's description.
        _exploreMoreBody.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        _buttonsControl.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // NO applies to this view only, not its children, so the title and buttons stay reachable.
        itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
