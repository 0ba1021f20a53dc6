/*
 * Fills in HealthSummaryListAdapter's per-item hooks for HealthIssue models. It supplies the issue
 * name as the title, a localized noted-date line as the subtitle, the organization data and labels
 * for external issues, and the inline education view.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

public class HealthIssueListAdapter extends HealthSummaryListAdapter<HealthIssue>
{
    public HealthIssueListAdapter(Context context, List<HealthIssue> itemList)
    {
        super(context, itemList);
    }

    @Override
    protected String title(HealthIssue healthIssue)
    {
        return healthIssue.getName();
    }

    @Override
    protected String subtitle(HealthIssue healthIssue)
    {
        // An issue without a date yields an empty string, not null.
        String subtitle = "";

        if (healthIssue.getDate() != null)
        {

            String date = DateUtil.dateToString(_context, healthIssue.getDate());
            // The date is formatted for the context first and then inserted into the localized
            // noted-label format string.
            subtitle = _context.getResources()
                                        .getString(R.string.wp_healthissues_notedlabel, date);
        }

        return subtitle;

    }

    @Override
    protected String externalOrganizationLabel(HealthIssue model) {
        // Exactly one organization shows its name. Any other count, including zero, is passed as
        // text into the multiple-organization string; for example three organizations pass "3".
        if (model.getOrgInfo().size() == 1) {
            return model.getOrgInfo().get(0).getOrganizationName();
        } else {
            return String.format(
                    _context.getString(R.string.wp_community_datasource_multiple_organization),
                    String.valueOf(model.getOrgInfo().size())
            );
        }
    }

    @Override
    protected boolean isExternal(HealthIssue model) {
        return model.isExternal();
    }

    @Override
    protected List<OrganizationInfo> getOrganizationInfo(HealthIssue model) {
        return model.getOrgInfo();
    }

    @Override
    protected void initInlineEducation(HealthIssue healthIssue, HealthSummaryViewHolder holder){
        // setupInlineEducationView needs the context both as an IComponentHost and as a
        // FragmentActivity, so any other context skips inline education entirely.
        if ((getContext() instanceof IComponentHost) && (getContext()) instanceof FragmentActivity) {
            // This runs before getHealthIssueInlineEducationSource, so the source is read after
            // the primary code has been generated.
            healthIssue.generatePrimaryCode();
            holder.setupInlineEducationView(healthIssue.getHealthIssueInlineEducationSource(), getPatientContext(),(IComponentHost) getContext(), (FragmentActivity) getContext());
        }
    }
}
