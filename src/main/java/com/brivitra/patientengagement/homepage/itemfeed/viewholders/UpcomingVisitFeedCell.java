/*
 * Shows an upcoming visit: bind sets the visit type as the semi-bold title, hands the visit
 * details to a FeedVisitDetailsControl and toggles the watermark. When the item carries
 * visit-monitoring text, the title control also gets an animated top-right icon whose tap shows
 * that text in a long toast. The icon is tinted with the organization's branded color, which is
 * read from the shared ContextProvider, so the organization and its theme must be set whenever
 * monitoring text is present.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.UpcomingVisitFeedItem;

/**
 * Feed cell representing an upcoming visit.
 */
public class UpcomingVisitFeedCell extends FeedCell {
    private FeedVisitDetailsControl _feedVisitDetailsControl;
    private ImageView _waterMarkImage;

    public UpcomingVisitFeedCell(Context context) {
        super(context);
    }

    public UpcomingVisitFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpcomingVisitFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        super.initViewBindings();
        _feedVisitDetailsControl = (FeedVisitDetailsControl) findViewById(R.id.wp_hmp_visit_display);
        _waterMarkImage = (ImageView) findViewById(R.id.wp_watermark);
    }

    /**
     * @param model The {@link UpcomingVisitFeedItem} to bind to the view.
     */
    @Override
    public void bind(@NonNull AbstractFeedItem model) {
        super.bind(model);
        if (model instanceof UpcomingVisitFeedItem) {
            UpcomingVisitFeedItem upcomingVisitFeedItem = (UpcomingVisitFeedItem) model;
            _displayTextControl.setSemiBoldText(upcomingVisitFeedItem.getVisitTypeDisplayText());
            // Blank or whitespace-only monitoring text skips the icon entirely.
            if (!StringUtils.isNullOrWhiteSpace(upcomingVisitFeedItem.getVisitBeingMonitoredDisplayText())) {
                // Copied into a final local so the anonymous click listener can capture it.
                final String toastMessage = upcomingVisitFeedItem.getVisitBeingMonitoredDisplayText();
                _displayTextControl.setTopRightIcon(R.drawable.wp_icon_geo_monitored_active_animated, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.makeText(getContext(), toastMessage, Toast.LENGTH_LONG).show();
                    }
                });
                // Tinting comes after setTopRightIcon because it works on the drawable the control
                // now holds.
                UiUtil.colorifyDrawable(_displayTextControl.getTopRightDrawable(), ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                // Only an animated drawable is started; a static one is simply shown tinted.
                if (_displayTextControl.getTopRightDrawable() instanceof Animatable) {
                    ((Animatable) (_displayTextControl.getTopRightDrawable())).start();
                }
            }
            // Details are bound on every call, whether or not the monitoring icon was set.
            _feedVisitDetailsControl.bind(upcomingVisitFeedItem.getVisitDetails());
            if (!upcomingVisitFeedItem.shouldShowWatermark()) {
                _waterMarkImage.setVisibility(GONE);
            } else {
                _waterMarkImage.setVisibility(VISIBLE);
            }
        }
    }
}
