package epic.mychart.android.library.messages;

import android.app.Activity;
import android.view.View;

import epic.mychart.android.library.customviews.NoDefaultDropdown;

/**
 * Allow class to trigger a custom listener on a view
 */
public class DropdownOnClickListener implements android.view.View.OnClickListener {

    private NoDefaultDropdown button;
    private Activity activity;

    /**
    * @param activity The activity containing the target. Use {@code this} if inside of an activity.
    * If creating this controller from a Fragment, use the fragment's activity.
    * @param button The button to register to click callbacks
    */
    public DropdownOnClickListener(Activity activity, NoDefaultDropdown button) {
        this.button = button;
        this.activity = activity;
    }

    /**
     * The stored activity is passed through because NoDefaultDropdown.onClick takes one. This
     * listener keeps the activity referenced for as long as it lives.
     */
    @Override
    public void onClick(View v) {
        this.button.onClick(activity, v);
    }
}
