/*
 * Holds a RecyclerView section header row. The constructor finds the header TextView and, when the
 * current organization has a theme, sets its text to the branded header color; the bindHeader
 * overloads set the text and the top padding.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView _headerView;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        _headerView = itemView.findViewById(R.id.wp_section_header_view_holder);
        final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _headerView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Binds the given header string to the viewholder.
     */
    public void bindHeader(String headerString) {
        // Binds with no top padding.
        bindHeader(headerString, 0);
    }

    /**
     * Binds the given header string to the viewholder.
     * @param appContext Required to get the general padding dimension.
     */
    public void bindHeader(String headerString, Context appContext) {
        // The dimension is rounded to whole pixels, so 12.5 becomes 13.
        bindHeader(headerString, Math.round(appContext.getResources().getDimension(R.dimen.wp_general_padding)));
    }

    public void bindHeader(String headerString, int padding) {
        _headerView.setText(headerString);
        // Left, right and bottom padding are reset to 0 on every bind.
        _headerView.setPadding(0, padding, 0 ,0);
    }

}
