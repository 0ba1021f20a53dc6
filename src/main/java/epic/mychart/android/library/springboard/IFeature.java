package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Simple interface to define a feature button
 */
interface IFeature
{
    // Used as an alert for buttons that must always have a bang
    int BADGE_IS_BANG = -1;

    String getTitle();
    /**
     * The value may be BADGE_IS_BANG (-1) rather than a count, so a negative number is not a
     * count.
     */
    int getBadgeNum();
    Drawable getIcon(Context context);
    Intent getIntent(Context context);
}
