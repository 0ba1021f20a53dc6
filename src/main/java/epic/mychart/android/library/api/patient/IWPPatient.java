package epic.mychart.android.library.api.patient;

import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;

import epic.mychart.android.library.api.shared.IWPPerson;

/**
 * A patient whose record the logged-in user can access.
 */
public interface IWPPatient extends IWPPerson, IPEPatient, IPEPatientIndex {
}
