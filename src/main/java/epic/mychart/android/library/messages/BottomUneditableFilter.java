package epic.mychart.android.library.messages;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * InputFilter that sets a number of characters at the bottom of a TextView as uneditable.
 */
public class BottomUneditableFilter implements InputFilter {

    private int uneditableLength;

    /**
     * Creates a filter that prevents the bottom {@code uneditableLength} characters in the bound
     * view from being edited.
     */
    public BottomUneditableFilter(int uneditableLength) {
        this.uneditableLength = uneditableLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        // Prevent deleting the bottom
        if (uneditableLength > 0 && dest.length() - dend < uneditableLength) {
            return dest.subSequence(dstart, dend);
        }

        return null;
    }
}
