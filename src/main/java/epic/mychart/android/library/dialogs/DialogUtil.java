package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * Resource Free, dialog creation utility.
 *
 */
public final class DialogUtil {
    /**
     * A set of resource values that have a default resource attached.
     */
    public static final int DEFAULT_RESOURCE = 0;

    private DialogUtil() { }

    /**
     * Displays a simple ok dialog using a title and a message.
     * This dialog has an "ok" button that simply dismisses the dialog when clicked.
     *
     * @param context The context in which to showing the dialog
     * @param titleResId the string resource id for the dialog's title
     * @param msgResId the string resource id for the dialog's message
     */
    public static void showOkDialog(final Context context,
                                    @StringRes final int titleResId,
                                    @StringRes final int msgResId) {
        // Both ids are resolved directly with getString, so 0 is not accepted here, unlike in the
        // five-argument resource overload.
        showOkDialog(context, context.getString(titleResId), context.getString(msgResId));
    }

    /**
     * Displays a simple ok dialog using a message.
     * This dialog has an "ok" button that simply dismisses the dialog when clicked.
     *
     * @param context The context in which to showing the dialog
     * @param msgResId the string resource id for the dialog's message
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showOkDialog(final Context context, @StringRes final int msgResId) {
        return showOkDialog(context, context.getString(msgResId));
    }

    /**
     * Displays a simple ok dialog using a title and a message.
     * This dialog has an "ok" button that simply dismisses the dialog when clicked.
     *
     * @param context The context in which to showing the dialog
     * @param title the string for the dialog's title
     * @param msg the string for the dialog's message
     */
    public static void showOkDialog(final Context context,
                                    final String title,
                                    final String msg) {

        // There is no custom label or callback, so the button shows the default ok text and a
        // click only dismisses.
        showOkDialog(context, title, msg, null, null);

    }

    /**
     * Displays a simple ok dialog using a message.
     * This dialog has an "ok" button that simply dismisses the dialog when clicked.
     *
     * @param context The context in which to showing the dialog
     * @param msg the string for the dialog's message
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showOkDialog(final Context context,
                                    final String msg) {

        // A null title leaves the dialog without a title.
        return showOkDialog(context, null, msg, null, null);

    }

    /**
     * A callback interface that can be used with {@link #showOkDialog(Context, String, String, String, IOnOneButtonClickListener)}
     */
    public interface IOnOneButtonClickListener {
        /**
         * Runs when ok is pressed. onDismiss follows, because a button click also closes the
         * dialog.
         */
        void onOkClick(final DialogInterface dialog, final int which);
        /**
         * Fires on every dismissal, including cancellation, not only after ok.
         */
        void onDismiss(final DialogInterface dialog);
    }

