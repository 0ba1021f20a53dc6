package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * CustomDialogFragment
 *
 * This class is the indirection between a dialog builder and an actual dialog fragment.
 * It retains the existence of the fragment even through activity / config changes.
 */
public class CustomDialogFragment extends DialogFragment
{
    /**
     * The builder used to build this dialog.
     */
    private AlertDialog.Builder _builder;

    /**
     * The listener to be notified of dismiss/cancel.
     */
    private IDialogListener _dialogListener;

    /**
     * Constructor.
     */
    public CustomDialogFragment()
    {
        /*
         * Retain this fragment so the dialog fragment is kept across activity / config changes.
         */
        setRetainInstance(true);
    }

    public static CustomDialogFragment newInstance()
    {
        return new CustomDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog;
        
        // The builder survives configuration changes because the instance is retained. Without
        // setBuilder, the default empty dialog is used.
        if (_builder != null)
        {
            dialog = _builder.create();
        }
        else
        {
            dialog = super.onCreateDialog(savedInstanceState);
        }

        // Applies on both paths, so tapping outside never cancels the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The listener is told before the base class handles the dismiss.
        if (_dialogListener != null)
        {
            _dialogListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (_dialogListener != null)
        {
            _dialogListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView()
    {
        Dialog dialog = getDialog();

        // For a retained fragment, clearing the dismiss message stops the dialog from being
        // dismissed, and the fragment removed, when its view is destroyed during a configuration
        // change.
        if ((dialog != null) && getRetainInstance())
        {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    //*****************************************************************
    //                         Setter Methods
    //*****************************************************************
    public void setBuilder(AlertDialog.Builder builder)
    {
        // Must be called before the dialog is created, since onCreateDialog reads it.
        _builder = builder;
    }

    public void setListener(IDialogListener listener)
    {
        _dialogListener = listener;
    }

    /**
     * Notified when the given dialog is cancelled or dismissed.
     */
    public interface IDialogListener
    {
        void onCancel(DialogInterface dialog);
        void onDismiss(DialogInterface dialog);
    }
}
