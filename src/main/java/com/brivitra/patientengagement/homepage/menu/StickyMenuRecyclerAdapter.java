/*
 * Turns menu groups or search results into sections, each a header plus rows, for a sticky-header
 * recycler list, and creates and binds the header and row views. The first updateList wraps each
 * MenuItem as a row and makes one section per MenuGroup. The second sorts search results so equal
 * groups sit together, then starts a new section whenever the group changes. Null or empty results
 * give one section whose header says nothing was found. Every section shares the listener and
 * person passed to the constructor and uses them when binding and on row clicks.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.stickyheader.StickyHeaderAdapter;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.views.MenuHeaderView;
import com.brivitra.patientengagement.homepage.menu.views.MenuRowView;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A {@link com.brivitra.patientengagement.core.ui.stickyheader.StickyHeaderAdapter} for showing the menu.
 * Rendering MenuRows in {@link com.brivitra.patientengagement.homepage.menu.views.MenuRowView}
 */
public class StickyMenuRecyclerAdapter extends StickyHeaderAdapter {

    /**
     * Handed to every section built here and called on row taps; the no-argument constructor
     * leaves it and the person null.
     */
    private IFeatureSelectionListener _featureListener;
    private IPEPerson _person;

    StickyMenuRecyclerAdapter(final Context context, IFeatureSelectionListener featureListener, final IPEPerson person) {
        super(context);
        _featureListener = featureListener;
        _person = person;
    }

    @Deprecated
    public StickyMenuRecyclerAdapter() { }

    /**
     * Keeps the group order of menuList and makes one section per group, even a group with no
     * items.
     */
    void updateList(List<MenuGroup> menuList) {
        List<Section> menuSectionList = new ArrayList<>();
        for (MenuGroup group : menuList) {
            List<MenuRowView.IMenuRow> row = new ArrayList<>();
            for (final MenuItem item : group.getMenuItems()) {
                // Icon and text come from the wrapped item, which is returned as the feature; rows
                // from the full menu have no subtitle.
                row.add(new MenuRowView.IMenuRow() {
                    @Override
                    public IFeature getFeature() {
                        return item;
                    }

                    @Override
                    public IImageDataSource getIcon(Context context) {
                        return getFeature().getIcon(context);
                    }

                    @Override
                    public CharSequence getDisplayText() {
                        return getFeature().getDisplayText();
                    }

                    @Override
                    public CharSequence getSubDisplayText() {
                        return null;
                    }
                });
            }
            // The MenuGroup itself is passed as the section header.
            menuSectionList.add(new MenuSection(group, row, _featureListener, _person));
        }
        // Replaces the whole section list, so the previous menu or search sections are dropped.
        setSections(menuSectionList);
    }

