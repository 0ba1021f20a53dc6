/*
 * Maps an Allergy onto a row of the shared health summary list. The title comes from the name, the
 * subtitle from the joined reactions, the icon from the allergy type, and the organization label
 * from the organization count. Inline education is set up only when the adapter's context is both
 * an IComponentHost and a FragmentActivity.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.List;

/**
 * A {@link HealthSummaryListAdapter} for displaying a list of {@link Allergy}.
 *
 */
public class AllergyListAdapter extends HealthSummaryListAdapter<Allergy> {
    public AllergyListAdapter(Context context, List<Allergy> items) {
        super(context, items);
    }

    @Override
    protected String title(Allergy item) {
        return item.getName();
    }

    @Override
    protected String subtitle(Allergy item) {
        // The localized primary separator goes only between items. For example, ["Hives", "Rash"]
        // becomes "Hives", then the separator, then "Rash", and an empty list yields an empty
        // string.
        String reactions = "";
        if (item.getReactions().size() > 0) {
            StringBuilder reactionBuilder = new StringBuilder();
            for (int i = 0; i < item.getReactions().size(); i++) {
                reactionBuilder.append(item.getReactions().get(i));
                if (i < item.getReactions().size() - 1) {
                    reactionBuilder.append(CustomStrings.get(_context, CustomStrings.StringType.ListSeparatorPrimary));
                }
            }
            reactions = reactionBuilder.toString();
        }
        return reactions;
    }

    @Override
    protected int icon(Allergy item) {
        return item.getAllergyType().iconResource();
    }

    @Override
    protected String externalOrganizationLabel(Allergy item) {
        // Exactly one organization shows its name. Any other count, including zero, is formatted
        // into the multiple-organization string; for example, three organizations pass "3".
        if (item.getOrgInfo().size() == 1) {
            OrganizationInfo orgInfo = item.getOrgInfo().get(0);
            return orgInfo.getOrganizationName();
        }
        return String.format(_context.getString(R.string.wp_community_datasource_multiple_organization), String.valueOf(item.getOrgInfo().size()));
    }

    @Override
    protected boolean isExternal(Allergy item) {
        return item.isExternal();
    }

    @Override
    protected List<OrganizationInfo> getOrganizationInfo(Allergy item) {
        return item.getOrgInfo();
    }

    @Override
    protected void initInlineEducation(Allergy item, HealthSummaryViewHolder itemViewHolder) {
        // Both casts below need the context to be an activity that is also a component host;
        // otherwise the row gets no inline education setup.
        if (getContext() instanceof IComponentHost && getContext() instanceof FragmentActivity) {
            itemViewHolder.setupInlineEducationView(item.getAllergyInlineEducationSource(), getPatientContext(), (IComponentHost)getContext(), (FragmentActivity)getContext());
        }
    }
}
