package epic.mychart.android.library.webapp;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

/**
 * Converts Session's index-based user and patient state into the contexts WebSessionManager
 * expects. Every method rebuilds those contexts from Session at call time.
 */
public class WebSessionManagerMyChartHelper {

    /**
     * Kept distinct from -1 so callers can tell "no session" apart from "session without an
     * indexed patient".
     */
    private static final int NO_SESSION = -100;

    /**
     * Set up the web session at user log in.
     * 
     * <p>Must be called after setting the user in {@link Session}
     */
    public static void onUserLogInSetUpSession(final Context context, int patientIndex) {
        WebSessionManager.onUserLogInSetUpSession(context, getCurrentUser(), getPatient(patientIndex));
    }

    /**
     * Call when the current patient changes.
     *
     * <p>Must be called after setting the patient in {@link Session}
     */
    public static void onPatientContextChanged(final Context context, int patientIndex) {
        WebSessionManager.onPatientContextChanged(context, getCurrentUser(), getPatient(patientIndex));
    }

    /**
     * @return the current patient index for the session state, -100 if there is no session;
     * -1 if there is no session patient or it is not a {@link PatientAccess}, otherwise the index.
     */
    public static int getSessionPatientIndex() {
        // The user context is checked first. A missing user gives NO_SESSION even if a patient
        // context exists.
        if (WebSessionManager.getSessionUserContext() == null) {
            return NO_SESSION;
        }

        PatientContext patientContext = WebSessionManager.getSessionPatientContext();
        if (patientContext == null) {
            return -1;
        }

        IPEPatient patient = patientContext.getPatient();
        // A session patient that is not a PatientAccess has no index here and reports -1.
        if (patient instanceof PatientAccess) {
            return ((PatientAccess)patient).getPatientIndex();
        }
        return -1;
    }

    /**
     * Keeps the current web session set up for the current user and patient.
     */
    public static void maintainCurrentSessionSetup(final Context context, int patientIndex) {
        WebSessionManager.maintainCurrentSessionSetup(context, getCurrentUser(), getPatient(patientIndex));
    }

    /**
     * Call at any time you want to use the web session.
     */
    public static void onPrepareForWebSessionUse(final Context context, int patientIndex) {
        WebSessionManager.onPrepareForWebSessionUse(context, getCurrentUser(), getPatient(patientIndex));
    }

    /**
     * @return whether direct URLs are supported for the current user
     */
    public static boolean isDirectUrlSupported() {
        return WebSessionManager.isDirectUrlSupported(getCurrentUser());
    }

    /**
     * Extra clean up at client logout
     */
    public static void onClientLogoutStarted() {
        WebSessionManager.onClientLogoutStarted();
    }

    private static UserContext getCurrentUser() {
        return ContextProvider.get().getContext(Session.getServer(), Session.getUser());
    }

    /**
     * Built from Session at call time, so Session must already hold the patient at patientIndex.
     */
    private static PatientContext getPatient(int patientIndex) {
        return ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getPatientAtIndex(patientIndex));
    }

}