    /**
     * Displays a simple ok dialog.
     * This dialog has an "ok" button that simply dismisses the dialog when clicked.
     *
     * @param context The context in which to showing the dialog
     * @param titleResId the string resource id, if 0(default) is applied, no title will be added for the dialog's title
     * @param msgResId the string resource id, if 0(default) is applied, no message will be added for the dialog's message
     * @param okStrResId the string resource id for the ok label, if 0(default) is applied, default ok string will be
     *                   added.
     * @param callback a reference to the callback to call when the user selects ok.
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showOkDialog(final Context context,
                                           @StringRes final int titleResId,
                                           @StringRes final int msgResId,
                                           @StringRes final int okStrResId,
                                           final IOnOneButtonClickListener callback) {
        // A null context returns null without showing anything, so callers must handle a null
        // dialog.
        if (context == null) {
            return null;
        }
        // Id 0, the DEFAULT_RESOURCE value, maps to null. The string overload treats null as
        // absent or default.
        String title = titleResId == DEFAULT_RESOURCE ? null : context.getString(titleResId);
        String msg = msgResId == DEFAULT_RESOURCE ? null : context.getString(msgResId);
        String ok = okStrResId == DEFAULT_RESOURCE ? null : context.getString(okStrResId);
        return showOkDialog(context, title, msg, ok, callback);
    }

    /**
     * Displays a simple ok dialog.
     * This dialog has an "ok" button that simply dismisses the dialog when clicked.
     *
     * @param context The context in which to showing the dialog
     * @param title the string for the dialog's title
     * @param msg the string for the dialog's message
     * @param ok the string for the ok label
     * @param callback a reference to the callback to call when the user selects ok.
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showOkDialog(final Context context,
                                           final String title,
                                           final String msg,
                                           final String ok,
                                           final IOnOneButtonClickListener callback) {
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null or whitespace-only title or message is skipped rather than shown blank.
        if (!StringUtils.isNullOrWhiteSpace(title)) {
            builder.setTitle(title);
        }
        if (!StringUtils.isNullOrWhiteSpace(msg)) {
            builder.setMessage(msg);
        }

        String okString = ok;
        // A blank label falls back to the generic ok string. A non-blank label is used as given,
        // without the trimming done in the yes/no dialogs.
        if (StringUtils.isNullOrWhiteSpace(okString)) {
            okString = context.getString(R.string.wp_generic_ok);
        }


        builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The callback is optional. With null, the button and dismissal still close the
                // dialog.
                if (callback != null) {
                    callback.onOkClick(dialog, which);
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss(dialog);
                }
            }
        });
        // The dialog is already showing when returned, so callers may keep it to dismiss it later.
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A callback interface that can be used with {@link #showYesNoDialog(Context, String, String, String, String, boolean, IOnTwoButtonClickListener)}.
     */
    public interface IOnTwoButtonClickListener {
        /**
         * onYesClick or onNoClick runs first, then onDismiss as the button closes the dialog.
         */
        void onYesClick(final DialogInterface dialog, final int which);
        void onNoClick(final DialogInterface dialog, final int which);
        void onDismiss(final DialogInterface dialog);
    }

