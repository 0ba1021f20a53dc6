/*
 * Removes from each typed or pasted change any lone surrogate half, any control character other
 * than new line and tab, and anything the UTF-8 encoder rejects; complete surrogate pairs are kept
 * whole.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Input filter that drops characters the server's character set (UTF-8) cannot carry, such as
 * unpaired surrogates and control characters other than new lines and tabs.
 */
public class CharacterSetInputFilter implements InputFilter {

    private final CharsetEncoder _encoder = StandardCharsets.UTF_8.newEncoder();

    public CharacterSetInputFilter(Context context) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Stays null while every character passes, so null is returned and the change is kept as
        // is; it is built only at the first rejected character.
        SpannableStringBuilder kept = null;
        int i = start;
        while (i < end) {
            char c = source.charAt(i);
            int length = 1;
            boolean accepted;
            // A complete pair is accepted without an encoder check and skipped by two.
            if (Character.isHighSurrogate(c) && i + 1 < end && Character.isLowSurrogate(source.charAt(i + 1))) {
                length = 2;
                accepted = true;
            } else if (Character.isSurrogate(c)) {
                accepted = false;
            } else {
                accepted = (!Character.isISOControl(c) || c == '\n' || c == '\t') && _encoder.canEncode(c);
            }
            // Example: source "a", U+0001, "b" starts kept as "a" at the control character, then
            // appends "b", returning "ab".
            if (!accepted && kept == null) {
                kept = new SpannableStringBuilder(source, start, i);
            } else if (accepted && kept != null) {
                kept.append(source, i, i + length);
            }
            i += length;
        }
        return kept;
    }
}
