package com.brivitra.patientengagement.careteam.models;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * An object that serves as a wrapper for all the encounter-specific providers returned from the server.
 * Includes all-providers list, filtered-providers list, sorting and filtering logic.
 */
public class ProviderList {
    private boolean _showInactiveMembers = false; // Set initial care team visibility. Should default to false on care team load.
    private boolean _showHiddenProviders = false; // Set initial care team visibility. Should default to false on care team load.
    private ArrayList<IListableProvider> _careTeamProviders = new ArrayList<>();
    private ArrayList<IListableProvider> _addedViaRTLSProviders = new ArrayList<>();
    private ArrayList<IListableProvider> _filteredCareTeamProviders = new ArrayList<>();
    private ArrayList<IListableProvider> _currentlyInRoomProviders = new ArrayList<>();

    private final IListableProvider[] _allProviders; // A list of all the providers for this class.
    private SortingOption _sortingOption;            // The current sorting option for the lists that this class manages.

    ProviderList(@NonNull Context context, IListableProvider[] allProviders) {
        if(allProviders == null) {
            _allProviders = new IListableProvider[0];
        }
        else{
            _allProviders = allProviders;
        }
        // The first element decides the branch, and every element is then cast to
        // EncounterSpecificListableProvider. In this branch the array must hold only that type.
        if (_allProviders.length > 0 && _allProviders[0] instanceof EncounterSpecificListableProvider) {
            for (IListableProvider provider : _allProviders) {
                EncounterSpecificListableProvider encounterSpecificProvider = (EncounterSpecificListableProvider) provider;
                // A provider who is no longer current but has a last-in-room time is grouped with
                // the RTLS-added providers, not with the care team.
                boolean isPastInRoomProvider = (!encounterSpecificProvider.isCurrent() && encounterSpecificProvider.getLastInRoom() != null) ;
                if (!encounterSpecificProvider.wasAddedViaRTLS() && !isPastInRoomProvider)
                    _careTeamProviders.add(provider);
                else
                    _addedViaRTLSProviders.add(provider);

                // In-room membership is independent of the split above, so a provider can appear
                // both here and in one of the other two lists.
                if (encounterSpecificProvider.isThereNow()) {
                    _currentlyInRoomProviders.add(provider);
                }
            }
        } else
            _careTeamProviders = new ArrayList<>(Arrays.asList(_allProviders));

        ArrayList<SortingOption> sortingOptions = getSortingOptions(context);
        if(sortingOptions.size() > 0) _sortingOption = sortingOptions.get(0);
        else { // Handle servers that do not provide any sorting option.
            // This comparator ranks every pair as equal. Collections.sort is stable, so the server
            // order is kept.
            _sortingOption = new SortingOption(0,"", new Comparator<IListableProvider>() {
                @Override
                public int compare(IListableProvider lhs, IListableProvider rhs) {
                    return 0;
                }
            });
        }

        // Filtering runs here so the getters return populated lists before any setter is called.
        applyFiltersAndSort();
    }

    /**
     * Determine if at least one of the providers contained in this list has a last-in-room time
     * @return True if at least one provider in the list has a last-in-room time
     */
    public boolean hasAtLeastOneLastInRoomTime(){
        boolean hasAtLeastOneLastInRoomTime = false;
        for(IListableProvider provider : _allProviders){
            if(provider instanceof EncounterSpecificListableProvider) {
                EncounterSpecificListableProvider encounterSpecificProvider = (EncounterSpecificListableProvider) provider;
                if (encounterSpecificProvider.getLastInRoom() != null){
                    hasAtLeastOneLastInRoomTime = true;
                    break;
                }
            }
        }
        return hasAtLeastOneLastInRoomTime;
    }

    /**
     * Get a copy of the current care-team provider list contained after sorting and filtering have been applied.
     * @return The list of filtered care-team providers
     */
    public ArrayList<IListableProvider> getFilteredCareTeamProviders() {
        return new ArrayList<>(_filteredCareTeamProviders);
    }