    /**
     * Displays a simple yes, no dialog.
     *
     * @param context The context in which to show the dialog.
     * @param titleResId the string resource id for the dialog's title
     * @param msgResId the string resource id for the dialog's message
     * @param yes string resource id, if 0(default) is applied, default yes string will be added.
     * @param no string resource id, if 0(default) is applied, default no string will be added.
     * @param callback a reference to the callback to call when the user selects yes or no.
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showYesNoDialog(final Context context,
                                              @StringRes final int titleResId,
                                              @StringRes final int msgResId,
                                              @StringRes final int yes,
                                              @StringRes final int no,
                                              final IOnTwoButtonClickListener callback) {
        if (context == null) {
            return null;
        }
        String title = titleResId == DEFAULT_RESOURCE ? null : context.getString(titleResId);
        String msg = msgResId == DEFAULT_RESOURCE ? null : context.getString(msgResId);
        String yesStr = yes == DEFAULT_RESOURCE ? null : context.getString(yes);
        String noStr = no == DEFAULT_RESOURCE ? null : context.getString(no);
        // This overload takes no cancelable flag. The string overload it calls uses true.
        return showYesNoDialog(context, title, msg, yesStr, noStr, callback);
    }

    /**
     * Displays a simple yes, no dialog.
     *
     * @param context The context in which to show the dialog.
     * @param titleResId the string resource id for the dialog's title
     * @param msgResId the string resource id for the dialog's message
     * @param yes string resource id, if 0(default) is applied, default yes string will be added.
     * @param no string resource id, if 0(default) is applied, default no string will be added.
     * @param callback a reference to the callback to call when the user selects yes or no.
     * @param cancelable Whether the dialog is cancelable or not.
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showYesNoDialog(final Context context,
                                              @StringRes final int titleResId,
                                              @StringRes final int msgResId,
                                              @StringRes final int yes,
                                              @StringRes final int no,
                                              final boolean cancelable,
                                              final IOnTwoButtonClickListener callback) {
        if (context == null) {
            return null;
        }
        String title = titleResId == DEFAULT_RESOURCE ? null : context.getString(titleResId);
        String msg = msgResId == DEFAULT_RESOURCE ? null : context.getString(msgResId);
        String yesStr = yes == DEFAULT_RESOURCE ? null : context.getString(yes);
        String noStr = no == DEFAULT_RESOURCE ? null : context.getString(no);
        return showYesNoDialog(context, title, msg, yesStr, noStr, cancelable, callback);
    }

    /**
     * Displays a simple yes, no dialog.
     *
     * @param context The context in which to show the dialog.
     * @param title the string for the dialog's title
     * @param msg the string for the dialog's message
     * @param yes the string for the yes label
     * @param no the string for the no label
     * @param callback a reference to the callback to call when the user selects yes or no.
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showYesNoDialog(final Context context,
                                              final String title,
                                              final String msg,
                                              final String yes,
                                              final String no,
                                              final IOnTwoButtonClickListener callback) {
        // Defaults to cancelable, so back press can close the dialog. In that case only onDismiss
        // runs.
        return showYesNoDialog(context, title, msg, yes, no, true, callback);
    }

    /**
     * Displays a simple yes, no dialog.
     *
     * @param context The context in which to show the dialog.
     * @param title the string for the dialog's title
     * @param msg the string for the dialog's message
     * @param yes the string for the yes label
     * @param no the string for the no label
     * @param callback a reference to the callback to call when the user selects yes or no.
     * @param cancelable Whether or not the dialog is cancelable.
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showYesNoDialog(final Context context,
                                              final String title,
                                              final String msg,
                                              final String yes,
                                              final String no,
                                              final boolean cancelable,
                                              final IOnTwoButtonClickListener callback) {
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (!StringUtils.isNullOrWhiteSpace(title)) {
            builder.setTitle(title);
        }
        if (!StringUtils.isNullOrWhiteSpace(msg)) {
            builder.setMessage(msg);
        }

        String yesString = yes;
        if (StringUtils.isNullOrWhiteSpace(yesString)) {
            yesString = context.getString(R.string.wp_generic_yes);
        } else {
            // A supplied label is trimmed so surrounding whitespace does not show on the button.
            yesString = yesString.trim();
        }

        String noString = no;
        if (StringUtils.isNullOrWhiteSpace(noString)) {
            noString = context.getString(R.string.wp_generic_no);
        } else {
            noString = noString.trim();
        }


        builder.setPositiveButton(yesString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (callback != null) {
                    callback.onYesClick(dialog, which);
                }
            }
        }).setNegativeButton(noString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (callback != null) {
                    callback.onNoClick(dialog, which);
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss(dialog);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // Set on the built dialog rather than the builder. When false, back press and outside
        // touches no longer close it.
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * A callback interface that can be used with {@link #showThreeButtonDialog(Context, String, String, String, String, String, boolean, IOnThreeButtonClickListener)}.
     */
    public interface IOnThreeButtonClickListener {
        void onYesClick(final DialogInterface dialog, final int which);
        void onNoClick(final DialogInterface dialog, final int which);
        /**
         * Called for the neutral button, which carries the cancel label in showThreeButtonDialog.
         */
        void onNeutralClick(final DialogInterface dialog, final int which);
        void onDismiss(final DialogInterface dialog);
    }

