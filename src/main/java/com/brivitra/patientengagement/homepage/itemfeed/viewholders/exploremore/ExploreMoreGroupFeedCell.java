package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.IconUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.AbstractFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreActionRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.GeneratedExploreMoreWebServiceAPI;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.menu.IFeature;

/**
 * Feed cell for an Explore More group.  Contains multiple items that the user can scroll horizontally between.
 */
public class ExploreMoreGroupFeedCell extends AbstractFeedCell implements IFeatureSelectionListener {

    private RecyclerView _recyclerView;
    private TextView _title;
    private ImageLoaderImageView _titleImage;
    private LinearLayout _pageIndicator;
    /**
     * 0 means the cell has not been laid out. bind resets it so the first layout after a rebind
     * always rebuilds the row.
     */
    private int _lastWidth = 0;
    /**
     * -1 means no dot is highlighted, so the next setPageIndicatorColor call always repaints.
     */
    private int _lastPage = -1;
    private View.OnLayoutChangeListener _layoutListener;

    public ExploreMoreGroupFeedCell(Context context) {
        super(context);
    }


    public ExploreMoreGroupFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExploreMoreGroupFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        _title = findViewById(R.id.wp_explore_more_title);
        _recyclerView = findViewById(R.id.wp_explore_more_recyclerview);
        _pageIndicator = findViewById(R.id.wp_explore_more_page_indicator);
        _titleImage = findViewById(R.id.wp_explore_more_image);
    }

    @Override
    public void bind(final AbstractFeedItem abstractFeedItem) {
        super.bind(abstractFeedItem);

        // Other item types get only the base bind.
        if (abstractFeedItem instanceof ExploreMoreGroupItem) {
            final ExploreMoreGroupItem item = (ExploreMoreGroupItem) abstractFeedItem;
            _title.setText(item.getHeaderDisplayText());
            _title.setTextColor(getContainerViewHolder().getPerson().getTextColor(getContext()));
            _title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            // Set the image for this view to the specified header image.
            IImageDataSource headerIconDataSource = IconUtil.getImageDataSourceFromImageDescriptor(getContext(), item.getHeaderIconKey());
            // The header icon is tinted with the person's color. The processor changes the
            // drawable in place and returns it.
            _titleImage.setImage(headerIconDataSource, null, null, null, new ImageLoaderImageView.IImageProcessor() {
                @Override
                public Drawable processImage(BitmapDrawable drawable) {
                    UiUtil.colorifyDrawable(drawable, getContainerViewHolder().getPerson().getColor(getContext()));
                    return drawable;
                }
            });

            // We need to keep track of the last width, so that we only update the recyclerview if the width changes.  This is done
            // so that it doesn't update the view several times on bind to see if the size changes.
            _lastWidth = 0;
            // Cells are rebound with new items, so the old listener is removed first. Otherwise it
            // would rebuild the row with the previously bound item.
            if (_layoutListener != null) {
                removeOnLayoutChangeListener(_layoutListener);
                _layoutListener = null;
            }
            _layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    final int newWidth = v.getWidth();
                    // Layout passes that keep the same width, such as height-only changes, do not
                    // rebuild the row.
                    if (newWidth != _lastWidth) {
                        _lastWidth = newWidth;
                        final View.OnLayoutChangeListener self = this;
                        postDelayed(new Runnable() { // Defer the update so it does not run inside the current layout pass
                            @Override
                            public void run() {
                                if (_layoutListener == self)
                                    updateRecyclerView(item, newWidth);
                            }
                        }, 10);
                    }
                }
            };
            addOnLayoutChangeListener(_layoutListener);
            // If the width was already greater than 0, updateRecyclerView may not be called by the OnLayoutChangeListener, so we should call it directly here.
            if (getWidth() > 0)
                updateRecyclerView(item, getWidth());

            // Set the page indicator
            _pageIndicator.removeAllViews();
            // With one item or none there are no dots and no scroll listener, so _lastPage stays
            // -1.
            if (item.getExploreMoreItems().size() <= 1) {
                _pageIndicator.setVisibility(GONE);
                _lastPage = -1;
            } else {
                _lastPage = -1;
                _pageIndicator.setVisibility(VISIBLE);
                // Each dot is an indicatorSize square with a half margin on both sides. All dots
                // share this one LayoutParams instance.
                final int indicatorSize = getResources().getDimensionPixelOffset(R.dimen.wp_explore_more_page_indicator_size);
                final int margin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
                lp.setMarginStart(margin);
                lp.setMarginEnd(margin);
                for (int i = 0; i < item.getExploreMoreItems().size(); i++) {
                    ImageView imageView = new ImageView(getContext());
                    _pageIndicator.addView(imageView, lp);
                }
                // The first page is highlighted at the start. This always repaints because
                // _lastPage was just reset to -1.
                setPageIndicatorColor(0);
            }
        }
    }

    /**
     * Creates this view's recyclerview using the items in exploreMoreGroupItem
     * @param exploreMoreGroupItem The group whose items are shown
     * @param width The available width of this view
     */
    private void updateRecyclerView(ExploreMoreGroupItem exploreMoreGroupItem, int width) {
        // Recording the width here also covers the direct call from bind, so the layout listener
        // skips the same width later.
        _lastWidth = width;
        // For example, a width of 800 becomes a 700 px cell. The compound assignment truncates the
        // float back to an int.
        if (exploreMoreGroupItem.getExploreMoreItems().size() > 1)
            width *= .875f; // With multiple items next to each other the cell width should be a bit smaller than this view's width to make space for the user to see the next item.

        // This holder is inflated without a parent and used only for measuring. It is bound with a
        // null person and listener and is never shown.
        View cellView = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_explore_more_item, null, false);
        ExploreMoreViewHolder helperViewholder = new ExploreMoreViewHolder(cellView);

        // Since all of the items in this group aren't necessarily the same length, we should use the height of the tallest item as the height of all the items.
        int largestCellHeight = 0;
        // Bind the items to the cell to find the largest cell height
        for (ExploreMoreItem item : exploreMoreGroupItem.getExploreMoreItems()) {
            helperViewholder.bind(item, null, null);
            // Each tile is measured at the exact cell width with unbounded height, so text wraps
            // as it will in the row.
            helperViewholder.itemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            largestCellHeight = Math.max(helperViewholder.itemView.getMeasuredHeight(), largestCellHeight);
        }

        // Since the RecyclerView displays horizontally, we can use a LinearLayoutManagerWithSmoothScroller
        LinearLayoutManager layoutManager = new LinearLayoutManagerWithSmoothScroller(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        _recyclerView.setLayoutManager(layoutManager);
        ExploreMoreAdapter adapter = new ExploreMoreAdapter(exploreMoreGroupItem.getExploreMoreItems(), width, largestCellHeight, getContainerViewHolder().getPerson(), this);
        _recyclerView.setAdapter(adapter);

        // The height must be larger if we include the vertical margin of the recycler view.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _recyclerView.getLayoutParams();
        // For example, a tallest tile of 300 with an 8 px half margin gives 316.
        lp.height = largestCellHeight + getResources().getDimensionPixelSize(R.dimen.wp_general_margin_half) * 2;
        _recyclerView.setLayoutParams(lp);


        // A single tile gets no scroll listener, so it has no page tracking or snapping.
        if (exploreMoreGroupItem.getExploreMoreItems().size() > 1) {
            setScroll(width);
        }
    }

    /**
     * Sets the page indicator to the appropriate color given the currently selected page
     * @param page The currently selected page.
     */
    private void setPageIndicatorColor(int page) {
        // This skips the repaint when the page is unchanged, since onScrolled reports the page on
        // every scroll frame.
        if (page != _lastPage) {
            _lastPage = page;
            for (int i = 0; i < _pageIndicator.getChildCount(); i++) {
                // Each dot gets its own mutated drawable so setting its color does not change
                // other uses of the same resource. The cast requires the resource to be a shape
                // drawable.
                Drawable drawable = _recyclerView.getResources().getDrawable(R.drawable.wp_tutorial_page_indicator_selected, null);
                drawable.mutate();
                ((GradientDrawable) drawable).setColor(getContainerViewHolder().getPerson().getColor(getContext()));
                _pageIndicator.getChildAt(i).setBackground(drawable);
                // The selected page's dot is fully opaque and the others are at half alpha.
                _pageIndicator.getChildAt(i).setAlpha(page == i ? 1.0f : 0.5f);
            }
        }
    }

    /**
     * The cell width is the already narrowed tile width, which the listener uses to compute pages.
     */
    private void setScroll(int cellWidth) {
        ExploreMoreHorizontalScrollListener listener = new ExploreMoreHorizontalScrollListener(_recyclerView, new IOnPageChangeListener() {
            @Override
            public void onPageChanged(int page) {
                setPageIndicatorColor(page);
            }
        }, cellWidth);
        // Each rebuild makes a new listener. Clearing the old ones keeps stale cell widths from
        // also reporting pages.
        _recyclerView.clearOnScrollListeners();
        _recyclerView.addOnScrollListener(listener);
    }

    @Override
    public void auditAction(FeedActionButtonsControl.IActionButtonModel model, Action action) {
        if (model instanceof ExploreMoreItem) {
            // Auditing uses the session's first user, so the user list must not be empty.
            UserContext userContext = ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(),
                    ContextProvider.get().getContext().getUsers().get(0));
            if (userContext != null && getContainerViewHolder().getPerson() != null)
                auditAction((ExploreMoreItem) model, action, getContainerViewHolder().getPerson(), userContext);
        }
    }

    /**
     * Auditing helper method
     * @param model The ExploreMoreItem
     * @param action The tapped action
     * @param person The user or patient for or about whom we are doing auditing
     * @param userContext The user that is using the app
     */
    private void auditAction(ExploreMoreItem model, Action action, final IPEPerson person, UserContext userContext) {
        // Nothing is audited unless the organization supports Explore More auditing.
        if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.EXPLORE_MORE_AUDITING)) {
            AuditExploreMoreActionRequest request = new AuditExploreMoreActionRequest(model.getEncryptedLppId(), model.getEncryptedCctId(), model.getActionAuditExtras());
            // Users are audited through the user-context call. Any other person is cast to
            // IPEPatient, so person must be one of the two.
            if (person instanceof IPEUser) {
                GeneratedExploreMoreWebServiceAPI.getApi().AuditExploreMoreActionNpp(userContext, request).run();
            } else {
                PatientContext patientContext = ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), userContext.getUser(), (IPEPatient) person);
                GeneratedExploreMoreWebServiceAPI.getApi().AuditExploreMoreAction(patientContext, request).run();
            }
        }
    }


    /**
     * This cell is the adapter's listener. Tile selections are forwarded to the container's launch
     * listener.
     */
    @Override
    public void onFeatureSelected(Context context, IPEPerson person, IFeature feature) {
        getContainerViewHolder().getFeatureLaunchListener().onFeatureSelected(context, person, feature);
    }

    @Override
    public void onLinkSelected(Context context, IPEPerson person, String uri, String displayName) {
        getContainerViewHolder().getFeatureLaunchListener().onLinkSelected(context, person, uri, displayName);
    }
}