    /**
     * Get a copy of the rtls provider list contained after sorting and filtering have been applied.
     * @return The list of filtered rtls providers
     */
    public ArrayList<IListableProvider> getFilteredAddedViaRTLSProviders() {
        // Only sorting touches this list. The inactive and hidden settings never change its
        // contents.
        return new ArrayList<>(_addedViaRTLSProviders);
    }

    /**
     * Get a copy of the list of providers currently in the room.
     */
    public ArrayList<IListableProvider> getCurrentlyInRoomProviders(){
        return new ArrayList<>(_currentlyInRoomProviders);
    }

    /**
     * Membership is tested with contains, so it uses equals. The input order is kept, and an empty
     * input gives an empty list.
     */
    public ArrayList<IListableProvider> filterCurrentlyInRoomProvidersOutOfArrayList(ArrayList<IListableProvider> creatingArrayList){
        ArrayList<IListableProvider> newArray = new ArrayList<>();
        ArrayList<IListableProvider> currentlyInRoomProviders = getCurrentlyInRoomProviders();
        for(IListableProvider renderingProv : creatingArrayList){
            if(!currentlyInRoomProviders.contains(renderingProv)){
                newArray.add(renderingProv);
            }
        }
        return newArray;
    }

    /**
     * Determine if this list has at-least one outpatient provider that can be hidden, meaning the list can be filtered.
     * @return True if filtering is possible
     */
    public boolean canFilterHiddenProviders() {
        boolean canFilterHiddenProviders = false;
        // This tests the array's runtime component type, not its elements. An IListableProvider[]
        // holding only OutpatientProvider objects does not pass.
        if (_allProviders.length > 0 && _allProviders instanceof OutpatientProvider[]) {
            for (IListableProvider provider : _allProviders) {
                if (((OutpatientProvider) provider).canHideProvider()) {
                    canFilterHiddenProviders = true;
                    break;
                }
            }
        }
        return canFilterHiddenProviders;
    }

    /**
     * Get whether to include all providers that can be marked as hidden, as determined by the server response, and can be marked as so by the patient
     * @return True if hidden providers should be included, false otherwise.
     */
    public boolean shouldShowHiddenProviders() {
        return _showHiddenProviders;
    }

    /**
     * Set whether to include hidden providers when applying filters to this list, which can lead to a changed list
     * @param showHiddenProviders The new setting for hidden providers
     */
    public void setShowHiddenProviders(boolean showHiddenProviders) {
        _showHiddenProviders = showHiddenProviders;
        applyFiltersAndSort();
    }

    /**
     * Determine if this list holds encounter-specific providers, meaning the list can be filtered by inactive members.
     * @return True if filtering is possible
     */
    public boolean canFilterInactiveMembers() {
        // Only a non-empty list of encounter-specific providers can be filtered by inactivity.
        if (_allProviders.length > 0) return _allProviders instanceof EncounterSpecificListableProvider[];
        else return false;
    }

    /**
     * Get whether to include all providers that are inactive, as determined by the server response.
     * @return True if inactive providers should be included, false otherwise.
     */
    public boolean shouldShowInactiveMembers() {
        return _showInactiveMembers;
    }

    /**
     * Set whether to include inactive encounter-specific providers when applying filters to this list, which can lead to a changed list
     * @param showInactiveMembers The new setting for inactive providers
     */
    public void setShowInactiveMembers(boolean showInactiveMembers) {
        _showInactiveMembers = showInactiveMembers;
        applyFiltersAndSort();
    }

    /**
     * Determine if the list has providers in either the regular or the detailed-rtls view
     * @return True if at least one of the view lists is not empty
     */
    public boolean hasProviders(){
        // Each call copies both lists just to read their sizes.
        return getFilteredCareTeamProviders().size() > 0 || getFilteredAddedViaRTLSProviders().size() > 0;
    }

    /**
     * Get the current sorting option set for this doctor list
     * @return The current sorting option
     */
    public SortingOption getSortingOption() {
        return _sortingOption;
    }

