package epic.mychart.android.library.billing;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListItemAdapter;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;

import java.util.List;

/**
 * An adapter for displaying a list of recent statements, showing each statement's date, balance and read state.
 */
public class RecentStatementListAdapter extends ListItemAdapter<Statement>
{
    /**
     * Caches a row's views. The row itself is kept so its click and background handling can be
     * changed.
     */
    private static class ViewHolder
    {
        View convertView;
        UnreadIndicatorView readIndicator;
        TextView title;
        TextView amount;
    }

    /**
     * Fixed per adapter, so every row gets the same click treatment and rows never need resetting.
     */
    private final boolean hasStatementDetailSecurity;

    /**
     * Sets the class parameters to their default values.
     *
     * @param context
     *            - A Context object representative of the usage of this adapter.
     * @param resource
     *            - An integer representing the list item layout defined in an XML file
     * @param statements
     *            - A list of statements to display as the list data.
     * @param hasStatementDetailSecurity
     *            A boolean representing whether or not the pt has statement security
     */
    public RecentStatementListAdapter(Context context, int resource, List<Statement> statements, boolean hasStatementDetailSecurity) {
        super(context, resource, statements);
        this.hasStatementDetailSecurity = hasStatementDetailSecurity;
    }

    @Override
    protected Object getHolder(View newView) {
        final ViewHolder holder = new ViewHolder();
        // The read indicator may be absent from the row layout, but title and amount are used
        // without checks and must exist.
        holder.readIndicator = (UnreadIndicatorView) newView.findViewById(R.id.StatementListItem_ReadIndicator);
        holder.title = (TextView) newView.findViewById(R.id.StatementListItem_Title);
        holder.amount = (TextView) newView.findViewById(R.id.StatementListItem_Amount);
        holder.convertView = newView;

        return holder;
    }

    @Override
    protected void setViewFromHolder(int position, Statement statement,
                                     Object viewHolder, Context context) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        // if patient does not has statement detail security, remove any possible selection, ripple, and clickable highlights
        if(!hasStatementDetailSecurity)
        {
            // A clickable row handles its own taps, so the ListView's item click listener does not
            // fire and no statement opens.
            holder.convertView.setClickable(true);
            holder.convertView.setBackgroundResource(0);
        }

        if (holder.readIndicator != null) {
            holder.readIndicator.setStyle(UnreadIndicatorView.UnreadIndicatorStyle.BILLING_STATEMENT);
            // Unread means not yet viewed. Recycled rows are set both ways every time.
            holder.readIndicator.setUnread(!statement.isViewed());
        }
        
        // Formatted once and reused for the visible title and the spoken description.
        String dateString = DateUtil.dateToString(getContext(), statement.getDate(), DateUtil.DateFormatType.MEDIUM);
        holder.title.setText(dateString);
        // Unread statements are bold in both the title and the amount. Normal is set explicitly
        // because rows are recycled.
        holder.title.setTypeface(null, statement.isViewed() ? Typeface.NORMAL : Typeface.BOLD);
        // The spoken title differs for unread statements, so the read state is announced and not
        // only shown in bold.
        int stringId = statement.isViewed() ? R.string.wp_billing_voiceover_statement_title
                : R.string.wp_billing_voiceover_statement_title_unread;
        holder.title.setContentDescription(getContext().getString(stringId, dateString));
        holder.amount.setText(GenericUtil.getFormattedCurrency(statement.getBalance()));
        holder.amount.setTypeface(null, statement.isViewed() ? Typeface.NORMAL : Typeface.BOLD);
    }
}
