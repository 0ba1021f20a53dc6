/*
 * Supplies the tiles of one horizontal explore-more row. Each new holder is inflated from the
 * shared tile layout, and its layout params are overwritten with the fixed cell width and height
 * given at construction. Binding reads the item at the given position and hands it, with the
 * shared person and selection listener, to the holder. The item count is the list size.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem;

import java.util.List;

/**
 * Adapter for the inner Explore More RecyclerView
 */
public class ExploreMoreAdapter extends RecyclerView.Adapter<ExploreMoreViewHolder> {

    /**
     * Read on every count and bind call, so it must not be null.
     */
    private List<ExploreMoreItem> _exploreMoreItems;
    /**
     * Pixel size applied to every tile. The group cell passes the tallest measured tile height, so
     * tiles with shorter text still line up.
     */
    private int _cellWidth;
    private int _cellHeight;
    private IPEPerson _person;
    private IFeatureSelectionListener _featureSelectionListener;

    public ExploreMoreAdapter(List<ExploreMoreItem> exploreMoreItems, int cellWidth, int cellHeight, IPEPerson person,
                              IFeatureSelectionListener featureSelectionListener) {
        super();
        _exploreMoreItems = exploreMoreItems;
        _cellWidth = cellWidth;
        _cellHeight = cellHeight;
        _person = person;
        _featureSelectionListener = featureSelectionListener;
    }

    @Override
    public ExploreMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Use same explore more view as is used in the Explore More Feature
        View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hmp_explore_more_item, parent,
                false);
        // Update the width of this view to the calculated cell width, and the height to the largest height in the set.
        ViewGroup.LayoutParams layoutParams = cellView.getLayoutParams();
        // Overrides the layout's own size. The inflate call with a parent and no attach gives
        // non-null params to edit.
        layoutParams.width = _cellWidth;
        layoutParams.height = _cellHeight;
        cellView.setLayoutParams(layoutParams);
        return new ExploreMoreViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(ExploreMoreViewHolder holder, int position) {
        // RecyclerView only binds positions below getItemCount, so this index stays in range.
        ExploreMoreItem item = _exploreMoreItems.get(position);
        holder.bind(item, _person, _featureSelectionListener);
    }

    @Override
    public int getItemCount() {
        return _exploreMoreItems.size();
    }
}
