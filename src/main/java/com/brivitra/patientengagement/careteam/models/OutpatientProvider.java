/*
 * Holds one outpatient care-team provider as read from JSON by Gson and passed between Android
 * components as a Parcelable. It adds roles, specialties, departments, permission flags and
 * per-organization provider IDs to the base provider. Display helpers derive a role and a
 * specialty string by a fixed fallback order, and getSortingOptions builds comparators that share
 * one Collator stored on the instance. When the three organization-to-ID maps are non-empty, they
 * take precedence over the plain permission flags and over the base organization and ID in
 * deciding where messaging or scheduling happens. initMessageProvider and initAppointmentProvider
 * return shallow copies aimed at that organization and ID.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OutpatientProvider
        extends BaseParcelableProvider
        implements IListableProvider, IAppointmentComponentAPI.IAppointmentProvider, IMessagesComponentAPI.IMessageProvider {
    /**
     * Rebuilds instances from a parcel through the private Parcel constructor; Android looks this
     * field up by name, so it must stay public, static and named CREATOR.
     */
    public static final Creator<OutpatientProvider> CREATOR
            = new Creator<OutpatientProvider>() {
        @Override
        public OutpatientProvider createFromParcel(Parcel in) {
            return new OutpatientProvider(in);
        }

        @Override
        public OutpatientProvider[] newArray(int size) {
            return new OutpatientProvider[size];
        }
    };

    /**
     * One entry of the ProviderRoles JSON array; any of its three parts may be null, and getRole,
     * getSpecialty, isPcp and getPcpType null-check each one before use.
     */
    private static class RoleInfo implements Parcelable {
        @SerializedName("Relationship")
        private final Relationship _relationship;
        @SerializedName("PCPType")
        private final PCPType _pcpType;
        @SerializedName("Specialty")
        private final Specialty _specialty;

        public static final Creator<RoleInfo> CREATOR
                = new Creator<RoleInfo>() {
            @Override
            public RoleInfo createFromParcel(Parcel in) {
                return new RoleInfo(in);
            }

            @Override
            public RoleInfo[] newArray(int size) {
                return new RoleInfo[size];
            }
        };

        /**
         * Each part goes through writeParcelable, which records its concrete class so
         * readParcelable can find the matching CREATOR; a null part is written as null and read
         * back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(_relationship, flags);
            dest.writeParcelable(_pcpType, flags);
            dest.writeParcelable(_specialty, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads in the same order writeToParcel writes: relationship, PCP type, specialty.
         */
        private RoleInfo(Parcel in) {
            _relationship = in.readParcelable(Relationship.class.getClassLoader());
            _pcpType = in.readParcelable(PCPType.class.getClassLoader());
            _specialty = in.readParcelable(Specialty.class.getClassLoader());
        }
    }

    /**
     * Shared shape of a coded category, where JSON Value becomes _id and Name becomes _name. The
     * subclasses add only a distinct type, which gives each its own CREATOR for writeParcelable
     * and readParcelable.
     */
    private abstract static class Category implements Parcelable {
        @SerializedName("Value")
        final String _id;
        @SerializedName("Name")
        final String _name;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(_name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads _id then _name, matching writeToParcel; every subclass constructor just delegates
         * here.
         */
        private Category(Parcel in) {
            _id = in.readString();
            _name = in.readString();
        }
    }

    /**
     * getRole shows this category's _name when the role does not carry the PCP code.
     */
    private static class Relationship extends Category {

        public static final Creator<Relationship> CREATOR
                = new Creator<Relationship>() {
            @Override
            public Relationship createFromParcel(Parcel in) {
                return new Relationship(in);
            }

            @Override
            public Relationship[] newArray(int size) {
                return new Relationship[size];
            }
        };

        private Relationship(Parcel in) {
            super(in);
        }
    }

    /**
     * An _id of "1" here is what isPcp reports as true and what makes getRole return the localized
     * PCP label.
     */
    private static class PCPType extends Category {

        public static final Creator<PCPType> CREATOR
                = new Creator<PCPType>() {
            @Override
            public PCPType createFromParcel(Parcel in) {
                return new PCPType(in);
            }

            @Override
            public PCPType[] newArray(int size) {
                return new PCPType[size];
            }
        };

        private PCPType(Parcel in) {
            super(in);
        }
    }

    /**
     * Used inside roles, inside departments and in the top-level Specialties array; getSpecialty
     * reads only its _name.
     */
    private static class Specialty extends Category {
        public static final Creator<Specialty> CREATOR
                = new Creator<Specialty>() {
            @Override
            public Specialty createFromParcel(Parcel in) {
                return new Specialty(in);
            }

            @Override
            public Specialty[] newArray(int size) {
                return new Specialty[size];
            }
        };

        private Specialty(Parcel in) {
            super(in);
        }
    }

    /**
     * getSpecialty looks only at the first department's nested specialty, and only as its last
     * fallback.
     */
    private static class Department implements Parcelable {
        public static final Creator<Department> CREATOR
                = new Creator<Department>() {
            @Override
            public Department createFromParcel(Parcel in) {
                return new Department(in);
            }

            @Override
            public Department[] newArray(int size) {
                return new Department[size];
            }
        };

        @SerializedName("ID")
        private final String _id;
        @SerializedName("Name")
        private final String _name;
        @SerializedName("Specialty")
        private final Specialty _specialty;

        /**
         * Fields go out as id, name, then specialty; the constructor below reads them in that
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(_name);
            dest.writeParcelable(_specialty, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        private Department(Parcel in) {
            _id = in.readString();
            _name = in.readString();
            _specialty = in.readParcelable(Department.class.getClassLoader());
        }
    }

    /**
     * These arrays may be absent from JSON or the parcel, so each reader checks for null;
     * writeTypedArray and createTypedArray carry a null array through a parcel round trip as null.
     */
    @SerializedName("ProviderRoles")
    private final RoleInfo[] _roles;
    @SerializedName("Specialties")
    private final Specialty[] _specialties;
    @SerializedName("Departments")
    private final Department[] _departments;
    @SerializedName("CanMessage")
    private final boolean _canMessage;
    @SerializedName("CanRequestAppointment")
    private final boolean _canRequestAppointment;
    @SerializedName("IsNewSchedulingEnabled")
    private final boolean _isNewSchedulingEnabled;
    @SerializedName("CanDirectSchedule")
    private final boolean _canDirectSchedule;
    @SerializedName("CanHideProvider")
    private final boolean _canHideProvider;
    /**
     * Not final, because setProviderStatus changes it after load; isHidden compares it with
     * Hidden, so null counts as not hidden.
     */
    @SerializedName("ProviderCareTeamStatus")
    private ProviderCareTeamStatus _providerCareTeamStatus;
    @SerializedName("HasAccessToCommCenter")
    private boolean _hasAccessToCommCenter;
    /**
     * Each map pairs an organization with the provider ID to use there for one action, built from
     * a JSON list by GsonUtil.ListToMapAdapter. A non-empty map makes the matching canAny method
     * true regardless of the flag, and its first entry picks both the organization and the ID.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("MessageOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _messageOrgsWithProvIDs = new HashMap<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("DirectScheduleOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _directScheduleOrgsWithProvIDs = new HashMap<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("RequestAppointmentOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _requestAppointmentOrgsWithProvIDs = new HashMap<>();

    /**
     * Set only by getSortingOptions and read at compare time by the comparators it returns, so it
     * stays null until then; a later call replaces it for comparators already handed out as well.
     */
    private Collator _collator;

    @Override
    public Date getOutOfContactEndDate() {
        return null; // out of contact date is not supported for outpatient
    }

    /**
     * @param context The context to be used to access the provider data.
     * @return An empty string if there is no role associated.
     */
    @Override
    public String getRole(Context context) {
        if (_roles != null) {
            // Roles are scanned in order and the first usable one wins. Within one role, PCP code
            // "1" gives the localized PCP label, otherwise the relationship name, otherwise the
            // PCP type name. Example: roles [{Relationship "Specialist"}, {PCPType id "1"}] give
            // "Specialist", because the first role already yields a name.
            for (RoleInfo role : _roles) {
                if (role._pcpType != null && role._pcpType._id != null && role._pcpType._id.equals("1")) {
                    return context.getResources().getString(R.string.wp_care_team_roles_pcp);
                }

                if (role._relationship != null && !StringUtils.isNullOrWhiteSpace(role._relationship._name)) {
                    return role._relationship._name;
                }

                if (role._pcpType != null && !StringUtils.isNullOrWhiteSpace(role._pcpType._name)) {
                    return role._pcpType._name;
                }
            }
        }

        return "";
    }

    public String getSpecialty() {
        // Takes the first non-blank name from the first role's specialty, then the first top-level
        // specialty, then the first department's specialty. Only index 0 of each array is
        // examined, so a blank first element skips that source even when later elements have a
        // name.
        if (_roles != null && _roles.length > 0 && _roles[0]._specialty != null && !StringUtils.isNullOrWhiteSpace(_roles[0]._specialty._name)) {
            return _roles[0]._specialty._name;
        }

        if (_specialties != null && _specialties.length > 0 && !StringUtils.isNullOrWhiteSpace(_specialties[0]._name)) {
            return _specialties[0]._name;
        }

        if (_departments != null && _departments.length > 0 && _departments[0]._specialty != null && !StringUtils.isNullOrWhiteSpace(_departments[0]._specialty._name)) {
            return _departments[0]._specialty._name;
        }

        return "";
    }

    public boolean isExternal() {
        // Uses the base organization, not any of the per-action organizations from the maps.
        return getOrganization().isExternal();
    }

    @Override
    public ArrayList<ProviderList.SortingOption> getSortingOptions(final Context context) {
        ArrayList<ProviderList.SortingOption> filterList = new ArrayList<>();

        // Stored on the instance rather than in a local, so the comparators below see the collator
        // created on the latest call.
        _collator = Collator.getInstance(LocaleUtil.getLanguageLocale());
        // Canonical decomposition makes precomposed and decomposed accented letters compare equal.
        // SECONDARY strength ignores case but still orders by accents, so "smith" and "Smith" tie
        // while "é" and "e" differ.
        _collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        _collator.setStrength(Collator.SECONDARY);

        // relevance keeps the original order
        filterList.add(new ProviderList.SortingOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_relevance_item,
                context.getResources().getString(R.string.wp_care_team_sorting_relevance_option),
                new Comparator<IListableProvider>() {
                    @Override
                    public int compare(IListableProvider first, IListableProvider second) {
                        // Every pair ties, so a stable sort leaves the list in its incoming order.
                        return 0;
                    }
                }));

        filterList.add(new ProviderList.SortingOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_name_item,
                context.getResources().getString(R.string.wp_care_team_sorting_name_option),
                new Comparator<IListableProvider>() {
                    @Override
                    public int compare(IListableProvider first, IListableProvider second) {
                        // Name order uses the shared collator, so names that differ only in case
                        // compare equal.
                        return _collator.compare(first.getName(), second.getName());
                    }
                }));

        // providers with a role come first, ties are broken by name
        filterList.add(new ProviderList.SortingOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_role_item,
                context.getResources().getString(R.string.wp_care_team_sorting_role_option),
                new Comparator<IListableProvider>() {
                    @Override
                    public int compare(IListableProvider first, IListableProvider second) {
                        // getRole is recomputed on every comparison, using the Context captured
                        // from getSortingOptions.
                        String firstRole = first.getRole(context);
                        String secondRole = second.getRole(context);
                        // A blank role counts as missing: ("PCP", "") gives -1, so the provider
                        // with a role sorts first. Two blank roles compare equal through the
                        // collator and fall through to the name.
                        if (!StringUtils.isNullOrWhiteSpace(firstRole) && StringUtils.isNullOrWhiteSpace(secondRole)) {
                            return -1;
                        }
                        if (StringUtils.isNullOrWhiteSpace(firstRole) && !StringUtils.isNullOrWhiteSpace(secondRole)) {
                            return 1;
                        }
                        int result = _collator.compare(firstRole, secondRole);
                        if (result != 0) {
                            return result;
                        }
                        return _collator.compare(first.getName(), second.getName());
                    }
                }));

        // providers with a specialty come first, ties are broken by name
        filterList.add(new ProviderList.SortingOption(
                R.id.wp_careteam_providerlist_filter_menu_sortby_specialty_item,
                context.getResources().getString(R.string.wp_care_team_sorting_specialty_option),
                new Comparator<IListableProvider>() {
                    @Override
                    public int compare(IListableProvider first, IListableProvider second) {
                        // Only this class has getSpecialty, so if either side is another
                        // IListableProvider the pair is ordered by name alone.
                        if (first instanceof OutpatientProvider && second instanceof OutpatientProvider) {
                            String firstSpecialty = ((OutpatientProvider) first).getSpecialty();
                            String secondSpecialty = ((OutpatientProvider) second).getSpecialty();
                            // Same rule as the role sort: a non-blank specialty first, then
                            // collator order of specialties, then name.
                            if (!StringUtils.isNullOrWhiteSpace(firstSpecialty) && StringUtils.isNullOrWhiteSpace(secondSpecialty)) {
                                return -1;
                            }
                            if (StringUtils.isNullOrWhiteSpace(firstSpecialty) && !StringUtils.isNullOrWhiteSpace(secondSpecialty)) {
                                return 1;
                            }
                            int result = _collator.compare(firstSpecialty, secondSpecialty);
                            if (result != 0) {
                                return result;
                            }
                            return _collator.compare(first.getName(), second.getName());
                        }
                        return _collator.compare(first.getName(), second.getName());
                    }
                }));

        return filterList;
    }

    @Override
    public String getId() {
        // The listable ID is the base provider ID, which initMessageProvider and
        // initAppointmentProvider may overwrite on their copies.
        return getProviderID();
    }

    @Override
    public boolean isPcp() {
        // True if any role, not only the first, carries PCP type code "1"; a null roles array
        // means false.
        if (_roles == null)
            return false;

        for (RoleInfo role : _roles) {
            if (role._pcpType != null && role._pcpType._id != null && role._pcpType._id.equals("1")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getPcpType() {
        // Returns the code of the first role that has one, whatever its value, so the result can
        // differ from "1" even when a later role is PCP; returns an empty string when no role has
        // a code.
        if (_roles == null)
            return "";

        for (RoleInfo role : _roles) {
            if (role._pcpType != null && role._pcpType._id != null) {
                return role._pcpType._id;
            }
        }
        return "";
    }

    @Override
    public boolean isIdEncrypted() {
        // Both interface checks report the IDs from this model as not encrypted.
        return false;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    @Override
    public String getPhotoUrl() {
        return getImageURL();
    }

    public boolean canMessage() {
        return _canMessage;
    }

    public boolean canAnyProviderMessage(){
        // Any organization in the map is enough, even when this provider's own CanMessage flag is
        // false.
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canMessage;
    }

    public boolean canRequestAppointment() {
        return _canRequestAppointment;
    }

    public boolean canAnyProviderRequestAppointment() {
        // Same rule as canAnyProviderMessage, applied to the appointment-request map and flag.
        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canRequestAppointment;
    }

    public boolean isNewSchedulingEnabled() {
        return _isNewSchedulingEnabled;
    }

    @Override
    public boolean canDirectSchedule() {
        return _canDirectSchedule;
    }

    public boolean canAnyProviderDirectSchedule() {
        // Same rule again, for the direct-schedule map and flag.
        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canDirectSchedule;
    }

    public boolean canHideProvider() {
        return _canHideProvider;
    }

    public boolean isHidden() {
        return _providerCareTeamStatus == ProviderCareTeamStatus.Hidden;
    }

    public ProviderCareTeamStatus getProviderStatus() {
        return _providerCareTeamStatus;
    }

    public void setProviderStatus(ProviderCareTeamStatus providerCareTeamStatus) {
        _providerCareTeamStatus = providerCareTeamStatus;
    }

    public boolean hasAccessToCommCenter() {
        return _hasAccessToCommCenter;
    }

    public void setHasAccessToCommCenter(boolean hasAccessToCommCenter) {
        _hasAccessToCommCenter = hasAccessToCommCenter;
    }

    public OrganizationInfo getOrgCanMessage() {
        // With no way to message, a new empty OrganizationInfo is returned rather than null.
        if (!canAnyProviderMessage()) {
            return new OrganizationInfo();
        }
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            // The loop returns on the first entry the map's iterator yields; with several
            // organizations, which one that is depends on the map's iteration order, not on any
            // choice made here.
            for (Map.Entry<OrganizationInfo, String> entry : _messageOrgsWithProvIDs.entrySet()) {
                return entry.getKey();
            }
        }
        // Reached when the map is empty but the CanMessage flag is true, so the base organization
        // is used.
        return getOrganization();
    }

    public OrganizationInfo getOrgCanDirectSchedule() {
        // Mirrors getOrgCanMessage for direct scheduling: an empty organization when unavailable,
        // else the first map key, else the base organization.
        if (!canAnyProviderDirectSchedule()) {
            return new OrganizationInfo();
        }
        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            for (Map.Entry<OrganizationInfo, String> entry : _directScheduleOrgsWithProvIDs.entrySet()) {
                return entry.getKey();
            }
        }
        return getOrganization();
    }

    public OrganizationInfo getOrgCanRequestAppointment() {
        // Same three-way result for appointment requests.
        if (!canAnyProviderRequestAppointment()) {
            return new OrganizationInfo();
        }
        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            for (Map.Entry<OrganizationInfo, String> entry : _requestAppointmentOrgsWithProvIDs.entrySet()) {
                return entry.getKey();
            }
        }
        return getOrganization();
    }

    public String getProvIdCanMessage() {
        // Null, not an empty string, marks messaging as unavailable; initMessageProvider then
        // stores that null as the copy's provider ID.
        if (!canAnyProviderMessage()) {
            return null;
        }
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            // Iterates the same map as getOrgCanMessage, so as long as the map is unchanged
            // between the two calls, the ID returned is the one paired with that organization.
            for (Map.Entry<OrganizationInfo, String> entry : _messageOrgsWithProvIDs.entrySet()) {
               return entry.getValue();
            }
        }
        // An empty map with CanMessage true falls back to this provider's own ID.
        return getId();
    }

    public String getProvIdCanDirectSchedule() {
        // Pairs with getOrgCanDirectSchedule in the same way.
        if (!canAnyProviderDirectSchedule()) {
            return null;
        }
        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            for (Map.Entry<OrganizationInfo, String> entry : _directScheduleOrgsWithProvIDs.entrySet()) {
                return entry.getValue();
            }
        }
        return getId();
    }

    public String getProvIdCanRequestAppointment() {
        // Pairs with getOrgCanRequestAppointment in the same way.
        if (!canAnyProviderRequestAppointment()) {
            return null;
        }
        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            for (Map.Entry<OrganizationInfo, String> entry : _requestAppointmentOrgsWithProvIDs.entrySet()) {
                return entry.getValue();
            }
        }
        return getId();
    }

    @Override
    public PEOrganizationInfo getPEOrganization() {
        OrganizationInfo orgInfo;
        // Direct scheduling wins over appointment requests; when neither is possible, the base
        // organization is used.
        if (canAnyProviderDirectSchedule()) {
            orgInfo = getOrgCanDirectSchedule();
        } else if (canAnyProviderRequestAppointment()) {
            orgInfo = getOrgCanRequestAppointment();
        } else {
            orgInfo = getOrganization();
        }
        // Guards against a null result before its fields are copied into PEOrganizationInfo.
        if (orgInfo == null)
            orgInfo = new OrganizationInfo();

        return new PEOrganizationInfo(
                orgInfo.getOrganizationID(),
                orgInfo.getOrganizationName(),
                orgInfo.getLogoUrl(),
                orgInfo.getLinkStatus(),
                orgInfo.isExternal()
        );
    }

    @Override
    public PEOrganizationInfo getPEOrganizationForMessage() {
        OrganizationInfo orgInfo;
        // Messaging has a single permission path, so this uses the message organization when
        // allowed and the base organization otherwise.
        if (canAnyProviderMessage()) {
            orgInfo = getOrgCanMessage();
        } else {
            orgInfo = getOrganization();
        }
        if (orgInfo == null)
            orgInfo = new OrganizationInfo();

        return new PEOrganizationInfo(
                orgInfo.getOrganizationID(),
                orgInfo.getOrganizationName(),
                orgInfo.getLogoUrl(),
                orgInfo.getLinkStatus(),
                orgInfo.isExternal()
        );
    }

    private OutpatientProvider(OutpatientProvider outpatientProvider) {
        // Shallow copy: the arrays and the three maps are shared with the source, so changing a
        // map through the copy also changes the original. _collator is not copied and stays null.
        super(outpatientProvider);

        _roles = outpatientProvider._roles;
        _specialties = outpatientProvider._specialties;
        _departments = outpatientProvider._departments;
        _canMessage = outpatientProvider._canMessage;
        _canRequestAppointment = outpatientProvider._canRequestAppointment;
        _isNewSchedulingEnabled = outpatientProvider._isNewSchedulingEnabled;
        _canDirectSchedule = outpatientProvider._canDirectSchedule;
        _canHideProvider = outpatientProvider._canHideProvider;
        _providerCareTeamStatus = outpatientProvider._providerCareTeamStatus;
        _hasAccessToCommCenter = outpatientProvider._hasAccessToCommCenter;
        _messageOrgsWithProvIDs = outpatientProvider._messageOrgsWithProvIDs;
        _directScheduleOrgsWithProvIDs = outpatientProvider._directScheduleOrgsWithProvIDs;
        _requestAppointmentOrgsWithProvIDs = outpatientProvider._requestAppointmentOrgsWithProvIDs;
    }

    private OutpatientProvider(Parcel in) {
        super(in);

        // Must read in exactly the order writeToParcel writes: base fields, three typed arrays,
        // seven bytes with the status as the sixth, then the three maps. Any mismatch shifts every
        // later read.
        _roles = in.createTypedArray(RoleInfo.CREATOR);
        _specialties = in.createTypedArray(Specialty.CREATOR);
        _departments = in.createTypedArray(Department.CREATOR);

        _canMessage = in.readByte() != 0;
        _canRequestAppointment = in.readByte() != 0;
        _isNewSchedulingEnabled = in.readByte() != 0;
        _canDirectSchedule = in.readByte() != 0;
        _canHideProvider = in.readByte() != 0;
        // The status travels as its one-byte value and is mapped back with fromValue.
        _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(in.readByte());
        _hasAccessToCommCenter = in.readByte() != 0;

        // readMap adds into the maps created by the field initializers, which already exist when
        // this constructor body runs.
        in.readMap(_messageOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_directScheduleOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_requestAppointmentOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeTypedArray(_roles, flags);
        dest.writeTypedArray(_specialties, flags);
        dest.writeTypedArray(_departments, flags);

        dest.writeByte((byte) (_canMessage ? 1 : 0));
        dest.writeByte((byte) (_canRequestAppointment ? 1 : 0));
        dest.writeByte((byte) (_isNewSchedulingEnabled ? 1 : 0));
        dest.writeByte((byte) (_canDirectSchedule ? 1 : 0));
        dest.writeByte((byte) (_canHideProvider ? 1 : 0));
        // A null status is written as NoStatus's value, so the byte is always present and the
        // reader stays aligned.
        dest.writeByte((byte) (_providerCareTeamStatus != null ? _providerCareTeamStatus.getValue() : ProviderCareTeamStatus.NoStatus.getValue()));
        dest.writeByte((byte) (_hasAccessToCommCenter ? 1 : 0));

        dest.writeMap(_messageOrgsWithProvIDs);
        dest.writeMap(_directScheduleOrgsWithProvIDs);
        dest.writeMap(_requestAppointmentOrgsWithProvIDs);
    }

    public OutpatientProvider initMessageProvider() {
        // Works on a copy, so this provider keeps its own ID and organizations. The copy ends up
        // with exactly one organization, the messaging one. Without messaging, it gets a null ID
        // and a single empty organization.
        OutpatientProvider retVal = new OutpatientProvider(this);
        retVal.setProviderID(retVal.getProvIdCanMessage());
        retVal.setOrganizations(new OrganizationInfo[]{retVal.getOrgCanMessage()});
        return retVal;
    }

    public OutpatientProvider initAppointmentProvider() {
        OutpatientProvider retVal = new OutpatientProvider(this);
        // Direct scheduling takes priority over appointment requests, matching getPEOrganization;
        // if neither is allowed, the copy keeps the original ID and organizations.
        if (retVal.canAnyProviderDirectSchedule()) {
            retVal.setProviderID(retVal.getProvIdCanDirectSchedule());
            retVal.setOrganizations(new OrganizationInfo[]{retVal.getOrgCanDirectSchedule()});
        } else if (retVal.canAnyProviderRequestAppointment()) {
            retVal.setProviderID(retVal.getProvIdCanRequestAppointment());
            retVal.setOrganizations(new OrganizationInfo[]{retVal.getOrgCanRequestAppointment()});
        }
        return retVal;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }
}
