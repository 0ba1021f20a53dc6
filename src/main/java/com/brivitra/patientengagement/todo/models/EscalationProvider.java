/*
 * Models a provider record that Gson fills from JSON, or that is built locally from an id and an
 * organization, and that travels between Android components as a Parcelable. Display text is
 * worked out on demand. getTypeString and getSpecialtyString search the provider roles first, then
 * fall back to other lists, and return an empty string when nothing usable turns up. Organization
 * lookups use the first entry of the organization list.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Object containing info about a PE provider.
 */

public class EscalationProvider implements Parcelable {

    /**
     * Rebuilds instances through the parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Creator<EscalationProvider> CREATOR = new Creator<EscalationProvider>() {
        @Override
        public EscalationProvider createFromParcel(Parcel in) {
            return new EscalationProvider(in);
        }

        @Override
        public EscalationProvider[] newArray(int size) {
            return new EscalationProvider[size];
        }
    };
    /**
     * Pcp type value that getTypeString turns into a localized general primary-care label instead
     * of the type's own name.
     */
    private static final String GENERAL_PCP_TYPE_ID = "1";
    @SerializedName("CanDirectSchedule")
    private boolean _canDirectSchedule;

    @SerializedName("CanRequestAppointment")
    private boolean _canRequestAppointment;

    @SerializedName("CanMessage")
    private boolean _canMessage;

    /**
     * Set from the constructor argument or from a parcel; writeToParcel packs it as the fourth
     * flag.
     */
    private boolean _isProviderIdEncrypted;

    @SerializedName("Name")
    private String _name;

    @SerializedName("ProviderRoles")
    private List<RoleInfo> _providerRoles = new ArrayList<>();

    @SerializedName("orgInfo")
    private final List<OrganizationInfo> _orgInfo = new ArrayList<>();

    @SerializedName("Specialties")
    private ArrayList<Specialty> _specialties = new ArrayList<>(1);

    @SerializedName("Departments")
    private List<Department> _departments = new ArrayList<>();

    @SerializedName("ObjectID")
    private String _id;

    @SerializedName("IsPCP")
    private boolean _isPcp;

    @SerializedName("PcpType")
    private String _pcpType;

    @SerializedName("PhotoURL")
    private String _photoUrl;

    private String _localURL;

    @SerializedName("OOCEndDate")
    private String _oocEndDate;

    @SerializedName("HasPhotoOnBlob")
    private boolean _hasPhotoOnBlob;

    /**
     * Reads the four flags packed as one boolean array, then the name, then the four lists, in the
     * same order writeToParcel writes them; changing one side without the other shifts every later
     * read. The lists are already created empty where they are declared, so readList appends into
     * them. Fields that writeToParcel does not write, such as the id, photo URL and pcp fields,
     * keep their defaults (null or false) in the rebuilt instance.
     */
    public EscalationProvider(Parcel in) {
        boolean[] booleanArr = new boolean[4];
        in.readBooleanArray(booleanArr);
        _canDirectSchedule = booleanArr[0];
        _canRequestAppointment = booleanArr[1];
        _canMessage = booleanArr[2];
        _isProviderIdEncrypted = booleanArr[3];

        _name = in.readString();
        in.readList(_providerRoles, RoleInfo.class.getClassLoader());
        in.readList(_orgInfo, OrganizationInfo.class.getClassLoader());
        in.readList(_specialties, Category.class.getClassLoader());
        in.readList(_departments, Department.class.getClassLoader());
    }

    /**
     * Starts the string fields as empty instead of null and puts exactly one organization entry in
     * the list, so getOrganization returns non-null for instances made here.
     */
    public EscalationProvider(String id, PEOrganizationInfo organizationInfo, boolean isIdEncrypted) {
        _id = id;
        _pcpType = "";
        _name = "";
        _photoUrl = "";
        _oocEndDate = "";
        _isProviderIdEncrypted = isIdEncrypted;
        _orgInfo.add(new OrganizationInfo(organizationInfo));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The index order here is the one the parcel constructor reads back: direct schedule,
        // request appointment, message, encrypted id.
        dest.writeBooleanArray(new boolean[]{_canDirectSchedule, _canRequestAppointment, _canMessage, _isProviderIdEncrypted});
        dest.writeString(_name);
        dest.writeList(_providerRoles);
        dest.writeList(_orgInfo);
        dest.writeList(_specialties);
        dest.writeList(_departments);
    }

