/*
 * Builds one list row per refillable medication. Each row shows the name, optional detail and
 * refill text, and a check box that mirrors the item's selected flag. When the session offers
 * med-level comments, the row also has a button to add or edit a refill comment. Rows are recycled
 * through a ViewHolder kept as the view's tag, so getView must reset every text and visibility on
 * each call. The comment button opens a dialog from displayCommentPopup; accepting it calls
 * updateMedComment, which writes into the shared MedicationForRefill and updates that row's views
 * directly.
 */
package epic.mychart.android.library.medications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.messages.ToastingLengthFilter;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;

public class MedRefillListAdapter extends ArrayAdapter<MedicationForRefill> {

    /**
     * The same list object handed to the superclass, so a position here indexes the same item the
     * adapter reports.
     */
    private final ArrayList<MedicationForRefill> items;
    /**
     * Used to inflate rows, resolve strings, build the comment dialog and reach the keyboard
     * service.
     */
    private final Context ctx;

    public MedRefillListAdapter(Context context, int textViewResourceId, ArrayList<MedicationForRefill> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup medRefillParent) {
        View v = convertView;
        final ViewHolder medRowHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are looked up once and cached in a ViewHolder tag. A recycled row reuses that tag,
        // which is why every view below is set again: otherwise it would keep the previous
        // medication's text and visibility.
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.wp_med_refill_row, medRefillParent, false);

