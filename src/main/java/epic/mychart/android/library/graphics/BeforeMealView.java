/*
 * Draws a legend marker for before-meal readings: a filled square with a smaller square in the
 * canvas background color painted over it, leaving a square ring. onDraw centers the marker
 * horizontally, moves it up by a dimension resource and paints it in the normal graph color. Other
 * drawing code can call the static helper to place the same marker at any point and in any color.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import epic.mychart.android.library.R;

/**
 * Legend view for the view for before meal data points.
 */
public class BeforeMealView extends View{

    /**
     * Method to call the constructor for the view of the before meal icon.
     * @param context
     */
    public BeforeMealView(Context context) {
        super(context);
    }

    public BeforeMealView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public BeforeMealView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = getWidth() / 2f;
        float y = getHeight() / 2f - getResources().getDimension(R.dimen.wp_tmh_graph_legend_before_meal_offset);
        drawBeforeMealMetadataShape(getContext(), canvas, x, y, getResources().getColor(R.color.wp_graph_normal));
    }

    public static void drawBeforeMealMetadataShape(Context context, Canvas canvas, float x, float y, int fillColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float radius = context.getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);

        // Example: a radius of 6 px at center (50, 40) gives an outer square spanning 38 to 62
        // across and an inner one spanning 44 to 56, so the ring is one radius wide.
        RectF outer = new RectF(x - 2*radius, y - 2*radius, x + 2*radius, y + 2*radius);
        RectF inner = new RectF(x - radius, y - radius, x + radius, y + radius);

        paint.setColor(fillColor);
        canvas.drawRect(outer, paint);
        paint.setColor(context.getResources().getColor(R.color.wp_graph_canvas_background));
        // This is drawn after the outer square so it covers that square's middle with the
        // background color.
        canvas.drawRect(inner, paint);
    }
}
