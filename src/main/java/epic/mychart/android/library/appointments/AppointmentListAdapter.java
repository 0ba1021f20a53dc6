/*
 * Builds the appointment list rows and splits them into sections, with a header that stays pinned
 * while scrolling. Section.setViewModel points a section at its view model's observable row list
 * and header observable. getRowViewType turns each item view model into an AppointmentListItemType
 * int. onCreateViewHolder turns that int back into a type and creates the type's view class by
 * reflection. onBindRowViewHolder then passes the view model to that view. PastSection asks for
 * more past appointments when a later loading row is bound, and FooterSpacerSection holds a single
 * spacer row whose height can be changed.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemType;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.AppointmentListSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.ApptListSectionPastViewModel;
import epic.mychart.android.library.appointments.ViewModels.FooterSpacerViewModel;
import epic.mychart.android.library.appointments.ViewModels.LoadingViewModel;
import epic.mychart.android.library.appointments.Views.IAppointmentListItemView;
import epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter.StickyHeaderSectionAdapter;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.util.ArrayList;

/**
 * Adapter powering the appointment list recycler view.
 * Supports sticky header functionality while scrolling.
 */

public class AppointmentListAdapter extends StickyHeaderSectionAdapter {

    /**
     * Returns a SectionHeaderView so that Section.bindStickyHeaderData, which only fills
     * SectionHeaderView instances, can fill the pinned header.
     */
    @Override
    protected View getStickyHeaderView(Context parent) {
        return new SectionHeaderView(parent);
    }

    @Override
    protected void stickyHeaderTapped(int sectionPosition, View stickyHeaderView) {
        // A tap is passed on only when the pinned header is a SectionHeaderView; any other view
        // ignores it.
        if (stickyHeaderView instanceof SectionHeaderView) {
            ((SectionHeaderView) stickyHeaderView).tappedOnView();
        }
    }

