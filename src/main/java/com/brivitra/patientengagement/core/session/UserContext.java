/*
 * Adds the signed-in user to an OrganizationContext, along with a list of persons whose records
 * the user can see. When parceled it writes the user identifier; when read back it finds the user
 * among the provider's users and rebuilds the person list from the patients the provider currently
 * holds for that user. hasProxySubjects is answered from that list's size.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A signed-in user of an organization, with the persons whose records the user can see.
 */
public class UserContext extends OrganizationContext {

    private final IPEUser _user;
    private final List<IPEPerson> _personList;

    UserContext(IPEOrganization organization, List<IPEUser> users, IPEUser user, List<IPEPatient> patients) {
        super(organization, users);
        _user = user;
        // The list is built once here and then returned by getPersonList.
        _personList = buildPersonList(user, patients);
    }

    protected UserContext(Parcel in) {
        super(in);
        // If the user is no longer known, findUser gives null, the person list below is empty and
        // hasProxySubjects is false.
        _user = ContextProvider.get().findUser(in.readString());
        _personList = buildPersonList(_user, ContextProvider.get().getPatients(_user));
    }

    /**
     * The user's own record comes first: the user's patient record when the user is a patient,
     * else the user. The other patients follow.
     */
    private static List<IPEPerson> buildPersonList(IPEUser user, List<IPEPatient> patients) {
        List<IPEPerson> persons = new ArrayList<>();
        // Without a user there are no persons, even when patients are given.
        if (user == null) {
            return persons;
        }
        String ownPatientId = idOf(user.getPatient());
        // A user without a patient record is listed as themself; otherwise the patient record
        // stands in for the user.
        if (ownPatientId == null) {
            persons.add(user);
        }
        if (patients != null) {
            for (IPEPatient patient : patients) {
                if (patient == null) {
                    continue;
                }
                if (ownPatientId != null && ownPatientId.equals(patient.getIdentifier())) {
                    // Example: own record P1 and patients [P2, P1, P3] gives P2, then P1 moved to
                    // the front, then P3, so the list is [P1, P2, P3].
                    persons.add(0, patient);
                } else {
                    persons.add(patient);
                }
            }
        }
        // Covers the own record missing from the patients list: for own record P1 and patients
        // [P2, P3], P1 is put in front to give [P1, P2, P3].
        if (ownPatientId != null && (persons.isEmpty() || !ownPatientId.equals(idOf(persons.get(0))))) {
            persons.add(0, user.getPatient());
        }
        return persons;
    }

    public IPEUser getUser() {
        return _user;
    }

    public List<IPEPerson> getPersonList() {
        return _personList;
    }

    /**
     * @return true when the user can see the record of someone other than themself.
     */
    public boolean hasProxySubjects() {
        // The first entry is always the user's own record, so more than one entry means there are
        // others; [user] gives false, [user, P2] gives true.
        return _personList.size() > 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(idOf(_user));
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(idOf(_user), idOf(((UserContext) o)._user));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(idOf(_user));
    }

    public static final Creator<UserContext> CREATOR = new Creator<UserContext>() {
        @Override
        public UserContext createFromParcel(Parcel in) {
            return new UserContext(in);
        }

        @Override
        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };
}
