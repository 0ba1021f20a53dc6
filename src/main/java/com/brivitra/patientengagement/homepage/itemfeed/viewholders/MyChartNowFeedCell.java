/*
 * Binds a MyChartNowFeedItem into a themed card and launches its home feature with a
 * shared-element card expansion. bind stores the item's Now context id and asks the component
 * provider for a theme keyed by that id. It then fills the header colors, images and texts, and
 * shows or hides the optional rows. On a link tap the stored id is written onto the patient, and
 * an AnimatedFeature carrying this cell's card and header views goes to onFeatureSelected; under
 * TalkBack the plain link path runs instead. While the cell is attached, a listener on the
 * activity's shared element reenter transition fades the header text, details and action button
 * back in.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.app.Activity;
import android.content.Context;
import android.transition.Transition;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartNowFeedItem;
import com.brivitra.patientengagement.homepage.menu.IFeature;

import java.lang.ref.WeakReference;

public class MyChartNowFeedCell extends FeedCell {
    private ImageView _headerBackgroundView;
    private ImageView _headerBackgroundStartImageView;
    private ImageView _headerBackgroundEndImageView;
    private TextView _primaryProblemTextView;
    private LinearLayout _detailsView;
    private TextView _whatsNewTextView;
    private View _whatsNewContainerView;
    private ImageView _whatsNewImageView;
    private TextView _locationTextView;
    private ImageView _locationImageView;
    private TextView _startDateTextView;
    private ImageView _startDateImageView;
    private TextView _endDateTextView;
    private ImageView _endDateImageView;
    private LinearLayout _endDateContainerView;
    private CardView _cardView;
    /**
     * Created on attach to an Activity window and removed and cleared on detach, so each attach
     * registers one listener that the matching detach can find again.
     */
    private CollapseTransitionListener _collapseTransitionListener;
    /**
     * Set on every bind and read in onLinkSelected, so a tap uses the id of the item most recently
     * bound to this recycled cell.
     */
    private String _nowContextId;

    public MyChartNowFeedCell(Context context) {
        super(context);
    }

    public MyChartNowFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChartNowFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        // Base bindings run first; the collapse listener later reads the inherited
        // _actionButtonControl.
        super.initViewBindings();
        this._cardView = this.findViewById(R.id.wp_feed_mychart_now_cardview);
        this._headerBackgroundView = this.findViewById(R.id.wp_feed_mychart_now_header_background);
        this._headerBackgroundStartImageView = this.findViewById(R.id.wp_feed_mychart_now_header_background_start);
        this._headerBackgroundEndImageView = this.findViewById(R.id.wp_feed_mychart_now_header_background_end);
        this._primaryProblemTextView = this.findViewById(R.id.wp_feed_mychart_now_primary_problem_text);
        this._detailsView = this.findViewById(R.id.wp_feed_mychart_now_details);
        this._locationTextView = this.findViewById((R.id.wp_feed_mychart_now_location_text));
        this._startDateTextView = this.findViewById(R.id.wp_feed_mychart_now_start_date_text);
        this._endDateTextView = this.findViewById(R.id.wp_feed_mychart_now_end_date_text);
        this._whatsNewContainerView = this.findViewById(R.id.wp_feed_mychart_now_whats_new_container);
        this._whatsNewTextView = this.findViewById(R.id.wp_feed_mychart_now_whats_new_text);
        this._whatsNewImageView = this.findViewById(R.id.wp_feed_mychart_now_whats_new_icon);
        this._locationImageView = this.findViewById(R.id.wp_feed_mychart_now_location_icon);
        this._startDateImageView = this.findViewById(R.id.wp_feed_mychart_now_start_date_icon);
        this._endDateImageView = this.findViewById(R.id.wp_feed_mychart_now_end_date_icon);
        this._endDateContainerView = this.findViewById(R.id.wp_feed_mychart_now_end_date_container);
    }

    @Override
    public void bind(AbstractFeedItem feedItem) {
        super.bind(feedItem);
        if (!(feedItem instanceof MyChartNowFeedItem)) {
            return;
        }

        MyChartNowFeedItem item = (MyChartNowFeedItem)feedItem;
        _nowContextId = item.getNowContextId();
        // The component may not be registered; a null API leaves feedTheme null, and the header
        // then keeps whatever styling it already had.
        IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        IMyChartNowComponentAPI.IMyChartNowItemFeedTheme feedTheme = null;
        if (nowAPI != null){
            feedTheme = nowAPI.getMyChartNowItemFeedTheme(item.getNowContextId());
        }

        // Theme colors and the header background image are resolved against the Context, while the
        // start and end images and the three row icons come back as resource ids.
        if(feedTheme != null) {
            _headerBackgroundView.setBackgroundColor(feedTheme.getHeaderBackgroundColor(getContext()));
            _headerBackgroundView.setImageDrawable(feedTheme.getHeaderBackgroundImage(getContext()));
            _primaryProblemTextView.setTextColor(feedTheme.getHeaderTextColor(getContext()));
            _headerBackgroundStartImageView.setImageResource(feedTheme.getStartBackgroundImage());
            _headerBackgroundEndImageView.setImageResource(feedTheme.getEndBackgroundImage());
            _locationImageView.setImageResource(feedTheme.getLocationIcon());
            _startDateImageView.setImageResource(feedTheme.getStartDateIcon());
            _endDateImageView.setImageResource(feedTheme.getEndDateIcon());
        }

        // The what's-new icon is tinted with the person's color only when the container, the
        // person and the context are all present; otherwise the previous tint stays.
        if(getContainerViewHolder() != null && getContainerViewHolder().getPerson() != null && getContext() != null) {
            _whatsNewImageView.setColorFilter(getContainerViewHolder().getPerson().getColor(getContext()));
        }

        _primaryProblemTextView.setText(item.getEncounterReasonDisplayText());
        _startDateTextView.setText(item.getStartDateDisplayText());
        _endDateTextView.setText(item.getEndDateDisplayText());
        _locationTextView.setText(item.getDepartmentDisplayText());

        // Blank what's-new text hides the whole container; the text is set only on the branch that
        // shows it.
        if (StringUtils.isNullOrWhiteSpace(item.getWhatsNewDisplayText())) {
            _whatsNewContainerView.setVisibility(GONE);
        }
        else {
            _whatsNewTextView.setText(item.getWhatsNewDisplayText());
            _whatsNewContainerView.setVisibility(VISIBLE);
        }

        // The end date text is set above in every case, but its container is shown only when that
        // text is not blank, so an item with no end date shows only the start date row.
        if (StringUtils.isNullOrWhiteSpace(item.getEndDateDisplayText())) {
            _endDateContainerView.setVisibility(GONE);
        }
        else {
            _endDateContainerView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLinkSelected(Context context, IPEPerson person, String link, String title) {
        // A person that is not a patient is passed on unchanged and gets no context id.
        if (person instanceof IPEPatient) {
            ((IPEPatient) person).setNowContextId(_nowContextId);
        }

        // With TalkBack off, the feature path carries shared elements for the expansion animation,
        // and the link and title arguments are not used because the feature's fixed launch URI
        // takes their place. With TalkBack on, the base link handling gets the original link and
        // title.
        if (!AccessibilityUtil.isTalkBackEnabled(getContext())) {
            onFeatureSelected(context, person, new AnimatedFeature(this));
        }
        else { // No animations
            super.onLinkSelected(context, person, link, title);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listen for the shared element reenter transition to fade the contents back in
        if (getContext() instanceof Activity) {
            // A new listener is created on each attach and added to the Activity window's shared
            // element reenter transition; a non-Activity context gets no listener, and detach then
            // skips removal.
            _collapseTransitionListener = new CollapseTransitionListener();

            ((Activity) getContext()).getWindow().getSharedElementReenterTransition().addListener(_collapseTransitionListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop listening for the reenter transition
        if (getContext() instanceof Activity && _collapseTransitionListener != null) {
            ((Activity) getContext()).getWindow().getSharedElementReenterTransition().removeListener(_collapseTransitionListener);
            // Cleared so that the guard above skips removal until the next attach creates a new
            // listener.
            _collapseTransitionListener = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Only the start callback does any work: when the reenter transition begins, three views jump
     * to transparent and animate back to full opacity over 150 ms, side by side.
     */
    private class CollapseTransitionListener implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(final Transition transition) {
            // TextView and details will fade in when the screen is loaded
            if (_primaryProblemTextView == null || _detailsView == null || _actionButtonControl == null) {
                // Before initViewBindings has run these views are null, so the fade is skipped.
                return;
            }

            _primaryProblemTextView.setAlpha(0.0f);
            _primaryProblemTextView.animate().alpha(1.0f).setDuration(150);

            _detailsView.setAlpha(0.0f);
            _detailsView.animate().alpha(1.0f).setDuration(150);

            _actionButtonControl.setAlpha(0.0f);
            _actionButtonControl.animate().alpha(1.0f).setDuration(150);
        }

        @Override
        public void onTransitionEnd(final Transition transition) {}
        @Override
        public void onTransitionResume(Transition transition) {}
        @Override
        public void onTransitionPause(Transition transition) {}
        @Override
        public void onTransitionCancel(Transition transition) {}
    }

    /**
     * Handed to onFeatureSelected for the animated launch. It holds the cell through a weak
     * reference, so a pending feature does not keep a detached cell alive, and its private
     * constructor means only this cell creates it.
     */
    public class AnimatedFeature implements IFeature {
        private final WeakReference<MyChartNowFeedCell> _cellReference;

        private AnimatedFeature(MyChartNowFeedCell cell) {
            _cellReference = new WeakReference<>(cell);
        }

        @Override
        public String getId() {
            return "mychart_now_home_id";
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            // No icon or display text; this feature serves only as a launch target that carries
            // shared elements.
            return null;
        }

        @Override
        public CharSequence getDisplayText() {
            return null;
        }

        @Override
        public String getLaunchUri() {
            return "epichttp://MyChartNow/Home";
        }

        @Override
        public String[] getSynonyms() {
            // Returns an empty array rather than null.
            return new String[0];
        }

        /**
         * Returns four view-and-name pairs: the card, the header background, and the header start
         * and end images, each with the transition name the target screen must match. If the cell
         * has been collected or any of these views is unbound, it returns null and the launch has
         * no shared elements.
         */
        public Pair<View, String>[] getSharedElements() {
            MyChartNowFeedCell cell = _cellReference.get();
            if (cell == null || cell._cardView == null || cell._headerBackgroundView == null ||
                cell._headerBackgroundStartImageView == null || cell._headerBackgroundEndImageView == null) {
                return null; // Don't use shared elements, since they're unavailable
            }
            else {
                return new Pair[]{
                        new Pair<>(cell._cardView, "myChartNowCardExpansion"),
                        new Pair<>(cell._headerBackgroundView, "myChartNowHeaderBackgroundTransition"),
                        new Pair<>(cell._headerBackgroundStartImageView, "myChartNowHeaderStartImageTransition"),
                        new Pair<>(cell._headerBackgroundEndImageView, "myChartNowHeaderEndImageTransition") };
            }
        }
    }
}
