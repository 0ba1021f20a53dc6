/*
 * Represents an encounter's care team provider that can be listed and sorted, adding featured
 * status, feature priority and two presence flags to the base encounter provider data. Its fields
 * are filled by Gson from the named JSON keys or read back from a Parcel, and writeToParcel writes
 * them in the same order after the parent's data. getSortingOptions builds four menu sort choices.
 * Each choice is a comparator that first applies comparePriority, so featured providers lead, then
 * breaks ties by its own key and finally by name.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.careteam.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Extension of {@link EncounterSpecificProviderBase} that fulfills the additional {@link IListableProvider} interface
 */
public class EncounterSpecificListableProvider extends EncounterSpecificProviderBase implements IListableProvider {

    /**
     * These final fields are set only by deserialization or the Parcel constructor and never
     * change afterward.
     */
    @SerializedName("IsFeatured")
    private final boolean _isFeatured;
    /**
     * Among featured providers, lower values sort first; the value is ignored when the provider is
     * not featured.
     */
    @SerializedName("FeaturePriority")
    private final int _featurePriority;
    @SerializedName("IsThereNow")
    private final boolean _thereNow;
    @SerializedName("WasAddedViaRTLS")
    private final boolean _wasAddedViaRTLS;

    /**
     * Builds a new list on each call with four options in this order: recency, name, role, most
     * recently visited. The context supplies the labels, and the role comparator keeps it to look
     * up roles while sorting.
     */
    @NonNull
    @Override
    public ArrayList<ProviderList.SortingOption> getSortingOptions(final Context context) {
        ArrayList<ProviderList.SortingOption> options = new ArrayList<>();
        options.add(
                new ProviderList.SortingOption(
                        R.id.wp_careteam_providerlist_filter_menu_sortby_recency_item,
                        context.getResources().getString(R.string.wp_care_team_sorting_recency_option),
                        new Comparator<IListableProvider>() {
                            @Override
                            public int compare(IListableProvider p1, IListableProvider p2) {
                                // If either item is some other IListableProvider type, the pair
                                // compares as equal under this option.
                                if (p1 instanceof EncounterSpecificListableProvider && p2 instanceof EncounterSpecificListableProvider) {
                                    EncounterSpecificListableProvider ep1 = (EncounterSpecificListableProvider) p1;
                                    EncounterSpecificListableProvider ep2 = (EncounterSpecificListableProvider) p2;
                                    // Featured order decides first; for example, featured
                                    // priorities 2 and 5 give 2 - 5 = -3, so the priority-2
                                    // provider comes first.
                                    int res = ep1.comparePriority(ep2);
                                    if (res != 0) return res;

                                    // Current providers come before non-current ones before any
                                    // dates are compared.
                                    if (ep1.isCurrent() && !ep2.isCurrent()) {
                                        return -1;
                                    } else if (!ep1.isCurrent() && ep2.isCurrent()) {
                                        return 1;
                                    }

                                    // A missing start instant becomes the earliest possible date,
                                    // and comparing d2 to d1 puts newer starts first and undated
                                    // providers last.
                                    Date d1 = ep1.getStartInstant() != null ? ep1.getStartInstant() : new Date(Long.MIN_VALUE);
                                    Date d2 = ep2.getStartInstant() != null ? ep2.getStartInstant() : new Date(Long.MIN_VALUE);
                                    res = d2.compareTo(d1);
                                    if (res != 0) return res;

                                    // The final tie-break is String.compareTo on names, which is
                                    // case-sensitive by character code.
                                    return ep1.getName().compareTo(ep2.getName());
                                }
                                return 0;
                            }
                        }));

        options.add(
                new ProviderList.SortingOption(
                        R.id.wp_careteam_providerlist_filter_menu_sortby_name_item,
                        context.getResources().getString(R.string.wp_care_team_sorting_name_option),
                        new Comparator<IListableProvider>() {
                            @Override
                            public int compare(IListableProvider p1, IListableProvider p2) {
                                if (p1 instanceof EncounterSpecificListableProvider && p2 instanceof EncounterSpecificListableProvider) {
                                    EncounterSpecificListableProvider ep1 = (EncounterSpecificListableProvider) p1;
                                    EncounterSpecificListableProvider ep2 = (EncounterSpecificListableProvider) p2;
                                    int res = ep1.comparePriority(ep2);
                                    if (res != 0) return res;

                                    return ep1.getName().compareTo(ep2.getName());
                                }
                                return 0;
                            }
                        }
                )
        );

        options.add(
                new ProviderList.SortingOption(
                        R.id.wp_careteam_providerlist_filter_menu_sortby_role_item,
                        context.getResources().getString(R.string.wp_care_team_sorting_role_option),
                        new Comparator<IListableProvider>() {
                            @Override
                            public int compare(IListableProvider p1, IListableProvider p2) {
                                if (p1 instanceof EncounterSpecificListableProvider && p2 instanceof EncounterSpecificListableProvider) {
                                    EncounterSpecificListableProvider ep1 = (EncounterSpecificListableProvider) p1;
                                    EncounterSpecificListableProvider ep2 = (EncounterSpecificListableProvider) p2;
                                    int res = ep1.comparePriority(ep2);
                                    if (res != 0) return res;

                                    // Within the same featured rank, roles are ordered by
                                    // String.compareTo on the text returned for this context, and
                                    // names then break ties.
                                    res = ep1.getRole(context).compareTo(ep2.getRole(context));
                                    if (res != 0) return res;

                                    return ep1.getName().compareTo(ep2.getName());
                                }
                                return 0;
                            }
                        }
                )
        );

        options.add(
                new ProviderList.SortingOption(
                        R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item,
                        context.getResources().getString(R.string.wp_care_team_sorting_most_recently_visited_option),
                        new Comparator<IListableProvider>() {
                            @Override
                            public int compare(IListableProvider p1, IListableProvider p2) {
                                if (p1 instanceof EncounterSpecificListableProvider && p2 instanceof EncounterSpecificListableProvider) {
                                    EncounterSpecificListableProvider ep1 = (EncounterSpecificListableProvider) p1;
                                    EncounterSpecificListableProvider ep2 = (EncounterSpecificListableProvider) p2;
                                    int res = ep1.comparePriority(ep2);
                                    if (res != 0) return res;

                                    // Uses the same newest-first order as the recency option but
                                    // on the last time in the room; providers never recorded in
                                    // the room sort last.
                                    Date d1 = ep1.getLastInRoom() != null ? ep1.getLastInRoom() : new Date(Long.MIN_VALUE);
                                    Date d2 = ep2.getLastInRoom() != null ? ep2.getLastInRoom() : new Date(Long.MIN_VALUE);
                                    res = d2.compareTo(d1);
                                    if (res != 0) return res;

                                    return ep1.getName().compareTo(ep2.getName());
                                }
                                return 0;
                            }
                        }
                )
        );
        return options;
    }