    public boolean canDirectSchedule() {
        return _canDirectSchedule;
    }

    public boolean canRequestAppointment() {
        return _canRequestAppointment;
    }

    public String getName() {
        return _name;
    }

    /**
     * Returns false when the organization list is empty, so a provider with no organization counts
     * as not external.
     */
    public boolean isExternal() {
        if (getOrganization() != null)
            return getOrganization().isExternal();
        else
            return false;
    }

    /**
     * Only the first organization is used; any further entries are ignored here and in isExternal.
     */
    public OrganizationInfo getOrganization() {
        if (getOrgInfo().size() > 0)
            return getOrgInfo().get(0);
        else
            return null;
    }


    public List<OrganizationInfo> getOrgInfo()
    {
        return _orgInfo;
    }

    public boolean canMessage()
    {
        return _canMessage;
    }

    /**
     * Scans roles in list order and returns from the first role that yields text. Within one role,
     * a non-blank relationship title wins over the pcp type. A pcp type whose value is "1" gives
     * the localized string whatever its name; any other pcp type gives its name if that name is
     * not blank. A role with neither falls through to the next role, and with no match the result
     * is an empty string.
     */
    public CharSequence getTypeString(Context context)
    {
        //Priority 1: Display the provider's relationship, if present.
        List<RoleInfo> providerRoles = getProviderRoles();
        if (providerRoles != null && providerRoles.size() > 0) {
            for (RoleInfo roleInfo : providerRoles) {
                if (roleInfo.getRelationship() != null && !StringUtils.isNullOrWhiteSpace(roleInfo.getRelationship().getTitle())) {
                    return roleInfo.getRelationship().getTitle();
                }
                else if (roleInfo.getPcpType() != null) {
                    if (GENERAL_PCP_TYPE_ID.equals(roleInfo.getPcpType().getValue())) {
                        return context.getString(R.string.wp_todo_change_provider_pcp);
                    }
                    else if (!StringUtils.isNullOrWhiteSpace(roleInfo.getPcpType().getName())) {
                        return roleInfo.getPcpType().getName();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns the first non-blank specialty title from three sources in turn: each role's
     * specialty, then the provider's own specialty list, then each department's specialty. For
     * example, a provider whose roles and specialty list carry no titled specialty, but whose
     * second department does, gets that department's title. An empty string comes back when all
     * three sources give nothing.
     */
    public CharSequence getSpecialtyString()
    {
        //Priority 1: Display the provider's specialty, if present.
        List<RoleInfo> providerRoles = getProviderRoles();
        if (providerRoles != null && providerRoles.size() > 0) {
            for (RoleInfo roleInfo : providerRoles) {
                Specialty s = roleInfo.getSpecialty();
                if (s != null && !StringUtils.isNullOrWhiteSpace(s.getTitle())) {
                    return s.getTitle();
                }
            }
        }

        List<Specialty> specialties = getSpecialties();
        if(specialties != null && specialties.size() >0)
        {
            for(Specialty s : specialties)
            {
                if(s != null && !StringUtils.isNullOrWhiteSpace(s.getTitle())){
                    return s.getTitle();
                }
            }
        }

        List<Department> departments = getDepartments();
        if(departments != null && departments.size() >0)
        {
            for(Department d : departments)
            {
                Specialty s = d.getSpecialty();
                if(s != null && !StringUtils.isNullOrWhiteSpace(s.getTitle())){
                    return s.getTitle();
                }
            }
        }

        return "";
    }

    private List<RoleInfo> getProviderRoles() {
        return _providerRoles;
    }

    private ArrayList<Specialty> getSpecialties()
    {
        return _specialties;
    }

    private List<Department> getDepartments()
    {
        return _departments;
    }

    public String getId() {
        return _id;
    }

    public boolean isIdEncrypted() {
        return _isProviderIdEncrypted;
    }

    public String getPhotoUrl() {
        return _photoUrl;
    }

    public String getLocalURL() {
        return _localURL;
    }

    public String getOocEndDate() {
        return _oocEndDate;
    }

    public boolean hasPhotoOnBlob() {
        return _hasPhotoOnBlob;
    }

    public boolean isPcp() {
        return _isPcp;
    }

    public String getPcpType() {
        return _pcpType;
    }
}
