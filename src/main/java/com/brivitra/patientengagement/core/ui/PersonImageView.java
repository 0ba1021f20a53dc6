package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A person's photo in a circle of their color, or their initial when they have no photo.
 */
public class PersonImageView extends AppCompatImageView {

    public PersonImageView(Context context) {
        super(context);
    }

    public PersonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the person at the size (in pixels), edged in the person's color.
     */
    public void setPerson(IPEPerson person, int sizePx) {
        setPerson(person, sizePx, person != null ? person.getColor(getContext()) : 0);
    }

    /**
     * Shows the person at the size (in pixels), edged with a thin border of the color.
     */
    public void setPerson(IPEPerson person, int sizePx, int borderColor) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && sizePx > 0) {
            params.width = sizePx;
            params.height = sizePx;
            setLayoutParams(params);
        }
        if (person == null) {
            setImageDrawable(null);
            setContentDescription(null);
            return;
        }
        Context context = getContext();
        String nickname = person.getNickname();
        char letter = StringUtils.isNullOrWhiteSpace(nickname) ? ' ' : Character.toUpperCase(nickname.trim().charAt(0));
        CircularBitmapDrawable drawable = new CircularBitmapDrawable(context, person.getPhoto(context), letter,
                person.getColor(context), borderColor, 1f);
        drawable.setTextColor(person.getTextColor(context));
        setImageDrawable(drawable);
        setContentDescription(nickname);
    }
}
