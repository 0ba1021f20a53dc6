/*
 * Turns a list of education titles into a flat list of cells for a RecyclerView. The cells form
 * either one date-sorted list, or an in-progress section and a complete section, each under a
 * header. setTitles stores the titles, rebuilds the cells through buildCellList and notifies the
 * view. getItemViewType reports each cell's CellType value, onCreateViewHolder maps that value
 * back to a header, complete or incomplete holder, and onBindViewHolder casts the holder to the
 * same kind and fills it. The theme goes to header and complete holders, and the listener is
 * handed to each title holder when it is bound.
 */
package com.brivitra.patientengagement.education.titles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EducationTitlesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flattened rows in display order, headers included; buildCellList rebuilds it in place, and
     * every position-based callback reads it.
     */
    private List<CellDefinition> _allCells = new ArrayList<>();

    /**
     * Holds the very list passed to setTitles, not a copy; in flat mode it is sorted in place, so
     * the caller's list is reordered too.
     */
    private List<EducationTitle> _allTitles;
    private final OnEducationTitleInteractionListener _listener;
    private final IPETheme _theme;

    public interface OnEducationTitleInteractionListener {
        void didSelectEducationTitle(EducationTitle title);
    }

    /**
     * Orders titles newest sort date first; a null date becomes the earliest possible Date, so
     * undated titles sort last. Example: a at time 200 and b at time 100 make
     * bDate.compareTo(aDate) negative, so a comes before b.
     */
    private class CompareTitlesByTime implements Comparator<EducationTitle> {

        @Override
        public int compare(EducationTitle a, EducationTitle b) {
            Date aDate = a.getTitleSortDate();
            Date bDate = b.getTitleSortDate();

            if (aDate == null) {
                aDate = new Date(Long.MIN_VALUE);
            }
            if (bDate == null) {
                bDate = new Date(Long.MIN_VALUE);
            }

            // The arguments are swapped relative to natural Date order, which is what makes the
            // sort descending.
            return bDate.compareTo(aDate);
        }
    }

    EducationTitlesRecyclerViewAdapter(OnEducationTitleInteractionListener listener, IPETheme theme) {
        _listener = listener;
        _theme = theme;
    }

    /**
     * The flag chooses between one flat list and two headed sections; notifyDataSetChanged runs
     * after the rebuild so the view reads the new count and types.
     */
    void setTitles(List<EducationTitle> titles, boolean separateCompleteAndIncompleteTitles) {
        _allTitles = titles;
        buildCellList(separateCompleteAndIncompleteTitles);

        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is whatever getItemViewType returned; UNKNOWN, or any value fromInt does not
        // recognise, falls to the default branch and gets an incomplete-title holder.
        CellType viewCellType = CellType.fromInt(viewType);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewCellType) {
            case INCOMPLETE_TITLES_HEADER:
            case COMPLETE_TITLES_HEADER: {
                // The header layout's root must be a TextView, because the holder uses the root
                // itself as its text view.
                TextView titleView = (TextView) inflater.inflate(R.layout.wp_education_titles_sectionheader, parent, false);
                return new SectionHeaderCellViewHolder(titleView, _theme);
            }
            case COMPLETE_TITLE: {
                View completedTitleView = inflater.inflate(R.layout.wp_education_titles_completetitle, parent, false);
                return new CompletedTitleCellViewHolder(completedTitleView, _theme);
            }
            case INCOMPLETE_TITLE:
            default: {
                View incompleteTitleView = inflater.inflate(R.layout.wp_education_titles_incompletetitle, parent, false);
                return new IncompleteTitleCellViewHolder(incompleteTitleView);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions are left unbound instead of throwing. Each cast relies on the
        // holder having been created for this cell's type, which holds because getItemViewType
        // reported that same type for the position.
        if (_allCells != null && _allCells.size() > position) {
            CellDefinition cell = _allCells.get(position);
            CellType cellType = cell.getType();

            switch (cellType) {
                case INCOMPLETE_TITLES_HEADER:
                    ((SectionHeaderCellViewHolder) holder).setText(R.string.wp_education_titles_section_header_InProgress);
                    break;
                case COMPLETE_TITLES_HEADER:
                    ((SectionHeaderCellViewHolder) holder).setText(R.string.wp_education_titles_section_header_Complete);
                    break;
                case INCOMPLETE_TITLE:
                    ((IncompleteTitleCellViewHolder) holder).bindToTitle(cell.getTitle(), _listener);
                    break;
                case COMPLETE_TITLE:
                    ((CompletedTitleCellViewHolder) holder).bindToTitle(cell.getTitle(), _listener);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return _allCells != null ? _allCells.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of the cell list report UNKNOWN (-1).
        if (_allCells != null && _allCells.size() > position) {
            return _allCells.get(position).getType().getValue();
        }

        return CellType.UNKNOWN.getValue();
    }

    private void buildCellList(boolean separateCompleteAndIncompleteTitles) {
        // Clearing first keeps a rebuild from appending to the old cells, so a null or empty title
        // list leaves zero rows.
        _allCells.clear();

        if (_allTitles == null || _allTitles.size() == 0) {
            return;
        }

        if (!separateCompleteAndIncompleteTitles) {
            // Flat mode: every title, complete or not, gets the incomplete-title cell type, and no
            // headers are added.
            Collections.sort(_allTitles, new CompareTitlesByTime());

            for(EducationTitle title : _allTitles) {
                _allCells.add(new CellDefinition(CellType.INCOMPLETE_TITLE, title));
            }

            return;
        }

        // Separated mode partitions by isTitleComplete, sorts each part newest first, and emits a
        // section only when it has titles. Example: 2 incomplete and 1 complete title give 5
        // cells: header, 2 titles, header, 1 title.
        ArrayList<EducationTitle> completeTitles = new ArrayList<>();
        ArrayList<EducationTitle> incompleteTitles = new ArrayList<>();

        for(EducationTitle title : _allTitles) {
            if (title.isTitleComplete()) {
                completeTitles.add(title);
            } else {
                incompleteTitles.add(title);
            }
        }

        CompareTitlesByTime comparer = new CompareTitlesByTime();
        Collections.sort(completeTitles, comparer);
        Collections.sort(incompleteTitles, comparer);

        if (incompleteTitles.size() > 0) {
            _allCells.add(new CellDefinition(CellType.INCOMPLETE_TITLES_HEADER, null));
            for(EducationTitle title : incompleteTitles) {
                _allCells.add(new CellDefinition(CellType.INCOMPLETE_TITLE, title));
            }
        }

        if (completeTitles.size() > 0) {
            _allCells.add(new CellDefinition(CellType.COMPLETE_TITLES_HEADER, null));
            for(EducationTitle title : completeTitles) {
                _allCells.add(new CellDefinition(CellType.COMPLETE_TITLE, title));
            }
        }
    }

    /**
     * These integers are the view types RecyclerView sees; for each type other than UNKNOWN,
     * fromInt must return the type whose getValue gives that number.
     */
    private enum CellType {
        INCOMPLETE_TITLES_HEADER(0),
        INCOMPLETE_TITLE(1),
        COMPLETE_TITLES_HEADER(2),
        COMPLETE_TITLE(3),
        UNKNOWN(-1);

        private final int value;

        CellType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static CellType fromInt(int value) {
            switch (value) {
                case 0:
                    return INCOMPLETE_TITLES_HEADER;
                case 1:
                    return INCOMPLETE_TITLE;
                case 2:
                    return COMPLETE_TITLES_HEADER;
                case 3:
                    return COMPLETE_TITLE;
            }

            return UNKNOWN;
        }
    }

    /**
     * Header cells carry a null title; onBindViewHolder reads the title only for title cells.
     */
    private class CellDefinition {
        private CellType _type;
        private EducationTitle _title;

        CellDefinition(CellType type, EducationTitle title) {
            this._type = type;
            this._title = title;
        }

        CellType getType() {
            return _type;
        }

        EducationTitle getTitle() {
            return _title;
        }
    }
}
