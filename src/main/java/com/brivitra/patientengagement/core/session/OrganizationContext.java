/*
 * Forms the root of a chain of contexts: UserContext, PatientContext, EncounterContext and
 * BedsideContext each extend the one before. Each level writes one identifier after its parent's
 * in writeToParcel and reads it back in the same order in its Parcel constructor, resolving it
 * against the ContextProvider singleton. A context read back therefore holds only objects the
 * provider still knows, with null for the rest. Equality and hashing use identifiers only and
 * require the exact same class.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The organization a component works for, with its signed-in users. Contexts are handed out by
 * {@link ContextProvider}; a parceled context carries identifiers and finds its objects in the
 * provider again when it is read back.
 */
public class OrganizationContext implements Parcelable {

    private final IPEOrganization _organization;
    private final List<IPEUser> _users;

    OrganizationContext(IPEOrganization organization, List<IPEUser> users) {
        _organization = organization;
        // ContextProvider passes its own user list, so copying keeps later provider updates from
        // changing this context.
        _users = users != null ? new ArrayList<>(users) : new ArrayList<IPEUser>();
    }

    protected OrganizationContext(Parcel in) {
        String organizationId = in.readString();
        IPEOrganization organization = ContextProvider.get().getOrganization();
        // The organization is restored only if the provider's current one has the same identifier;
        // after a switch to another organization it is null.
        _organization = organization != null && Objects.equals(organization.getIdentifier(), organizationId) ? organization : null;
        // Users are not parceled; the provider's list at read time is used, which may differ from
        // the list when the context was written.
        _users = new ArrayList<>(ContextProvider.get().getUsers());
    }

    public IPEOrganization getOrganization() {
        return _organization;
    }

    public List<IPEUser> getUsers() {
        return _users;
    }

    static String idOf(IPEOrganization organization) {
        return organization != null ? organization.getIdentifier() : null;
    }

    static String idOf(IPEPerson person) {
        return person != null ? person.getIdentifier() : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idOf(_organization));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass keeps contexts of different levels with the same identifiers unequal,
        // and lets subclass equals methods cast safely.
        return o != null && o.getClass() == getClass()
                && Objects.equals(idOf(_organization), idOf(((OrganizationContext) o)._organization));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(idOf(_organization));
    }

    public static final Creator<OrganizationContext> CREATOR = new Creator<OrganizationContext>() {
        @Override
        public OrganizationContext createFromParcel(Parcel in) {
            return new OrganizationContext(in);
        }

        @Override
        public OrganizationContext[] newArray(int size) {
            return new OrganizationContext[size];
        }
    };
}
