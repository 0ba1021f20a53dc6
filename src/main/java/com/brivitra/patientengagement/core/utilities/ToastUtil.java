package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.R;

/**
 * Toasts for messages and errors. An error toast is also announced to accessibility services.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeErrorText(Context context, CharSequence text, int duration) {
        AccessibilityUtil.announceWithTalkBack(context, text);
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeErrorText(Context context, @StringRes int resId, int duration) {
        return makeErrorText(context, context.getText(resId), duration);
    }

    /**
     * @return an error toast saying that the server could not be reached.
     */
    public static Toast makeGenericServerErrorText(Context context, int duration) {
        return makeErrorText(context, R.string.wp_generic_servererror, duration);
    }
}