    public void updateList(Context context, List<SearchResult> searchResults) {
        List<Section> searchSectionList = new ArrayList<>();
        // A null list and an empty list both lead to the single no-results section in the else
        // branch.
        if (searchResults != null && searchResults.size() != 0) {
            // Sorting makes the results of each group contiguous, so the pass below yields one
            // section per group; the caller's list is sorted in place.
            searchResults = sortResultsByGroup(searchResults);
            MenuHeaderView.IMenuHeader header = searchResults.get(0).getMenuGroup();
            List<MenuRowView.IMenuRow> rows = new ArrayList<>();
            for (SearchResult result : searchResults) {
                // Rows pile up while the header matches; a change flushes the finished section.
                // Example: sorted groups A, A, B give section A with two rows at the B result, and
                // B is flushed after the loop.
                if (MenuHeaderView.isSameHeader(result.getMenuGroup(), header)) {
                    rows.add(result);
                } else {
                    searchSectionList.add(new MenuSection(header, rows, _featureListener, _person));
                    rows = new ArrayList<>();
                    header = result.getMenuGroup();
                    rows.add(result);
                }
            }
            // The last run is never followed by a different header, so it must be flushed here or
            // its rows would be lost.
            searchSectionList.add(new MenuSection(header, rows, _featureListener, _person));
        } else {
            final String text = context.getResources().getString(R.string.wp_home_menu_search_no_results_found);
            // Rows are null, so this section's row count is 0 and only the message header is
            // shown.
            searchSectionList.add(new MenuSection(new MenuHeaderView.IMenuHeader() {
                @Override
                public CharSequence getDisplayText() {
                    return text;
                }
            }, null, _featureListener, _person));
        }
        setSections(searchSectionList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any id other than 0 or 1 maps to UNKNOWN, which throws below.
        MenuViewType menuViewType = MenuViewType.fromViewId(viewType);
        switch (menuViewType) {
            case HEADER:
                return new BasicViewHolder(inflater.inflate(R.layout.wp_hmp_menu_header, parent, false));
            case ROW:
                return new BasicViewHolder(inflater.inflate(R.layout.wp_hmp_menu_row, parent, false));
            case UNKNOWN:
            default:
                throw new RuntimeException("Invalid Menu View Type");

        }
    }

    @Override
    protected View getStickyHeaderView(Context context) {
        // Inflated with no parent for the floating header; its data is filled in by
        // bindStickyHeaderData.
        return LayoutInflater.from(context).inflate(R.layout.wp_hmp_menu_header, null, false);
    }

    /**
     * Orders groups by first appearance, ignoring case. Example: groups Labs, Meds, labs give
     * headerOrder [labs, meds], keys 0, 1, 0, and the result Labs, labs, Meds. Collections.sort is
     * stable, so results within a group keep their order.
     */
    private static List<SearchResult> sortResultsByGroup(List<SearchResult> searchResults) {
        final List<String> headerOrder = new ArrayList<>();
        for (SearchResult result : searchResults) {
            String groupName = result.getMenuGroup().getDisplayText().toString().toLowerCase();
            if (!headerOrder.contains(groupName)) {
                headerOrder.add(groupName);
            }
        }
        Collections.sort(searchResults, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult a, SearchResult b) {
                String firstGroup = a.getMenuGroup().getDisplayText().toString().toLowerCase();
                String secondGroup = b.getMenuGroup().getDisplayText().toString().toLowerCase();
                return Integer.compare(headerOrder.indexOf(firstGroup), headerOrder.indexOf(secondGroup));
            }
        });
        return searchResults;
    }

    /**
     * Tapping the sticky header does nothing.
     */
    @Override
    protected void stickyHeaderTapped(int listPosition, View view) { }

    /**
     * One header plus its rows; rows may be null, as in the no-results section.
     */
    public static class MenuSection extends Section {

        private MenuHeaderView.IMenuHeader _header;
        private List<MenuRowView.IMenuRow> _rows;
        private IFeatureSelectionListener _featureListener;
        private IPEPerson _person;

        MenuSection(MenuHeaderView.IMenuHeader header, List<MenuRowView.IMenuRow> rows, IFeatureSelectionListener featureListener, IPEPerson person) {
            _header = header;
            _rows = rows;
            _featureListener = featureListener;
            _person = person;
        }

        @Override
        public boolean includeEmptySectionHeader() {
            return true;
        }

        @Override
        public boolean includeSectionHeader() {
            return true;
        }

        @Override
        public int getRowCount() {
            // Null rows count as zero, so binding never reaches _rows.get in that case.
            return _rows != null ? _rows.size() : 0;
        }

        @Override
        public int getRowViewType(int index) {
            // Every row uses the same view type, so only the row layout is inflated for rows.
            return MenuViewType.ROW.getViewId();
        }

        @Override
        public void onBindRowViewHolder(RecyclerView.ViewHolder viewHolder, int listPos) {
            if (viewHolder.itemView instanceof MenuRowView) {
                // listPos indexes _rows directly, so it must be within 0 to getRowCount() - 1; the
                // last index sets the last-row flag passed to bind.
                final MenuRowView.IMenuRow rowItem = _rows.get(listPos);
                ((MenuRowView) viewHolder.itemView).bind(rowItem, listPos == getRowCount() - 1, _person);
                // Set again on each bind because holders are reused for other rows; the listener
                // captures this bind's rowItem.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _featureListener.onFeatureSelected(view.getContext(), null, rowItem.getFeature());
                    }
                });
            }
        }

        @Override
        public int getHeaderViewType() {
            return MenuViewType.HEADER.getViewId();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
            // The base binding runs first, then the header data and person are applied if the view
            // is a MenuHeaderView.
            super.onBindHeaderViewHolder(viewHolder);
            if (viewHolder.itemView instanceof MenuHeaderView) {
                ((MenuHeaderView) viewHolder.itemView).bind(_header, _person);
            }
        }

        @Override
        public void bindStickyHeaderData(View headerView) {
            // Same binding as the list header, so the floating header shows this section's title.
            super.bindStickyHeaderData(headerView);
            if (headerView instanceof MenuHeaderView) {
                ((MenuHeaderView) headerView).bind(_header, _person);
            }
        }
    }

    /**
     * Basic ViewHolder for the recycler view. Needed since ViewHolder is abstract
     */
    public static class BasicViewHolder extends RecyclerView.ViewHolder {
        BasicViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Maps view ids to kinds; UNKNOWN is a fallback that is never returned by getHeaderViewType or
     * getRowViewType.
     */
    private enum MenuViewType {
        UNKNOWN(-1),
        HEADER(0),
        ROW(1);

        private int _viewId;

        MenuViewType(int viewId) {
            _viewId = viewId;
        }

        public int getViewId() {
            return _viewId;
        }

        /**
         * Linear scan over the values; an unmatched id such as 5 returns UNKNOWN rather than null.
         */
        public static MenuViewType fromViewId(int viewId) {
            for (MenuViewType viewType : MenuViewType.values()) {
                if (viewType.getViewId() == viewId) {
                    return viewType;
                }
            }
            return UNKNOWN;
        }
    }
}
