/*
 * Previews to-do progress in one of two layouts, chosen by the item's title. With a title it shows
 * the task list and a progress view; without one it hides the list and shows a completion ring.
 * The ring uses a bold and a soft color that start as built-in blues and are replaced by the
 * organization's branded tint whenever a theme is present. These colors live in fields, so after
 * one themed bind, later binds of this cell keep the branded pair even if the theme is gone.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedToDoTaskControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.ToDoSummaryProgressView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoSummaryFeedItem;

/**
 * Feed cell showing a preview of ToDo tasks.
 */
public class ToDoSummaryFeedCell extends FeedCell {
    /**
     * Color for the unfinished part of the ring. It defaults to 0xFF45ABF2, built from the
     * fractions 0.27, 0.67 and 0.95.
     */
    @ColorInt
    private int _softColor;
    /**
     * Color for the ring text and the finished stroke. It defaults to 0xFF0D69AB; for example, red
     * 0.05 times 255 is 12.75, and adding 0.5 then truncating gives 13.
     */
    @ColorInt
    private int _boldColor;

    private LinearLayout _feedToDoTaskControlContainer;
    private FeedToDoTaskControl _feedToDoTaskControl;
    private ToDoSummaryProgressView _progressView;
    private ImageView _waterMarkImage;

    public ToDoSummaryFeedCell(Context context) {
        super(context);
        // All three constructors set the same defaults, so every cell has both colors before its
        // first bind.
        _softColor = colorFromRGB(0.27f, 0.67f, 0.95f);
        _boldColor = colorFromRGB(0.05f, 0.41f, 0.67f);
    }

    public ToDoSummaryFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        _softColor = colorFromRGB(0.27f, 0.67f, 0.95f);
        _boldColor = colorFromRGB(0.05f, 0.41f, 0.67f);
    }

    public ToDoSummaryFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _softColor = colorFromRGB(0.27f, 0.67f, 0.95f);
        _boldColor = colorFromRGB(0.05f, 0.41f, 0.67f);
    }

    @Override
    public void initViewBindings() {
        super.initViewBindings();
        _feedToDoTaskControlContainer = (LinearLayout) findViewById(R.id.wp_todo_summary_card_item_list);
        _feedToDoTaskControl = (FeedToDoTaskControl) findViewById(R.id.wp_hmp_todo_summary_list_display);
        _progressView = (ToDoSummaryProgressView) findViewById(R.id.wp_todo_progress);
        _waterMarkImage = (ImageView) findViewById(R.id.wp_watermark);
    }

    /**
     * @param model The {@link ToDoSummaryFeedItem} to bind to the view.
     */
    @Override
    public void bind(@NonNull AbstractFeedItem model) {
        super.bind(model);
        if (model instanceof ToDoSummaryFeedItem) {
            ToDoSummaryFeedItem summaryFeedItem = (ToDoSummaryFeedItem) model;
            String titleDisplayText = summaryFeedItem.getTitleDisplayText();
            // Only null selects the ring; an empty title still takes the list branch.
            if (titleDisplayText != null) {
                _displayTextControl.setSemiBoldText(titleDisplayText);
                _feedToDoTaskControlContainer.setVisibility(VISIBLE);
                // The ring is looked up by ID on each bind rather than kept in a field. It is
                // hidden here so it does not linger from an earlier ring bind.
                findViewById(R.id.wp_todo_summary_progress_arc).setVisibility(GONE);
                _feedToDoTaskControl.bind(summaryFeedItem);
                _progressView.bind(summaryFeedItem.getDoneTasks(), summaryFeedItem.getTotalTasks());
            } else {
                _feedToDoTaskControlContainer.setVisibility(GONE);
                ArcProgress progressRing = (ArcProgress) findViewById(R.id.wp_todo_summary_progress_arc);
                progressRing.setVisibility(VISIBLE);
                progressRing.setBottomText(getResources().getString(R.string.wp_homepage_todo_summary_completed));
                OrganizationContext context = ContextProvider.get().getContext();
                if (context.getOrganization() != null && context.getOrganization().getTheme() != null) {
                    _boldColor = context.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                    // An alpha of 76 out of 255 is about 30 percent opacity, which makes the
                    // unfinished stroke a faded version of the branded color.
                    _softColor = ColorUtils.setAlphaComponent(_boldColor, 76);
                }
                progressRing.setTextColor(_boldColor);
                progressRing.setFinishedStrokeColor(_boldColor);
                progressRing.setUnfinishedStrokeColor(_softColor);
                // Math.round rounds half up, so 66.5 percent becomes 67.
                progressRing.setProgress(Math.round(summaryFeedItem.getCompletionPercentage()));
            }
            if (!summaryFeedItem.shouldShowWatermark()) {
                _waterMarkImage.setVisibility(GONE);
            } else {
                _waterMarkImage.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Packs red, green and blue fractions (0 to 1) into an opaque ARGB color.
     */
    private static int colorFromRGB(float red, float green, float blue) {
        // Adding 0.5 before the int cast rounds to the nearest channel value instead of
        // truncating. Inputs must stay between 0 and 1, because a larger fraction exceeds 255 and
        // spills into the next channel's bits.
        final int redValue = (int) (red * 255f + 0.5f);
        final int greenValue = (int) (green * 255f + 0.5f);
        final int blueValue = (int) (blue * 255f + 0.5f);

        return (0xff << 24) | (redValue << 16) | greenValue << 8 | blueValue;
    }
}
