/*
 * Binds a section-header row for the health advisory list. It looks up one header TextView once,
 * when the holder is built. Each setup call then sets the header's string resource and, when the
 * current organization has a theme, its branded header text color.
 */
package epic.mychart.android.library.healthadvisories;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

public class DummyHealthAdvisoryViewHolder extends RecyclerView.ViewHolder {

    private TextView _header;

    public DummyHealthAdvisoryViewHolder(View itemView) {
        super(itemView);

        _header = itemView.findViewById(R.id.wp_HealthAdvisories_Header);
    }

    public void setup(@StringRes int header) {
        _header.setText(header);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _header.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * setPadding replaces all four paddings, so left, right and bottom become 0 and top takes
     * paddingTop.
     */
    public void setup(@StringRes int header, int paddingTop) {
        setup(header);
        _header.setPadding(0, paddingTop, 0, 0);
    }
}
