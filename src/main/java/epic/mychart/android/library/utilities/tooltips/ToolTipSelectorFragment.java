/*
 * Shows a multi-choice dialog of the tool names from ToolTipManager, with each box checked
 * according to the current enabled flags, and writes each toggle back by its list position.
 */
package epic.mychart.android.library.utilities.tooltips;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;

public class ToolTipSelectorFragment extends DialogFragment {

    public static ToolTipSelectorFragment getInstance() {
        return new ToolTipSelectorFragment();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.wp_preferences_tool_tips_title)
                .setMultiChoiceItems(ToolTipManager.getToolTips(), ToolTipManager.getActiveToolTips(), (dialogInterface, i, b) -> {
                    // The item index i is the same position used in the enabled-flags array.
                    ToolTipManager.setToolTipActive(i, b);
                }).setPositiveButton(R.string.wp_generic_close, (dialogInterface, i) -> { });

        return builder.create();
    }

}
