package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.UiUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list adapter that supports section headers.
 */
public class SectionListAdapter extends BaseAdapter {
    private Context _context;
    private final Map<String,BaseAdapter> _items;
    private final List<String> _headers;
    private final Map<String, List<OrganizationInfo>> _failedOrgs; //Map of which orgs could not be queried for each SectionListItem
    private final boolean _sameType; //if true, all rows share one view type; otherwise row types are offset per section

    public SectionListAdapter(Context context, boolean sameTypes) {
        _context = context;
        _headers = new ArrayList<>();
        // LinkedHashMap keeps sections in the order they were added. getHeaderView indexes
        // _headers by that order, which lines up only while each section name is added once.
        _items = new LinkedHashMap<>(2);
        _sameType = sameTypes;
        _failedOrgs = new LinkedHashMap<>();
    }

    public SectionListAdapter(Context context) {
        this(context, true);

    }

    public void addList(String section, BaseAdapter listItemAdapter) {
        _items.put(section,listItemAdapter);
        _headers.add(section);
    }

    public void addList(String section, BaseAdapter listItemAdapter, List<OrganizationInfo> failedOrgs) {
        addList(section, listItemAdapter);
        _failedOrgs.put(section, failedOrgs);
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        // Each section takes one header position plus its rows. For example, sections of 3 rows
        // and 0 rows give 4 + 1 = 5 positions.
        for (Adapter adapter : _items.values())
            total += adapter.getCount() + 1;
        return total;
    }

    /**
     * Get the item that corresponds to the header (String) if it is the first of a section,
     * otherwise get the item (Object) that corresponds to the list item
     */
    @Override
    public Object getItem(int position) {
        // Walks a flat position through the sections. With A (2 rows) and B (1 row), 0 is header
        // A, 1–2 are A's rows 0–1, 3 is header B and 4 is B's row 0.
        for (String section : _items.keySet()) {
            // check if position is this section's header
            if (position == 0) {
                return section;
            }

            Adapter adapter = _items.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section, otherwise jump into next section
            if (position < size) {
                return adapter.getItem(position - 1);
            }

            position -= size;
        }
        // Reached only for positions at or past getCount.
        return null;
    }

    /**
     * Get a view that displays the data at the specified position in the data set (the list, not just the section)
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int sectionPosition = 0;
        for (BaseAdapter adapter : _items.values()) {
            // check if position is this section's header
            if (position == 0) {
                return getHeaderView(view, viewGroup, sectionPosition);
            }

            int size = adapter.getCount() + 1;

            // check if position inside this section, otherwise jump into next section
            if (position < size) {
                return adapter.getView(position - 1, view, viewGroup);
            }

            position -= size;
            sectionPosition++;
        }
        return null;
    }

    private View getHeaderView(View convertView, ViewGroup parent, int sectionPosition){
        // The recycled view is ignored, so a header is inflated fresh on every call. The cast
        // requires the layout root to be a LinearLayout.
        convertView = (LinearLayout) LayoutInflater.from(_context).inflate(R.layout.wp_section_header, parent, false);
        String headerText = _headers.get(sectionPosition);
        final TextView headerLabel = convertView.findViewById(R.id.wp_section_header_title);
        headerLabel.setText(headerText);

        // Add help icon and click behavior if applicable
        if(_failedOrgs.get(headerText) != null && _failedOrgs.get(headerText).size() > 0){
            // The icon appears only for sections with at least one failed organization.
            ImageView headerIcon = convertView.findViewById(R.id.wp_section_header_icon);
            headerIcon.setVisibility(View.VISIBLE);
            headerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // _failedOrgs is read at click time, so a later updateSectionHeaderIcon is
                    // reflected without re-binding.
                    String message = _context.getString(R.string.wp_community_apt_popup_title);
                    CommunityDataSourceFragment fragment = CommunityDataSourceFragment.newInstance(_failedOrgs.get(headerText), message);
                    // Requires the adapter's context to be a FragmentActivity.
                    fragment.show(((FragmentActivity) _context).getSupportFragmentManager(), "OrganizationInfoPopup");
                }
            });

            IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
            if (currentTheme != null) {
                headerIcon.setColorFilter(currentTheme.getBrandedColor(parent.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
        }

        // Set text direction to RTL for languages that are read that way
        if (_context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            headerLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        UiUtil.setListHeaderColors(headerLabel);
        return convertView;
    }

    /**
     * Get the type of View that will be created by getView(int, View, ViewGroup) for the specified item.
     */
    @Override
    public int getItemViewType(int position) {
        // Type 0 is reserved for headers, so section row types start at 1. Sections with 2 and 3
        // types map to 1–2 and 3–5, and getViewTypeCount returns 6.
        int typeOffset = 1;
        for (BaseAdapter adapter : _items.values()) {
            // headers always use type 0
            if (position == 0) {
                return 0;
            }

            int size = adapter.getCount() + 1;

            // check if position inside this section, otherwise jump into next section
            if (position < size) {
                // In same-type mode the child adapter's own view types are ignored.
                return _sameType ? 1 : typeOffset + adapter.getItemViewType(position - 1);
            }

            position -= size;
            typeOffset += adapter.getViewTypeCount();
        }
        // Returned only for positions past the last section.
        return -1;
    }

    /**
     * Get the number of types of Views that will be created by getView(int, View, ViewGroup).
     */
    @Override
    public int getViewTypeCount() {
        if (_sameType) {
            return 2; //sections and rows
        } else {
            // Count all Views (and header Views!) for each list
            int total = 1;
            for (BaseAdapter adapter : _items.values())
                total += adapter.getViewTypeCount();
            return total;
        }
    }

    /**
     * Returns true if this adapter doesn't contain any data.
     */
    @Override
    public boolean isEmpty() {
        // Checks sections, not rows. A section with no rows still makes the adapter non-empty,
        // because its header is shown.
        return _headers.isEmpty();
    }

    /**
     * Returns true if the item at the specified position is not a separator.
     */
    @Override
    public boolean isEnabled(int position) {
        for (String section : _items.keySet()) {
            if (position == 0) return false;

            BaseAdapter adapter = _items.get(section);
            int size = adapter.getCount() + 1;
            if (position < size) return adapter.isEnabled(position - 1);

            position -= size;
        }
        return false;
    }

    /**
     * Removes all data from this adapter.
     */
    public void clear() {
        // _failedOrgs is cleared too, so a section re-added under the same name starts without
        // failed organizations.
        _headers.clear();
        _items.clear();
        _failedOrgs.clear();
    }

    /**
     * Notifies the attached observers that the underlying data has been changed and any View reflecting the data
     * set should refresh itself.
     */
    @Override
    public void notifyDataSetChanged() {
        // Child adapters are notified before this adapter's observers, so the list rebinds against
        // fresh child data.
        for (BaseAdapter adapter : _items.values()) {
            adapter.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Update section that holds failed Orgs
     */
    public void updateSectionHeaderIcon(String sectionName, List<OrganizationInfo> failedOrgs) {
        // A null or empty list leaves any existing entry unchanged, but observers are still
        // notified.
        if (failedOrgs != null && failedOrgs.size() > 0) {
            _failedOrgs.remove(sectionName);
            _failedOrgs.put(sectionName, failedOrgs);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers are never enabled, so not every item is.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Positions move when sections change, matching hasStableIds returning false.
        return position;
    }
}
