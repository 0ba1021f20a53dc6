/*
 * Legend strip under a graph that shows either meal-marker labels for blood glucose or two toggle
 * switches for insulin series, with all of them hidden for the unknown type. The owner must call
 * init with the inflated view tree before any other method, because every view field is looked up
 * there. setMetadataType chooses which children show and then schedules a check that places the
 * two metadata halves side by side or stacked, depending on whether their natural widths fit.
 * Switch changes are reported to switchListener as a list of string codes.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorConverter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.trackmyhealth.FlowsheetHelper;

import java.util.ArrayList;

/**
 * The legend that appears below a graph, showing blood glucose or insulin metadata.
 */
public class GraphLegend extends LinearLayout {

    /**
     * UNKNOWN is the starting value and hides every legend child.
     */
    public enum MetadataType {
        UNKNOWN,
        BLOOD_GLUCOSE,
        INSULIN
    }

    private LinearLayout _metadataContainer;
    private LinearLayout _metadataLeftContainer;
    private LinearLayout _metadataRightContainer;
    private BeforeMealView _beforeMealView;
    private AfterMealView _afterMealView;
    private TextView _metadataLabelLeft;
    private TextView _metadataLabelRight;
    private SwitchCompat _metadataSwitchLeft;
    private SwitchCompat _metadataSwitchRight;

    /**
     * Receives the selected metadata codes on each switch change; when null, changes are not
     * reported anywhere.
     */
    public IGraphMetadataSwitchListener switchListener;

    private MetadataType _metadataType = MetadataType.UNKNOWN;

    public MetadataType getMetadataType() {
        return _metadataType;
    }

    public GraphLegend(Context context) {
        super(context);
    }

