/*
 * Checks that tapping the first medication in the list opens its detail screen, which shows the
 * prescriber's name.
 */
package epic.mychart.android.library.medications;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.medications.WPAPIMedications;

public class MedicationsActivityTest extends FeatureTestCase {

    @Test
    public void tappedMedicationShowsItsPrescriber() {
        startAppAndLogin();
        Activity list = open(WPAPIMedications.makeMedicationsIntent(app()));
        waitForText(list, "lisinopril 10 MG tablet");
        ListView medications = list.findViewById(R.id.Medications_MedicationHeadersList);
        // performItemClick is given the first row view, position 0 and id 0, so it acts like a tap
        // on that row.
        medications.performItemClick(medications.getChildAt(0), 0, 0);
        Activity detail = open(startedFrom(list));
        waitForText(detail, "Alex Morgan, MD");
    }
}
