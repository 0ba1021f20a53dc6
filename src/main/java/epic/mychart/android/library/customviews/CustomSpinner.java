/*
 * Extends the spinner with open/close tracking and a selection callback. The callback fires on
 * every setSelection call, even when the position is unchanged.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
    private boolean mOpened = false;
    OnItemSelectedListener listener;
    IOnSpinnerEventsListener eListener;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface IOnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    @Override
    public boolean performClick() {
        // The flag stays true until closeEvent is called; nothing in this class calls closeEvent.
        mOpened = true;
        if (eListener != null) eListener.onSpinnerOpened();
        return super.performClick();

    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Parent and view are passed as null and the row ID as 0, so the listener can rely only on
        // the position.
        if (listener != null) this.listener.onItemSelected(null, null, position, 0);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSpinnerEventsListener(IOnSpinnerEventsListener onSpinnerEventsListener) {
        eListener = onSpinnerEventsListener;
    }

    public void closeEvent() {
        mOpened = false;
        if (eListener != null) eListener.onSpinnerClosed();
    }

    public boolean hasBeenOpened() {
        return mOpened;
    }
}
