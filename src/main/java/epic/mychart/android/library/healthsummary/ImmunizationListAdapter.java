/*
 * Binds a mixed list of immunizations, screenings and a no-immunizations notice to rows.
 * getItemViewType picks a layout for each item and onBindViewHolder fills it in. Immunization rows
 * reuse the base adapter's holder and show the name as title and the joined dates as subtitle.
 * Screening rows get their own holder type, and the notice row uses a static layout that is never
 * bound.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.List;

/**
 * Adapter to house immunization elements
 */
public class ImmunizationListAdapter extends HealthSummaryListAdapter<ImmunizationListElement> {

    /**
     * View type ids. onCreateViewHolder and getItemViewType must agree on them, because binding
     * casts holders based on the item's class.
     */
    private static final int VIEW_TYPE_IMMUNIZATION = 0;
    private static final int VIEW_TYPE_SCREENING = 1;
    private static final int VIEW_TYPE_NO_IMMUNIZATIONS = 2;

    public ImmunizationListAdapter(Context context, List<ImmunizationListElement> items) {
        super(context, items);
    }

    @Override
    public HealthSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HealthSummaryViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_IMMUNIZATION:
                // Immunization rows use whatever holder the base adapter inflates.
                holder = super.onCreateViewHolder(parent, viewType);
                break;
            case VIEW_TYPE_SCREENING:
                View view = LayoutInflater.from(_context).inflate(R.layout.wp_hsu_screening, parent, false);
                holder = new ScreeningViewHolder(view);
                break;
            // The default covers the notice type and any other value, including null items.
            default:
                view = LayoutInflater.from(_context).inflate(R.layout.wp_hsu_no_immunizations_notice, parent, false);
                holder = new NoImmunizationsNoticeViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(HealthSummaryViewHolder holder, int position) {
        ImmunizationListElement immunizationListElement = _items.get(position);

        // A null item leaves the recycled row as it was.
        if (immunizationListElement == null) {
            return;
        }

        if (immunizationListElement instanceof Immunization) {
            Immunization immunization = (Immunization) immunizationListElement;
            holder.setup(title(immunization), subtitle(immunization));
            holder.setupIcon(icon(immunization));
            holder.setupExternalData(externalOrganizationLabel(immunization), isExternal(immunization), getOrganizationInfo(immunization), title(immunization), _context);
            // Inline education is set up only when the context is both a component host and a
            // FragmentActivity, since the holder method needs both.
            if (getContext() instanceof IComponentHost && getContext() instanceof FragmentActivity) {
                holder.setupInlineEducationView(immunization.getImmunizationInlineEducationSource(), getPatientContext(), (IComponentHost) getContext(), (FragmentActivity) getContext());
            }
        } else if (immunizationListElement instanceof Screening) {
            // The cast to ScreeningViewHolder holds because getItemViewType maps every Screening
            // to the screening type. Notice rows match neither branch and are not bound.
            Screening screening = (Screening) immunizationListElement;
            ((ScreeningViewHolder) holder).setup(screening, _context);
        }
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    /**
     * Elements that are not immunizations get an empty title. An immunization returns its name as
     * stored, which may be null.
     */
    @Override
    protected String title(ImmunizationListElement immunizationListElement) {
        String immunizationName = "";
        if (immunizationListElement != null && immunizationListElement instanceof Immunization) {
            Immunization immunization = (Immunization) immunizationListElement;
            immunizationName = immunization.getName();
        }
        return immunizationName;
    }

    /**
     * Joins the dates with the localized primary list separator: three dates give first,
     * separator, second, separator, third. No dates gives an empty subtitle.
     */
    @Override
    protected String subtitle(ImmunizationListElement immunizationListElement) {
        String dates = "";
        if (immunizationListElement != null && immunizationListElement instanceof Immunization) {
            Immunization immunization = (Immunization) immunizationListElement;
            if (immunization.getDates().size() > 0) {
                StringBuilder datesBuilder = new StringBuilder();
                datesBuilder.append(DateUtil.dateToString(_context, immunization.getDates().get(0)));

                for (int i = 1; i < immunization.getDates().size(); i++) {
                    datesBuilder.append(CustomStrings.get(_context, CustomStrings.StringType.ListSeparatorPrimary));
                    datesBuilder.append(DateUtil.dateToString(_context, immunization.getDates().get(i)));
                }

                dates = datesBuilder.toString();
            }
        }

        return dates;
    }

    @Override
    public int getItemViewType(int position) {
        ImmunizationListElement item = _items.get(position);
        if (item != null) {
            if (item instanceof Immunization) {
                return VIEW_TYPE_IMMUNIZATION;
            } else if (item instanceof Screening) {
                return VIEW_TYPE_SCREENING;
            } else {
                return VIEW_TYPE_NO_IMMUNIZATIONS;
            }
        }

        return VIEW_TYPE_NO_IMMUNIZATIONS;
    }
}
