package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An adapter which supports sticky header sections and easy partial data reloading.  This adapter
 * works best when your sections have static headers.  Dynamic headers are supported to a lesser
 * extent.
 * <p>
 * This abstract class is built around Sections.  Each section represents an independent, unrelated
 * set of data that creates one section in the adapter.  Users createa  subclass of the Section class
 * to represent data and lead this class how to display it.
 * Each section has an optional header and a set of rows.
 * <p>
 * For convenience, an abstract subclass of Section is provided, ObservingSection, for use with
 * PEListObservable.  Developers that don't want to sublcass that are more than welcome
 * to fall back and use Section directly for complete control.
 */
public abstract class StickyHeaderSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IStickyHeaderDelegate {

    /**
     * Replaced wholesale by setSections and edited in place by addSection and removeSection; every
     * edit is followed by a cache rebuild before any notify call.
     */
    private List<Section> _sections = new ArrayList<>();
    private final ItemCacheManager _cacheManager = new ItemCacheManager();
    /**
     * Weak so the adapter does not keep its RecyclerView alive. Until onAttachedToRecyclerView
     * runs it holds null, and posted section updates are dropped.
     */
    private WeakReference<RecyclerView> _recyclerViewBox = new WeakReference<RecyclerView>(null);
    private final OnItemTouchListener _itemTouchListener = new OnItemTouchListener();
    private final View _stickyHeaderView;
    private RecyclerView.ItemDecoration _stickyHeaderDecoration;


    /**
     * getStickyHeaderView runs here, before subclass constructors, so implementations must not
     * rely on subclass fields set in a constructor. The one view is shared by every section.
     */
    public StickyHeaderSectionAdapter(Context context) {
        _stickyHeaderView = getStickyHeaderView(context);
    }

    public final void setSections(List<Section> sections) {
        // Copied so later changes to the caller's list do not reach the adapter without a cache
        // rebuild.
        _sections = new ArrayList<>(sections);
        for (Section section : sections) {
            section.setParentAdapter(this);
        }
        _cacheManager.updateCache();
        notifyDataSetChanged();
    }

    public final void addSection(int sectionIndex, Section section) {
        // sectionIndex equal to the size is allowed and appends the section.
        if (sectionIndex < 0 || sectionIndex > _sections.size()){
            return;
        }

        section.setParentAdapter(this);
        _sections.add(sectionIndex, section);
        _cacheManager.updateCache();
        // Read after the cache rebuild, so the start position includes the new section.
        notifyItemRangeInserted(getStartPositionOfSection(sectionIndex), section.getItemCount());
    }

    public final void removeSection(Section section) {
        // Boxed Integer, so the later removal must unbox; remove(Integer) would call
        // remove(Object) instead.
        Integer index = _sections.indexOf(section);
        if (index == -1) {
            return;
        }

        // Count and start position are taken before removal, because the rebuilt cache no longer
        // contains the section.
        int deleteCount = section.getItemCount();
        int startIndex = getStartPositionOfSection(index);
        _sections.remove(index.intValue());
        _cacheManager.updateCache();
        notifyItemRangeRemoved(startIndex, deleteCount);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        _recyclerViewBox = new WeakReference<RecyclerView>(recyclerView);
        // onDetachedFromRecyclerView removes this decoration, so only one is ever registered.
        _stickyHeaderDecoration = new StickyHeaderItemDecoration(this);
        recyclerView.addItemDecoration(_stickyHeaderDecoration);

        _cacheManager.updateCache();
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (_stickyHeaderDecoration != null) {
            recyclerView.removeItemDecoration(_stickyHeaderDecoration);
            _stickyHeaderDecoration = null;
        }
    }

    @Override
    public final int getItemCount() {
        return _cacheManager.cachedItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        return _cacheManager.getCacheForItem(position)._viewType;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemCacheManager.ItemCache cache = _cacheManager.getCacheForItem(position);
        // A position from a cache built before sections were removed can point past the list;
        // binding is skipped.
        if (cache._section >= _sections.size()){
            Log.e("MyChartError", "StickyHeaderSectionAdapter - item cache out of date");
            return;
        }

        Section section = _sections.get(cache._section);

        // Call the translated onBindViewHolder with section and row info
        if (cache._isHeader) {
            section.onBindHeaderViewHolder(holder);
        }
        else {
            section.onBindRowViewHolder(holder, cache._itemRowInSection);
        }
    }

