package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.GenericUtil;

public final class PatientDisplayManager {

    //Class contains static methods only
    private PatientDisplayManager(){}

    /**
     * Returns the name of the user to be displayed in the proxy disclaimer message.
     */
    public static String getNameForProxyDisclaimer(PatientAccess patient){
        String legalName = patient.getLegalName();

        return !StringUtils.isNullOrWhiteSpace(legalName) ? legalName : patient.getName();
    }

    /**
     * @param patient The user who is refused.
     */
    public static String getNameForRefusalPatient(Context context, PatientAccess patient, boolean preferNickname){
        if(!patient.isRefusalPatient()){
            return "";
        }

        // The name used is the nickname when preferred, otherwise the legal name, falling back to
        // the name when that is blank.
        String patientName = preferNickname ? patient.getNickname() :
                !StringUtils.isNullOrWhiteSpace(patient.getLegalName()) ?
                        patient.getLegalName() : patient.getName();

        return context.getString(R.string.wp_patient_refusal_name, patientName,
                GenericUtil.getDisplayableServiceAreaString(context, patient));
    }
}
