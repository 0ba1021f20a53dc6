package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

import java.util.List;

/**
 * An adapter for use with Health Summary features.
 *
 * @param <T> the type of object being displayed in the list
 */
public abstract class HealthSummaryListAdapter<T> extends RecyclerView.Adapter<HealthSummaryViewHolder> {
    protected Context _context;
    protected List<T> _items;
    protected PatientContext _patientContext;

    /**
     * Constructor. Pass in the context and list of items to display.
     *
     * @param context the context
     * @param list the items to display
     */
    public HealthSummaryListAdapter(final Context context, final List<T> list) {
        _context = context;
        // The caller's list is held by reference; the count and bound items follow whatever that
        // list holds.
        _items = list;
        // The patient context is taken from the session once, when the adapter is built, and
        // reused for every bind.
        _patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
    }

    @Override
    public HealthSummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(_context).inflate(R.layout.wp_hsu_cell, parent, false);
        return new HealthSummaryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HealthSummaryViewHolder holder, int position) {
        // position must be within _items. title is computed twice per bind, once for the text and
        // once for the external-data setup.
        final T currentItem = _items.get(position);
        holder.setup(title(currentItem), subtitle(currentItem));
        holder.setupIcon(icon(currentItem));
        // With the default overrides an item has an empty label, is not external and has null
        // organizations.
        holder.setupExternalData(externalOrganizationLabel(currentItem), isExternal(currentItem), getOrganizationInfo(currentItem), title(currentItem), _context);
        initInlineEducation(currentItem, holder);
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    /**
     * Method to return the context
     *
     * @return the context
     */
    protected Context getContext() {
        return _context;
    }

    /**
     * Method to return the patient context
     *
     * @return the patient context
     */
    protected PatientContext getPatientContext() {
        return _patientContext;
    }

    /**
     * Returns the name of the external organization that populated the list item.
     *
     * @param currentItem The object to provide the label for.
     *
     * @return The string to be displayed as the external Organization label.
     */
    protected String externalOrganizationLabel(T currentItem) {
        // Override in adapters whose items can come from an external organization.
        return "";
    }

    /**
     * Returns the external organizations that populated the list item.
     *
     * @param currentItem The object to provide the organizations for.
     *
     * @return The list of OrganizationInfo objects presumed to be external. May be null.
     */
    @SuppressWarnings("WeakerAccess")
    protected List<OrganizationInfo> getOrganizationInfo(T currentItem) {
        return null;
    }

    /**
     * Returns whether or not the list item is an external item.
     *
     * @param currentItem The object to be displayed.
     *
     * @return Whether or not the list item is an external item.
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean isExternal(T currentItem) {
        return false;
    }

    /**
     * Returns the title of the list item to be displayed.
     *
     * @param currentItem The object to be displayed.
     *
     * @return The title of the specified list item.
     */
    protected abstract String title(T currentItem);

    /**
     * Returns the subtitle of the list item to be displayed.
     *
     * @param currentItem The object to be displayed.
     *
     * @return The subtitle of the specified list item.
     */
    protected abstract String subtitle(T currentItem);

    /**
     * Returns the icon of the list item to be displayed.
     *
     * @param currentItem The object to be displayed.
     *
     * @return The resource ID of the icon for the specified list item.
     */
    protected int icon(T currentItem) {
        // 0 is never a valid Android resource ID, so the default supplies no real icon.
        return 0;
    }

    /**
     * Performs optional initialization for setting up "inline" education.
     *
     * @param currentItem The object to be displayed.
     * @param holder The HealthSummaryViewHolder.
     */
    protected void initInlineEducation(T currentItem, HealthSummaryViewHolder holder) {
        // default: no-op
    }
}
