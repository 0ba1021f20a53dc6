/*
 * Builds an expandable list of web servers grouped under section titles. The constructor sorts the
 * section names with a locale-aware collator, skips empty sections, and fills two parallel lists,
 * so groups.get(i) is the title for children.get(i). Group rows show that title and switch to
 * right alignment in right-to-left layouts. Child rows are filled by WebserverCellHandler. Each
 * row id is a hashCode, and ids are reported as not stable.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class sets up a list of web servers grouped into sorted sections
 */
public class WebServerExpandableListAdapter extends BaseExpandableListAdapter {
    //region Members
    private final Context context;
    /**
     * Indexes here must stay aligned with children, since both lists are filled together in the
     * constructor.
     */
    private final List<String> groups = new ArrayList<>();
    private final List<ArrayList<WebServer>> children = new ArrayList<>();
    private final int childLayoutId;
    private final WebserverCellHandler handler;
    //endregion

    //region Constructors

    /**
     * Standard constructor
     *
     * @param context The activity context
     * @param sections The mapping of section names to web servers
     */
    public WebServerExpandableListAdapter(Context context, Map<String, ? extends List<WebServer>> sections)
    {
        this.context = context;
        this.childLayoutId = R.layout.wp_web_server_list_item;
        this.handler = new WebserverCellHandler();

        ArrayList<String> sortedKeys = new ArrayList<>(sections.keySet());

        // Canonical decomposition plus SECONDARY strength makes accent differences count while
        // case differences are ignored. For example, "North" and "north" compare equal and keep
        // their keySet order, because Collections.sort is stable.
        final Collator instance = Collator.getInstance(Locale.getDefault());
        instance.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        instance.setStrength(Collator.SECONDARY);
        Collections.sort(sortedKeys, instance);

        for (String key : sortedKeys)
        {
            List<WebServer> servers = sections.get(key);
            // A section with no servers gets no group, so a map with 3 keys, one of them empty,
            // yields 2 groups.
            if (servers.isEmpty())
            {
                continue;
            }
            // pos is the index of the list about to be added, which equals the index the key gets
            // in groups on the next line.
            int pos = children.size();
            children.add(new ArrayList<WebServer>());
            groups.add(key);
            for (WebServer server : servers)
            {
                children.get(pos).add(server);
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.childLayoutId, null);
        }
        // convertView may be a recycled row, so handler.setView has to overwrite everything shown
        // for the new server.
        handler.setView(childPosition, convertView, children.get(groupPosition).get(childPosition));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groups.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wp_expandable_list_group, parent, false);
            // The title TextView is cached in the tag, so recycled group rows skip the
            // findViewById lookup.
            convertView.setTag(convertView.findViewById(R.id.ExpandableListGroup_Title));
        }
        ((TextView) convertView.getTag()).setText(groups.get(groupPosition));
        if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            ((TextView) convertView.getTag()).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Returning false tells the list that ids may change between data sets, since they are
        // only hashCodes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    //endregion
}
