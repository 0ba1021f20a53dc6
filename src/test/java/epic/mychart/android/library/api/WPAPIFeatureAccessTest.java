/*
 * Runs the same access check and Intent maker for each portal feature. This is done first for a
 * signed-in patient, then before login, and again with one feature withheld on the server.
 * features() pairs each feature's access supplier with its Intent maker in a fixed order, and each
 * assertion names the feature by its key.
 */
package epic.mychart.android.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import epic.mychart.android.library.api.appointments.WPAPIAppointments;
import epic.mychart.android.library.api.billing.WPAPIBilling;
import epic.mychart.android.library.api.documentcenter.WPAPIDocumentCenter;
import epic.mychart.android.library.api.education.WPAPIEducation;
import epic.mychart.android.library.api.evisit.WPAPIEVisit;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.healthsummary.WPAPIHealthSummary;
import epic.mychart.android.library.api.insurance.WPAPIInsurance;
import epic.mychart.android.library.api.letters.WPAPILetters;
import epic.mychart.android.library.api.medications.WPAPIMedications;
import epic.mychart.android.library.api.messages.WPAPIMessages;
import epic.mychart.android.library.api.questionnaires.WPAPIQuestionnaires;
import epic.mychart.android.library.api.testresults.WPAPITestResults;
import epic.mychart.android.library.api.todo.WPAPIToDo;
import epic.mychart.android.library.api.trackmyhealth.WPAPITrackMyHealth;
import testsupport.AppTestCase;

/** The access checks and Intent makers the host calls before it opens a portal feature. */
public class WPAPIFeatureAccessTest extends AppTestCase {

    /**
     * Pairs a feature's access check with its Intent maker so one loop can test them all; both are
     * method references that run only when the loop calls them.
     */
    private static final class Feature {
        final Supplier<WPAccessResult> access;
        final Function<Context, Intent> intent;

        Feature(Supplier<WPAccessResult> access, Function<Context, Intent> intent) {
            this.access = access;
            this.intent = intent;
        }
    }

    private static Map<String, Feature> features() {
        // LinkedHashMap keeps insertion order, so features are checked in the listed order and the
        // first failing key is predictable.
        Map<String, Feature> all = new LinkedHashMap<>();
        all.put("appointments", new Feature(WPAPIAppointments::accessResultForAppointmentsList, WPAPIAppointments::makeAppointmentsListIntent));
        all.put("billing", new Feature(WPAPIBilling::accessResultForBillingAccountList, WPAPIBilling::makeBillingAccountListIntent));
        all.put("documents", new Feature(WPAPIDocumentCenter::accessResultForDocumentCenter, WPAPIDocumentCenter::makeDocumentCenterIntent));
        all.put("education", new Feature(WPAPIEducation::accessResultForEducation, WPAPIEducation::makeEducationIntent));
        all.put("evisit", new Feature(WPAPIEVisit::accessResultForEvisit, WPAPIEVisit::makeEvisitIntent));
        all.put("summary", new Feature(WPAPIHealthSummary::accessResultForHealthSummary, WPAPIHealthSummary::makeHealthSummaryIntent));
        all.put("insurance", new Feature(WPAPIInsurance::accessResultForInsurance, WPAPIInsurance::makeInsuranceIntent));
        all.put("letters", new Feature(WPAPILetters::accessResultForLetters, WPAPILetters::makeLettersIntent));
        all.put("medications", new Feature(WPAPIMedications::accessResultForMedications, WPAPIMedications::makeMedicationsIntent));
        all.put("messages", new Feature(WPAPIMessages::accessResultForMessageList, WPAPIMessages::makeMessageListIntent));
        all.put("questionnaires", new Feature(WPAPIQuestionnaires::accessResultForQuestionnaires, WPAPIQuestionnaires::makeQuestionnairesIntent));
        all.put("results", new Feature(WPAPITestResults::accessResultForTestResultsList, WPAPITestResults::makeTestResultsListIntent));
        all.put("todo", new Feature(WPAPIToDo::accessResultForToDo, WPAPIToDo::makeToDoIntent));
        all.put("trackmyhealth", new Feature(WPAPITrackMyHealth::accessResultForTrackMyHealth, WPAPITrackMyHealth::makeTrackMyHealthIntent));
        return all;
    }

    @Test
    public void signedInPatientGetsAccessAndAnIntentForEachFeature() {
        startAppAndLogin();
        // Each assertion uses the feature's key as its message, so a failure names the feature;
        // every Intent must target a class in the library's package.
        for (Map.Entry<String, Feature> feature : features().entrySet()) {
            assertEquals(feature.getKey(), WPAccessResult.ACCESS_ALLOWED, feature.getValue().access.get());
            Intent intent = feature.getValue().intent.apply(app());
            assertTrue(feature.getKey(), intent.getComponent().getClassName().startsWith("epic.mychart.android.library."));
        }
    }

    @Test
    public void featuresNeedALoginAndTheirSecurityPoint() {
        startApp();
        // Before login every feature must report NOT_AUTHENTICATED.
        for (Map.Entry<String, Feature> feature : features().entrySet()) {
            assertEquals(feature.getKey(), WPAccessResult.NOT_AUTHENTICATED, feature.getValue().access.get());
        }

        // Listing LETTERS in patient Z100's _disabledFeatures before login must make the letters
        // check give MISSING_SECURITY after login. The Intent maker must then return null rather
        // than an Intent.
        JsonArray disabled = new JsonArray();
        disabled.add("LETTERS");
        server.store().root().getAsJsonObject("patients").getAsJsonObject("Z100").add("_disabledFeatures", disabled);
        assertTrue(loginToPortal("patient", "Passw0rd!").getBoolean("succeeded"));
        assertEquals(WPAccessResult.MISSING_SECURITY, WPAPILetters.accessResultForLetters());
        assertNull(WPAPILetters.makeLettersIntent(app()));
    }
}
