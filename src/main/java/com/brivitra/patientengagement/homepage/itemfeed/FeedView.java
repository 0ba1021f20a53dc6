package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.LiveModel;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FastPassFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.UpcomingVisitFeedItem;
import com.brivitra.patientengagement.homepage.menu.IFeature;

import java.util.List;

/**
 * A view that displays the home page item feed.
 */
public class FeedView extends FrameLayout implements H2GErrorBannerView.IH2GErrorBannerListener,
        IFeatureSelectionListener, FeedLiveModel.IListObserver<List<Subject>, FeedItem>,
        FastPassFeedItem.IFeedCellPostResponseListener {

    private static final String TAG_FRAGMENT_H2G_ERROR_POPUP = "h2g_error";
    private H2GErrorBannerView _h2GErrorBannerView;
    private RecyclerView _feedRecyclerView;
    private LinearLayoutManager _feedLayoutManager;
    private FeedRecyclerAdapter _feedRecyclerAdapter;
    private int _fullyCollapsedOffset;
    private int _fullyExpandedOffset;
    private SwipeDirection _lastSwipeDirection;
    private boolean _readyForDisplay;
    private int _delayedFullyExpand;
    private boolean _appInitiatedScroll;
    private IFeedListener _feedListener;
    private FeedLiveModel _feedLiveModel;
    private UserContext _userContext;

    //region Views and initialization

    /**
     * Creates a new instance.
     *
     * @param context The Context object to be used by the view to access application resources.
     */
    public FeedView(Context context) {
        super(context);
        init();
    }

    /**
     * Creates a new instance, constructing a view from the provided attribute set.
     *
     * @param context         The Context object to be used by the view to access application resources.
     * @param attributeSet    Attributes set from xml.
     * @param defaultStyleRes The style resource attributes set from xml.
     */
    public FeedView(Context context, AttributeSet attributeSet, int defaultStyleRes) {
        super(context, attributeSet, defaultStyleRes);
        init();
    }

    /**
     * Creates a new instance, constructing a view from the provided attribute set.
     *
     * @param context      The Context object to be used by the view to access application resources.
     * @param attributeSet Attributes set from xml.
     */
    public FeedView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Creates a new instance, constructing a view from the provided attribute set.
     *
     * @param context The Context object to be used by the view to access application resources.
     * @param attrs   Attributes set from xml.
     * @param defStyleAttr The style resource attributes set from xml.
     * @param defStyleRes The style resource id.
     */
    public FeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }



    /**
     * Inflating with a null root drops the layout params from the XML, so the inflated layout is
     * added back with explicit MATCH_PARENT params to fill this view.
     */
    private void init() {
        FrameLayout layout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_feed, null);
        addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        _h2GErrorBannerView = layout.findViewById(R.id.wp_hmp_h2g_banner);
        _h2GErrorBannerView.setTag("ACCESSIBILITY_H2G_ERROR_BANNER");
        // The quantity of 1 is only the initial text; onChanged replaces it with the real count
        // and organization name once failed organizations are known.
        _h2GErrorBannerView.setBannerText(getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error, 1));
        _h2GErrorBannerView.setListener(this);
        setH2GErrorBannerVisibility(false);

        _feedRecyclerView = layout.findViewById(R.id.wp_home_recycler_view);
        _feedRecyclerAdapter = new FeedRecyclerAdapter(this, this, this);
        _feedLayoutManager = new LinearLayoutManager(getContext());
        _feedRecyclerView.setLayoutManager(_feedLayoutManager);
        _feedRecyclerView.setAdapter(_feedRecyclerAdapter);
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 means the content moved up, which is recorded as UP; a zero dy counts as
                // DOWN. autoScrollOutOfPartialCollapse reads this to decide which way to snap.
                _lastSwipeDirection = dy > 0 ? SwipeDirection.UP : SwipeDirection.DOWN;

                // defer evaluating the feedView's state for bottom spacer height until after the current scroll
                // callback has finished.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustBottomSpacerHeight();
                    }
                });
                // This runs synchronously, so the collapse value reported to the listener is
                // computed before the posted bottom spacer adjustment has happened.
                updateCollapseListener();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        // A finger drag marks the scroll as user-driven, even if an app-started
                        // smooth scroll was still running.
                        _appInitiatedScroll = false;
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        // Only user scrolls snap out of a partial collapse when they settle.
                        // Programmatic scrolls set _appInitiatedScroll first, so they do not
                        // trigger a second snap when they come to rest.
                        if (!_appInitiatedScroll) {
                            autoScrollOutOfPartialCollapse(true);
                        }
                        break;
                    }
                }
            }
        };
        _feedRecyclerView.addOnScrollListener(listener);
    }
    //endregion

    //region Feed initialization

    /**
     * Initializes the feed view with minimum info to start working.
     *
     * @param lifecycleOwner      The lifecycle owner
     * @param userContext         The User context for the user whose feed should be displayed.
     * @param fullyCollapsedPX    The number of pixels a content should be considered fully collapsed.
     * @param fullyExpandedPX     The number of pixels a content should be considered fully expanded.
     * @param feedLiveModel       The live model for the feed
     * @param feedListener        The {@link IFeedListener} to listen for events that aren't handled internally.
     */
    public void setUpFeedView(LifecycleOwner lifecycleOwner, UserContext userContext, int fullyCollapsedPX, int
            fullyExpandedPX, FeedLiveModel feedLiveModel, IFeedListener feedListener) {
        _fullyCollapsedOffset = fullyCollapsedPX;
        _fullyExpandedOffset = fullyExpandedPX;
        // The top spacer is sized from both offsets, so it must be reset whenever either offset
        // changes.
        _feedRecyclerAdapter.setTopSpacerHeight(fullyExpandedPX, _fullyCollapsedOffset);
        _userContext = userContext;
        _feedListener = feedListener;
        _feedRecyclerAdapter.setUserContext(userContext);
        _feedRecyclerAdapter.setFeatureLaunchListener(this);
        _feedRecyclerAdapter.setFeedCellPostResponseListener(this);
        _feedLiveModel = feedLiveModel;
        LiveData<List<Subject>> listLiveData = _feedLiveModel.getFeedItems(getContext(),
                _userContext);
        // LiveData calls onChanged only while the owner is active. Items that are already loaded
        // are pushed straight away, and onChanged still drops them if the view is not yet ready
        // for display.
        listLiveData.observe(lifecycleOwner, this);
        //Show items that are already loaded right away
        if(listLiveData.getValue() != null &&listLiveData.getValue().size()>0 ) {
            onChanged(listLiveData.getValue());
        }

    }

    /**
     * Update the fully expanded value for the feed.
     *
     * @param pixels The new fully expanded value.
     */
    public void setFullyExpandedOffset(int pixels) {
        // Before the view is ready, the value is only stored. setReadyForDisplay applies it later,
        // but only when it is greater than 0.
        if (!_readyForDisplay) {
            _delayedFullyExpand = pixels;
            return;
        }

        if (_fullyExpandedOffset != pixels && _feedRecyclerAdapter != null) {
            // A larger expanded offset is treated as a downward swipe. At the same partial value,
            // this makes the snap below favour expanding: it needs more than 0.8 to collapse
            // instead of more than 0.2.
            SwipeDirection direction = pixels > _fullyExpandedOffset ? SwipeDirection.DOWN : SwipeDirection.UP;
            _fullyExpandedOffset = pixels;
            _feedRecyclerAdapter.setTopSpacerHeight(_fullyExpandedOffset, _fullyCollapsedOffset);
            _lastSwipeDirection = direction;
            // The jump is not animated and _appInitiatedScroll is not set, so no later settle
            // triggers another snap.
            autoScrollOutOfPartialCollapse(false);
        }
    }

    /**
     * Properly Collapses This View.
     */
    public void collapseIfExpanded() {
        // Values below 1.0 mean position 0 is still partly visible. For example, 0.25 means a
        // quarter of the offset delta has been scrolled away.
        if (getCalculatedCollapseValue() < 1.0f) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            // Position 1 is snapped to the top, which scrolls position 0 (the collapsible part)
            // fully off screen.
            smoothScroller.setTargetPosition(1);
            _appInitiatedScroll = true;
            // A 3000dp bottom spacer gives enough content below position 1 to bring it to the top
            // even when the feed is short. The next onScrolled pass recalculates the spacer.
            _feedRecyclerAdapter.setBottomSpacerHeight((int) UiUtil.convertDPtoPX(getContext(), 3000), _feedRecyclerView);
            _feedLayoutManager.startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Properly Expands this view
     */
    public void expandIfCollapsed() {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(0);
        // This is set before the scroll starts, so the IDLE state that ends this scroll does not
        // run autoScrollOutOfPartialCollapse.
        _appInitiatedScroll = true;
        _feedLayoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Used to load initial items in the feed once parent container has been initialized.
     *
     * @param readyForDisplay True if visible & loaded, false if not.
     */
    public void setReadyForDisplay(boolean readyForDisplay) {
        // Repeated calls with the same value, or calls before setUpFeedView has supplied a live
        // model, have no effect and leave the flag unchanged.
        if (_readyForDisplay == readyForDisplay || _feedLiveModel == null) {
            return;
        }
        _readyForDisplay = readyForDisplay;
        // _delayedFullyExpand is cleared once applied, so later changes of readiness do not apply
        // the stored value again.
        if (_delayedFullyExpand > 0) {
            setFullyExpandedOffset(_delayedFullyExpand);
            _delayedFullyExpand = 0;
        }
        // onChanged drops updates while the view is not ready, so any items that arrived earlier
        // are replayed here.
        if(_feedLiveModel!=null && _feedLiveModel.getFeedItems(getContext(), _userContext) != null && _feedLiveModel.getFeedItems(getContext(), _userContext).getValue() != null && _feedLiveModel.getFeedItems(getContext(), _userContext).getValue().size()>0) {
            onChanged(_feedLiveModel.getFeedItems(getContext(), _userContext).getValue());
        }
    }

    /**
     * @return whether or not we should be populating / displaying items.
     */
    public boolean getReadyForDisplay() {
        return _readyForDisplay;
    }

    /**
     * @return the data model of the feed.
     */
    public FeedLiveModel getLiveModel() {
        return _feedLiveModel;
    }

    //endregion

    //region Helpers

    private static FrameLayout getTopLevelFrameLayout(ViewGroup inViewGroup) {
        FrameLayout result = null;
        // This walks up the parents. It returns the first FrameLayout whose own parent is
        // android.R.id.content, or null if the chain ends first, for example when the view is
        // detached.
        if (inViewGroup == null || inViewGroup.getParent() == null || !(inViewGroup.getParent() instanceof ViewGroup)) {
            result = null;
        } else if (((ViewGroup) inViewGroup.getParent()).getId() == android.R.id.content && inViewGroup instanceof FrameLayout) {
            result = (FrameLayout) inViewGroup;
        } else {
            result = getTopLevelFrameLayout(((ViewGroup) inViewGroup.getParent()));
        }
        return result;
    }

    private int getOffsetDelta() {
        return _fullyExpandedOffset - _fullyCollapsedOffset;
    }

    //endregion

    //region Collapsing and expanding

    //region Header collapse listening
    /**
     * Starts the cycle of updating the callback listener for collapse value.
     */
    public void updateCollapseListener() {
        if (_feedListener == null) {
            return;
        }

        float value = getCalculatedCollapseValue();
        _feedListener.onCollapseValueChanged(value);
    }

    private float getCalculatedCollapseValue() {
        float value;
        // The value is only interpolated while position 0 is at least partly visible. Once it has
        // scrolled off, the header is reported as fully collapsed.
        if (_feedLayoutManager.findFirstVisibleItemPosition() == 0) {
            //this means the view is on the first item (collapsable portion)
            float part = 0;

            if (getOffsetDelta() != 0) {
                //Avoid = NaN or a divide by 0
                part = _feedRecyclerView.computeVerticalScrollOffset() / (float) getOffsetDelta();
            }

            if (part < 0) {
                value = 0;
            } else if (part > 1) {
                value = 1;
            } else {
                value = part;
            }
        } else {
            //this means that the user has scrolled below the collapsable section
            value = 1;
        }
        return value;
    }
    //endregion

    //region Spacer height adjustment

    private void adjustBottomSpacerHeight() {
        int height = 0;

        int screenHeight = this.getMeasuredHeight();
        //get first and last visible item indices.
        int firstVisibleIndex = _feedLayoutManager.findFirstVisibleItemPosition();
        int lastItemIndex = _feedLayoutManager.findLastVisibleItemPosition();

        // The bottom spacer only gets height when the first visible item is the zeroeth or first one and the last
        // visible item is at least the second to last item; otherwise it is scrolled offscreen and has 0 height.
        if ((firstVisibleIndex == 0 || firstVisibleIndex == 1) && lastItemIndex >= (_feedRecyclerAdapter.getItemCount
                () - 2)) {

            //fill the space not taken up by the collapsed header and the measured feed cells.
            int totalHeight = 0;
            // Positions 0 and 1 and the last adapter position are left out of the sum. Only
            // holders that are currently laid out count; unbound positions add nothing.
            for (int i = 2; i < _feedRecyclerAdapter.getItemCount() - 1; i++) {
                RecyclerView.ViewHolder holder = _feedRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null && holder instanceof FeedViewHolder) {
                    FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
                    if (feedViewHolder.getInflatedFeedCell() != null) {
                        totalHeight += feedViewHolder.getInflatedFeedCell().getMeasuredHeight();
                    }
                }
            }
            // Example: a measured height of 1800, a collapsed offset of 200 and cells of 900 give
            // a spacer of 700. This keeps the content tall enough to stay scrolled to the
            // collapsed position. No lower limit is applied to the result.
            height = screenHeight - _fullyCollapsedOffset - totalHeight;
        }

        _feedRecyclerAdapter.setBottomSpacerHeight(height, _feedRecyclerView);
    }

    //endregion

    //region Auto scrolling out of partial collapse

    /**
     * Perform the auto scroll out of partial collapse in order to either collapse or expand depending on the context.
     *
     * @param animate will decide whether to animate using smooth scroller or just set to the position.
     */
    private void autoScrollOutOfPartialCollapse(boolean animate) {
        float collapsedValue = getCalculatedCollapseValue();
        // A value of 1.0 also covers every case where position 0 is off screen, so there is
        // nothing to snap.
        if (collapsedValue >= 1.0f) {
            //Do nothing if we are fully collapsed already.
            return;
        }

        // The thresholds depend on direction. Swiping up collapses once more than 20% is
        // collapsed, while swiping down only collapses when more than 80% is collapsed. For
        // example, 0.5 collapses on an upward swipe but expands on a downward one.
        if ((_lastSwipeDirection == SwipeDirection.UP && collapsedValue > .2f) ||
                _lastSwipeDirection == SwipeDirection.DOWN && collapsedValue > .8f) {
            if (animate) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // calculateSpeedPerPixel returns milliseconds per pixel, so doubling it
                        // makes the snap run at half the default speed.
                        return super.calculateSpeedPerPixel(displayMetrics) * 2;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(1);
                _feedLayoutManager.startSmoothScroll(smoothScroller);
            } else {
                _feedLayoutManager.scrollToPosition(1);
            }

        } else {
            if (animate) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return super.calculateSpeedPerPixel(displayMetrics) * 2;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(0);
                _feedLayoutManager.startSmoothScroll(smoothScroller);
            } else {
                _feedLayoutManager.scrollToPosition(0);
            }
        }
    }

    //endregion

    //endregion

    //region H2G error Banner

    /**
     * Sets the view of the H2G error banner.
     *
     * @param visible the desired visibility.
     */
    private void setH2GErrorBannerVisibility(boolean visible) {
        if (visible) {
            _h2GErrorBannerView.setVisibility(View.VISIBLE);
            ViewCompat.setAccessibilityDelegate(_h2GErrorBannerView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // When the banner is shown, TalkBack reads it after the view tagged
                    // ACCESSIBILITY_QUICKLINK_LAST_ITEM, searched from the top root view. When it
                    // is hidden, that ordering is cleared again.
                    info.setTraversalAfter(getTopRootView(_h2GErrorBannerView)
                            .findViewWithTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM"));
                }
            });
        } else {
            _h2GErrorBannerView.setVisibility(View.GONE);
            ViewCompat.setAccessibilityDelegate(_h2GErrorBannerView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(null);
                }
            });
        }
    }

    private View getTopRootView(View v) {
        // getRootView returns the view itself at the top of the hierarchy, which ends the
        // recursion.
        if (v.getRootView() == null || v.getRootView() == v) {
            return v;
        } else {
            return getTopRootView(v.getRootView());
        }
    }
    //endregion

    //region Feed updates

    /**
     * Called when the item is updated in the feed, using the livemodel's {@link FeedLiveModel#getFeedItems(Context,
     * UserContext)}
     *
     * @param items The list of all the items
     */
    @Override
    public void onChanged(List<Subject> items) {
        // The loading state is checked before readiness, so the loading indicator appears even
        // when the view is not yet ready to display items.
        if (_feedLiveModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) {
            _feedRecyclerAdapter.showLoading(true);
            return;
        }
        if (!_readyForDisplay) {
            return; //Avoids updating the view before it is ready for display
        }
        if (items != null) {
            _feedRecyclerAdapter.setItemsAndHideLoading(getContext(), items, _feedLiveModel.getSelectedPerson());
        }

        if (_feedLiveModel.getFailedOrgs() != null && _feedLiveModel.getFailedOrgs().size() > 0 &&
                !_feedLiveModel.getDismissedH2GErrorBanner()) {
            setH2GErrorBannerVisibility(true);
            FrameLayout topLevelFrameLayout = getTopLevelFrameLayout(this);
            if (topLevelFrameLayout != null) {
                // The banner is moved into the top-level FrameLayout so it draws over the feed. On
                // later updates its parent already is that layout, so it is removed and added back
                // to the same place.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) _h2GErrorBannerView.getLayoutParams();
                ((ViewGroup) _h2GErrorBannerView.getParent()).removeView(_h2GErrorBannerView);
                topLevelFrameLayout.addView(_h2GErrorBannerView, lp);
            }
            String singleFailedOrgName = "";
            if (_feedLiveModel.getFailedOrgs().size() > 0) {
                // The first failed organization's name fills the format argument. The plural
                // resource is chosen by the total number of failed organizations.
                singleFailedOrgName = _feedLiveModel.getFailedOrgs().get(0).getOrganizationName();
            }
            _h2GErrorBannerView.setBannerText(getResources().getQuantityString(R.plurals
                    .wp_home_feed_h2g_error, _feedLiveModel.getFailedOrgs().size(), singleFailedOrgName));
        } else {
            setH2GErrorBannerVisibility(false);
        }
        // Every update that gets this far scrolls the feed back to fully expanded.
        expandIfCollapsed();
    }

    /**
     * Called when an item is removed from the feed.
     *
     * @param subjects The list of all the subjects
     * @param feedItem The item removed from the feed
     */
    @Override
    public void onListItemRemoved(List<Subject> subjects, FeedItem feedItem) {
        //Only reset accessibility focus when the adapter actually removed the item
        if (_feedRecyclerAdapter.removeFeedItem(subjects, feedItem)) {
            // Under TalkBack the feed is scrolled to the top before focus is reset, so focus does
            // not stay on a cell that no longer exists.
            if(AccessibilityUtil.isTalkBackEnabled(getContext())) {
                expandIfCollapsed();
                _feedListener.onResetAxFocus(this);
            }
        }

    }

    /**
     * Handle user selecting dismiss button on the h2g error banner.
     */
    @Override
    public void onDismissH2GErrorBanner() {
        setH2GErrorBannerVisibility(false);
        // The dismissal is stored in the live model, so later onChanged calls keep the banner
        // hidden.
        _feedLiveModel.setDismissedH2GErrorBanner(true);
        if(AccessibilityUtil.isTalkBackEnabled(getContext())) {
            expandIfCollapsed();
            _feedListener.onResetAxFocus(this);
        }
    }

    /**
     * Handle the selection event for the h2g banner.
     */
    @Override
    public void onSelectedH2GErrorBanner() {
        String title = getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error_title, _feedLiveModel.getFailedOrgs().size());
        IH2GOrgPopupComponentAPI h2gOrgPopupComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get
                (ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        DialogFragment h2gErrorPopup = h2gOrgPopupComponentAPI.getH2gErrorPopup(_feedLiveModel
                .getFailedOrgs(), title, false);

        FragmentManager fragmentManager = null;
        // The popup is only shown when the context is an AppCompatActivity. Any other context
        // silently skips it.
        if (getContext() instanceof AppCompatActivity) {
            fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        }
        if (fragmentManager != null) {
            h2gErrorPopup.show(fragmentManager, TAG_FRAGMENT_H2G_ERROR_POPUP);
        }
    }
    //endregion

    //region Public interaction

    /**
     * Forces the feed to update its contents, useful regarless of whether or not inserts or deletes have occurred.
     */
    public void refresh() {
        if (_feedRecyclerAdapter != null) {
            _feedRecyclerAdapter.notifyFeedDataSetChanged();
        }
    }

    /**
     * Removes an item from the feed using the livemodel
     *
     * @param item   The {@link FeedItem} item to be removed
     * @param reason The reason the item was removed
     */
    public void removeItem(FeedItem item, String reason) {
        _feedLiveModel.removeItem(item, reason);
    }
    //endregion

    //region Feed item response handling

    /**
     * Handles the response posted from a feed action button. Fast pass responses are passed on to
     * {@link #handleFastpassResponse(FastPassFeedItem, RespondToOfferResponse)}.
     */
    @Override
    public void handlePostResponse(Object response, AbstractFeedItem feedItem) {
        if (feedItem instanceof FastPassFeedItem && response instanceof RespondToOfferResponse) {
            handleFastpassResponse((FastPassFeedItem) feedItem, (RespondToOfferResponse) response);
        }
    }

    @Override
    public void handlePostFailure(AbstractFeedItem feedItem) {
        if (feedItem instanceof FastPassFeedItem) {
            ToastUtil.makeErrorText(getContext(), R.string.wp_home_feed_unspecified_error, Toast.LENGTH_LONG).show();
            int position = _feedRecyclerAdapter.getPositionForItem(feedItem);
            View itemView = _feedLayoutManager.findViewByPosition(position);
            if (itemView != null) {
                // The loading view is removed directly from the visible cell. If the cell is off
                // screen, or the position is -1, only the rebind below applies.
                ViewGroup feedCellContainer = (ViewGroup) itemView.findViewById(R.id.wp_feed_item_content);
                if (feedCellContainer.getChildCount() > 0) {
                    View feedCell = feedCellContainer.getChildAt(0);
                    if (feedCell instanceof FastPassFeedCell) {
                        ((FastPassFeedCell) feedCell).removeLoadingView();
                    }
                }
            }
            if (position != -1) {
                _feedRecyclerAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Handle the response after a fastpass choice is made by a user.
     *
     * @param fastPassFeedItem The feed item when the choice was made.
     * @param response         The webservice response.
     */
    private void handleFastpassResponse(FastPassFeedItem fastPassFeedItem,
                                        RespondToOfferResponse response) {
        int position = _feedRecyclerAdapter.getPositionForItem(fastPassFeedItem);
        // If the item is no longer in the adapter, the response is ignored entirely, including its
        // status toast.
        if (position == -1) {
            return;
        }
        if (response.getResponseStatus() == RespondToOfferResponse.ResponseStatus.SUCCESS) {
            if (response.getRequestType() == FastPassFeedItem.RequestType.DECLINE) {
                // A successful decline removes the offer from the feed.
                _feedLiveModel.removeItem(fastPassFeedItem, null);
            } else if (response.getRequestType() == FastPassFeedItem.RequestType.ACCEPT) {
                fastPassFeedItem.setHidden(false);
                int itemPosition = _feedRecyclerAdapter.getPositionForItem(fastPassFeedItem);
                if (itemPosition != -1) {
                    _feedRecyclerAdapter.notifyItemChanged(itemPosition);
                }
                if (response.getResponseStatus() == RespondToOfferResponse.ResponseStatus.SUCCESS &&
                        !StringUtils.isNullOrWhiteSpace(fastPassFeedItem.getExistingAppointmentCsn())) {
                    // After a successful accept, the first UpcomingVisitFeedItem across all
                    // subjects whose CSN equals the offer's existing appointment CSN is removed
                    // from the feed.
                    LiveData<List<Subject>> subjectLiveData = _feedLiveModel.getFeedItems(getContext(), _userContext);
                    FeedItem newAppointmentItem = null;
                    if (subjectLiveData.getValue() != null) {
                        for (Subject subject : subjectLiveData.getValue()) {
                            for (FeedItem item : subject.getFeedItems()) {
                                if (item instanceof UpcomingVisitFeedItem) {
                                    UpcomingVisitFeedItem upcomingVisitFeedItem = (UpcomingVisitFeedItem) item;
                                    if (upcomingVisitFeedItem.getCsn() != null &&
                                            upcomingVisitFeedItem.getCsn()
                                                    .equals(fastPassFeedItem.getExistingAppointmentCsn())) {
                                        newAppointmentItem = item;
                                        break;
                                    }
                                }
                            }
                            if (newAppointmentItem != null) {
                                break;
                            }
                        }
                    }
                    if (newAppointmentItem != null) {
                        _feedLiveModel.removeItem(newAppointmentItem, null);
                    }
                }
            }
        } else if (fastPassFeedItem.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE) {
            // A failed response on an offer that is still active unhides the item so it can be
            // answered again.
            fastPassFeedItem.setHidden(false);
            int itemPosition = _feedRecyclerAdapter.getPositionForItem(fastPassFeedItem);
            if (itemPosition != -1) {
                _feedRecyclerAdapter.notifyItemChanged(itemPosition);
            }
        } else {
            //error case and no status update. Needs full refresh.
            onFeatureSelected(getContext(), null, new FeedActionButtonsControl.ReloadFeedFeature());
        }
        // A status text is shown as a normal toast on success and as an error toast otherwise.
        // Blank text shows nothing.
        if (!StringUtils.isNullOrWhiteSpace(response.getStatusDisplayText())) {
            if (response.getResponseStatus() == RespondToOfferResponse.ResponseStatus.SUCCESS) {
                ToastUtil.makeText(getContext(), response.getStatusDisplayText(), Toast.LENGTH_LONG).show();
            } else {
                ToastUtil.makeErrorText(getContext(), response.getStatusDisplayText(), Toast.LENGTH_LONG).show();
            }
        }
    }
    //endregion

    //region Interface methods

    @Override
    public void onFeatureSelected(Context context, IPEPerson source, IFeature feature) {
        if (_feedListener != null) {
            _feedListener.onFeatureSelected(context, source, feature);
        }
    }

    @Override
    public void onLinkSelected(Context context, IPEPerson source, String link, String title) {
        if (_feedListener != null) {
            _feedListener.onLinkSelected(context, source, link, title);
        }
    }

    //endregion

    //region Public interfaces

    public interface IFeedListener extends IFeatureSelectionListener {

        /**
         * Called when the feed is scrolled to a new position in order to provide a reference to the person position on a
         * collapsable header
         *
         * @param collapseValue The collapse position value on the scale of 0f-1f, 0 == fully expanded the header and 1f == fully
         *                      collapsed the header.
         */
        void onCollapseValueChanged(float collapseValue);

        /**
         * Called when accessibility focus should be reset, such as after a feed item or the h2g error banner is removed.
         *
         * @param activeView the view in which a feature request originated. If more appropriate, this is used
         *                   to redirect accessibility focus after the associated feed item is removed.
         */
        void onResetAxFocus(FeedView activeView);
    }

    /**
     * A default implementation for the Main Library module.
     */
    public static class LibraryFeedListener implements IFeedListener {

        @Override
        public void onCollapseValueChanged(float collapseValue) {
            //do nothing, this implementation doesn't care.
        }

        @Override
        public void onResetAxFocus(FeedView activeView) {
            // Focus is reset by sending a focus event from the feed view itself.
            activeView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }

        @Override
        public void onFeatureSelected(Context context, IPEPerson source, IFeature feature) {
            if (feature instanceof FeedActionButtonsControl.ReloadFeedFeature) {
                onReloadRequested(context);
            } else {
                onLinkSelected(context, source, feature.getLaunchUri(), null);
            }
        }

        @Override
        public void onLinkSelected(Context context, IPEPerson source, String link, String title) {
            // Links without a source person are not launched.
            if (source == null) {
                return;
            }

            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get
                    (ComponentAPIKey.Application, IDeepLinkComponentAPI.class);
            deepLinkComponentAPI.launchActivity(context, source, link, title);
        }

        private void onReloadRequested(Context context) {
            IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get
                    (ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            // The reload is skipped when no home page component is registered.
            if (homePageComponentAPI != null) {
                homePageComponentAPI.notifyFeedInvalidated(context);
            }
        }
    }

    //endregion

    //region Enums

    private enum SwipeDirection {
        UP,
        DOWN
    }

    //endregion
}
