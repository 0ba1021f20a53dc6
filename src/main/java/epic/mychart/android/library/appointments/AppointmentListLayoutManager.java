package epic.mychart.android.library.appointments;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * An extension of LinearLayoutManager that returns false for supportsPredictiveItemAnimations, so predictive add and
 * remove animations are not used.
 */
public class AppointmentListLayoutManager extends LinearLayoutManager {
    public AppointmentListLayoutManager(Context context) {
        super(context);
    }

    public AppointmentListLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public AppointmentListLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false makes RecyclerView skip the predictive pre-layout pass, so items that are
     * added or removed animate only with simple appear and disappear animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations(){
        return false;
    }


}