    /**
     * Set the sorting option that is to applied on the list of provider objects and ensure that the updated list comforms to it.
     * @param sortingOption The new sorting option. This must be one returned from getSortingOptions
     */
    public void setSortingOption(SortingOption sortingOption){
        // The option must not be null, because applyFiltersAndSort reads its comparator right
        // away.
        _sortingOption = sortingOption;
        applyFiltersAndSort();
    }

    /**
     * Get an array of possible sorting options for this provider array in the form of SortingOption.
     * @return An ArrayList containing the method for the string returned from getSortingOptionsStrings in the same index
     */
    public ArrayList<SortingOption> getSortingOptions(@NonNull Context context){
        // Options come from the first provider only. The array's component type must be one of the
        // two provider types, by the same array-type test as canFilterHiddenProviders.
        if (_allProviders.length > 0 && (_allProviders instanceof EncounterSpecificListableProvider[] || _allProviders instanceof  OutpatientProvider[])) return _allProviders[0].getSortingOptions(context);
        else return new ArrayList<>();
    }

    /**
     * Get a list of strings based on the output getSortingOptions ensuring that array indices line-up for the same sorting option.
     * @return An ArrayList containing the string to be used to describe the method returned from getSortingOptions in the same index.
     */
    public ArrayList<CharSequence> getSortingOptionsStrings(@NonNull Context context){
        // Built from getSortingOptions so that index i names option i.
        ArrayList<SortingOption> sortingOptions = getSortingOptions(context);
        ArrayList<CharSequence> sortingOptionsStrings = new ArrayList<>();
        for(SortingOption sortingOption : sortingOptions){
            sortingOptionsStrings.add(sortingOption.getName());
        }
        return sortingOptionsStrings;
    }

    /**
     * The branches are exclusive. The hidden-provider filter is consulted only when the inactive
     * filter does not apply, and with no applicable filter the whole care team is shown.
     */
    public void applyFiltersAndSort(){
        _filteredCareTeamProviders.clear();

        // Set initial care team visibility. Should default to false on care team load.
        if(canFilterInactiveMembers() && !shouldShowInactiveMembers()){
            for(IListableProvider provider : _careTeamProviders){
                if(provider instanceof EncounterSpecificListableProvider){
                    EncounterSpecificListableProvider encounterProvider = (EncounterSpecificListableProvider)provider;
                    // With inactive members hidden, only current or featured encounter providers
                    // are kept.
                    if (encounterProvider.isCurrent() || encounterProvider.isFeatured()) _filteredCareTeamProviders.add(provider);
                }
                else _filteredCareTeamProviders.add(provider);
            }
        }
        // Set outpatient hidden providers visibility.
        else if(canFilterHiddenProviders() && !shouldShowHiddenProviders()){
            for(IListableProvider provider : _careTeamProviders){
                if(provider instanceof OutpatientProvider){
                    if (!((OutpatientProvider)provider).isHidden()) _filteredCareTeamProviders.add(provider);
                }
                else _filteredCareTeamProviders.add(provider);
            }
        }
        // Show all care team providers.
        else {
            // This replaces the field's reference, so copies returned earlier by the getters are
            // unaffected.
            _filteredCareTeamProviders = new ArrayList<>(_careTeamProviders);
        }
        // All three lists are re-sorted in place on every call, including the two that are never
        // filtered.
        Collections.sort(_filteredCareTeamProviders, _sortingOption._method);
        Collections.sort(_addedViaRTLSProviders, _sortingOption._method);
        Collections.sort(_currentlyInRoomProviders, _sortingOption._method);
    }

    /**
     * Pairs a display name and id with the comparator that applyFiltersAndSort uses.
     */
    public static class SortingOption {
        private final String _name;
        private final int _id;
        private final Comparator<IListableProvider> _method;

        SortingOption(int id, @NonNull String name, @NonNull Comparator<IListableProvider> method){
            _name = name;
            _id = id;
            _method = method;
        }

        public int getId(){
            return _id;
        }

        public String getName(){
            return _name;
        }
    }
}
