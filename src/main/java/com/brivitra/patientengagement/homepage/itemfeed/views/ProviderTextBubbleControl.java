/*
 * Draws a message preview as a speech bubble. It has a name, the preview text, an optional sent
 * date and an avatar, and is colored from the sender's tab color. bind looks up children lazily
 * and derives two paler shades of the person color. It applies them to the bubble drawable and its
 * tail, then picks the avatar. When the sender flag is set and the sender's WprId matches a person
 * in the patient context, that person's image is used; otherwise the provider image is built from
 * the model. Exactly one of the two image views is visible after each bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.auxiliary.HomePageGlobals;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;

import java.util.List;

public class ProviderTextBubbleControl extends LinearLayout {

    /**
     * Protected, so subclasses can reach these children. They stay null until init runs.
     */
    protected ProviderImageView _providerImageView;
    protected PersonImageView _personImageView;
    protected TextView _providerNameTextView;
    protected TextView _textBubbleView;
    protected ImageView _tail;
    protected ImageView _tailBorder;
    protected View _background;
    private TextView _dateSentTextView;

    public ProviderTextBubbleControl(Context context) {
        super(context);
    }

    public ProviderTextBubbleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderTextBubbleControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init() {

        _providerImageView = (ProviderImageView) findViewById(R.id.wp_provider_photo);
        _personImageView = (PersonImageView) findViewById(R.id.wp_person_photo);
        _providerNameTextView = (TextView) findViewById(R.id.wp_person_name);
        _textBubbleView = (TextView) findViewById(R.id.wp_message_preview);
        _tail = (ImageView) findViewById(R.id.wp_message_tail);
        _tailBorder = (ImageView) findViewById(R.id.wp_message_tail_border);
        _background = (View) findViewById(R.id.wp_message_background);

        _dateSentTextView = (TextView) findViewById(R.id.wp_date_sent);
    }

    /**
     * model must not be null, because its getters are called without a check. Children are looked
     * up on the first call, detected by the name view still being null.
     */
    public void bind(ProviderTextBubbleViewModel model) {
        if (_providerNameTextView == null) {
            init();
        }

        int color = HomePageGlobals.getColorForPerson(model.getTabColor(), getContext());

        // A blend ratio of 0.5 moves the color halfway to white for the border, and 0.85 moves it
        // 85% of the way for the fill. For pure red (255,0,0) this gives about (255,127,127) and
        // (255,216,216), so the fill is paler than the border.
        int bubbleBorderColor = ColorUtils.blendARGB(color, Color.WHITE, .5f);
        int tint = ColorUtils.blendARGB(color, Color.WHITE, .85f);

        _providerNameTextView.setText(model.getPersonName());
        _textBubbleView.setText(model.getMessagePreview());
        // The preview is italic when hasNoPreview() is true and normal otherwise.
        _textBubbleView.setTypeface(null, model.hasNoPreview() ? Typeface.ITALIC : Typeface.NORMAL);
        // A null or whitespace-only sent date hides the date view instead of leaving it blank.
        if (!StringUtils.isNullOrWhiteSpace(model.getDateSentDisplayText())) {
            _dateSentTextView.setText(model.getDateSentDisplayText());
            _dateSentTextView.setVisibility(VISIBLE);
        } else {
            _dateSentTextView.setVisibility(GONE);
        }

        // mutate() gives this bubble its own drawable state. Drawables loaded from the same
        // resource share state, so tinting without it could recolor other bubbles. Layer 0 takes
        // the paler fill tint and layer 1 the border color.
        LayerDrawable oval = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.wp_message_bubble_oval).mutate();
        oval.getDrawable(0).setTint(tint);
        oval.getDrawable(1).setTint(bubbleBorderColor);

        Drawable tail = ContextCompat.getDrawable(getContext(), R.drawable.wp_hmp_new_tail);
        Drawable tailBorder = ContextCompat.getDrawable(getContext(), R.drawable.wp_hmp_new_tail_border);
        UiUtil.colorifyDrawable(tail, tint);
        UiUtil.colorifyDrawable(tailBorder, bubbleBorderColor);
        _tail.setImageDrawable(tail);
        _tailBorder.setImageDrawable(tailBorder);
        _background.setBackground(oval);

        // Starts on the provider image and switches only when a matching person is found below.
        boolean showProviderImageView = true;
        // Compares the sender's WprId with each person's identifier, ignoring case and skipping
        // null entries, and stops at the first match. A null person list or a null WprId means no
        // match.
        if (model.isSenderMyChartUser() && model.getSenderWprId() != null) {
            List<IPEPerson> personList = model.getPatientContext().getPersonList();
            if (personList != null) {
                for (IPEPerson person : personList) {
                    if (person != null) {
                        if (model.getSenderWprId().equalsIgnoreCase(person.getIdentifier())) {
                            _personImageView.setPerson(person, 48, bubbleBorderColor);
                            showProviderImageView = false;
                            break;
                        }
                    }
                }
            }
        }

        // The hidden avatar is made INVISIBLE, not GONE, so its view keeps its layout space. The
        // provider image gets a border 1dp wide, converted to pixels.
        if (showProviderImageView) {
            _providerImageView.setProviderImage(model.getPersonImage(), model.getPersonName(),
                    model.getPatientContext(), tint, bubbleBorderColor, (int) UiUtil.convertDPtoPX(getContext(), 1));
            _personImageView.setVisibility(INVISIBLE);
            _providerImageView.setVisibility(VISIBLE);
        } else {
            _providerImageView.setVisibility(INVISIBLE);
            _personImageView.setVisibility(VISIBLE);
        }
    }
}
