/*
 * Renders one menu row: a title, an optional subtitle, an optional icon tinted with the person's
 * color, and a bottom spacer. As in the header view, the child views are looked up on the first
 * bind and reused, so a recycled row only updates their content and visibility.
 */
package com.brivitra.patientengagement.homepage.menu.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.IFeature;

public class MenuRowView extends LinearLayout {

    public interface IMenuRow {
        CharSequence getDisplayText();

        CharSequence getSubDisplayText();

        IImageDataSource getIcon(Context context);

        IFeature getFeature();
    }

    private TextView _header;
    private TextView _subtext;
    private ImageLoaderImageView _image;
    private View _spacer;

    public MenuRowView(Context context) {
        super(context);
    }

    public MenuRowView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MenuRowView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Runs once, on the first bind, because bind checks only _header; all four ids must be present
     * in the row layout.
     */
    private void initViewBindings() {
        _header = findViewById(R.id.wp_menu_row_text);
        _image = findViewById(R.id.wp_menu_row_image);
        _spacer = findViewById(R.id.wp_menu_row_spacer);
        _subtext = findViewById(R.id.wp_menu_row_subtext);
    }

    public void bind(final IMenuRow menuRow, boolean isLast, final IPEPerson person) {
        if (_header == null) {
            initViewBindings();
        }

        _header.setText(menuRow.getDisplayText());
        // A null or blank subtitle is removed with GONE, so it takes no space and the title sits
        // alone in the row.
        if (StringUtils.isNullOrWhiteSpace(menuRow.getSubDisplayText())) {
            _subtext.setVisibility(GONE);
        } else {
            _subtext.setVisibility(VISIBLE);
            _subtext.setText(menuRow.getSubDisplayText());
        }

        IImageDataSource image = menuRow.getIcon(_image.getContext());
        // INVISIBLE, not GONE, keeps the icon's layout space. Rows without an icon therefore keep
        // their text at the same offset as rows with one.
        if (image == null) {
            _image.setVisibility(INVISIBLE);
        } else {
            _image.setVisibility(VISIBLE);
            // The processor tints the loaded bitmap in place with the person's color and returns
            // that same drawable. The color is read when the image arrives, not when bind runs.
            _image.setImage(image, null, null, null, new ImageLoaderImageView.IImageProcessor() {
                @Override
                public Drawable processImage(BitmapDrawable image) {
                    UiUtil.colorifyDrawable(image, person.getColor(getContext()));
                    return image;
                }
            });
        }

        // The separating spacer shows under every row except the last one.
        _spacer.setVisibility(isLast ? GONE : VISIBLE);
    }
}
