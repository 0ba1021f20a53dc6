/*
 * Extends InputFilter.LengthFilter: it works out the text length an edit would produce before
 * handing off, so an edit that goes over the limit can show a toast that was built in advance and
 * centered.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Input filter that limits the number of characters in an EditText and shows a toast when user exceeds the limit.
 */
public class ToastingLengthFilter extends InputFilter.LengthFilter {
    /**
     * Kept here because the limit is also needed for the length check in filter.
     */
    private final int maxLength;
    /**
     * Null when the one-argument constructor is used, and then no toast is ever shown.
     */
    private Toast toast;

    public ToastingLengthFilter(int max) {
        super(max);
        maxLength = max;
    }

    public ToastingLengthFilter(Context context, int max, String toastString) {
        super(max);
        maxLength = max;
        // Built once and reused for every edit that goes over the limit.
        toast = Toast.makeText(context, toastString, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int curLength = dest.length();
        int replacementLength = end - start;
        int replacedLength = dend - dstart;
        // Example: with maxLength 10 and 9 characters present, typing 2 characters with nothing
        // selected gives 9 + 2 - 0 = 11 and shows the toast, while replacing 3 selected characters
        // with 2 gives 8 and shows nothing.
        int newLength = curLength + replacementLength - replacedLength;

        // Deletions have a replacementLength of 0 and never show the toast.
        if(toast != null && replacementLength != 0 && newLength > maxLength) {
            toast.show();
        }

        // The parent does the trimming; the toast never changes what text is accepted.
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
