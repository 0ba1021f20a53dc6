package com.brivitra.patientengagement.testresults.views;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.IOnTestResultsListEventListener;

/**
 * Row for the text before the list, with a show-more button that stays visible only while the text
 * is cut off.
 */
public class PretextViewHolder extends RecyclerView.ViewHolder {

    private final TextView _pretextTextView;
    private final Button _pretextShowMoreButton;

    public PretextViewHolder(View view) {
        super(view);

        _pretextTextView = (TextView) view.findViewById(R.id.wp_testresults_pretext);
        _pretextShowMoreButton = (Button) view.findViewById(R.id.wp_testresults_pretext_showmorebutton);

    }

    public void setViewData(final String pretext, final IOnTestResultsListEventListener listener) {

        _pretextTextView.setText(pretext);
        // The button text and colour are applied again on every bind, because the holder may be
        // reused.
        _pretextShowMoreButton.setText(R.string.wp_generic_show_more);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            _pretextShowMoreButton.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.LINK_COLOR));
        }

        // Show the "show more" button only when the pretext is truncated
        _pretextTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Truncation can only be measured after layout, so the check runs in a global
                // layout callback and repeats on every layout pass.
                if (UiUtil.isTextViewTruncated(_pretextTextView)) {
                    _pretextShowMoreButton.setVisibility(View.VISIBLE);
                    // The same action goes on both the text and the button. It reports the pretext
                    // from this bind, and does nothing if no listener was given.
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onPretextTapped(pretext);
                            }
                        }
                    };
                    _pretextTextView.setOnClickListener(clickListener);
                    _pretextShowMoreButton.setOnClickListener(clickListener);
                } else {
                    // Both listeners are cleared so that a reused holder doesn't keep a tap action
                    // from an earlier bind.
                    _pretextShowMoreButton.setVisibility(View.GONE);
                    _pretextTextView.setOnClickListener(null);
                    _pretextShowMoreButton.setOnClickListener(null);
                }

            }
        });
    }
}
