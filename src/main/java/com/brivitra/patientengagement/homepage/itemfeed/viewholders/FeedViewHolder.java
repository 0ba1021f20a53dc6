/*
 * RecyclerView holder that ties a row view to its feed cell and holds what the cell reaches back
 * for through getContainerViewHolder: the feature launch listener, the post response listener, the
 * person and the parent feed view. bind forwards to the cell, and setUpSideBar configures the side
 * bar line in the row. The person is set separately and is null until setPerson is called,
 * although cells read it while binding.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.views.SideBarLineView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;

import java.lang.ref.WeakReference;

public class FeedViewHolder extends RecyclerView.ViewHolder {

    private IFeatureSelectionListener _featureLaunchListener;
    private IPEPerson _person;
    /**
     * Held weakly so the holder does not keep the feed view alive; getParentFeedView can return
     * null once it is collected.
     */
    private WeakReference<FeedView> _feedView;
    private FastPassFeedItem.IFeedCellPostResponseListener _feedCellPostResponseListener;
    private AbstractFeedCell _inflatedFeedCell;
    private SideBarLineView _sideBarLineView;


    public FeedViewHolder(View v,
                          AbstractFeedCell inflatedFeedCell,
                          IFeatureSelectionListener featureLaunchListener,
                          FastPassFeedItem.IFeedCellPostResponseListener feedCellPostResponseListener,
                          WeakReference<FeedView> feedView) {
        super(v);
        _inflatedFeedCell = inflatedFeedCell;
        _featureLaunchListener = featureLaunchListener;
        _feedCellPostResponseListener = feedCellPostResponseListener;
        // The side bar is looked up in the row view passed to the constructor, not in the cell.
        _sideBarLineView = v.findViewById(R.id.wp_feed_item_side_bar);
        _feedView = feedView;

    }

    public void bind(AbstractFeedItem item) {
        _inflatedFeedCell.bind(item);
    }

    /**
     * The color is applied even when the bar is hidden. The two flags map to four corner
     * positions; for example, top rounded and bottom not gives Top, and neither gives None.
     */
    public void setUpSideBar(boolean showSideBar, boolean topIsRounded, boolean bottomIsRounded, int sideBarColor) {
        _sideBarLineView.setVisibility(showSideBar ? View.VISIBLE : View.GONE);

        _sideBarLineView.setLineColor(sideBarColor);

        if (topIsRounded) {
            if (bottomIsRounded) {
                _sideBarLineView.setRoundedCornerPosition(SideBarLineView.RoundedCornerPosition.Both);
            } else {
                _sideBarLineView.setRoundedCornerPosition(SideBarLineView.RoundedCornerPosition.Top);
            }
        } else {
            if (bottomIsRounded) {
                _sideBarLineView.setRoundedCornerPosition(SideBarLineView.RoundedCornerPosition.Bottom);
            } else {
                _sideBarLineView.setRoundedCornerPosition(SideBarLineView.RoundedCornerPosition.None);
            }
        }

    }

    public IPEPerson getPerson() {
        return _person;
    }

    public void setPerson(IPEPerson person) {
        _person = person;
    }

    public IFeatureSelectionListener getFeatureLaunchListener() {
        return _featureLaunchListener;
    }

    public FastPassFeedItem.IFeedCellPostResponseListener getFeedCellPostResponseListener() {
        return _feedCellPostResponseListener;
    }

    public AbstractFeedCell getInflatedFeedCell() {
        return _inflatedFeedCell;
    }

    public FeedView getParentFeedView() {
        return _feedView.get();
    }
}