            medRowHolder = new ViewHolder();
            medRowHolder.text = (TextView)v.findViewById(R.id.medicationrefillrow_text);
            medRowHolder.detailedText = (TextView)v.findViewById(R.id.medicationrefillrow_detailedText);
            medRowHolder.refillsRemaining = (TextView)v.findViewById(R.id.medicationrefillrow_refillsRemaining);
            medRowHolder.selectCheckBox = (CheckBox)v.findViewById(R.id.medicationrefillrow_selectCheckBox);
            medRowHolder.addCommentText = (TextView)v.findViewById(R.id.medicationrefillrow_addCommentButton);
            medRowHolder.enteredCommentText = (TextView)v.findViewById(R.id.medicationrefillrow_enteredCommentText);
            v.setTag(medRowHolder);
        }
        else
        {
            medRowHolder = (ViewHolder)v.getTag();
        }
        // The comment button takes the organization's branded bar tint color, reapplied on every
        // bind.
        int color = ContextProvider.getThemeForCurrentOrganization().getBrandedColor(ctx, IPETheme.BrandedColor.BAR_TINT_COLOR);
        medRowHolder.addCommentText.setTextColor(color);

        final MedicationForRefill medForRefill = items.get(position);
        medRowHolder.text.setText(medForRefill.getName(getContext()));
        // Null or whitespace-only detail hides the view with GONE, so it takes no space in the
        // row.
        if (!StringUtils.isNullOrWhiteSpace(medForRefill.getDetailedText())) {
            medRowHolder.detailedText.setVisibility(View.VISIBLE);
            medRowHolder.detailedText.setText(medForRefill.getDetailedText());
        }
        else {
            medRowHolder.detailedText.setVisibility(View.GONE);
        }

        // Same rule for the refill text: shown only when it has non-whitespace content.
        if (!StringUtils.isNullOrWhiteSpace(medForRefill.getRefillText())) {
            medRowHolder.refillsRemaining.setVisibility(View.VISIBLE);
            medRowHolder.refillsRemaining.setText(medForRefill.getRefillText());
        }
        else {
            medRowHolder.refillsRemaining.setVisibility(View.GONE);
        }

        // The check box only reflects the item's flag here; this adapter attaches no listener to
        // it.
        boolean displaySelected = medForRefill.isSelected();
        medRowHolder.selectCheckBox.setChecked(displaySelected);

        // When the comment feature is unavailable, both comment views are hidden whatever the
        // selection.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.MED_LEVEL_COMMENTS)) {
            // The listener is replaced on every bind, so a recycled row opens the dialog for the
            // medication now at this position, not the one it showed before.
            medRowHolder.addCommentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayCommentPopup(medRowHolder, medForRefill);
                }
            });

            // Only selected medications offer a comment. With a saved comment, such as "take with
            // food", the button reads as edit and the formatted comment is shown. Without one, the
            // button reads as add and the comment line is hidden.
            if (medForRefill.isSelected()) {
                medRowHolder.addCommentText.setVisibility(View.VISIBLE);

                if (!StringUtil.isNullOrEmpty(medForRefill.getRefillComment())) {
                    medRowHolder.addCommentText.setText(getContext().getString(R.string.wp_medicationrefill_editCommentButtonLabel));
                    medRowHolder.enteredCommentText.setText(getContext().getString(R.string.wp_medicationrefill_commentText, medForRefill.getRefillComment()));
                    medRowHolder.enteredCommentText.setVisibility(View.VISIBLE);
                }
                else {
                    medRowHolder.addCommentText.setText(getContext().getString(R.string.wp_medicationrefill_addCommentButtonLabel));
                    medRowHolder.enteredCommentText.setVisibility(View.GONE);
                }
            }
            else {
                // Unselected rows reset the label to add before hiding it, so a recycled row
                // cannot carry an edit label over.
                medRowHolder.addCommentText.setText(getContext().getString(R.string.wp_medicationrefill_addCommentButtonLabel));
                medRowHolder.enteredCommentText.setVisibility(View.GONE);
                medRowHolder.addCommentText.setVisibility(View.GONE);
            }
        }
        else {
            medRowHolder.enteredCommentText.setVisibility(View.GONE);
            medRowHolder.addCommentText.setVisibility(View.GONE);
        }

        // The position goes on the comment button's own tag, separate from the row view's tag that
        // holds the ViewHolder.
        medRowHolder.addCommentText.setTag(position); //Record the index of this medication in the list

        return v;
    }

    /**
     * Builds the comment dialog around a layout inflated without a parent. The text field gets two
     * filters: a character-set filter, and a length filter capped at
     * MedRefillActivity.REFILL_COMMENTS_LENGTH_MAX, whose message names that limit. Accept passes
     * the typed text to updateMedComment. The dismiss button has no listener, so it only closes
     * the dialog and leaves the comment as it was.
     */
    private void displayCommentPopup(final ViewHolder medRowHolder, final MedicationForRefill medForRefill) {
        //Inflate the edittext view
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.wp_med_refill_comment_popup, null);

        final EditText commentEntry = (EditText)view.findViewById(R.id.medicationrefill_commententry);
        InputFilter inputFilter = new CharacterSetInputFilter(ctx);
        commentEntry.setFilters(new InputFilter[]{inputFilter, new ToastingLengthFilter(ctx, MedRefillActivity.REFILL_COMMENTS_LENGTH_MAX, ctx.getString(R.string.wp_medicationrefill_refillCommentsMaxlength, String.valueOf(MedRefillActivity.REFILL_COMMENTS_LENGTH_MAX)))});

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getString(R.string.wp_medicationrefill_addCommentPopupTitle, medForRefill.getName(ctx))).setView(view)
                .setPositiveButton(R.string.wp_medicationrefill_addCommentPopupAcceptButtonLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updateMedComment(medRowHolder, medForRefill, commentEntry.getText().toString());
                    }
                })
                .setNegativeButton(R.string.wp_medicationrefill_addCommentPopupDismissButtonLabel, null);
        // The dialog is shown before the field is filled and focused.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        //Prepopulate the comment cell
        if (!StringUtil.isNullOrEmpty(medForRefill.getRefillComment())) {
            // An existing comment is put into the field so editing starts from it.
            commentEntry.setText(medForRefill.getRefillComment());
        }

        //Open the keyboard
        commentEntry.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request that the system may decline.
        keyboard.showSoftInput(commentEntry, InputMethodManager.SHOW_IMPLICIT);
    }

    //Updates the comment on the given med to the new comment
    private void updateMedComment(ViewHolder rowToUpdate, MedicationForRefill medToUpdate, String refillComment) {
        // A null medication leaves both the data and the row untouched.
        if (medToUpdate == null) {
            return;
        }

        //If the user didn't actually enter anything, delete any old comment. Otherwise update the comment text
        if (StringUtils.isNullOrWhiteSpace(refillComment)) {
            // Whitespace-only input such as "   " counts as empty, so the stored comment becomes
            // "" and the row reverts to the add label. Otherwise the text is stored exactly as
            // typed, surrounding spaces included.
            medToUpdate.setRefillComment("");
            rowToUpdate.addCommentText.setText(R.string.wp_medicationrefill_addCommentButtonLabel);
            rowToUpdate.enteredCommentText.setVisibility(View.GONE);
            rowToUpdate.enteredCommentText.setText("");
        }
        else {
            medToUpdate.setRefillComment(refillComment);
            rowToUpdate.addCommentText.setText(R.string.wp_medicationrefill_editCommentButtonLabel);
            // The shown comment is built from the stored value through the same format string that
            // getView uses.
            rowToUpdate.enteredCommentText.setText(ctx.getString(R.string.wp_medicationrefill_commentText, medToUpdate.getRefillComment()));
            rowToUpdate.enteredCommentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the six child views found once at inflation, so binding skips repeated findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView text;
        TextView detailedText;
        TextView refillsRemaining;
        CheckBox selectCheckBox;
        TextView addCommentText;
        TextView enteredCommentText;
    }
}