    /**
     * @return Whether or not the provider is to be considered featured.
     */
    public boolean isFeatured() { return _isFeatured; }
    /**
     * These accessors are package-private, so they are visible only within the models package.
     */
    boolean isThereNow() { return _thereNow; }
    boolean wasAddedViaRTLS() { return _wasAddedViaRTLS; }

    /**
     * A negative result puts this provider first. Featured beats non-featured, two featured
     * providers order by ascending priority number, and two non-featured providers tie at 0.
     */
    private int comparePriority(EncounterSpecificListableProvider ep) {
        if (_isFeatured && ep._isFeatured) {
            return _featurePriority - ep._featurePriority;
        } else if (_isFeatured) {
            return -1;
        } else if (ep._isFeatured) {
            return 1;
        }
        return 0;
    }

    /**
     * Reads the parent's data first, then the four added values in the exact order writeToParcel
     * writes them; changing either order breaks restoring.
     */
    EncounterSpecificListableProvider(Parcel in) {
        super(in);
        _isFeatured = in.readByte() != 0;
        _featurePriority = in.readInt();
        _thereNow = in.readByte() != 0;
        _wasAddedViaRTLS = in.readByte() != 0;
    }

    public static final Parcelable.Creator<EncounterSpecificListableProvider> CREATOR = new Parcelable.Creator<EncounterSpecificListableProvider>() {
        @Override
        public EncounterSpecificListableProvider createFromParcel(Parcel in) {
            return new EncounterSpecificListableProvider(in);
        }

        @Override
        public EncounterSpecificListableProvider[] newArray(int size) {
            return new EncounterSpecificListableProvider[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first so the Parcel constructor can pass the same stream to super
        // before reading these.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (_isFeatured ? 1 : 0));
        dest.writeInt(_featurePriority);
        dest.writeByte((byte) (_thereNow ? 1 : 0));
        dest.writeByte((byte) (_wasAddedViaRTLS ? 1 : 0));
    }
}
