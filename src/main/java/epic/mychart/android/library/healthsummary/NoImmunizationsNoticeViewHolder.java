/*
 * Holds the static no-immunizations notice row, which the adapter never binds.
 */
package epic.mychart.android.library.healthsummary;

import android.view.View;

public class NoImmunizationsNoticeViewHolder extends HealthSummaryViewHolder {
    public NoImmunizationsNoticeViewHolder(View view) {
        super(view);
    }
}
