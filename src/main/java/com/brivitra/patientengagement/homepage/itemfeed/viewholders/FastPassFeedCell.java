/*
 * Renders a fast-pass offer as two sections, one for a newly offered appointment and one for the
 * patient's current appointment, on top of the base feed cell's text and buttons. initViewBindings
 * must run before bind, because bind writes to every view it looks up. bind resets any running
 * shrink animation and the cell height, styles the header from the post response and offer status,
 * and splits the primary and secondary actions across the two sections when an active offer has an
 * existing appointment. onFeatureSelected handles post actions: a hard post shows the loading
 * overlay, a soft post hides the item and shrinks the cell, and an invisible post is passed to the
 * base class. _cellAnimator is shared between shrinkAndDisappear and bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ActionButton;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedDisplayTextControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.menu.IFeature;

public class FastPassFeedCell extends FeedCell {

    /**
     * Shown only when both an offered and an existing appointment are present.
     */
    private View _dividerView;
    /**
     * Buttons in the new-offer section; they show both actions unless bindActionButtons splits
     * them.
     */
    private FeedActionButtonsControl _newOfferActionButtons;
    private FeedVisitDetailsControl _newOfferVisitDetailsControl;
    /**
     * Buttons in the existing-visit section; they are visible only when the actions are split.
     */
    private FeedActionButtonsControl _existingVisitActionButtons;
    private FeedVisitDetailsControl _existingVisitVisitDetailsControl;
    private TextView _newOfferHeader;
    private TextView _existingVisitHeader;
    /**
     * The last fast-pass item bound. onFeatureSelected calls into it, so a FastPassFeedItem must
     * be bound before any button press reaches this cell.
     */
    private FastPassFeedItem _fastPassFeedItem;
    /**
     * Overlay shown while a post request is in flight; createAndAttachLoadingView and
     * removeLoadingView only toggle its visibility.
     */
    private View _loadingView;
    /**
     * Height animation started by shrinkAndDisappear. bind cancels and clears it, so a recycled
     * cell does not keep shrinking after it is rebound.
     */
    private ValueAnimator _cellAnimator;

    public FastPassFeedCell(Context context) {
        super(context);
    }

    public FastPassFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastPassFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initViewBindings() {
        // The base class binds _displayTextControl and the shared _actionButtonControl before the
        // section views are looked up.
        super.initViewBindings();
        // Both section containers hold children with the same ids (wp_feed_buttons_control,
        // wp_hmp_visit_display), so each lookup is done inside its own container to get the right
        // instance.
        LinearLayout newVisitOfferLayout
                = (LinearLayout) findViewById(R.id.wp_new_offer_container);
        _newOfferHeader = (TextView) newVisitOfferLayout
                .findViewById(R.id.wp_new_offer_header);
        _newOfferActionButtons = (FeedActionButtonsControl) newVisitOfferLayout
                .findViewById(R.id.wp_feed_buttons_control);
        _newOfferVisitDetailsControl = (FeedVisitDetailsControl) newVisitOfferLayout
                .findViewById(R.id.wp_hmp_visit_display);

        LinearLayout existingVisitOfferLayout
                = (LinearLayout) findViewById(R.id.wp_current_container);
        _existingVisitHeader = (TextView) existingVisitOfferLayout
                .findViewById(R.id.wp_current_header);
        _existingVisitActionButtons = (FeedActionButtonsControl) existingVisitOfferLayout
                .findViewById(R.id.wp_feed_buttons_control);
        _existingVisitVisitDetailsControl = (FeedVisitDetailsControl) existingVisitOfferLayout
                .findViewById(R.id.wp_hmp_visit_display);

        _loadingView = findViewById(R.id.wp_loading_container);
        _dividerView = findViewById(R.id.wp_fast_pass_divider);
    }

    @Override
    public void bind(final AbstractFeedItem item) {
        // The base bind sets the display text, content description and base buttons; everything
        // below runs only for fast-pass items.
        super.bind(item);
        if (item instanceof FastPassFeedItem) {
            _fastPassFeedItem = (FastPassFeedItem) item;

            //if the _cellAnimator is already running, cancel it
            if (_cellAnimator != null && _cellAnimator.isRunning()) {
                // Cancelling runs the end listener added in shrinkAndDisappear, which sets the
                // cell to GONE, so visibility has to be decided after this point, as the lines
                // below do.
                _cellAnimator.cancel();
            }
            _cellAnimator = null;

            //snap the view to wrap_content in height
            ViewGroup.LayoutParams viewParams = getLayoutParams();
            viewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(viewParams);

            // An item hidden by a soft post stays GONE every time it is rebound.
            if (_fastPassFeedItem.isHidden()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }

            _newOfferHeader.setText(_fastPassFeedItem.getNewHeaderDisplayText());
            _newOfferHeader.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            // The existing-visit header is hidden when its text is null or only whitespace, and is
            // restyled each time it is shown.
            if (StringUtils.isNullOrWhiteSpace(_fastPassFeedItem.getExistingHeaderDisplayText())) {
                _existingVisitHeader.setVisibility(GONE);
            } else {
                _existingVisitHeader.setVisibility(VISIBLE);
                _existingVisitHeader.setText(_fastPassFeedItem.getExistingHeaderDisplayText());
                _existingVisitHeader.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            }

            // Sets the header and details text in semi-bold.
            _displayTextControl.setSemiBoldText(
                    _fastPassFeedItem.getHeaderDisplayText(),
                    _fastPassFeedItem.getDetailsDisplayText());

            // Header style: SUCCESS gives the success style; FAILURE gives neutral when the offer
            // is still ACTIVE and warning otherwise; every other status gives neutral.
            switch (_fastPassFeedItem.getPostResponseStatus()) {
                case SUCCESS:
                    _displayTextControl
                            .setStyle(FeedDisplayTextControl.HeaderStyle.SUCCESS);
                    break;
                case FAILURE:
                    if (_fastPassFeedItem.getOfferStatus()
                            == FastPassFeedItem.OfferStatus.ACTIVE) {
                        _displayTextControl
                                .setStyle(FeedDisplayTextControl.HeaderStyle.NEUTRAL);
                    } else {
                        //a failed post on an inactive offer is shown as a warning
                        _displayTextControl
                                .setStyle(FeedDisplayTextControl.HeaderStyle.WARNING);
                    }
                    break;
                default:
                    _displayTextControl
                            .setStyle(FeedDisplayTextControl.HeaderStyle.NEUTRAL);
                    break;
            }

            // The offered appointment's date and time use the brand's positive-button color, which
            // sets it apart from the existing appointment below.
            if (_fastPassFeedItem.getOfferedAppointment() != null) {
                _newOfferVisitDetailsControl.setVisibility(View.VISIBLE);
                _newOfferVisitDetailsControl.bind(_fastPassFeedItem.getOfferedAppointment());
                int titleColor = ContextProvider.get().getContext()
                        .getOrganization().getTheme().getBrandedColor(getContext(),
                                IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                _newOfferVisitDetailsControl.setVerticalDateStackTextColor(titleColor);
                _newOfferVisitDetailsControl.setTimeTextColor(titleColor);
                // When the item asks for it, the year is added to the date stack.
                if (_fastPassFeedItem.shouldForceYear()) {
                    _newOfferVisitDetailsControl.forceDateStackYear(
                            _fastPassFeedItem.getOfferedAppointment());
                }
            } else {
                _newOfferVisitDetailsControl.setVisibility(View.GONE);
            }

            // The existing appointment uses the theme's tint color instead of the positive-button
            // color.
            if (_fastPassFeedItem.getExistingAppointment() != null) {
                _existingVisitVisitDetailsControl.setVisibility(View.VISIBLE);
                _existingVisitVisitDetailsControl
                        .bind(_fastPassFeedItem.getExistingAppointment());
                int titleColor = ContextProvider.get().getContext()
                        .getOrganization().getTheme().getBrandedColor(getContext(),
                                IPETheme.BrandedColor.TINT_COLOR);
                _existingVisitVisitDetailsControl.setVerticalDateStackTextColor(titleColor);
                _existingVisitVisitDetailsControl.setTimeTextColor(titleColor);
                if (_fastPassFeedItem.shouldForceYear()) {
                    _existingVisitVisitDetailsControl.forceDateStackYear(
                            _fastPassFeedItem.getExistingAppointment());
                }

            } else {
                _existingVisitVisitDetailsControl.setVisibility(View.GONE);
            }

            // For example, an offer with no existing appointment hides the divider, because only
            // one section has details.
            _dividerView.setVisibility(
                    _fastPassFeedItem.getOfferedAppointment() != null
                            && _fastPassFeedItem.getExistingAppointment()
                            != null ? VISIBLE : GONE);

            //Initialize the accessibility text to be read out by TalkBack
            setContentDescription(_displayTextControl.getDisplayStringTextView().getText()
                    + "\n" + _displayTextControl.getSubtextTextView().getText()
                    + "\n" + _fastPassFeedItem.getNewAccessibleText()
                    + "\n" + _fastPassFeedItem.getExistingAccessibleText());

            bindActionButtons(_fastPassFeedItem);

            // The overlay follows the item's in-flight flag, so a recycled cell shows the overlay
            // only while this item's request is pending.
            if (_fastPassFeedItem.isPostRequestInFlight()) {
                createAndAttachLoadingView();
            } else {
                removeLoadingView();
            }

        }
    }

    /**
     * Hides the overlay shown by createAndAttachLoadingView.
     */
    public void removeLoadingView() {
        _loadingView.setVisibility(GONE);
    }

    /**
     * The condition reduces to "offer not ACTIVE, or no existing appointment". For example, an
     * ACTIVE offer with an existing appointment splits the buttons, while an inactive offer keeps
     * both on the new-offer section. In each bind call this cell is the listener, and the original
     * item is passed again after it even when the first argument is a trimmed wrapper.
     */
    private void bindActionButtons(final FastPassFeedItem model) {
        //if either the offer is inactive or there is no existing appointment
        //then show both buttons on the new visit offer layout
        //and hide the existing visit offer layout
        if (model.getOfferStatus() != FastPassFeedItem.OfferStatus.ACTIVE
                || (model.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE
                && model.getExistingAppointment() == null)) {
            _newOfferActionButtons
                    .bind(model,
                            model.getCareEverywhereInformation() != null
                                    ? model.getCareEverywhereInformation()._organizationId : null,
                            getContainerViewHolder().getPerson(), this, model, false);
            // Only the buttons are hidden here; the existing-visit header and details follow their
            // own rules in bind.
            _existingVisitActionButtons.setVisibility(GONE);
        } else {
            //split up the action buttons
            //on the new visit layout, show the primary button only
            _newOfferActionButtons.bind(new FeedActionButtonsControl.IActionButtonModel() {
                @Override
                public Action getPrimaryAction() {
                    return model.getPrimaryAction();
                }

                @Override
                public Action getSecondaryAction() {
                    return null;
                }

                @Override
                public Action getTertiaryAction() {
                    return null;
                }
            }, model.getCareEverywhereInformation() != null
                    ? model.getCareEverywhereInformation()._organizationId : null,
                    getContainerViewHolder().getPerson(), this, model, false);

            //on the existing visit layout, show the secondary button only
            _existingVisitActionButtons.bind(new FeedActionButtonsControl.IActionButtonModel() {
                @Override
                public Action getPrimaryAction() {
                    return null;
                }

                @Override
                public Action getSecondaryAction() {
                    return model.getSecondaryAction();
                }

                @Override
                public Action getTertiaryAction() {
                    return null;
                }
            }, model.getCareEverywhereInformation() != null
                    ? model.getCareEverywhereInformation()._organizationId : null,
                    getContainerViewHolder().getPerson(), this, model, false);
            //render the decline button as a tertiary button
            _existingVisitActionButtons.getSecondaryButton()
                    .setStyle(ActionButton.ButtonStyle.TERTIARY);

            _existingVisitActionButtons.setVisibility(VISIBLE);
        }
    }

    private void createAndAttachLoadingView() {
        _loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void onFeatureSelected(Context context, IPEPerson person, IFeature feature) {
        // Features that are not post features are ignored here and, unlike in the base class, are
        // not passed on to the launch listener.
        if (!(feature instanceof FeedActionButtonsControl.PostFeature)) {
            return;
        }

        FeedActionButtonsControl.PostFeature postFeature =
                (FeedActionButtonsControl.PostFeature) feature;
        switch (postFeature.getUriType()) {
            case HARD_POST:
                // The overlay is shown before the request starts. It is hidden again by
                // removeLoadingView, or by a later bind once the item no longer reports a request
                // in flight.
                createAndAttachLoadingView();
                _fastPassFeedItem.respondToOffer(
                        context,
                        person,
                        postFeature.getLaunchUri(),
                        getContainerViewHolder().getFeedCellPostResponseListener());
                break;
            case SOFT_POST:
                // A soft post sends the response without the loading overlay; the result goes to
                // the holder's post response listener.
                _fastPassFeedItem.respondToOffer(
                        context,
                        person,
                        postFeature.getLaunchUri(),
                        getContainerViewHolder().getFeedCellPostResponseListener());
                //mark the item as hidden
                _fastPassFeedItem.setHidden(true);
                //shrink and disappear
                shrinkAndDisappear();
                break;
            case INVISIBLE_POST:
                // The base class removes the item from the parent feed view.
                super.onFeatureSelected(context, person, feature);
                break;
            default:
                break;
        }
    }

    /**
     * The cell is made INVISIBLE but keeps its space while its height is animated from the current
     * value to 0 over 300 ms. For example, a 240-pixel cell gets a layout height that counts down
     * to 0, one value per frame, and the end listener then sets it to GONE. bind clears this
     * animator when the cell is rebound.
     */
    private void shrinkAndDisappear() {
        //hide the feedcell view
        setVisibility(INVISIBLE);

        _cellAnimator = ValueAnimator.ofInt(getHeight(), 0);

        _cellAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams viewParams = getLayoutParams();
                viewParams.height = value;
                setLayoutParams(viewParams);
            }
        });

        //when the shrink animation is done, set the layout's visibility to GONE
        _cellAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        _cellAnimator.setDuration(300);
        _cellAnimator.start();
    }
}
