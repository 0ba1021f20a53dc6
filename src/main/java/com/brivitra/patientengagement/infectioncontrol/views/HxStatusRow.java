package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;

public class HxStatusRow extends LinearLayout {
    static final int HIGH_CONTRAST_RED = Color.parseColor("#D80000");
    private TextView _primaryText;
    private TextView _subtext;
    private ImageView _icon;

    public HxStatusRow(Context context) {
        super(context);
        init(context);
    }

    public HxStatusRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HxStatusRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HxStatusRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    int getLayoutId() {
        return R.layout.covid_status_hx_status_row;
    }

    private void init(Context context) {
        View root = inflate(context, getLayoutId(), this);

        _icon = root.findViewById(R.id.wp_covid_status_hx_status_icon);
        _primaryText = root.findViewById(R.id.wp_covid_status_hx_status_primary_text);
        _subtext = root.findViewById(R.id.wp_covid_status_hx_status_subtext);
    }

    /**
     * Binds information to the HxStatusRow.
     * @param primaryText Text to be displayed upon the primary text of the HxStatusRow.
     *                    The style of the primary text depend on the supplied text color.
     * @param subtext String representing the subtext of the row. Hidden when null or blank.
     * @param iconId The icon of the row. Null hides the icon.
     * @param primaryTextColor The color value to be set to the primary text and as the icon's color filter.
     *                       Null sets no color.
     */
    public void bind(String primaryText, String subtext, Integer iconId, Integer primaryTextColor) {
        _primaryText.setText(primaryText);
        _subtext.setText(subtext);

        if(StringUtils.isNullOrWhiteSpace(subtext)){
            _subtext.setVisibility(GONE);
        }

        if(iconId!=null) {
            _icon.setImageResource(iconId);
        } else{
            _icon.setVisibility(INVISIBLE);
        }

        if(primaryTextColor !=null){
            _primaryText.setTextColor(primaryTextColor);
            _icon.setColorFilter(primaryTextColor);
        }
    }

}
