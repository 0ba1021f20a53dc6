package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

/**
 * A class for building an AlertDialog with a ProgressBar and adjustable message.
 *
 */
public class ProgressDialogBuilder extends AlertDialog.Builder {
    private CharSequence _message;
    private boolean _isIndeterminate = true;

    public ProgressDialogBuilder(Context context) {
        // This dialog style is always applied, and no constructor accepts another theme.
        super(context, R.style.WP_Compat_Dialog_Light_NoMinWidth);
    }

    /**
     * Set the progress dialog's message to display.
     *
     * @param message A string to display in the progress dialog below the indicator
     * @return This instance of a dialog builder.
     */
    @Override
    public ProgressDialogBuilder setMessage(CharSequence message) {
        // The message is only stored, and super.setMessage is never called. The text appears in
        // the custom layout instead of AlertDialog's own message area.
        _message = message;
        return this;
    }

    /**
     * Set the progress dialog's message to display.
     *
     * @param resId String resource to display in the progress dialog below the indicator
     * @return This instance of a dialog builder.
     */
    @Override
    public ProgressDialogBuilder setMessage(int resId) {
        // The resource is resolved immediately against the builder's context.
        _message = getContext().getString(resId);
        return this;
    }

    /**
     * Sets whether this dialog is indeterminate, if so the appearance will be different, and
     * the dialog will not display any progress information.
     *
     * @param indeterminate true if this dialog is indeterminate.
     * @return This instance of a dialog builder.
     */
    public ProgressDialogBuilder setIndeterminate(boolean indeterminate) {
        _isIndeterminate = indeterminate;
        return this;
    }

    /**
     * Constructs and returns the designated {@link AlertDialog} with the correct parameters
     * and settings applied.
     *
     * @return An AlertDialog containing an initialized progress dialog
     */
    @Override
    public AlertDialog create() {
        AlertDialog builtDialog = super.create();
        //Inflate this layout manually to inflate the progress view.
        LayoutInflater inflater
                = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout container = new FrameLayout(getContext());
        // The container only supplies layout params for the inflated root. The view stays
        // unattached so setView can host it.
        View view = inflater.inflate(R.layout.wp_loading_dialog, container, false);
        builtDialog.setView(view);

        TextView message = (TextView)view.findViewById(R.id.wp_loading_message);
        // The message is read at create time, so later setMessage calls do not change dialogs
        // already built. A null message leaves the text view empty.
        message.setText(_message);
        ProgressBar progress = (ProgressBar)view.findViewById(R.id.Loading_Progress);
        // Defaults to true. No progress value is ever set here, so false only changes the bar's
        // mode.
        progress.setIndeterminate(_isIndeterminate);

        return builtDialog;
    }
}
