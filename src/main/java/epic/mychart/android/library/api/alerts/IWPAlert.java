package epic.mychart.android.library.api.alerts;

import android.content.Context;

import epic.mychart.android.library.api.patient.IWPPatient;

/**
 * An alert shown for one patient, as handed to the host by WPAPIAlerts.
 */
public interface IWPAlert {

    int getCount();

    String getDisplayString(Context context);

    IWPPatient getPatient();
}
