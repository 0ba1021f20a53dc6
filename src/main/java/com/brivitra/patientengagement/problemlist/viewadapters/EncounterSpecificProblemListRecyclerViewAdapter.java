/*
 * Turns a list of encounter problems into RecyclerView rows made of section-header strings and
 * problem objects held in one mixed list. setData splits the input into one principal problem and
 * the rest sorted by name, then builds the rows in a set order: optional principal header and row,
 * a header for the others, then the others. getItemViewType infers header positions from that
 * layout instead of checking the row, so the two must change together. Binding writes the text
 * into either holder type, sets up inline education only for problems that have it, and gives the
 * second header extra top padding.
 */
package com.brivitra.patientengagement.problemlist.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.problemlist.R;
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblem;
import com.brivitra.patientengagement.problemlist.views.EncounterSpecificProblemListProblemCellViewHolder;
import com.brivitra.patientengagement.problemlist.views.EncounterSpecificProblemListSectionHeaderViewHolder;
import com.brivitra.patientengagement.problemlist.views.EncounterSpecificProblemListViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EncounterSpecificProblemListRecyclerViewAdapter extends RecyclerView.Adapter<EncounterSpecificProblemListViewHolder> {
    /**
     * Mixed row list: String entries are section headers and EncounterSpecificProblem entries are
     * problem rows.
     */
    private List<Object> _data = new ArrayList<>();
    private List<EncounterSpecificProblem> _otherProblemsList;
    private EncounterSpecificProblem _principalProblem;
    private final IPETheme _theme;
    private IComponentHost _componentHost;
    private Fragment _parentFragment;
    private EncounterContext _encounterContext;

    public EncounterSpecificProblemListRecyclerViewAdapter(final Context context,
                                                           EncounterContext encounterContext,
                                                           final List<EncounterSpecificProblem> problems,
                                                           final IPETheme theme,
                                                           final IComponentHost componentHost,
                                                           final Fragment parentFragment) {
        _theme = theme;
        _parentFragment = parentFragment;
        _componentHost = componentHost;
        _encounterContext = encounterContext;
        // setData runs after the fields above are set because it returns early when the encounter
        // context is null.
        setData(context, problems);
    }

    private void sortProblemsListAlphabetically(List<EncounterSpecificProblem> list) {
        Collections.sort(list, new Comparator<EncounterSpecificProblem>() {
            @Override
            public int compare(EncounterSpecificProblem p1, EncounterSpecificProblem p2) {
                // Uses String.compareTo, so ordering is by UTF-16 code units and case-sensitive:
                // "Zinc" sorts before "asthma".
                return p1.getName().compareTo(p2.getName());
            }
        });
    }

    /**
     * With a null context or encounter context, the method returns before touching anything and
     * the current rows stay as they were.
     */
    public void setData(final Context context, final List<EncounterSpecificProblem> problems) {
        if(context == null || _encounterContext == null) {
            return;
        }
        setPrincipalProblemAndOtherProblemsList(problems);
        _data = new ArrayList<>();

        // Example: problems [Flu (principal), Gout, Acne] give rows ["PRINCIPAL header", Flu,
        // "OTHER header", Acne, Gout]; with no principal the rows are ["ONLY_OTHER header", Acne,
        // Gout]; an empty list gives no rows.
        if (_principalProblem != null) {
            _data.add(getSectionHeaderText(context, SectionHeaderTextType.PRINCIPAL_PROBLEM));
            _data.add(_principalProblem);
            if (_otherProblemsList != null && !_otherProblemsList.isEmpty()) {
                _data.add(getSectionHeaderText(context, SectionHeaderTextType.OTHER_PROBLEMS));
            }
        } else {
            if (_otherProblemsList != null && !_otherProblemsList.isEmpty()) {
                _data.add(getSectionHeaderText(context, SectionHeaderTextType.ONLY_OTHER_PROBLEMS));
            }
        }
        // Other problems are appended even if empty, which adds nothing; with a principal problem
        // and no others the list ends after the principal row.
        if (_otherProblemsList != null) {
            _data.addAll(_otherProblemsList);
        }

    }

    /**
     * Builds the localized header text; a proxy user with a known patient sees the patient's
     * nickname in the principal header.
     */
    private String getSectionHeaderText(final Context context, final SectionHeaderTextType headerType) {
        String headerText;
        switch (headerType) {
            case PRINCIPAL_PROBLEM:
                if (_encounterContext.isPatientProxy() && _encounterContext.getPatient() != null) {
                    headerText = StringUtils.getBidiStringFromResources(context, R.string.wp_problem_list_header_title_principal_problem_proxy, _encounterContext.getPatient().getNickname());
                } else {
                    headerText = context.getString(R.string.wp_problem_list_header_title_principal_problem);
                }
                break;
            case OTHER_PROBLEMS:
                headerText = context.getString(R.string.wp_problem_list_header_title_other_problems);
                break;
            case ONLY_OTHER_PROBLEMS:
                headerText = context.getString(R.string.wp_problem_list_header_title_only_other_problems);
                break;
            default:
                headerText = "";
                break;
        }
        // Left-to-right layouts show the header in upper case using the default locale, while
        // right-to-left layouts keep the resource text as is.
        if (context.getResources() != null &&
                context.getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left)) {
            return headerText;
        } else {
            return headerText.toUpperCase();
        }
    }

    private void setPrincipalProblemAndOtherProblemsList(final List<EncounterSpecificProblem> problems) {
        // A null list returns here and leaves the previous principal and other lists in place, so
        // setData rebuilds the rows from them.
        if (problems == null) return;
        _principalProblem = null;
        List<EncounterSpecificProblem> otherProblems = new ArrayList<>();
        for (EncounterSpecificProblem problem : problems) {
            // If several problems are marked principal, the last one in list order is kept and the
            // earlier ones appear in neither list.
            if (problem.isPrincipal()) {
                _principalProblem = problem;
            } else {
                otherProblems.add(problem);
            }
        }

        // Sorting happens on the new local list, so the caller's list order is not changed.
        sortProblemsListAlphabetically(otherProblems);
        _otherProblemsList = otherProblems;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers sit only at position 0 and, when a principal problem exists, position 2, which
        // matches the row order setData builds; an empty row list is never asked for a type.
        if (position == 0 || (position == 2 && _principalProblem != null)) {
            return EncounterSpecificProblemListViewType.SECTION_HEADER.value;
        }
        return EncounterSpecificProblemListViewType.PROBLEM_CARD_CELL.value;
    }

    @Override
    public EncounterSpecificProblemListViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        EncounterSpecificProblemListViewHolder viewHolder;
        // fromInt throws IllegalArgumentException for any value other than 1 or 2.
        if (EncounterSpecificProblemListViewType.fromInt(viewType) == EncounterSpecificProblemListViewType.SECTION_HEADER) {
            View sectionHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_problemlist_encounterspecificproblem_sectionheader, parent, false);
            viewHolder = new EncounterSpecificProblemListSectionHeaderViewHolder(sectionHeaderView, _theme, parent.getContext());
        } else {
            View problemCellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_problemlist_encounterspecificproblem_cell, parent, false);
            viewHolder = new EncounterSpecificProblemListProblemCellViewHolder(problemCellView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EncounterSpecificProblemListViewHolder holder, int position) {
        // Guards against a bind request arriving while the row list is empty.
        if (_data.isEmpty()) return;
        Object obj = _data.get(position);
        String viewText = "";
        if (obj instanceof String) {
            viewText = (String) obj;
        } else if (obj instanceof EncounterSpecificProblem) {
            EncounterSpecificProblem problem = (EncounterSpecificProblem) obj;
            viewText = problem.getName();
            // Only problems with education get the inline education setup; other rows receive only
            // their text.
            if(problem.hasEducationSource()) {
                holder.setupInlineEducationView(problem,_componentHost,_encounterContext,_parentFragment);
            }
        }
        holder.setViewText(viewText);
        // Runs after setViewText because that call resets the header to its default top padding;
        // swapping the order would undo the extra padding.
        if (position == 2 && _principalProblem != null && holder instanceof EncounterSpecificProblemListSectionHeaderViewHolder) {
            EncounterSpecificProblemListSectionHeaderViewHolder encounterSpecificProblemListSectionHeaderViewHolder = (EncounterSpecificProblemListSectionHeaderViewHolder)holder;
            encounterSpecificProblemListSectionHeaderViewHolder.setExtraTopPadding();
        }
    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

    private enum EncounterSpecificProblemListViewType {
        SECTION_HEADER(1),
        PROBLEM_CARD_CELL(2);

        private final int value;

        EncounterSpecificProblemListViewType(int value) {
            this.value = value;
        }

        /**
         * Maps the stored view-type integer back to its constant.
         */
        public static EncounterSpecificProblemListViewType fromInt(int value) {
            switch (value) {
                case 1:
                    return SECTION_HEADER;
                case 2:
                    return PROBLEM_CARD_CELL;
            }
            throw new IllegalArgumentException();
        }
    }

    private enum SectionHeaderTextType {
        PRINCIPAL_PROBLEM, OTHER_PROBLEMS, ONLY_OTHER_PROBLEMS
    }
}
