package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.ToastUtil;

/**
 * A custom InputFilter that shows a Toast when the input is more than a certain number of characters.
 * It is a LengthFilter that shows an error without the ability to set the error.
 */

public class ToastingLengthFilter extends InputFilter.LengthFilter {
    /**
     * Set only by the two constructors that take a toast string; with the one-argument constructor
     * it stays null and this class behaves as a plain LengthFilter.
     */
    private final int maxLength;
    private Toast toast;

    /**
     * Creates a LengthFilter without a toast
     * @param max the maximum number of characters
     */
    public ToastingLengthFilter(int max){
        super(max);
        this.maxLength = max;
    }

    public ToastingLengthFilter(Context context, int max, String toastString){
        super(max);
        this.maxLength = max;
        this.toast = ToastUtil.makeText(context, toastString, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
    }

    public ToastingLengthFilter(Context context, int max, int toastStringId){
        super(max);
        this.maxLength = max;
        this.toast = ToastUtil.makeText(context, toastStringId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
    }

    /**
     * The toast is only a notice: the result still comes from LengthFilter, which trims or drops
     * the characters past the limit.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
        //determine the length on just the characters being added
        int keep = end-start;
        // determine the resulting length, if it is over the limit show a toast
        if(toast != null && keep != 0) { //don't show the toast if nothing is being added
            // Length after the edit is the current text, plus what is inserted, minus the span
            // being replaced. For example, text of 10, replacing 2 characters with 3, gives 10 + 3
            // - 2 = 11; with max 10 the toast shows.
            int expectedSize = (dest.length() + keep) - (dend - dstart);
            if (expectedSize > maxLength) { //if it'll be over the limit
                toast.show();
            }
        }
        //call the super method to do what it was going to do before
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
