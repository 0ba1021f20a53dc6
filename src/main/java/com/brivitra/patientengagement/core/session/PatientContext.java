/*
 * Adds the patient being looked at to a UserContext. When read back from a parcel, the patient is
 * found with ContextProvider.findPatient among the patients the provider holds for the restored
 * user, or as that user's own patient record, and is null otherwise. isPatientProxy tells whether
 * that patient is someone other than the user.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

import java.util.List;
import java.util.Objects;

/**
 * A patient whose record a signed-in user is looking at.
 */
public class PatientContext extends UserContext {

    private final IPEPatient _patient;

    PatientContext(IPEOrganization organization, List<IPEUser> users, IPEUser user, List<IPEPatient> patients, IPEPatient patient) {
        super(organization, users, user, patients);
        _patient = patient;
    }

    protected PatientContext(Parcel in) {
        super(in);
        // The user must be restored by super(in) first, since the patient lookup is made for that
        // user.
        _patient = ContextProvider.get().findPatient(getUser(), in.readString());
    }

    public IPEPatient getPatient() {
        return _patient;
    }

    /**
     * @return true when the patient is not the user's own record.
     */
    public boolean isPatientProxy() {
        IPEUser user = getUser();
        String ownPatientId = user != null ? idOf(user.getPatient()) : null;
        // With no own record any non-null patient counts as a proxy; with own record "A", patient
        // "A" gives false and "B" gives true; a null patient always gives false.
        return _patient != null && (ownPatientId == null || !ownPatientId.equals(_patient.getIdentifier()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(idOf(_patient));
    }

    @Override
    public boolean equals(Object o) {
        // The cast is sound because super.equals has already required the same class.
        return super.equals(o) && Objects.equals(idOf(_patient), idOf(((PatientContext) o)._patient));
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(idOf(_patient));
    }

    public static final Creator<PatientContext> CREATOR = new Creator<PatientContext>() {
        @Override
        public PatientContext createFromParcel(Parcel in) {
            return new PatientContext(in);
        }

        @Override
        public PatientContext[] newArray(int size) {
            return new PatientContext[size];
        }
    };
}
