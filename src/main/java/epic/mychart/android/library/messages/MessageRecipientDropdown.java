/*
 * Shows a single-choice dialog of MessageRecipient items for a text field and keeps a separate
 * provider image view in step with the choice. The base NoDefaultDropdown supplies _items,
 * _position, _alert and _titleResource. onClick builds the dialog once from a
 * MessageRecipientAdapter, and each pick goes through setSelected, which updates the base
 * selection first and then the image.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.customviews.NoDefaultDropdown;
import epic.mychart.android.library.customviews.ProviderImageView;

/**
 * An alert dialog that will allow a user to select a single MessageRecipient.
 */
public class MessageRecipientDropdown extends NoDefaultDropdown<MessageRecipient> {

    private ProviderImageView _providerImageView;

    public MessageRecipientDropdown(@NonNull TextView textView,
                                    @StringRes int titleResId,
                                    ProviderImageView providerImageView) {
        super(textView, titleResId);
        _providerImageView = providerImageView;
    }

    @Override
    public void setSelected(int which) {
        super.setSelected(which);
        // Skips the image update for an index outside the list, such as a negative one.
        if (which >= 0 && which < getSize()) {
            MessageRecipient selected = _items.get(which);
            _providerImageView.setProviderImage(selected, selected.getDisplayName());
        }
    }

    @Override
    protected int getSize() {
        return _items.size();
    }

    @Override
    protected String getText(int index) {
        return _items.get(index).getDisplayName();
    }

    /**
     * When the dropdown is clicked this method creates a dialog with option selection
     * for the associated {@link MessageRecipient}s.
     */
    @Override
    public void onClick(@NonNull final Activity activity, @NonNull View clickedView) {
        // The dialog and its adapter are created only once.
        if (_alert == null) {
            // _position marks the row checked when the dialog is first built; later clicks reuse
            // the same dialog.
            MessageRecipientAdapter adapter = new MessageRecipientAdapter(activity, _items);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(_titleResource));

            builder.setSingleChoiceItems(adapter, _position, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Updates the selection before dismissing, so one tap both picks and closes.
                    setSelected(i);
                    dialogInterface.dismiss();
                }
            });
            _alert = builder.create();
            _alert.setOwnerActivity(activity);
        }

        _alert.show();
    }

    public ProviderImageView getProviderImageView() {
        return _providerImageView;
    }
}
