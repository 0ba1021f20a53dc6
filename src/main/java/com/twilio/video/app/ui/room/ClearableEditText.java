/*
 * Keeps the end compound drawable in step with the text: the clear icon is set while the field is
 * non-empty and removed when it is empty. A touch released over the icon area clears the text,
 * which through onTextChanged hides the icon again.
 */
package com.twilio.video.app.ui.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * A text field with a clear icon at its end while it holds text; touching the icon empties it.
 */
public class ClearableEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            // Bounds are set because compound drawables are drawn at their own bounds.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts, and the hit area is the strip of the icon's width just inside the
        // right padding; for example, width 400, padding 16 and icon 48 give x ≥ 336.
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null && length() > 0
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        if (clearDrawable == null) return;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Start, top and bottom drawables are kept as they are; only the end slot changes.
        setCompoundDrawablesRelative(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }
}
