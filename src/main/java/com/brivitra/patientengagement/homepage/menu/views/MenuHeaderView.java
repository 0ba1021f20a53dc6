/*
 * Renders a menu group header. On the first bind it looks up its text and background child views
 * and keeps them. Each bind tints the background with a translucent copy of the person's color and
 * shows the header text in a fixed black color. It also sets an accessibility description built
 * from that text.
 */
package com.brivitra.patientengagement.homepage.menu.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;

public class MenuHeaderView extends LinearLayout {

    public interface IMenuHeader {
        CharSequence getDisplayText();
    }

    /**
     * Headers match when both display texts are equal ignoring case, so "Billing" and "BILLING"
     * match. The result is false if either header or either text is null, so two headers with null
     * text never count as the same.
     */
    public static boolean isSameHeader(IMenuHeader existingHeader, IMenuHeader newHeader) {
        return existingHeader != null &&
                existingHeader.getDisplayText() != null &&
                newHeader != null &&
                newHeader.getDisplayText() != null &&
                newHeader.getDisplayText().toString().equalsIgnoreCase(existingHeader.getDisplayText().toString());
    }

    private TextView _header;
    private View _content;

    public MenuHeaderView(Context context) {
        super(context);
    }

    public MenuHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MenuHeaderView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * The lookups are cached in fields. bind only calls this while _header is null, so both child
     * views must already exist in the inflated layout before the first bind.
     */
    private void initViewBindings() {
        _header = findViewById(R.id.wp_menu_header_text);
        _content=findViewById(R.id.wp_content_header);
    }

    public void bind(IMenuHeader header, IPEPerson person) {
        if (_header == null) {
            initViewBindings();
        }

        int nColor = person.getColor(getContext());
        // Alpha 76 of 255 gives about 30% opacity. The person's red, green and blue are kept and
        // its own alpha is dropped: 0xFF3366CC becomes argb(76, 0x33, 0x66, 0xCC).
        _content.setBackgroundColor(Color.argb(76,Color.red(nColor),Color.green(nColor),Color.blue(nColor)));
        _header.setText(header.getDisplayText());
        _header.setTextColor(_header.getContext().getResources().getColor(R.color.wp_Black));
        // This reads the text set just above, so it must stay after setText or the description
        // would hold the previous row's text.
        String content = _header.getContext().getResources().getString(R.string.wp_homepage_accessibility_menu_group, _header.getText());
        _header.setContentDescription(content);

    }
}
