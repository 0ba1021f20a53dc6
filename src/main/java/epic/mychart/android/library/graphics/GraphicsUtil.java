package epic.mychart.android.library.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

final class GraphicsUtil {
    /**
     * This is the absolute tolerance for comparing doubles. Values closer than 0.00001 count as
     * equal.
     */
    private static final double EPS = 1E-5;

    private GraphicsUtil() {}

    static boolean isEqual(double left, double right) {
        return Math.abs(left - right) < EPS;
    }

    static boolean isZero(double val) {
        return isEqual(val, 0);
    }

    /**
     * Magnitudes of a million or more collapse to "1M", ">1M", "1B" or ">1B". Billions are checked
     * first, so 2,500,000,000 gives ">1B" rather than ">1M". From 1000 upward values are shown in
     * K. For example, 1234.5 with 1 decimal gives "1.2K". Below 1000 the value is rounded half up,
     * and the '#' digits drop trailing zeros, so 5.0 gives "5".
     */
    static String shortenDouble(double val, final int DECIMALS) {
        int SHORTENING_NUMS[] = new int[] {1000000000, 1000000};
        String SUFFIXES[] = new String[] {"B", "M"};

        char ROUNDING_TOKEN = '#';
        char PERIOD = '.';
        char ZERO = '0';

        double abs = Math.abs(val);
        for (int i = 0; i < SHORTENING_NUMS.length; i++) {
            if (isEqual(abs, SHORTENING_NUMS[i])) {
                return (val >= 0 ? "1" : "-1") + SUFFIXES[i];
            }
            if (abs > SHORTENING_NUMS[i]) {
                return (val >= 0 ? ">1" : "<-1") + SUFFIXES[i];
            }
        }

        // Backup current Locale. Force US for language formatting.
        Locale restorer = Locale.getDefault();
        Locale.setDefault(Locale.US);

        StringBuilder format = new StringBuilder();
        format.append(ZERO);

        if (DECIMALS > 0) {
            format.append(PERIOD);
        }

        for (int i = 0; i < DECIMALS; i++) {
            format.append(ROUNDING_TOKEN);
        }

        String formatted;
        DecimalFormat decimalFormat = new DecimalFormat(format.toString());
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        if (abs >= 1000) {
            formatted = decimalFormat.format((val / 1000)) + "K";
        } else {
            formatted = decimalFormat.format(val);
        }

        // Restore language
        Locale.setDefault(restorer);

        return formatted;
    }

    public static boolean isNullOrWhiteSpace(CharSequence input) {
        return input == null || input.toString().trim().isEmpty();
    }

    /**
     * Draws a filled regular polygon centred on (centerX, centerY), with its first vertex straight
     * above the centre. For example, 4 points give a diamond with 90 degrees between vertices.
     */
    public static void drawPolygon(Canvas canvas, double centerX, double centerY, float distanceToPoint, int numberOfPoints, int color) {
        double theta = 2 * Math.PI / numberOfPoints;

        // Place a point directly above the center of the icon
        Path path = new Path();
        path.moveTo((float)centerX, (float)centerY - distanceToPoint);

        // Traverse a circle of radius distanceToPoint with an equal arc between each point
        // We draw the shape by starting at the top and adding the outer points in a clockwise arrangement.
        // The closePath method finalizes it by making a line from the last point in the loop
        // back to the starting point
        for (int pointNumber = 1; pointNumber <= numberOfPoints; pointNumber++)
        {
            //Compute Relative Point Position
            double relativeXPosition = distanceToPoint * Math.sin(theta * pointNumber);
            // The cosine is negated because canvas y grows downward. Increasing angles then walk
            // clockwise from the top, and the final vertex lands back on the top point.
            double relativeYPosition = distanceToPoint * -Math.cos(theta * pointNumber);

            path.lineTo((float)(centerX + relativeXPosition), (float)(centerY + relativeYPosition));
        }

        path.close();

        Paint polygonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        polygonPaint.setColor(color);
        polygonPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, polygonPaint);
    }
}