    /**
     * Displays a three button dialog with a yes, no, and cancel button.
     *
     * @param context The context in which to show the dialog.
     * @param titleResId the string resource id for the dialog's title.
     * @param msgResId the string resource id for the dialog's message.
     * @param yes string resource id, if 0(default) is applied, default yes string will be added.
     * @param no string resource id, if 0(default) is applied, default no string will be added.
     * @param cancel string resource id, if 0(default) is applied, default cancel string will be added.
     * @param callback a reference to the callback to call when the user selects yes, no, or cancel.
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showThreeButtonDialog(final Context context,
                                                    @StringRes final int titleResId,
                                                    @StringRes final int msgResId,
                                                    @StringRes final int yes,
                                                    @StringRes final int no,
                                                    @StringRes final int cancel,
                                                    final IOnThreeButtonClickListener callback) {
        if (context == null) {
            return null;
        }
        String title = titleResId == DEFAULT_RESOURCE ? null : context.getString(titleResId);
        String msg = msgResId == DEFAULT_RESOURCE ? null : context.getString(msgResId);
        String yesStr = yes == DEFAULT_RESOURCE ? null : context.getString(yes);
        String noStr = no == DEFAULT_RESOURCE ? null : context.getString(no);
        String cancelStr = cancel == DEFAULT_RESOURCE ? null : context.getString(cancel);
        // Delegates with cancelable set to true.
        return showThreeButtonDialog(context, title, msg, yesStr, noStr, cancelStr, callback);
    }

    /**
     * Displays a three button dialog with a yes, no, and cancel button.
     *
     * @param context The context in which to show the dialog.
     * @param title the string for the dialog's title.
     * @param msg the string for the dialog's message.
     * @param yes the string for the yes label.
     * @param no the string for the no label.
     * @param cancel the string for the cancel button
     * @param callback a reference to the callback to call when the user selects yes, no, or cancel.
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showThreeButtonDialog(final Context context,
                                                    final String title,
                                                    final String msg,
                                                    final String yes,
                                                    final String no,
                                                    final String cancel,
                                                    final IOnThreeButtonClickListener callback) {
        // Defaults to cancelable.
        return showThreeButtonDialog(context, title, msg, yes, no, cancel, true, callback);
    }

    /**
     * Displays a three button dialog with a yes, no, and cancel button.
     *
     * @param context The context in which to show the dialog.
     * @param title the string for the dialog's title.
     * @param msg the string for the dialog's message.
     * @param yes the string for the yes label.
     * @param no the string for the no label.
     * @param cancel the string for the cancel button
     * @param cancelable if the dialog is cancelable.
     * @param callback a reference to the callback to call when the user selects yes, no, or cancel.
     * @return The AlertDialog created by the builder.
     */
    public static AlertDialog showThreeButtonDialog(final Context context,
                                                    final String title,
                                                    final String msg,
                                                    final String yes,
                                                    final String no,
                                                    final String cancel,
                                                    final boolean cancelable,
                                                    final IOnThreeButtonClickListener callback) {
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (!StringUtils.isNullOrWhiteSpace(title)) {
            builder.setTitle(title);
        }
        if (!StringUtils.isNullOrWhiteSpace(msg)) {
            builder.setMessage(msg);
        }

        String yesString = yes;
        if (StringUtils.isNullOrWhiteSpace(yesString)) {
            yesString = context.getString(R.string.wp_generic_yes);
        } else {
            yesString = yesString.trim();
        }

        String noString = no;
        if (StringUtils.isNullOrWhiteSpace(noString)) {
            noString = context.getString(R.string.wp_generic_no);
        } else {
            noString = noString.trim();
        }

        String cancelString = cancel;
        if (StringUtils.isNullOrWhiteSpace(cancel)) {
            cancelString = context.getString(R.string.wp_generic_cancel);
        } else {
            cancelString = cancelString.trim();
        }


        // Positive is yes, neutral is cancel and negative is no. Each button's callback fires
        // before onDismiss.
        builder.setPositiveButton(yesString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (callback != null) {
                    callback.onYesClick(dialog, which);
                }
            }
        }).setNeutralButton(cancelString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (callback != null) {
                    callback.onNeutralClick(dialog, which);
                }
            }
        }).setNegativeButton(noString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (callback != null) {
                    callback.onNoClick(dialog, which);
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss(dialog);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
