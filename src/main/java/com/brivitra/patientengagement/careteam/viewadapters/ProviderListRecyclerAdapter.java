/*
 * Turns a provider list into a flat row list for a RecyclerView, mixing section header strings
 * with provider objects in one List<Object>. changeProviderList rebuilds that list in a fixed
 * order: in-room providers, then the standard care team, then providers added via RTLS. The row
 * type for each position is decided by whether the entry is a String. Header texts come from
 * string resources and switch to a proxy form carrying the patient's nickname when one exists.
 * When the layout manager is a grid, headers span the full width while providers take one cell.
 */
package com.brivitra.patientengagement.careteam.viewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.IListableProvider;
import com.brivitra.patientengagement.careteam.models.ProviderList;
import com.brivitra.patientengagement.careteam.views.ProviderListItemViewHolder;
import com.brivitra.patientengagement.careteam.views.ProviderListSectionHeaderViewHolder;
import com.brivitra.patientengagement.careteam.views.ProviderListViewHolderParent;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProviderListRecyclerAdapter extends RecyclerView.Adapter<ProviderListViewHolderParent> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; String
     * entries map to the header code and everything else to the item code.
     */
    private static int PROVIDER_LIST_RECYCLER_ADAPTER_ITEM = 1;
    private static int PROVIDER_LIST_RECYCLER_ADAPTER_SECTION_HEADER = 0 ;
    private ProviderList _providerList;
    private final PatientContext _patientContext;
    private final View.OnClickListener _clickListener;
    /**
     * Rows in display order: String entries are section headers and other entries are providers
     * handed to the holder's bind. Each changeProviderList call replaces this with a new list, so
     * a reference obtained from getData goes stale after the next change.
     */
    private List<Object> _data;
    private final Context _context;
    /**
     * Kept so the span lookup can be reinstalled after each data change.
     */
    private GridLayoutManager _gridLayoutManager; // Null if we are not using a GridLayoutManager

    public ProviderListRecyclerAdapter(final PatientContext patientContext, final View.OnClickListener clickListener,
                                       final RecyclerView.LayoutManager layoutManager, final Context context) {
        _patientContext = patientContext;
        _clickListener = clickListener;
        _data = new ArrayList<>();
        _context = context;
        _gridLayoutManager = null;
        if (layoutManager instanceof GridLayoutManager) {
            _gridLayoutManager = (GridLayoutManager) layoutManager;
        }
    }

    public List<Object> getData() {
        return _data;
    }

    public void changeProviderList(ProviderList providerList){
        _providerList = providerList;

        // A fresh list is built rather than cleared, and a null provider list leaves the adapter
        // with zero rows.
        _data = new ArrayList<>();

        if(_providerList == null){
            notifyDataSetChanged();
            return;
        }
        ArrayList<IListableProvider> currentProviders = _providerList.getCurrentlyInRoomProviders();

        // The care team and RTLS groups are each passed through the provider list's in-room filter
        // before their emptiness is checked, so a group left empty after filtering gets no
        // section.
        ArrayList<IListableProvider> standardCareTeam =_providerList.filterCurrentlyInRoomProvidersOutOfArrayList(_providerList.getFilteredCareTeamProviders());
        ArrayList<IListableProvider> addedViaRtls = _providerList.filterCurrentlyInRoomProvidersOutOfArrayList(_providerList.getFilteredAddedViaRTLSProviders());

        boolean hasCurrentlyInEncounter = !currentProviders.isEmpty();
        boolean hasStandardCareTeam = !standardCareTeam.isEmpty();
        boolean hasAddedViaRTLS = !addedViaRtls.isEmpty();

        //Add header and all items if we have any currently in room providers
        if(hasCurrentlyInEncounter) {
            _data.add(getSectionHeaderTextForCurrentlyInRoomProviders());
            _data.addAll(currentProviders);
        }
        //Add header if we have current or added via RTLS Providers and all items if we have any standard care team providers
        if(hasStandardCareTeam){
            // Example: with only standard care team providers, no header is added and the list is
            // just those providers. With in-room providers as well, the list reads: in-room
            // header, in-room providers, care team header, care team providers.
            if(hasCurrentlyInEncounter|| hasAddedViaRTLS)
                _data.add(getSectionHeaderTextForStandardCareTeamSection());
            _data.addAll(standardCareTeam);
        }
        //Add header and all items if we have any added via RTLS providers
        if(hasAddedViaRTLS) {
            _data.add(getSectionHeaderTextForAddedViaRTLSProviders());
            _data.addAll(addedViaRtls);
        }
        // The span lookup is reinstalled after every rebuild, and it reads _data at lookup time.
        if (_gridLayoutManager != null) {
            changeGridLayoutSpanSize();
        }
        notifyDataSetChanged();
    }

    @Override
    public ProviderListViewHolderParent onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == PROVIDER_LIST_RECYCLER_ADAPTER_SECTION_HEADER) {
            View sectionHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_sectionheader, parent, false);
            return new ProviderListSectionHeaderViewHolder(sectionHeaderView);
        }else if(viewType == PROVIDER_LIST_RECYCLER_ADAPTER_ITEM){
            View providerListItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerlist_item, parent, false);
            // Only provider rows receive the shared click listener; header rows are not wired to
            // it.
            providerListItemView.setOnClickListener(_clickListener);
            return new ProviderListItemViewHolder(providerListItemView);
        }else{
            // Reached only if getItemViewType returns a code other than the two handled here.
            throw new IllegalArgumentException("Unexpected viewType parameter");
        }
    }


    @Override
    public void onBindViewHolder(ProviderListViewHolderParent holder, int position) {
        // The entry is passed untyped, so the holder created for this position's view type
        // receives a String for headers or a provider for items.
        holder.bind(_data.get(position),_patientContext);

    }

    @Override
    public int getItemViewType(final int position) {
        boolean positionIsSectionHeader = _data.get(position) instanceof String;
        if(positionIsSectionHeader) {
            return PROVIDER_LIST_RECYCLER_ADAPTER_SECTION_HEADER;
        } else{
            return PROVIDER_LIST_RECYCLER_ADAPTER_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

    private void changeGridLayoutSpanSize() {
        if (_gridLayoutManager != null && _providerList != null) { // _gridLayoutManager would only be null if we are using a linear layout manager
            _gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers take the grid's full span count so each starts its own line, while
                    // providers take one cell. Example: with a span count of 3, a header fills all
                    // 3 columns and the next three providers share one row.
                    return _providerList == null || !(_data.get(position) instanceof String) ? 1 : _gridLayoutManager.getSpanCount();
                }
            });
        }
    }

    private String getSectionHeaderTextForAddedViaRTLSProviders(){
        return getProxyAwareString(R.string.wp_care_team_list_providers_added_via_rtls_header_proxy, R.string.wp_care_team_list_providers_added_via_rtls_header);
    }

    private String getSectionHeaderTextForCurrentlyInRoomProviders(){
        return getProxyAwareString(R.string.wp_care_team_list_providers_currently_in_room_header_proxy, R.string.wp_care_team_list_providers_currently_in_room_header);
    }

    private String getSectionHeaderTextForStandardCareTeamSection(){
        return getProxyAwareString(R.string.wp_care_team_list_providers_standard_care_team_header_proxy, R.string.wp_care_team_list_providers_standard_care_team_header);
    }

    /**
     * The proxy resource, formatted with the nickname as its argument, is used only when the user
     * is a proxy, a patient is set, and the nickname has non-whitespace text. Otherwise the plain
     * patient resource is used without arguments.
     */
    private String getProxyAwareString(int resIdForProxy, int resIdForPatient) {
        String nickname = null;
        boolean hasNickname = false;
        if(_patientContext.isPatientProxy() && _patientContext.getPatient() != null){
            nickname = _patientContext.getPatient().getNickname();
            hasNickname = !StringUtils.isNullOrWhiteSpace(nickname);
        }
        String result;
        if(hasNickname){
            result = _context.getString(resIdForProxy, nickname);
        }else{
            result = _context.getString(resIdForPatient);
        }
        return result;
    }
}
