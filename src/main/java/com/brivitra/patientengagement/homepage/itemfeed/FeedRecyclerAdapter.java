/*
 * Adapts a flat list of feed items into RecyclerView rows, giving each concrete item class its own
 * view type and building a shared container around a class-specific cell. The list is always
 * bracketed by two reusable top spacers and one bottom spacer; between them sit either a loading
 * item or, after setItemsAndHideLoading, per-subject person headers, feed items or zero-state
 * items, plus an optional explore-more item. Binding reads the nearest person header above a row
 * to pick the person and side-bar color, and links rows into a TalkBack traversal chain through
 * view tags.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.AbstractFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.LoadingFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.SpacerFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ZeroStateFeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView.Adapter that provides views for various kinds of FeedItems.
 */
@SuppressWarnings({"ConstantConditions", "NullableProblems"})
public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedViewHolder> {

    /**
     * List for RecyclerView integer view types to implementation class types. The position index
     * in this list gives the integer view type.
     */
    private List<Class<? extends AbstractFeedItem>> _dynamicViewTypes = new ArrayList<>();

    private IFeatureSelectionListener _featureLaunchListener;
    private FastPassFeedItem.IFeedCellPostResponseListener _feedCellPostResponseListener;
    // Held weakly so the adapter and its view holders, which receive this same reference, do not
    // keep the feed view alive.
    private WeakReference<FeedView> _feedView;
    private List<AbstractFeedItem> _feedItemList;
    // The spacer and loading items are single instances reused on every rebuild, so indexOf can
    // find them again when their heights change.
    private SpacerFeedItem _top1SpacerFeedItem;
    private SpacerFeedItem _top2SpacerFeedItem;
    private LoadingFeedItem _loadingFeedItem;
    private SpacerFeedItem _bottomSpacerFeedItem;
    // Fallback person for rows with no person header above them and for explore-more rows; set by
    // setItemsAndHideLoading.
    private IPEPerson _selectedPerson;
    // Passed to Subject.getPersonForAccountId when building headers and when removing items.
    private UserContext _userContext;

    public FeedRecyclerAdapter(IFeatureSelectionListener featureLaunchListener, FastPassFeedItem.IFeedCellPostResponseListener feedCellPostResponseListener, FeedView feedView) {
        _featureLaunchListener = featureLaunchListener;
        _feedCellPostResponseListener = feedCellPostResponseListener;
        _feedView = new WeakReference<>(feedView);
        _feedItemList = new ArrayList<>();
        _top1SpacerFeedItem = new SpacerFeedItem();
        _top2SpacerFeedItem = new SpacerFeedItem();
        _loadingFeedItem = new LoadingFeedItem();
        _bottomSpacerFeedItem = new SpacerFeedItem();
        // Starts with the spacer-loading-spacer list and notifies observers.
        showLoading(true);
    }

    public FeedRecyclerAdapter(IFeatureSelectionListener featureLaunchListener, FastPassFeedItem.IFeedCellPostResponseListener feedCellPostResponseListener, boolean isLoading, FeedView feedView) {
        _featureLaunchListener = featureLaunchListener;
        _feedCellPostResponseListener = feedCellPostResponseListener;
        _feedView = new WeakReference<>(feedView);
        _feedItemList = new ArrayList<>();
        _top1SpacerFeedItem = new SpacerFeedItem();
        _top2SpacerFeedItem = new SpacerFeedItem();
        _loadingFeedItem = new LoadingFeedItem();
        _bottomSpacerFeedItem = new SpacerFeedItem();
        // The flag only decides whether observers are notified; the loading list is built either
        // way.
        showLoading(isLoading);
    }

    //region RecyclerView.Adapter Implementation

    @Override
    public int getItemViewType(int position) {
        // View types are keyed by the item's runtime class, not by position.
        Class<? extends AbstractFeedItem> cls = getItemAtPosition(position).getClass();

        // Types are assigned on first sight: if rows are queried in order for the loading list,
        // SpacerFeedItem gets 0 and LoadingFeedItem gets 1, and later spacers reuse 0.
        int viewType = _dynamicViewTypes.indexOf(cls);
        if(viewType < 0) {
            // New class type.  Add to the list and return that index as its view type.
            _dynamicViewTypes.add(cls);
            viewType = _dynamicViewTypes.size() - 1;
        }

        return viewType;
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the type index back to its class and builds a throwaway instance through the public
        // no-argument constructor, only to ask which layout its cell uses.
        Class<? extends AbstractFeedItem> cls = _dynamicViewTypes.get(viewType);
        try {
            AbstractFeedItem item = cls.getConstructor().newInstance();
            int layoutId = item.getViewHolderLayoutId();

            if (layoutId != 0) {
                // Every row shares the wp_hmp_feed_item container; the class-specific layout is
                // inflated into its content frame so common parts such as the side bar stay
                // outside the cell.
                View feedItemContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hmp_feed_item, parent, false);
                FrameLayout contentFrame = feedItemContainer.findViewById(R.id.wp_feed_item_content);
                View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, contentFrame, false);

                AbstractFeedCell feedCell;
                // Only layouts whose root is an AbstractFeedCell are attached; a zero layout id,
                // another root type, or any exception from reflection or inflation ends with null
                // being returned.
                if(v instanceof AbstractFeedCell)
                    feedCell = (AbstractFeedCell)v;
                else {
                    feedCell = null;
                }

                if (feedCell != null) {
                    contentFrame.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    FeedViewHolder viewHolder = new FeedViewHolder(feedItemContainer, feedCell, _featureLaunchListener, _feedCellPostResponseListener, _feedView);
                    // Gives the cell a back-reference to the holder that owns it.
                    feedCell.setContainerViewHolder(viewHolder);
                    return viewHolder;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(FeedViewHolder viewHolder, final int position) {
        AbstractFeedItem feedItem = getItemAtPosition(position);
        // Resolved before binding so the holder knows the person when it binds the item.
        IPEPerson person = getPersonAtPosition(position);
        // viewHolder contains a reference to the entire visible view (feedItemContainer) that
        // contains layout elements that are the same in all cell types like sideBar.  It also
        // contains a child the varies by cell type (feedCell) which is the actual cell.
        viewHolder.setPerson(person);
        // Binding and side-bar setup are caught separately so a failure in one still lets the
        // other and the accessibility setup run.
        try {
            viewHolder.bind(feedItem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            int bgColor = getColorForSideBarAtPosition(viewHolder.itemView.getContext(), position);
            // Neighbour flags are negated: an out-of-range or header-less neighbour yields false
            // from shouldShowSideBarAtPosition and therefore true here, so the first and last rows
            // of a side-bar run can be told apart.
            viewHolder.setUpSideBar(shouldShowSideBarAtPosition(position), !shouldShowSideBarAtPosition(position - 1), !shouldShowSideBarAtPosition(position + 1), bgColor);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (AccessibilityUtil.isTalkBackEnabled(viewHolder.itemView.getContext())) {
            // Each bound row is tagged by position so the next row can find it as its traversal
            // predecessor.
            viewHolder.itemView.setTag("ACCESSIBILITY_FEED_" + position);
            ViewCompat.setAccessibilityDelegate(viewHolder.itemView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // Position 2 is the first row after the two top spacers, so it is ordered
                    // after the error banner's dismiss control when that banner is visible, or
                    // else after the last quick link; every later row follows the row tagged with
                    // the previous position.
                    if (position == 2) {
                        if (isH2GErrorBannerViewShowing(viewHolder.itemView)) {
                            info.setTraversalAfter(getTopRootView(viewHolder.itemView).findViewWithTag("ACCESSIBILITY_H2G_ERROR_BANNER_DISMISS"));
                        } else {
                            info.setTraversalAfter(getTopRootView(viewHolder.itemView).findViewWithTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM"));
                        }
                    } else {
                        info.setTraversalAfter(getTopRootView(viewHolder.itemView).findViewWithTag("ACCESSIBILITY_FEED_" + (position - 1)));
                    }
                }
            });
        }
    }

    private boolean isH2GErrorBannerViewShowing(View view) {
        View h2GErrorBannerView = getTopRootView(view).findViewWithTag("ACCESSIBILITY_H2G_ERROR_BANNER");
        // A missing banner counts as not showing.
        return h2GErrorBannerView == null ? false : h2GErrorBannerView.getVisibility() == View.VISIBLE;
    }

    private View getTopRootView(View view) {
        // Follows getRootView until a view is its own root, so the tag searches cover the whole
        // window hierarchy rather than one subtree.
        if (view.getRootView() != null && view.getRootView() != view) {
            return getTopRootView(view.getRootView());
        } else {
            return view;
        }
    }

    @Override
    public int getItemCount() {
        return _feedItemList.size();
    }

    public void setUserContext(UserContext userContext) { _userContext = userContext; }

    //endregion

    /**
     * @return The feed item at the given position, or null if the position is out of range.
     */
    @Nullable
    public AbstractFeedItem getItemAtPosition(int position) {
        // Out-of-range positions, including -1 and the neighbours checked during side-bar setup,
        // give null instead of throwing.
        if (position >= 0 && position < _feedItemList.size()) {
            return _feedItemList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Return index of the item in the adapter's datasource.
     * @return index of item in list or -1 if not found.
     */
    public int getPositionForItem(AbstractFeedItem abstractFeedItem) {

        if (null != _feedItemList) {
            return _feedItemList.indexOf(abstractFeedItem);
        }

        return -1;
    }

    /**
     * Should the feed item in the list corresponding to this index show a
     * colored sidebar, if it exists?
     */
    private boolean shouldShowSideBarAtPosition(int position) {
        // Without any person header in the list no row shows a side bar, whatever the item says.
        if (!hasPersonHeader()) {
            return false;
        }
        AbstractFeedItem feedItem = getItemAtPosition(position);
        if (feedItem == null) {
            return false;
        }

        return feedItem.shouldShowSideBar();
    }

    /**
     * Get the color (or black if none) for the side bar for the feed item
     * corresponding to the position in the list.
     */
    private int getColorForSideBarAtPosition(Context context, int position) {
        // Falls back to black only when there is no person, which needs both no header above and
        // no selected person.
        IPEPerson person = getPersonAtPosition(position);
        if (person != null) {
            return person.getColor(context);
        }
        return Color.BLACK;
    }

    /**
     * Get the IPEPerson associated with a position in the list of feeditems.
     */
    private IPEPerson getPersonAtPosition(int position) {
        AbstractFeedItem feedItem;

        // Walks backwards from the position to the nearest PersonFeedItem; an ExploreMoreGroupItem
        // found first stops the walk at the selected person. With spacer, spacer, header A, item,
        // item, position 4 steps back to 2 and returns A.
        do {
            feedItem = getItemAtPosition(position);

            if(feedItem instanceof PersonFeedItem)
                return ((PersonFeedItem)feedItem).getPerson();
            else if (feedItem instanceof ExploreMoreGroupItem) {
                return _selectedPerson;
            }

        } while(--position >= 0);

        // Reached when nothing above, including the position itself, is a header or explore-more
        // item.
        return _selectedPerson;
    }

    /**
     * Answers whether the adapter has person header feed items or not.
     */
    private boolean hasPersonHeader() {
        // Linear scan; called once per side-bar check, so binding a row does several scans of the
        // whole list.
        if(_feedItemList == null)
            return false;

        for(AbstractFeedItem item : _feedItemList) {
            if(item instanceof PersonFeedItem)
                return true;
        }

        return false;
    }

    public void setFeatureLaunchListener(IFeatureSelectionListener featureLaunchListener) { _featureLaunchListener = featureLaunchListener;}

    public void setFeedCellPostResponseListener(FastPassFeedItem.IFeedCellPostResponseListener feedCellPostResponseListener) {
        _feedCellPostResponseListener = feedCellPostResponseListener;
    }

    public void setTopSpacerHeight(int height, int accessibleHeight) {
        // Splits one total height between the two top spacers: height 100 with accessibleHeight 30
        // makes the first 70 and the second 30.
        _top1SpacerFeedItem.setHeight(height - accessibleHeight);
        _top2SpacerFeedItem.setHeight(accessibleHeight);
        notifyFeedItemChanged(_feedItemList.indexOf(_top1SpacerFeedItem));
        notifyFeedItemChanged(_feedItemList.indexOf(_top2SpacerFeedItem));
    }

    /**
     * Set the height of the spacer feed item on the bottom of the recycler view.
     * @param newBottomSpacerHeight
     */
    public void setBottomSpacerHeight(int newBottomSpacerHeight, RecyclerView recyclerView) {
        // Negative heights are clamped to zero.
        if (newBottomSpacerHeight < 0) {
            newBottomSpacerHeight = 0;
        }

        //Make sure that the spacer, the recyclerView child, and the layout parameters all have the same view height.
        int bottomSpacerFeedItemIndex = _feedItemList.indexOf(_bottomSpacerFeedItem);
        // Stays -1 when the spacer is not in the list or has no bound holder, and the view check
        // is then skipped.
        int bottomSpacerViewHolderHeight = -1;
        if (bottomSpacerFeedItemIndex != -1) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(bottomSpacerFeedItemIndex);
            if (null != viewHolder && null != viewHolder.itemView) {
                bottomSpacerViewHolderHeight = viewHolder.itemView.getLayoutParams().height;
            }
        }

        // Refreshes when the stored height differs, or when the bound view's layout height
        // disagrees with the requested one even though the stored height already matches.
        if (newBottomSpacerHeight != _bottomSpacerFeedItem.getHeight() || (bottomSpacerViewHolderHeight != -1 && newBottomSpacerHeight != bottomSpacerViewHolderHeight)) {
            _bottomSpacerFeedItem.setHeight(newBottomSpacerHeight);

            if (bottomSpacerFeedItemIndex != -1) {
                notifyFeedItemChanged(bottomSpacerFeedItemIndex);
            }
        }
    }

    void showLoading(boolean shouldUpdate) {
        // Rebuilds the list as top spacer, top spacer, loading item, bottom spacer, discarding any
        // feed items.
        _feedItemList.clear();
        _feedItemList.add(_top1SpacerFeedItem);
        _feedItemList.add(_top2SpacerFeedItem);
        _feedItemList.add(_loadingFeedItem);
        _feedItemList.add(_bottomSpacerFeedItem);

        if (shouldUpdate) {
            notifyFeedDataSetChanged();
        }
    }

    /**
     * Note - this method clears the existing list of items before populating with the input list.
     */
    public void setItemsAndHideLoading(Context context, List<Subject> subjectList, IPEPerson selectedPerson) {
        // Must be non-null, since each subject's account id is compared with this person's
        // identifier.
        _selectedPerson = selectedPerson;
        _feedItemList.clear();
        _feedItemList.add(_top1SpacerFeedItem);
        _feedItemList.add(_top2SpacerFeedItem);

        for(Subject subject : subjectList) {
            boolean isMedicalPerson = _selectedPerson.getIdentifier().equals(subject.getAccountId());
            IPEPerson person = subject.getPersonForAccountId(_userContext);
            // If there is more than one subject or talkback is enabled, we will display a person header
            if((subjectList.size() > 1 || AccessibilityUtil.isTalkBackEnabled(context)) && person != null)
                _feedItemList.add(new PersonFeedItem(person, subject.getFeedItems() != null ? subject.getFeedItems().size() : 0));

            // A subject with null or empty items gets one zero-state row, so every subject
            // contributes at least one row. Two subjects with three items and none give: spacers,
            // header, three items, header, zero state, then the tail.
            if(subject.getFeedItems() != null && subject.getFeedItems().size() > 0)
                _feedItemList.addAll(subject.getFeedItems());
            else
                _feedItemList.add(new ZeroStateFeedItem(subject.getZeroStateIconKey()));
        }

        // Only the first subject's explore-more item is used.
        if (subjectList.size() > 0 && subjectList.get(0).getExploreMoreItem() != null)
            _feedItemList.add(subjectList.get(0).getExploreMoreItem());

        _feedItemList.add(_bottomSpacerFeedItem);

        // A full refresh, since the whole list is replaced.
        notifyFeedDataSetChanged();
    }

    /**
     * @param itemToRemove
     * @return if the item was successfully removed
     */
    public boolean removeFeedItem(List<Subject> subjectList, FeedItem itemToRemove) {
        if (null == _feedItemList) {
            return false;
        }

        // Removal matches by equals; an item not in the list leaves everything unchanged and
        // returns false.
        int index = _feedItemList.indexOf(itemToRemove);
        if (-1 != index) {
            _feedItemList.remove(index);
            notifyItemRemoved(index);
        } else {
            return false;
        }

        // The row that slid into the removed slot is rebound so its side bar and accessibility tag
        // reflect its new position.
        if(index < _feedItemList.size()) {
            notifyItemChanged(index);
        }

        // Check to see if the person feed item needs to be updated.
        if (index-1 > 0) {
            notifyItemChanged(index - 1);
        }

        int feedTotal = 0;
        if (index-1 > 0) {
            // Finds the person owning the row above the removed item, and then the subject whose
            // resolved person is that same instance.
            IPEPerson iPEPerson = getPersonAtPosition(index - 1);
            for (Subject subject : subjectList) {
                if (subject.getPersonForAccountId(_userContext) == iPEPerson) {
                    // Reads the subject's current item count; a zero count inserts a zero-state
                    // row where the removed item was, keeping the subject visible.
                    feedTotal = subject.getFeedItems().size();
                    if (feedTotal == 0) {
                        _feedItemList.add(index, new ZeroStateFeedItem(subject.getZeroStateIconKey()));
                        notifyItemInserted(index);
                    }
                }
            }
            // The count is written to the header only when the row directly above the removed item
            // is a header, that is when the removed item was the subject's first row.
            if (hasPersonHeader() && _feedItemList.get(index - 1) instanceof PersonFeedItem) {
                ((PersonFeedItem)_feedItemList.get(index - 1)).setFeedTotal(feedTotal);
                notifyItemChanged(index - 1);
            }
        }
        return true;
    }

    public void notifyFeedItemChanged(int i) {
        // Public wrappers let callers outside the adapter trigger the same notifications.
        notifyItemChanged(i);
    }

    public void notifyFeedDataSetChanged() {
        notifyDataSetChanged();
    }
}
