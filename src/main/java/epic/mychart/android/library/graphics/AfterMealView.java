/*
 * Draws a legend marker for after-meal readings: a large polygon in the fill color, with a smaller
 * polygon in the canvas background color painted over it at the same center, so only an outline
 * shows. onDraw centers the marker horizontally, moves it up by a dimension resource and paints it
 * in the normal graph color. Other drawing code can call the static helper with its own center and
 * fill color.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import epic.mychart.android.library.R;

/**
 * Legend view for the view for after meal data points.
 */

public class AfterMealView extends View {

    /**
     * Constructor for the view of the after meal icon.
     */
    public AfterMealView(Context context) {
        super(context);
    }

    public AfterMealView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public AfterMealView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = getWidth() / 2f;
        // The offset is subtracted, so the marker sits above the view's vertical center.
        float y = getHeight() / 2f - getResources().getDimension(R.dimen.wp_tmh_graph_legend_after_meal_offset);
        drawAfterMealMetadataShape(getContext(), canvas, x, y, getResources().getColor(R.color.wp_graph_normal));
    }

    public static void drawAfterMealMetadataShape(Context context, Canvas canvas, double centerX, double centerY, int fillColor) {
        // Example: a circle radius resource of 8 px gives 10 for the inner polygon and 25 for the
        // outer one, so the visible ring is the gap between them.
        float afterMealCircleRadius = context.getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius) * 1.25f;
        GraphicsUtil.drawPolygon(canvas, centerX, centerY, afterMealCircleRadius * 2.5f, 3, fillColor);
        // This must be drawn after the outer polygon so it covers that polygon's middle; swapping
        // the two calls would hide this one.
        GraphicsUtil.drawPolygon(canvas, centerX, centerY, afterMealCircleRadius, 3, context.getResources().getColor(R.color.wp_graph_canvas_background));
    }
}