    private void insertedItemsInSection(final Section section, final int itemSectionPosition, final int insertCount) {
        // With no RecyclerView attached, the change is not reported; attaching later rebuilds the
        // cache and reloads everything.
        final RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return;
        }

        // Deferred, so the cache is rebuilt and positions are looked up when the notification
        // fires, not when the data changed. Sections may have moved or been removed in between.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();
                // Pooled holders are dropped before the new ranges are reported.
                recyclerView.getRecycledViewPool().clear();

                Integer startPosition = getStartPositionOfSection(section);
                if (startPosition == null) {
                    // The section is no longer in the adapter; fall back to a full reload
                    notifyDataSetChanged();
                    return;
                }

                // itemSectionPosition already counts the header; for example, section start 10 and
                // data row 2 under a header gives adapter position 13.
                notifyItemRangeInserted(startPosition + itemSectionPosition, insertCount);
            }
        });
    }

    private void deletedItemsInSection(final Section section, final int itemSectionPosition, final int deleteCount) {
        final RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return;
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();
                recyclerView.getRecycledViewPool().clear();

                Integer sectionPositionBox = getStartPositionOfSection(section);
                if (sectionPositionBox == null) {
                    // The section is no longer in the adapter; fall back to a full reload
                    notifyDataSetChanged();
                    return;
                }

                notifyItemRangeRemoved(sectionPositionBox + itemSectionPosition, deleteCount);
            }
        });
    }

    private void replacedItemsInSection(final Section section, final int itemSectionPosition, final int deleteCount, final int insertCount) {
        final RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return;
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();
                recyclerView.getRecycledViewPool().clear();

                Integer startPosition = getStartPositionOfSection(section);
                if (startPosition == null) {
                    // The section is no longer in the adapter; fall back to a full reload
                    notifyDataSetChanged();
                    return;
                }

                // Read before the notifications so the check reflects the scroll state before the
                // change.
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                // Replace as a remove followed by an insert
                if(deleteCount>0) {
                    notifyItemRangeRemoved(startPosition + itemSectionPosition, deleteCount);
                }
                if (insertCount > 0) {
                    notifyItemRangeInserted(startPosition + itemSectionPosition, insertCount);
                }

                // Stay at the top if the list was scrolled to the top
                if(verticalOffset==0){
                    // Keeps the list pinned to the top when new items are inserted at position 0.
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    private void reloadedItemsInSection(final Section section, final int itemSectionPosition, final int reloadCount) {
        final RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView == null) {
            return;
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                _cacheManager.updateCache();
                recyclerView.getRecycledViewPool().clear();

                Integer startPosition = getStartPositionOfSection(section);
                if (startPosition == null) {
                    // The section is no longer in the adapter; fall back to a full reload
                    notifyDataSetChanged();
                    return;
                }

                notifyItemRangeChanged(startPosition + itemSectionPosition, reloadCount);
            }
        });
    }

    private Integer getStartPositionOfSection(Section section) {
        Integer sectionIndex = _sections.indexOf(section);
        if (sectionIndex == -1){
            return null;
        }

        return getStartPositionOfSection(sectionIndex);
    }

    /**
     * Returns the first cached position whose section is at or after sectionIndex. An empty
     * section or an index past the end gets the position where it would begin, up to the total
     * item count. Example: sections of 4 and 3 items give 0, 4 and 7 for indexes 0, 1 and 2.
     */
    private int getStartPositionOfSection(int sectionIndex){
        Integer startPosition = null;

        // Find the first cached index belonging to the section we're checking
        for (int i = 0; i < _cacheManager.cachedItemCount(); i++) {
            if (_cacheManager.getCacheForItem(i)._section >= sectionIndex) {
                startPosition = i;
                break;
            }
        }

        if (startPosition == null){
            startPosition = _cacheManager.cachedItemCount();
        }

        return startPosition;
    }

    /*
     * IStickyHeaderDelegate
     */
    @Override
    public final int getSectionForItem(int position) {
        // -1 means no section, for positions outside the cache.
        if (position < 0 || position >= _cacheManager.cachedItemCount()) {
            return -1;
        }

        return _cacheManager.getCacheForItem(position)._section;
    }

    @Override
    public final void bindStickyHeaderData(View headerView, int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= _sections.size()){
            return;
        }

        Section section = _sections.get(sectionIndex);
        section.bindStickyHeaderData(headerView);
    }

    @Override
    public final View getStickyHeaderView(Context context, int sectionIndex) {
        return _stickyHeaderView;
    }

    @Override
    public final boolean sectionIncludesStickyHeader(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= _sections.size()){
            return false;
        }

        return _sections.get(sectionIndex).includeSectionHeader();
    }

    @Override
    public final void stickyHeaderDrawnOverSection(int sectionIndex, int drawnHeaderHeight, View headerView) {
        _itemTouchListener.reset();
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView != null) {
            // Removed before adding so the listener is registered at most once.
            recyclerView.removeOnItemTouchListener(_itemTouchListener);
            _itemTouchListener.configureListener(sectionIndex, drawnHeaderHeight, headerView);
            recyclerView.addOnItemTouchListener(_itemTouchListener);
        }
    }

    @Override
    public final void stickyHeaderNotDrawn() {
        _itemTouchListener.reset();
        RecyclerView recyclerView = _recyclerViewBox.get();
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(_itemTouchListener);
        }
    }

    /**
     * Called once, from the constructor.
     */
    protected abstract View getStickyHeaderView(Context context);

    protected abstract void stickyHeaderTapped(int sectionIndex, View headerView);

    private class ItemCacheManager {
        private class ItemCache {
            int _section = -1;         // The section containing this row
            int _itemRowInSection = -1;// The row index in that section (excludes header)
            boolean _isHeader = false; // Whether this item is a header
            int _viewType = -1;        // The type of this item (header or row)
        }

        private List<ItemCache> _itemCache = new ArrayList<>();

        int cachedItemCount() {
            return _itemCache.size();
        }

        ItemCache getCacheForItem(int row) {
            // A request past the end rebuilds the cache first; a position still out of range after
            // the rebuild throws.
            if (row >= _itemCache.size()) {
                updateCache();
            }

            return _itemCache.get(row);
        }

        /**
         * Item 0 of a section with a header is the header; row indexes then start at item 1.
         * Example: a header and 3 rows give header, 0, 1, 2.
         */
        private void updateCache() {
            _itemCache.clear();
            for (int section = 0; section < _sections.size(); section ++) {
                Section sectionData = _sections.get(section);
                boolean sectionHasHeader = sectionData.includeSectionHeader();
                for (int itemRow = 0; itemRow < sectionData.getItemCount(); itemRow ++) {
                    ItemCache cache = new ItemCache();
                    cache._section = section;

                    boolean isHeader = sectionHasHeader && itemRow == 0;
                    cache._isHeader = isHeader;
                    if (isHeader) {
                        cache._viewType = sectionData.getHeaderViewType();
                        cache._itemRowInSection = -1;
                    }
                    else {
                        int row = sectionHasHeader ? itemRow - 1 : itemRow;

                        int cellType = sectionData.getRowViewType(row);
                        // Integer.MIN_VALUE marks a row with no item; it is left out, so the
                        // cached count can be lower than the sum of section item counts.
                        if(cellType == Integer.MIN_VALUE) {
                            continue;
                        }
                        cache._viewType = cellType;
                        cache._itemRowInSection = row;
                    }

                    _itemCache.add(cache);
                }
            }

        }
    }

    private class OnItemTouchListener implements RecyclerView.OnItemTouchListener {
        // Set when a touch went down over the sticky header
        private boolean _trackingButtonRelease = false;
        /**
         * Zero after reset, so no touch counts as a header tap.
         */
        private int _stickyHeaderOnScreenHeight = 0;
        private int _section = -1;
        private View _stickyHeaderView;

        void configureListener(int section, int onScreenHeight, View headerView) {
            _stickyHeaderOnScreenHeight = onScreenHeight;
            _section = section;
            _stickyHeaderView = headerView;
        }

        void reset() {
            _stickyHeaderView = null;
            _section = -1;
            _stickyHeaderOnScreenHeight = 0;
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            boolean handleTapped = false;

            switch (e.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Any release inside the header area is consumed even without a matching
                    // press, so rows beneath it never get that release.
                    boolean fireTapEvent = e.getY() < _stickyHeaderOnScreenHeight;

                    if (fireTapEvent) {
                        // Only finish tapping if we started where we ended
                        if(_trackingButtonRelease && _stickyHeaderView != null && _section>=0){
                            stickyHeaderTapped(_section, _stickyHeaderView);
                        }

                        handleTapped = true;
                    }

                    // Cleared on every release so a press must always precede a tap.
                    _trackingButtonRelease = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    // A press is never intercepted; it only arms the tap.
                    boolean canBeTap = e.getY() < _stickyHeaderOnScreenHeight;
                    if(canBeTap) {
                        _trackingButtonRelease = true;
                    }
                    break;
            }

            return handleTapped;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Subclass of section that works well with PEListObservable and reloads when appropriate.
     * Calls to reload data handle appropriately adjusting for a defaulted section header.
     */
    public static abstract class ObservingSection<ItemRowDataType> extends Section {
        private PEListObservable<ItemRowDataType> _observableRowData = new PEListObservable(new ArrayList<ItemRowDataType>());

        /**
         * Initializes with a list of data as the source.
         * Pass a null PEListObservable in to initialize with an empty list.
         * @param data: The data for this section.
         */
        public ObservingSection(PEListObservable<ItemRowDataType> data) {
            // A null source becomes an empty list, so _observableRowData is never null after
            // construction.
            if (data == null) {
                data = new PEListObservable<>(new ArrayList<>());
            }

            setObservableDataList(data);
        }

        /**
         * Sets the source Observable.  The section will automatically
         * update/delete/insert with changes in the obserable.
         * @param data: The data for this section.
         */
        public final void setObservableDataList(PEListObservable<ItemRowDataType> data) {
            _observableRowData = data;

            // Drops bindings to any earlier observable, so only the current one drives this
            // section.
            PEBindingManager.removeBindingsFromObserver(this);
            _observableRowData.bindAndFire(this, new IPEListEventListener<ObservingSection<ItemRowDataType>, ItemRowDataType>() {
                @Override
                public void onChange(ObservingSection<ItemRowDataType> caller, List<ItemRowDataType> previousData, List<ItemRowDataType> newData) {
                    caller.reloadAllRows(previousData);
                }

                @Override
                public void onInsert(ObservingSection<ItemRowDataType> caller, List<ItemRowDataType> previousData, List<ItemRowDataType> newData, PEIndexRange insertRange) {
                    caller.insertedRows(previousData, insertRange.getLowerBound(), insertRange.getLength());
                }

                @Override
                public void onDelete(ObservingSection<ItemRowDataType> caller, List<ItemRowDataType> previousData, List<ItemRowDataType> newData, PEIndexRange deletedRange) {
                    caller.deletedRows(previousData, deletedRange.getLowerBound(), deletedRange.getLength());
                }

                @Override
                public void onReplace(ObservingSection<ItemRowDataType> caller, List<ItemRowDataType> previousData, List<ItemRowDataType> newData, PEIndexRange replacedRange, PEIndexRange newDataRange) {
                    // Not straight up inserts or deletes, just reload
                    if (replacedRange.getLowerBound() != newDataRange.getLowerBound()) {
                        caller.reloadAllRows(previousData);
                        return;
                    }

                    caller.replacedRows(previousData, replacedRange.getLowerBound(), replacedRange.getLength(), newDataRange.getLength());
                }
            });

        }

        /*
         * Implemented from Section
         */
        @Override
        public final int getRowCount(){
            return _observableRowData.size();
        }

        @Override
        public final int getRowViewType(int row) {
            ItemRowDataType data = getRowData(row);
            if(data!=null) {
                return getRowViewType(row, data);
            }
            // Integer.MIN_VALUE tells the item cache to omit this row.
            return Integer.MIN_VALUE;
        }

        @Override
        void onBindRowViewHolder(RecyclerView.ViewHolder viewHolder, int row){
            ItemRowDataType data = getRowData(row);
            if(data!=null){
                onBindRowViewHolder(viewHolder, row, data);
            }
        }

        /*
         * Subclass abstract methods
         */

        /**
         * Returns the view type for the given row and its data.
         */
        public abstract int getRowViewType(int row, ItemRowDataType data);

        public abstract void onBindRowViewHolder(RecyclerView.ViewHolder viewHolder, int row, ItemRowDataType data);

        /*
         * Internals
         */
        private void reloadAllRows(List<ItemRowDataType> previousData) {
            // Counts include the header. Example: a header, 2 old rows and 5 new rows become a
            // replace at 0 removing 3 items and inserting 6.
            int dataCount = itemCountForDataList(previousData);
            int itemCount = itemCountForDataList(_observableRowData.getList());

            if(_parentAdapter!=null) {
                _parentAdapter.replacedItemsInSection(this, 0, dataCount, itemCount);
            }
        }

        private void insertedRows(List<ItemRowDataType> previousData, int insertRow, int insertCount){
            // With no rows before, the section showed nothing, header included. The header now
            // appears too, so a plain row insert would be off by one.
            if(previousData==null || previousData.size() == 0){
                reloadAllRows(previousData);
                return;
            }

            int row = insertRow;
            if (includeSectionHeader()) {
                row++;
            }

            if(_parentAdapter!=null) {
                _parentAdapter.insertedItemsInSection(this, row, insertCount);
            }
        }

        private void deletedRows(List<ItemRowDataType> previousData, int deletedRow, int deletedCount){
            // With no rows left, the header disappears as well, so the whole section is replaced.
            if (_observableRowData.size() == 0){
                reloadAllRows(previousData);
                return;
            }

            int row = deletedRow;
            // Shifts the data row past the header to the item position within the section.
            if (includeSectionHeader()) {
                row++;
            }

            if(_parentAdapter!=null) {
                _parentAdapter.deletedItemsInSection(this, row, deletedCount);
            }
        }

        private void replacedRows(List<ItemRowDataType> previousDataList, int replacedRow, int replacedCount, int replacedWithCount){
            // Either side being empty changes whether the header shows, so a full section reload
            // is used.
            if(previousDataList==null || previousDataList.size() == 0 || _observableRowData.size() == 0){
                reloadAllRows(previousDataList);
                return;
            }

            int row = replacedRow;
            if (includeSectionHeader()) {
                row++;
            }

            if(_parentAdapter!=null) {
                _parentAdapter.replacedItemsInSection(this, row, replacedCount, replacedWithCount);
            }
        }

        private int itemCountForDataList(List<ItemRowDataType> data) {
            // A null or empty list counts as zero items, header included.
            if (data == null || data.size() == 0) {
                return 0;
            }

            int rows = data.size();
            if (includeSectionHeader()) {
                rows ++;
            }

            return rows;
        }

        private ItemRowDataType getRowData(int row) {
            return _observableRowData.get(row);
        }
    }

    /**
     * Base class for a section. A section is an independent, unrelated set of data
     * that creates one section in this list. Each section has an optional header and a set of rows.
     */
    public static abstract class Section {
        StickyHeaderSectionAdapter _parentAdapter;

        public abstract int getRowCount();

        public abstract boolean includeSectionHeader();

        /**
         * Not implementable by the programmer. Returns the count of items in this section,
         * accounting for the presence of a section header
         * @return count
         */
        public final int getItemCount() {
            int count = getRowCount();
            // A section with no rows shows nothing, not even its header.
            if (count <= 0) {
                return 0;
            }

            return includeSectionHeader() ? count + 1 : count;
        }

        /* Subclass Helpers */
        public abstract int getRowViewType(int row);

        public int getHeaderViewType(){
            // The default header view type is -1; sections with a header should override it.
            return -1;
        }

        abstract void onBindRowViewHolder(RecyclerView.ViewHolder viewHolder, int row);

        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {

        }

        /* Internals */
        final void setParentAdapter(StickyHeaderSectionAdapter parent) {
            _parentAdapter = parent;
        }

        /**
         * Reloads just the header if this section has one
         */
        public final void reloadSectionHeader(){
            if(_parentAdapter==null){
                return;
            }

            // The header exists only while there are rows; it is always item 0 of the section.
            if (includeSectionHeader() && getRowCount()>0) {
                _parentAdapter.reloadedItemsInSection(this, 0, 1);
            }
        }

        /**
         * Details to bind to the sticky header for a dynamic header that isn't part of the
         * recycler view.
         * <p/>
         * Don't be fooled by the name, this applies to any dynamic header during the sticky
         * header it is drawing over its section.
         * @param stickyHeaderView The sticky header view that is in the correct state to be bound
         *                         to this Section's data.
         */
        public void bindStickyHeaderData(View stickyHeaderView) {

        }

    }
}