    public GraphLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphLegend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binds child views by id from the given tree, which may be an ancestor layout rather than
     * this legend itself, and attaches one shared listener to both switches.
     */
    public void init(View value) {
        _beforeMealView = value.findViewById(R.id.wp_graph_legend_before_meal_view);
        _afterMealView = value.findViewById(R.id.wp_graph_legend_after_meal_view);
        _metadataSwitchLeft = value.findViewById(R.id.wp_graph_legend_switch_left);
        _metadataSwitchRight = value.findViewById(R.id.wp_graph_legend_switch_right);
        _metadataLabelLeft = value.findViewById(R.id.wp_graph_legend_metadata_label_left);
        _metadataLabelRight = value.findViewById(R.id.wp_graph_legend_metadata_label_right);
        _metadataContainer = value.findViewById(R.id.wp_graph_legend_metadata_container);
        _metadataLeftContainer = value.findViewById(R.id.wp_graph_legend_metadata_left_container);
        _metadataRightContainer = value.findViewById(R.id.wp_graph_legend_metadata_right_container);

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rebuilds the whole selection from both switches' current states rather than from
                // the one that changed, so the listener gets ["2","1"] when both are on and an
                // empty list when both are off.
                ArrayList<String> metadataTypes = new ArrayList<String>();

                if (_metadataSwitchLeft.isChecked()) {
                    // The left switch carries the bolus label and GraphView reads "2" as bolus;
                    // the right switch's "1" is read as basal.
                    metadataTypes.add("2");
                }

                if (_metadataSwitchRight.isChecked()) {
                    metadataTypes.add("1");
                }

                if (switchListener != null) {
                    switchListener.didSelectMetadataTypes(metadataTypes);
                }
            }
        };

        _metadataSwitchLeft.setOnCheckedChangeListener(listener);
        _metadataSwitchRight.setOnCheckedChangeListener(listener);
    }

    /**
     * setChecked fires the shared listener for any switch whose state actually changes, so
     * switchListener is notified from here too.
     */
    public void setMetadataSwitchesChecked(boolean leftChecked, boolean rightChecked) {
        _metadataSwitchLeft.setChecked(leftChecked);
        _metadataSwitchRight.setChecked(rightChecked);
    }

    /**
     * Picks labels from the reading range stored by FlowsheetHelper, not from a range passed to
     * this view: a year range gives monthly labels, month or week give daily, and day or any other
     * value gives hourly.
     */
    public void updateInsulinSwitchText() {
        boolean isRTL = LocaleUtil.isRightToLeft(getContext());
        int rangePosition = FlowsheetHelper.retrieveReadingsRange(isRTL);
        DayWeekMonthYear timeRange = DayWeekMonthYear.get(rangePosition, isRTL);

        int left;
        int right;

        switch (timeRange) {
            case YEAR:
                left = R.string.wp_trackmyhealth_bolus_monthly;
                right = R.string.wp_trackmyhealth_basal_monthly;
                break;
            case MONTH:
            case WEEK:
                left = R.string.wp_trackmyhealth_bolus_daily;
                right = R.string.wp_trackmyhealth_basal_daily;
                break;
            case DAY:
            default:
                left = R.string.wp_trackmyhealth_bolus_hourly;
                right = R.string.wp_trackmyhealth_basal_hourly;
                break;
        }

        _metadataSwitchLeft.setText(getResources().getText(left));
        _metadataSwitchRight.setText(getResources().getText(right));
    }

    public void setMetadataType(MetadataType metadataType) {
        _metadataType = metadataType;

        // Every metadata child is hidden first so nothing from a previous type stays visible, then
        // only the children for the new type are shown.
        _metadataSwitchLeft.setVisibility(GONE);
        _metadataSwitchRight.setVisibility(GONE);
        _beforeMealView.setVisibility(GONE);
        _afterMealView.setVisibility(GONE);
        _metadataLabelLeft.setVisibility(GONE);
        _metadataLabelRight.setVisibility(GONE);

        if (_metadataType == MetadataType.BLOOD_GLUCOSE) {
            _metadataLabelLeft.setText(getResources().getText(R.string.wp_trackmyhealth_before_meal));
            _metadataLabelRight.setText(getResources().getText(R.string.wp_trackmyhealth_after_meal));
            _beforeMealView.setVisibility(VISIBLE);
            _afterMealView.setVisibility(VISIBLE);
            _metadataLabelLeft.setVisibility(VISIBLE);
            _metadataLabelRight.setVisibility(VISIBLE);
        } else if (_metadataType == MetadataType.INSULIN) {
            updateInsulinSwitchText();
            _metadataSwitchLeft.setVisibility(VISIBLE);
            _metadataSwitchRight.setVisibility(VISIBLE);

            int normalColor = getResources().getColor(R.color.wp_graph_normal);
            // The right switch gets the normal graph colour with its lightness halved, so the two
            // switches are tinted differently.
            int darkColor = ColorConverter.colorWithLightnessMultiplied(normalColor, 0.5F);
            UiUtil.applyColorToSwitch(_metadataSwitchLeft, normalColor);
            UiUtil.applyColorToSwitch(_metadataSwitchRight, darkColor);
        }

        if (_metadataType != MetadataType.UNKNOWN) {
            // Posted so the width check runs later on the UI thread instead of inside this call;
            // for UNKNOWN the orientation is left unchanged.
            post(new Runnable() {
                @Override
                public void run() {
                    if (metadataFitsHorizontally()) {
                        _metadataContainer.setOrientation(HORIZONTAL);
                    } else {
                        _metadataContainer.setOrientation(VERTICAL);
                    }
                }
            });
        }
    }

    /**
     * Attempt to measure the metadata container, to see if it fits in horizontal orientation.
     * This does not actually lay out the container anywhere.
     * @return if the metadata fits
     */
    public boolean metadataFitsHorizontally() {
        // Measures each half with no size limit to get its natural width, then compares the sum
        // with the legend's current width; halves of 180 and 150 pixels fit a 400 pixel legend but
        // not a 300 pixel one. getWidth is zero before layout, so any content fails the check
        // then.
        _metadataLeftContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        _metadataRightContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int width1 = _metadataLeftContainer.getMeasuredWidth();
        int width2 = _metadataRightContainer.getMeasuredWidth();
        return width1 + width2 <= getWidth();
    }

}
