package com.brivitra.patientengagement.core.ui.stickyheader;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A recycler view adapter built from sections, each an optional header followed by rows. The
 * header of the section at the top of the list stays drawn at the top (the sticky header) until
 * the next section pushes it away; tapping it calls {@link #stickyHeaderTapped}.
 */
public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_ROW = -1;

    private final List<Section> _sections = new ArrayList<>();
    /** For each adapter position, {section index, row in section or HEADER_ROW}. */
    private final List<int[]> _positions = new ArrayList<>();
    private final View _stickyHeaderView;
    private int _drawnHeaderSection = -1;
    private int _drawnHeaderHeight;
    private final StickyHeaderDecoration _stickyHeaderDecoration = new StickyHeaderDecoration();
    private final StickyHeaderTouchListener _stickyHeaderTouchListener = new StickyHeaderTouchListener();

    /**
     * @param context used to make the sticky header view; without one no header sticks
     */
    public StickyHeaderAdapter(Context context) {
        _stickyHeaderView = context != null ? getStickyHeaderView(context) : null;
    }

    /**
     * @deprecated makes an adapter without a sticky header
     */
    @Deprecated
    public StickyHeaderAdapter() {
        this(null);
    }

    /**
     * Called once, from the constructor, so it must not use the subclass's fields.
     */
    protected abstract View getStickyHeaderView(Context context);

    protected abstract void stickyHeaderTapped(int sectionIndex, View headerView);

    public final void setSections(List<? extends Section> sections) {
        _sections.clear();
        if (sections != null) {
            _sections.addAll(sections);
        }
        _positions.clear();
        for (int section = 0; section < _sections.size(); section++) {
            Section data = _sections.get(section);
            int rows = data.getRowCount();
            if (data.includeSectionHeader() && (rows > 0 || data.includeEmptySectionHeader())) {
                _positions.add(new int[]{section, HEADER_ROW});
            }
            for (int row = 0; row < rows; row++) {
                _positions.add(new int[]{section, row});
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return _positions.size();
    }

    @Override
    public final int getItemViewType(int position) {
        int[] item = _positions.get(position);
        Section section = _sections.get(item[0]);
        return item[1] == HEADER_ROW ? section.getHeaderViewType() : section.getRowViewType(item[1]);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] item = _positions.get(position);
        Section section = _sections.get(item[0]);
        if (item[1] == HEADER_ROW) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindRowViewHolder(holder, item[1]);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (_stickyHeaderView != null) {
            recyclerView.addItemDecoration(_stickyHeaderDecoration);
            recyclerView.addOnItemTouchListener(_stickyHeaderTouchListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeItemDecoration(_stickyHeaderDecoration);
        recyclerView.removeOnItemTouchListener(_stickyHeaderTouchListener);
    }

    private int getSectionAt(int position) {
        return position >= 0 && position < _positions.size() ? _positions.get(position)[0] : -1;
    }

    /**
     * One part of the list: an optional header and its rows.
     */
    public abstract static class Section {
        public abstract int getRowCount();

        public abstract boolean includeSectionHeader();

        /**
         * @return whether the header shows when the section has no rows
         */
        public boolean includeEmptySectionHeader() {
            return false;
        }

        public abstract int getRowViewType(int row);

        public int getHeaderViewType() {
            return -1;
        }

        /**
         * @param row the row's index within this section
         */
        public abstract void onBindRowViewHolder(RecyclerView.ViewHolder viewHolder, int row);

        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        }

        /**
         * Binds the section's header data to the sticky header view while it is drawn over the
         * section.
         */
        public void bindStickyHeaderData(View stickyHeaderView) {
        }
    }

    private class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);
            _drawnHeaderSection = -1;
            _drawnHeaderHeight = 0;
            if (parent.getChildCount() == 0) {
                return;
            }
            int section = getSectionAt(parent.getChildAdapterPosition(parent.getChildAt(0)));
            if (section < 0 || !_sections.get(section).includeSectionHeader()) {
                return;
            }
            View header = _stickyHeaderView;
            _sections.get(section).bindStickyHeaderData(header);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
            ViewGroup.LayoutParams params = header.getLayoutParams();
            if (params != null && params.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
            }
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            // The next section's first view pushes the header up as it reaches it.
            int offset = 0;
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (getSectionAt(parent.getChildAdapterPosition(child)) != section) {
                    offset = Math.min(0, child.getTop() - header.getMeasuredHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(0, offset);
            header.draw(canvas);
            canvas.restore();
            _drawnHeaderSection = section;
            _drawnHeaderHeight = header.getMeasuredHeight() + offset;
        }
    }

    private class StickyHeaderTouchListener extends RecyclerView.SimpleOnItemTouchListener {
        private boolean _pressedOnHeader;

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent event) {
            boolean onHeader = _drawnHeaderSection >= 0 && event.getY() < _drawnHeaderHeight;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    _pressedOnHeader = onHeader;
                    return false;
                case MotionEvent.ACTION_UP:
                    boolean tapped = _pressedOnHeader && onHeader;
                    _pressedOnHeader = false;
                    if (tapped) {
                        stickyHeaderTapped(_drawnHeaderSection, _stickyHeaderView);
                    }
                    return tapped;
                case MotionEvent.ACTION_MOVE:
                    return false;
                default:
                    _pressedOnHeader = false;
                    return false;
            }
        }
    }
}