    public AppointmentListAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the int made by Section.getRowViewType back to a type; an int that matches no type
        // gives null.
        AppointmentListItemType itemType = AppointmentListItemType.get(viewType);
        if (itemType == null) {
            Log.e("MyChartError", "AppointmentListAdapter - invalid view type");
            // Returns an empty View so the recycler still gets a holder. That view does not
            // implement IAppointmentListItemView, so binding a row to it only logs an error.
            return new ItemViewHolder(new View(parent.getContext()));
        } else {
            Class viewClass = itemType.getViewClass();
            try {
                Context context = parent.getContext();
                // The view class needs a constructor that takes a single Context and must be a
                // View. A missing or failing constructor, or a failed cast, lands in the catch
                // below.
                View view = (View) viewClass.getDeclaredConstructor(Context.class).newInstance(context);
                // Each row fills the parent's width and takes the height of its content.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(view);
            } catch (Exception e) {
                Log.e("MyChartError", "AppointmentListAdapter - classes that implement IAppointmentListItemView must extend from View and they must include the constructor that accepts a single Context parameter. This is needed for abstract instantiation via reflection.");
                // Instantiate the blank view. This theoretically should never happen.
                return new ItemViewHolder(new View(parent.getContext()));
            }
        }
    }

    /**
     * The holder carries nothing of its own; all row data goes to the item view through
     * setViewModel.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class Section extends StickyHeaderSectionAdapter.ObservingSection<AppointmentListItemViewModel> {
        protected AppointmentListSectionViewModel _viewModel;

        /**
         * Starts from an empty observable list so the section has rows to report before
         * setViewModel is called.
         */
        public Section() {
            this(new PEListObservable<AppointmentListItemViewModel>(new ArrayList<AppointmentListItemViewModel>()));
        }

        public Section(PEListObservable<AppointmentListItemViewModel> pendingRowViewModelsObservable) {
            super(pendingRowViewModelsObservable);
        }

        /**
         * Until this runs, _viewModel is null: includeSectionHeader returns false and header
         * binding does nothing.
         */
        public void setViewModel(AppointmentListSectionViewModel viewModel) {
            _viewModel = viewModel;

            // Replaces the section's row source with the view model's own row list.
            setObservableDataList(_viewModel._rowViewModelsObservable);
            // Any change to the header view model reloads this section's header. The listener uses
            // the section it is given rather than a captured reference.
            _viewModel._sectionHeaderViewModelObservable.bind(this, new IPEChangeEventListener<Section, SectionHeaderViewModel>() {
                @Override
                public void onChange(Section section, SectionHeaderViewModel oldModel, SectionHeaderViewModel newModel) {
                    section.reloadSectionHeader();
                }
            });
        }

        @Override
        public int getRowViewType(int index, AppointmentListItemViewModel itemViewModel) {
            // An item view model with no matching type throws an Error here instead of logging,
            // because onCreateViewHolder could not build a view for it.
            AppointmentListItemType itemType = AppointmentListItemType.typeForItemViewModel(itemViewModel);
            if (itemType == null) {
                throw new Error("Unexpected AppointmentListItemViewModel type in getRowViewType in AppointmentListAdapterSection");
            } else {
                return itemType.intValue();
            }
        }

        @Override
        public void onBindRowViewHolder(RecyclerView.ViewHolder holder, int index, AppointmentListItemViewModel itemViewModel) {
            View holderView = holder.itemView;
            // Views that lack the interface, such as the empty fallback view, are not bound; only
            // an error is logged.
            if (holderView instanceof IAppointmentListItemView) {
                ((IAppointmentListItemView) holderView).setViewModel(itemViewModel);
            } else {
                Log.e("MyChartError", "AppointmentListAdapter - invalid view holder item view");
            }
        }

        // Section Header

        @Override
        public boolean includeSectionHeader() {
            if (_viewModel == null) {
                return false;
            }
            // The header shows only when the section is shown and its header is turned on.
            return _viewModel.shouldDisplaySection() && _viewModel.showSectionHeader();
        }

        @Override
        public int getHeaderViewType() {
            // Every section uses the same header view type, so header views can be reused across
            // sections.
            return AppointmentListItemType.SECTION_HEADER.intValue();
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
            View headerView = viewHolder.itemView;
            if (!(headerView instanceof SectionHeaderView)) {
                return;
            }

            SectionHeaderView sectionHeaderView = (SectionHeaderView) headerView;
            // Normal and pinned headers both go through bindSectionHeaderData, so they show the
            // same data.
            bindSectionHeaderData(sectionHeaderView);
        }

        @Override
        public void bindStickyHeaderData(View headerView) {
            if (!(headerView instanceof SectionHeaderView)) {
                return;
            }

            SectionHeaderView sectionHeaderView = (SectionHeaderView) headerView;
            bindSectionHeaderData(sectionHeaderView);
        }

        private void bindSectionHeaderData(SectionHeaderView sectionHeaderView) {
            // With no view model or no header value, the method returns early and the view keeps
            // whatever it showed before.
            if (_viewModel == null) {
                return;
            }
            SectionHeaderViewModel sectionHeaderViewModel = _viewModel._sectionHeaderViewModelObservable.getValue();
            if (sectionHeaderViewModel == null) {
                return;
            }

            sectionHeaderView.setViewModel(sectionHeaderViewModel);
        }
    }

    public static class PastSection extends Section {
        @Override
        public void onBindRowViewHolder(RecyclerView.ViewHolder holder, int index, AppointmentListItemViewModel itemViewModel) {
            super.onBindRowViewHolder(holder, index, itemViewModel);

            // Binding a loading row at any index above 0 asks the past-section view model for more
            // appointments. A loading row at index 0 does not trigger the call.
            if (itemViewModel instanceof LoadingViewModel &&
                    index != 0 &&
                    _viewModel instanceof ApptListSectionPastViewModel) {
                ((ApptListSectionPastViewModel) _viewModel).loadMoreAppointments();
            }
        }
    }

    /**
     * Has no header and exactly one row: a FooterSpacerViewModel.
     */
    public static class FooterSpacerSection extends StickyHeaderSectionAdapter.ObservingSection<AppointmentListItemViewModel> {
        private final FooterSpacerViewModel _footerViewModel;

        public FooterSpacerSection(int spacerHeight) {
            super(new PEListObservable<AppointmentListItemViewModel>(new ArrayList<AppointmentListItemViewModel>()));
            // Created with height 0; the real height is then set through the observable, the same
            // path setSpacerHeight uses.
            _footerViewModel = new FooterSpacerViewModel(0);
            _footerViewModel._spacerHeightObservable.setValue(spacerHeight);
            // Replaces the empty list given to super with a one-item list that holds the spacer
            // view model.
            setObservableDataList(new PEListObservable<>(new ArrayList<AppointmentListItemViewModel>() {{
                add(_footerViewModel);
            }}));
        }

        @Override
        public boolean includeSectionHeader() {
            return false;
        }

        @Override
        public int getRowViewType(int index, AppointmentListItemViewModel appointmentListItemViewModel) {
            // Every row reports the footer spacer type, whatever its index.
            return AppointmentListItemType.FOOTER_SPACER.intValue();
        }

        @Override
        public void onBindRowViewHolder(RecyclerView.ViewHolder holder, int index, AppointmentListItemViewModel appointmentListItemViewModel) {
            View holderView = holder.itemView;
            // Unlike Section, a view without the interface is skipped with no log.
            if (holderView instanceof IAppointmentListItemView) {
                ((IAppointmentListItemView) holderView).setViewModel(appointmentListItemViewModel);
            }
        }

        /**
         * Changes the height through the same observable, so listeners on that observable see the
         * new value.
         */
        public void setSpacerHeight(int spacerHeight) {
            _footerViewModel._spacerHeightObservable.setValue(spacerHeight);
        }
    }
}
