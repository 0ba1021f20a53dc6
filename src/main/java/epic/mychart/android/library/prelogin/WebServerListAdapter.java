/*
 * Adapts a list of web servers for an Android list, binding each row through a shared
 * WebserverCellHandler and letting the user filter, reorder and mark a row as dragged. The list
 * handed to the constructor is the same list that is displayed, so filtering, moving and replacing
 * rows change it in place, and each change ends with notifyDataSetChanged. When filtering is
 * enabled, a separate copy of all servers is the source that every filter pass searches, and the
 * matches are copied back into the displayed list. A query of two to five digits is matched by
 * state through a table indexed by the first two zip digits; any other query is ranked by the
 * servers' own text search.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListItemAdapter;
import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

//
// list adapter class that adapts the multiple webservers list.
// uses wp_web_server_list_item for the main view.
//
public class WebServerListAdapter extends ListItemAdapter<WebServer>
{
    //region Members
    private final ArrayList<WebServer> _displayed;
    /**
     * Full set of servers that filter passes search; null when the adapter is not filterable, so
     * only the filter code and refreshBackingList read it.
     */
    private final ArrayList<WebServer> _webServers;
    private final boolean _filterable;
    private final Context _context;
    /**
     * One handler binds every row, so its edit-mode flag and dragged id apply to all rows at once.
     */
    private final WebserverCellHandler _handler;
    //endregion

    //region Constructor
    public WebServerListAdapter(Context context, ArrayList<WebServer> list, boolean filterable)
    {
        super(context, R.layout.wp_web_server_list_item, list);
        // Kept as the very list object given to the base adapter, so clearing and refilling it
        // here is what the base adapter and the caller see.
        _displayed = list;
        //the filtering will behave very strangely if we are not actually keeping the webservers around, so let's avoid that
        _webServers = filterable ? new ArrayList<>(_displayed) : null;
        _context = context;
        _filterable = filterable;
        _handler = new WebserverCellHandler();
    }
    //endregion

    //region Overriden Methods
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View listViewItem = convertView;

        // if the list item is null, inflate the layout file create a new view above the recycler doesn't have enough.
        if (listViewItem == null)
        {
            // inflate the layout file, as there weren't enough recyclables present
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; reused convertViews skip this and are simply rebound
            // below.
            listViewItem = inflater.inflate(R.layout.wp_web_server_list_item, null);
        }

        // Rows are looked up in the displayed list, not the backing copy, so positions match what
        // getCount reports.
        setView(position, _displayed.get(position), listViewItem);
        return listViewItem;
    }

    @Override
    public int getCount()
    {
        return _displayed.size();
    }

    @Override
    public Filter getFilter()
    {
        // Builds a new Filter on every call; a non-filterable adapter hands back null instead.
        return _filterable ? new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results = new FilterResults();

                // A LinkedHashSet keeps the order servers are added in and ignores a server added
                // twice.
                LinkedHashSet<WebServer> filtered = new LinkedHashSet<>();

                // A blank or whitespace-only query restores every server from the backing copy in
                // its stored order.
                if (StringUtils.isNullOrWhiteSpace(constraint.toString()))
                {
                    filtered.addAll(_webServers);
                }
                else
                {
                    // The query is trimmed and upper-cased once here; searchText and the zip parse
                    // both receive this form.
                    String filter = constraint.toString().trim().toUpperCase(Locale.US);
                    getFilteredResults(filter, filtered);
                }

                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            private void getFilteredResults(String filter, LinkedHashSet<WebServer> filtered)
            {
                int zip = -1;
                try
                {
                    // Any non-integer text leaves zip at -1, which sends the query to the text
                    // search below.
                    zip = Integer.parseInt(filter);
                }
                catch (NumberFormatException e)
                {
                    //No-op
                }

                // Only two to five characters that parse to a positive number and start with a
                // digit count as a zip. For example "53703" takes the first two digits, 53, and
                // searches "wisconsin"; "02139" parses to 2139 and uses index 2; "0" and "00"
                // parse to 0, and "+12" starts with '+', so all three fall through to the text
                // search.
                if (zip > 0 && filter.length() > 1 && filter.length() < 6 && Character.isDigit(filter.charAt(0)))
                {
                    filterByZip(Integer.parseInt(filter.substring(0, 2)), filtered);
                }
                else
                {
                    filterByContraints(filter, filtered);
                }
            }

            private void filterByContraints(String filter, LinkedHashSet<WebServer> filtered)
            {
                List<WebServer> full = new ArrayList<>();
                List<WebServer> part = new ArrayList<>();
                List<WebServer> empty = new ArrayList<>();

                // Rank buckets: exact matches go first, then full-word, then partial-word matches;
                // non-matching servers are dropped.
                WebServer.CustomerSearchRank currentRank = WebServer.CustomerSearchRank.NO_MATCH;

                for (WebServer scope : _webServers)
                {
                    currentRank = scope.searchText(filter);
                    switch (currentRank)
                    {
                        case EXACT_MATCH:
                            full.add(scope);
                            break;
                        case FULL_WORD_MATCH:
                            part.add(scope);
                            break;
                        case PARTIAL_WORD_MATCH:
                            empty.add(scope);
                            break;
                        case NO_MATCH:
                            //no-op
                            break;
                    }
                }

                // Adding the buckets in this order makes exact matches appear at the top of the
                // filtered list, keeping backing-list order within each bucket.
                filtered.addAll(full);
                filtered.addAll(part);
                filtered.addAll(empty);

            }

            private void filterByZip(int index, LinkedHashSet<WebServer> filtered)
            {
                // The table entry can list several states, such as index 88 giving three.
                String[] states = _zipArray[index].split(",");

                for (WebServer scope : _webServers)
                {
                    boolean stop = false;
                    if (scope.getLocationsArray() != null)
                    {
                        String[] array = scope.getLocationsArray();

                        for (String cur : array)
                        {
                            // Locations are lower-cased so they compare against the lower-case
                            // state names in the table; a location must equal a state name
                            // exactly, not just contain it.
                            cur = cur.toLowerCase(Locale.US);

                            for (String state : states)
                            {
                                if (state.equals(cur))
                                {
                                    filtered.add(scope);
                                    // Once one location matches, the flag ends the search for this
                                    // server so it is added only once.
                                    stop = true;
                                    break;
                                }
                            }

                            if (stop)
                            {
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                //Remove any existing results
                _displayed.clear();
                //Add the filtered results
                if (results != null && results.values != null)
                {
                    // Replaces the displayed rows with the result set, in the order the filter
                    // built it.
                    _displayed.addAll((Collection<? extends WebServer>)results.values);
                }
                //And notify those changes.
                notifyDataSetChanged();
            }
        } : null;
    }
    //endregion

    @Override
    protected void setView(final int position, WebServer server, final View view)
    {
        _handler.setView(position, view, server);

        // A re-notify is raised whenever row 0 is bound while that row is fixed: in a branded app,
        // or in a non-branded app using a custom webserver.
        if(MyChartManager.isBrandedApp() && position == 0)
        {
            notifyDataSetChanged();
        }
        else if(!MyChartManager.isBrandedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER && position == 0)
            notifyDataSetChanged();
    }

    /**
     * Moves one row by successive neighbour swaps, so the rows in between shift by one; the same
     * two fixed-first-row conditions forbid moving anything into position 0.
     */
    public void moveItem(int fromPosition, int toPosition)
    {
        //Nothing can be moved into the first position in branded apps or with a custom webserver
        if(MyChartManager.isBrandedApp() && toPosition == 0)
            return;
        else if(!MyChartManager.isBrandedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER && toPosition == 0)
            return;

        //Swap the position until we hit the target position
        int direction = fromPosition < toPosition ? 1 : -1;

        // For a move from 1 to 4 the loop swaps (1,2), (2,3), (3,4); from 4 to 1 it swaps (4,3),
        // (3,2), (2,1). Equal positions swap nothing but still notify.
        for (int i = 0; Math.abs(i) < Math.abs(toPosition - fromPosition); i = i + direction)
        {
            Collections.swap(_displayed, fromPosition + i, fromPosition + i + direction);
        }
        //Notify the change
        notifyDataSetChanged();
    }

    public void setEditMode(boolean isEditMode)
    {
        // The flag changes only what later bindings show; rows already on screen keep their state
        // until they are rebound.
        _handler.setEditMode(isEditMode);
    }

    public void setDraggingPosition(int position)
    {
        // The handler tracks the dragged row by org id rather than position, so the hidden row
        // follows the server as swaps move it.
        _handler.setDragging(_displayed.get(position).getOrgId());
    }

    public void clearDragging()
    {
        // Resets the dragged id to the same empty value the handler starts with, so every row is
        // bound visible again.
        _handler.setDragging("");
    }

    /**
     * Only the displayed rows are replaced; the backing copy that filters search stays as it was.
     */
    public void changeDisplayed(ArrayList<WebServer> newList)
    {
        //Clear out the list of displayed webservers
        _displayed.clear();
        //Add all of the new list
        _displayed.addAll(newList);
        //Notify the change
        notifyDataSetChanged();
    }

    /**
     * Updates only the backing copy, without touching the displayed rows or notifying; the new
     * servers appear at the next filter pass.
     */
    public void refreshBackingList(Collection<? extends WebServer> newList)
    {
        _webServers.clear();
        _webServers.addAll(newList);
    }

    //String Array for Filtering through Zip Codes
    private final static String[] _zipArray = new String[]{
            "territories", // 00
            "massachusetts", // 01
            "massachusetts,rhode island", // 02
            "maine,new hampshire", // 03
            "maine", // 04
            "massachusetts,vermont", // 05
            "connecticut,new york", // 06
            "new jersey", // 07
            "new jersey", // 08
            "military", // 09
            "new york", // 10
            "new york", // 11
            "new york", // 12
            "new york", // 13
            "new york", // 14
            "pennsylvania", // 15
            "pennsylvania", // 16
            "pennsylvania", // 17
            "pennsylvania", // 18
            "delaware,pennsylvania", // 19
            "washington dc,maryland,virginia", // 20
            "maryland", // 21
            "virginia", // 22
            "virginia", // 23
            "virginia,west virginia", // 24
            "west virginia", // 25
            "west virginia", // 26
            "north carolina", // 27
            "north carolina", // 28
            "south carolina", // 29
            "georgia", // 30
            "georgia", // 31
            "florida", // 32
            "florida", // 33
            "florida", // 34
            "alabama", // 35
            "alabama", // 36
            "tennessee", // 37
            "mississippi,tennessee", // 38
            "georgia,mississippi", // 39
            "kentucky", // 40
            "kentucky", // 41
            "kentucky", // 42
            "ohio", // 43
            "ohio", // 44
            "ohio", // 45
            "indiana", // 46
            "indiana", // 47
            "michigan", // 48
            "michigan", // 49
            "iowa", // 50
            "iowa", // 51
            "iowa", // 52
            "wisconsin", // 53
            "wisconsin", // 54
            "minnesota", // 55
            "minnesota", // 56
            "south dakota", // 57
            "north dakota", // 58
            "montana", // 59
            "illinois", // 60
            "illinois", // 61
            "illinois", // 62
            "missouri", // 63
            "missouri", // 64
            "missouri", // 65
            "kansas", // 66
            "kansas", // 67
            "nebraska", // 68
            "nebraska", // 69
            "louisiana", // 70
            "arkansas", // 71
            "arkansas,louisiana", // 72
            "oklahoma,texas", // 73
            "oklahoma", // 74
            "texas", // 75
            "texas", // 76
            "texas", // 77
            "texas", // 78
            "texas", // 79
            "colorado", // 80
            "colorado", // 81
            "wyoming", // 82
            "idaho,wyoming", // 83
            "utah", // 84
            "arizona", // 85
            "arizona", // 86
            "new mexico", // 87
            "nevada,new mexico,texas", // 88
            "nevada", // 89
            "california", // 90
            "california", // 91
            "california", // 92
            "california", // 93
            "california", // 94
            "california", // 95
            "california,hawaii", // 96
            "oregon", // 97
            "washington", // 98
            "alaska,washington", // 99
    };
}
