/*
 * Shows a "get ready" section: an optional header above a vertical list of item views, each
 * followed by a thin separator. setViewModel binds the header observable and an observable list of
 * item infos, and list events (full change, insert, delete, replace) are mirrored onto the
 * container so its children stay index-aligned with the list. Each item view is created by
 * reflection from the item type's view class through a single-Context constructor, then wrapped in
 * an ItemViewContainer so the item and its separator are added, removed or hidden together. Items
 * with no view model are still added, but hidden, which keeps child positions equal to list
 * indices.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.GetReadyItemType;
import epic.mychart.android.library.appointments.ViewModels.GetReadySectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.IFutureDetailsSectionViewModel;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.lang.reflect.Constructor;
import java.util.List;

public class GetReadySectionView extends LinearLayout implements IFutureDetailsSectionView {
    //region member variables
    private SectionHeaderView _sectionHeaderView;
    /**
     * Its children are ItemViewContainers in list order; the insert, delete and replace handlers
     * use list indices directly as child indices, so that one-to-one order must hold.
     */
    private LinearLayout _detailViewContainer;
    //endregion

    public GetReadySectionView(Context context) {
        super(context);
        commonInit();
    }

    public GetReadySectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public GetReadySectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        // Inflated with this view as the parent, so the layout's children attach directly to this
        // LinearLayout and findViewById can be called on it.
        inflate(getContext(), R.layout.wp_get_ready_section_view, this);
        _sectionHeaderView = (SectionHeaderView) findViewById(R.id.wp_section_header_view);
        _detailViewContainer = (LinearLayout) findViewById(R.id.wp_detail_view_container);
    }

    // The IFutureDetailsSectionViewModel parameter type doesn't enforce that it's a GetReadySectionViewModel
    @Override
    public void setViewModel(IFutureDetailsSectionViewModel vm) {
        // Any other view model type returns before bindings are cleared, so the current bindings
        // and contents are kept.
        if (!(vm instanceof GetReadySectionViewModel)) { return; }

        GetReadySectionViewModel viewModel = (GetReadySectionViewModel)vm;

        // Drops the bindings from an earlier setViewModel call on this view, so an old view
        // model's header or list can no longer rebuild it.
        PEBindingManager.removeBindingsFromObserver(this);

        // bind our lifetime to the _headerViewModelObservable
        viewModel._headerViewModelObservable.bindAndFire(this, new IPEChangeEventListener<GetReadySectionView, SectionHeaderViewModel>() {
            @Override
            public void onChange(GetReadySectionView sender, SectionHeaderViewModel oldValue, SectionHeaderViewModel newValue) {
                // A null header hides the header view instead of leaving the previous header's
                // content on screen.
                if (newValue == null) {
                    _sectionHeaderView.setVisibility(GONE);
                }
                else {
                    _sectionHeaderView.setVisibility(VISIBLE);
                    _sectionHeaderView.setViewModel(newValue);
                }
            }
        });

        // bind our lifetime to the ItemInfoObservableList
        viewModel._itemInfo.itemViewModelInfos.bindAndFire(this, new IPEListEventListener<GetReadySectionView, GetReadySectionViewModel.ItemInfo.ViewModelInfo>() {
            @Override
            public void onChange(GetReadySectionView sender, List<GetReadySectionViewModel.ItemInfo.ViewModelInfo> oldList, List<GetReadySectionViewModel.ItemInfo.ViewModelInfo> newList) {
                // Full rebuild: every child is dropped and one container is made per entry, e.g. a
                // three-entry list yields three containers in the same order.
                _detailViewContainer.removeAllViews();
                Context context = sender.getContext();
                for(GetReadySectionViewModel.ItemInfo.ViewModelInfo itemViewModelInfo : newList) {
                    IGetReadyItemView itemView = makeItemView(itemViewModelInfo._type);
                    ItemViewContainer itemViewContainer = new ItemViewContainer(context, itemView);
                    // The container is hidden rather than skipped, so child i still matches list
                    // entry i, which the index-based handlers below rely on.
                    if (itemViewModelInfo._viewModel == null) {
                        itemViewContainer.setVisibility(GONE);
                    }
                    else {
                        itemView.setViewModel(itemViewModelInfo._viewModel);
                    }
                    _detailViewContainer.addView(itemViewContainer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onInsert(GetReadySectionView sender, List<GetReadySectionViewModel.ItemInfo.ViewModelInfo> oldList, List<GetReadySectionViewModel.ItemInfo.ViewModelInfo> newList, PEIndexRange insertedRange) {
                Context context = sender.getContext();
                // Adding in ascending order at index i works because each earlier index in the
                // range is already filled; e.g. range [2,4) over children 0 to 2 adds at 2 and
                // then 3, moving the old child 2 to index 4.
                for(int i = insertedRange.getLowerBound(); i < insertedRange.getUpperBoundExclusive(); i++) {
                    GetReadySectionViewModel.ItemInfo.ViewModelInfo itemViewModelInfo = newList.get(i);
                    IGetReadyItemView itemView = makeItemView(itemViewModelInfo._type);
                    ItemViewContainer itemViewContainer = new ItemViewContainer(context, itemView);
                    if (itemViewModelInfo._viewModel == null) {
                        itemViewContainer.setVisibility(GONE);
                    }
                    else {
                        itemView.setViewModel(itemViewModelInfo._viewModel);
                    }
                    _detailViewContainer.addView(itemViewContainer, i, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onDelete(GetReadySectionView sender, List<GetReadySectionViewModel.ItemInfo.ViewModelInfo> oldList, List<GetReadySectionViewModel.ItemInfo.ViewModelInfo> newList, PEIndexRange removedRange) {
                // Removes from the highest index down so each removal does not shift indices still
                // to be removed; e.g. range [1,3) removes child 2, then child 1.
                for(int i = removedRange.getUpperBoundExclusive() - 1; i >= removedRange.getLowerBound(); i--) {
                    _detailViewContainer.removeViewAt(i);
                }
            }

            @Override
            public void onReplace(GetReadySectionView sender, List<GetReadySectionViewModel.ItemInfo.ViewModelInfo> oldList, List<GetReadySectionViewModel.ItemInfo.ViewModelInfo> newList, PEIndexRange removedRange, PEIndexRange insertedRange) {
                // Old children are removed first so the inserted range can be applied with newList
                // positions, which already reflect the removal.
                for(int i = removedRange.getUpperBoundExclusive() - 1; i >= removedRange.getLowerBound(); i--) {
                    _detailViewContainer.removeViewAt(i);
                }

                Context context = sender.getContext();
                for(int i = insertedRange.getLowerBound(); i < insertedRange.getUpperBoundExclusive(); i++) {
                    GetReadySectionViewModel.ItemInfo.ViewModelInfo itemViewModelInfo = newList.get(i);
                    IGetReadyItemView itemView = makeItemView(itemViewModelInfo._type);
                    ItemViewContainer itemViewContainer = new ItemViewContainer(context, itemView);
                    if (itemViewModelInfo._viewModel == null) {
                        itemViewContainer.setVisibility(GONE);
                    }
                    else {
                        itemView.setViewModel(itemViewModelInfo._viewModel);
                    }
                    _detailViewContainer.addView(itemViewContainer, i, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }


    //region private helpers
    private IGetReadyItemView makeItemView(GetReadyItemType itemType) {
        // The item type chooses the concrete view class, so adding a new kind of item only needs a
        // new type mapping and view class.
        Class<? extends IGetReadyItemView> viewClass = itemType.getItemViewClass();
        try {
            Constructor<? extends IGetReadyItemView> contructor = viewClass.getDeclaredConstructor(Context.class);
            return (IGetReadyItemView)contructor.newInstance(getContext());
        }
        catch (Exception ex) {
            // Any reflection failure, such as no matching constructor, an abstract class, or an
            // exception thrown by the constructor, becomes an Error, which callers catching
            // Exception will not catch.
            throw new Error("GetReadySectionView - classes that implement IGetReadyItemView must extend from View and they must " +
                                    "include the constructor that accepts a single Context parameter. This is needed for abstract " +
                                    "instantiation via reflection.");
        }
    }
    //endregion

    // ItemViewContainer is a simple wrapper that combines the item's view, with the bottom separator. The wrapper is needed so we can easily add, remove,
    // hide, and show both the item and its separator at the same time. Note that the item view is first cast as a View. The various IGetReadyItemView
    // implementations must also derive from View. This way we can treat the item view and the separator the same way.
    private static class ItemViewContainer extends LinearLayout {
        private View _separator;

        public ItemViewContainer(Context context, IGetReadyItemView itemView) {
            super(context);
            // Vertical so the separator is stacked below the item view.
            setOrientation(VERTICAL);

            View itemViewView;
            if (itemView instanceof View) {
                itemViewView = (View) itemView;
            }
            else {
                // this is an error case where the IGetReadyItemView implementation doesn't inherit from View.
                // Fall back to an empty View as a graceful failure case.
                itemViewView = new View(context);
            }

            _separator = inflate(context, R.layout.wp_thin_separator, null);
            addView(itemViewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The separator's height comes from a dimension in pixels rounded to a whole pixel;
            // its width fills the container.
            addView(_separator, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.wp_separator_height))));
        }

        private ItemViewContainer(Context context) {
            super(context);
        }

        private ItemViewContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private ItemViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}
