/*
 * Lays out and animates up to five quick-link buttons for the selected person, with a menu feature
 * always placed in the middle slot. setLiveModel and setSelectedPerson supply the model and
 * person; once both are present, onModelChanged binds the buttons and reapplies the cached
 * positions. updatePositions gives each button an expanded start frame, in one row or in two rows
 * in portrait when the width is too small, and a collapsed end frame on a small oval. collapse
 * then forwards a fraction to every button, while showQuickLinks fades the whole view in or out.
 * Whenever the bottom of the start layout moves, it is reported to the listener.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.HomePageDimensions;
import com.brivitra.patientengagement.homepage.HomePageFeatures;
import com.brivitra.patientengagement.homepage.LiveModel;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.ICollapsible;
import com.brivitra.patientengagement.homepage.menu.IFeature;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains the quick link buttons. A Max of 5 quicklinks, laid out horizontally below the profile buttons.
 * Maintains layout for horizontal and 'vertical' (two rows)
 */

public class QuickLinksView extends FrameLayout implements ICollapsible, View.OnLayoutChangeListener {

    /**
     * Number of quick link buttons.
     */
    private static final int MAX_QUICK_LINKS = 5;

    /**
     * Buttons in slot order: the button at index i is placed at x position i. onModelChanged
     * reorders this list by swapping, so an index does not always refer to the button created at
     * that index.
     */
    private List<QuickLinkButton> _quickLinkButtons = new ArrayList<>();

    @Nullable
    private IPEPerson _selectedPerson;
    @Nullable
    private UserContext _userContext;
    @Nullable
    private MenusLiveModel _quickLinkModel;
    @Nullable
    private IQuickLinksListener _quickLinksListener;

    /**
     * Bottom of the tallest start frame last reported to the listener; it starts at 0, so a first
     * layout whose bottom is 0 is never reported.
     */
    private float _oldLayoutBottomMaxY;
    /**
     * Field initializers run after the FrameLayout constructor, so getContext() is already set
     * here. In one row, adjacent buttons are kept at least half this apart; in two rows, edges and
     * gaps are kept at least this wide.
     */
    private float _minButtonSpacing = HomePageDimensions.standardMargin(getContext()) * 2;

    @Nullable
    private QuickLinksViewLayoutDimensions _cachedQuickLinksViewLayoutDimensions;

    public QuickLinksView(Context context) {
        super(context);
        init();
    }

    public QuickLinksView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickLinksView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public QuickLinksView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Creates all five buttons up front, so later binds only fill or clear them. The view starts
     * INVISIBLE until showQuickLinks fades it in.
     */
    private void init() {
        for (int i = 0; i < MAX_QUICK_LINKS; i++) {
            final QuickLinkButton quickLinkButton = new QuickLinkButton(getContext());
            _quickLinkButtons.add(quickLinkButton);
            addView(quickLinkButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // A size change of any button's name label reaches onLayoutChange, which rebinds and
            // repositions.
            quickLinkButton._name.addOnLayoutChangeListener(this);
        }

        setVisibility(INVISIBLE);

        // With TalkBack on, focus moves from the header item tagged ACCESSIBILITY_HEADER_LAST_ITEM
        // through the buttons created at indices 0, 1, 3, 4 and then 2, and button 2 is tagged
        // ACCESSIBILITY_QUICKLINK_LAST_ITEM.
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            ViewCompat.setAccessibilityDelegate(_quickLinkButtons.get(0)._circleBackground, new AccessibilityDelegateCompat() {
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // The lookup starts from the outermost root view, so the tag is searched
                    // across the whole window rather than only inside this view.
                    info.setTraversalAfter(getTopRootView(QuickLinksView.this)
                            .findViewWithTag("ACCESSIBILITY_HEADER_LAST_ITEM"));
                }
            });
            ViewCompat.setAccessibilityDelegate(_quickLinkButtons.get(1)._circleBackground, new AccessibilityDelegateCompat() {
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(_quickLinkButtons.get(0)._circleBackground);
                }
            });
            ViewCompat.setAccessibilityDelegate(_quickLinkButtons.get(3)._circleBackground, new AccessibilityDelegateCompat() {
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(_quickLinkButtons.get(1)._circleBackground);
                }
            });
            ViewCompat.setAccessibilityDelegate(_quickLinkButtons.get(4)._circleBackground, new AccessibilityDelegateCompat() {
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(_quickLinkButtons.get(3)._circleBackground);
                }
            });
            ViewCompat.setAccessibilityDelegate(_quickLinkButtons.get(2)._circleBackground, new AccessibilityDelegateCompat() {
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(_quickLinkButtons.get(4)._circleBackground);
                }
            });
            _quickLinkButtons.get(2)._circleBackground.setTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM");
        }

        addOnLayoutChangeListener(this);
    }

    /**
     * Repeats getRootView until it returns null or the same view, and returns that last view.
     */
    private View getTopRootView(View view) {
        if (view.getRootView() != null && view.getRootView() != view) {
            return getTopRootView(view.getRootView());
        } else {
            return view;
        }
    }

    /**
     * Also hands the listener to every button, so button selections and layout-bottom changes
     * reach the same object.
     */
    public void setQuickLinksListener(IQuickLinksListener listener) {
        _quickLinksListener = listener;
        for (QuickLinkButton button : _quickLinkButtons) {
            button.setFeatureSelectionListener(_quickLinksListener);
        }
    }

    /**
     * Rebuilds immediately only when a person is already selected and the model already holds a
     * quick-link menus value; otherwise the build waits for setSelectedPerson or a size change.
     */
    @SuppressWarnings("ConstantConditions")
    public void setLiveModel(@NonNull Context context, @NonNull UserContext userContext, @Nullable MenusLiveModel liveModel) {
        _quickLinkModel = liveModel;
        _userContext = userContext;
        if (_selectedPerson != null && _quickLinkModel != null && _quickLinkModel.getQuickLinkMenus(context, userContext) != null && _quickLinkModel.getQuickLinkMenus(context, userContext).getValue() != null) {
            onModelChanged(_selectedPerson, _userContext);
        }
    }

    /**
     * Rebuilds as soon as a model is set and the person is non-null, without checking that menus
     * have loaded; if the model returns a null array, onModelChanged shows only the menu button.
     */
    public void setSelectedPerson(@Nullable IPEPerson selectedPerson) {
        _selectedPerson = selectedPerson;
        if (_quickLinkModel != null && _selectedPerson != null) {
            onModelChanged(_selectedPerson, _userContext);
        }
    }

    /**
     * expandedStartY is the top of the expanded layout, and smallOvalA and smallOvalB are the
     * horizontal and vertical semi-axes of the collapsed oval. Both frame sets are recomputed from
     * the current measured width.
     */
    public void updatePositions(float expandedStartY, float smallOvalA, float smallOvalB) {
        _cachedQuickLinksViewLayoutDimensions = new QuickLinksViewLayoutDimensions(expandedStartY, smallOvalA, smallOvalB);
        updateStartFrames(expandedStartY);
        updateEndFrames(smallOvalA, smallOvalB);

        // Only start frames count toward the reported bottom, so in two-row mode the lower row
        // sets it.
        float layoutMaxY = 0;
        for (QuickLinkButton quickLinkButton : _quickLinkButtons) {
            layoutMaxY = Math.max(quickLinkButton.getStartFrameBottom(), layoutMaxY);
        }

        // Notifies only on a change, so repeated calls with the same layout stay silent.
        if (_oldLayoutBottomMaxY != layoutMaxY) {
            _oldLayoutBottomMaxY = layoutMaxY;
            if (_quickLinksListener != null) {
                _quickLinksListener.onLayoutChange(layoutMaxY);
            }
        }
    }

    /**
     * Listener of the running fade-out, kept so an interrupted fade-out can still be finished by
     * hand.
     */
    private Animation.AnimationListener _lastAnimationListener;

    /**
     * Does nothing until a model is set, or while its loading has failed, so the view keeps its
     * current visibility.
     */
    public void showQuickLinks(boolean showQuickLinks) {
        if (_quickLinkModel == null || _quickLinkModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE) {
            return;
        }

        // An unfinished fade is cancelled with its listener detached, and then the stored fade-out
        // listener is run by hand. An interrupted fade-out therefore still ends INVISIBLE before
        // the checks below read the visibility.
        if (getAnimation() != null && !getAnimation().hasEnded()) {
            getAnimation().setAnimationListener(null);
            getAnimation().cancel();
            if (_lastAnimationListener != null) {
                _lastAnimationListener.onAnimationEnd(getAnimation());
            }
        }
        _lastAnimationListener = null;

        // Visibility is set to VISIBLE before the 300 ms fade-in starts, so the animation is
        // drawn; a request that matches the current visibility starts nothing.
        if (showQuickLinks && getVisibility() != VISIBLE) {
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(300L);
            setVisibility(VISIBLE);
            startAnimation(fadeIn);
        } else if (!showQuickLinks && getVisibility() != INVISIBLE) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(300L);

            // Visibility becomes INVISIBLE only when the fade-out ends, so the view stays drawn
            // while it fades.
            _lastAnimationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            fadeOut.setAnimationListener(_lastAnimationListener);
            startAnimation(fadeOut);
        }
    }

    /**
     * Requires _quickLinkModel and person to be non-null; every caller checks both first.
     */
    private void onModelChanged(IPEPerson person, UserContext userContext) {
        MenuItem[] quickLinks = _quickLinkModel.getQuickLinks(person.getIdentifier());
        if (quickLinks != null) {

            List<IFeature> quickLinksWithSwitchFeature = new ArrayList<>();
            for (MenuItem quickLink : quickLinks) {
                quickLinksWithSwitchFeature.add(quickLink);
            }
            // The menu goes at min(2, count): four links give [q0, q1, menu, q2, q3], and one link
            // gives [q0, menu]. Only the first five entries get a button, so with five links the
            // fifth is dropped.
            int indexOfSwitchQuickLink = Math.min(2, quickLinksWithSwitchFeature.size());
            quickLinksWithSwitchFeature.add(indexOfSwitchQuickLink, HomePageFeatures.getMenuFeature(getContext()));

            for (int i = 0; i < _quickLinkButtons.size(); i++) {
                if (i < quickLinksWithSwitchFeature.size()) {
                    final IFeature quickLink = quickLinksWithSwitchFeature.get(i);
                    // The menu entry, found by matching launch URI with case ignored, gets the
                    // person's color first and white second; every other link gets the two colors
                    // the other way round.
                    if (quickLink.getLaunchUri().equalsIgnoreCase(HomePageFeatures.getMenuFeature(getContext()).getLaunchUri())) {
                        _quickLinkButtons.get(i).bind(new QuickLinkViewModel(quickLink, person.getColor(getContext()), Color.WHITE));
                    } else {
                        _quickLinkButtons.get(i).bind(new QuickLinkViewModel(quickLink, Color.WHITE, person.getColor(getContext())));
                    }
                } else {
                    _quickLinkButtons.get(i).clear();
                }
            }

            // Moves the button holding the menu into slot 2, the middle x position. With one link,
            // buttons 1 and 2 trade places, so q0 stays in slot 0 and a cleared button takes slot
            // 1. With zero links, slots 0 and 2 swap, and with two or more links the swap does
            // nothing.
            Collections.swap(_quickLinkButtons, 2, indexOfSwitchQuickLink);
        } else {
            // We dont want to show quick links anything else so clear everything but our menu quick link
            for (QuickLinkButton quickLinkButton : _quickLinkButtons) {
                quickLinkButton.clear();
            }

            QuickLinkViewModel menuQuickLinkViewModel = new QuickLinkViewModel(HomePageFeatures.getMenuFeature(getContext()), person.getColor(getContext()), Color.WHITE);
            _quickLinkButtons.get(2).bind(menuQuickLinkViewModel);
        }

        // Without cached dimensions, positioning waits for the first updatePositions call.
        if (_cachedQuickLinksViewLayoutDimensions != null) {
            updatePositions(_cachedQuickLinksViewLayoutDimensions._expandedStartY
                    , _cachedQuickLinksViewLayoutDimensions._smallOvalA
                    , _cachedQuickLinksViewLayoutDimensions._smallOvalB);
        }
    }

    /**
     * Fits three circles with four equal gaps across the measured width, then puts slots 1 and 3
     * halfway between slots 0, 2 and 4. Example: width 1000 and circleWidth 200 give edgeMargin
     * 100 and halfSpacing 50, so slots start at 100, 250, 400, 550 and 700.
     */
    private HorizontalLayoutDimensions getHorizontalLayoutDimensions(float circleWidth, boolean isPortraitMode) {
        float width = getMeasuredWidth();
        float edgeMargin = (width - circleWidth * 3.0f) / 4.0f;
        float halfSpacing = edgeMargin / 2.0f;
        float halfCircleWidth = circleWidth / 2.0f;
        boolean isTwoRows;

        // The buttons are too close together to keep the minimum spacing between them.
        if (halfSpacing < _minButtonSpacing / 2.0f + halfCircleWidth) {
            // The test above holds when the gap between adjacent circles, halfSpacing -
            // circleWidth/2, is under half of _minButtonSpacing; in the example with
            // _minButtonSpacing 32, the gap of -50 is under 16.
            if (isPortraitMode) {
                // Case: move the buttons into two rows, shrinking them if even the edge margins are too small
                if (edgeMargin < _minButtonSpacing) {
                    // Shrinks so that three circles and four gaps of exactly _minButtonSpacing
                    // fill the width, while slots 1 and 3 keep their midway x.
                    circleWidth = (width - _minButtonSpacing * 4.0f) / 3.0f;
                    halfSpacing = _minButtonSpacing / 2.0f;
                    edgeMargin = _minButtonSpacing;
                }
                isTwoRows = true;
            } else {
                // Case: keep a single row, moving space from the edge margins to the spacing between the buttons
                float missingSpacing = halfCircleWidth + _minButtonSpacing / 2.0f - halfSpacing;
                // missingSpacing raises the adjacent gap to exactly half of _minButtonSpacing, and
                // taking twice that from the edge margin keeps the row's total width. Example: 100
                // + 16 - 50 = 66, giving halfSpacing 116 and edgeMargin -32.
                halfSpacing += missingSpacing;
                edgeMargin -= missingSpacing * 2.0f;

                if (edgeMargin < _minButtonSpacing) {
                    // Five circles fit between edges of _minButtonSpacing with adjacent gaps of
                    // half that. Example: circleWidth (1000 - 128) / 5 = 174.4 and halfSpacing
                    // 103.2, so slots run from 32 to 793.6 and the row ends at 968.
                    circleWidth = (width - _minButtonSpacing * 4.0f) / 5.0f;
                    halfSpacing = circleWidth / 2.0f + _minButtonSpacing / 2.0f;
                    edgeMargin = _minButtonSpacing;
                }
                isTwoRows = false;
            }
        } else {
            isTwoRows = false;
        }

        // These are left edges; updateEndFrames adds half the width to get each centre.
        float[] buttonXPostion = {
                0.0f * circleWidth + edgeMargin,
                halfSpacing * 1.0f + edgeMargin + 0.5f * circleWidth,
                halfSpacing * 2.0f + edgeMargin + 1.0f * circleWidth,
                3.0f * halfSpacing + edgeMargin + 1.5f * circleWidth,
                edgeMargin + halfSpacing * 4.0f + 2.0f * circleWidth
        };

        return new HorizontalLayoutDimensions(circleWidth, buttonXPostion, isTwoRows);
    }

    private void updateStartFrames(float startY) {
        // The slot width is the large circle plus the text padding on each side.
        float quickLinkWidth = HomePageDimensions.quickLinkWidthLarge(getContext()) + (getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_padding)) * 2;
        HorizontalLayoutDimensions horizontalLayoutDimensions = getHorizontalLayoutDimensions(quickLinkWidth, HomePageDimensions.isPortrait());

        for (int i = 0; i < MAX_QUICK_LINKS; i++) {
            _quickLinkButtons.get(i).setStart(horizontalLayoutDimensions.getXPositions()[i], startY, horizontalLayoutDimensions.getButtonWidth());
        }

        // The second row sits below the tallest first-row start frame plus the row margin, so it
        // clears every frame above it.
        if (horizontalLayoutDimensions.isTwoRows()) {
            float tallestHeight = Math.max(_quickLinkButtons.get(0).getStartFrameHeight(), Math.max(_quickLinkButtons.get(2).getStartFrameHeight(), _quickLinkButtons.get(4).getStartFrameHeight()));
            _quickLinkButtons.get(1).setStart(horizontalLayoutDimensions.getXPositions()[1],
                    startY + tallestHeight + HomePageDimensions.quickLinkMarginBetweenRows1And2(getContext()),
                    horizontalLayoutDimensions.getButtonWidth());
            _quickLinkButtons.get(3).setStart(horizontalLayoutDimensions.getXPositions()[3],
                    startY + tallestHeight + HomePageDimensions.quickLinkMarginBetweenRows1And2(getContext()),
                    horizontalLayoutDimensions.getButtonWidth());
        }
    }

    /**
     * End frames always use a single row at the small width; each slot is then dropped onto the
     * oval. The row is symmetric, so slot 2's centre lies at width/2 and its positionFromCenter is
     * 0.
     */
    private void updateEndFrames(float smallOvalA, float smallOvalB) {
        float ovalEndFrameY = HomePageDimensions.quickLinkWidthSmall(getContext());
        HorizontalLayoutDimensions horizontalLayoutDimensions = getHorizontalLayoutDimensions(ovalEndFrameY, false);
        float positionFromCenter;
        float positionFromStart;

        float width = getMeasuredWidth();

        for (int i = 0; i < MAX_QUICK_LINKS; i++) {
            positionFromCenter = ((width / 2.0f) - (horizontalLayoutDimensions.getXPositions()[i] + horizontalLayoutDimensions.getButtonWidth() / 2.0f)); // Horizontal distance between the center of the view and the center of the button.
            float yPositionDeltaFromStartForBottomOfButton = getYPositionForButtonOnOval(positionFromCenter, horizontalLayoutDimensions.getButtonWidth(), smallOvalA, smallOvalB);
            // Slots left of centre give a positive positionFromCenter, but the sine makes the oval
            // offset the same on both sides.
            positionFromStart = horizontalLayoutDimensions.getButtonWidth() / 2 + yPositionDeltaFromStartForBottomOfButton;

            _quickLinkButtons.get(i).setEnd(horizontalLayoutDimensions.getXPositions()[i], positionFromStart, horizontalLayoutDimensions.getButtonWidth());
        }
    }

    /**
     * @param xPositionFromCenter X Position from center
     * @param ovalEndFrameY       the width and height of the Quick Link
     * @return the Y position of the button on the small oval, or NaN if the xPositionFromCenter lies outside the oval.
     */
    private float getYPositionForButtonOnOval(float xPositionFromCenter, float ovalEndFrameY,
                                              float smallOvalA, float smallOvalB) {
        // acos(x/a) gives the ellipse angle for this horizontal offset, so b·sin(theta) is the
        // oval's vertical distance from its centre there: b at the centre, 0 at x = ±a, and NaN
        // beyond a.
        double theta = Math.acos((xPositionFromCenter / smallOvalA));

        // Subtract a little bit of height based on a fraction of the size of the button so the bottoms are (almost)in line with the circle.
        float subtractHeight = Math.min(HomePageDimensions.standardMargin(getContext()), ovalEndFrameY / 5);
        // Example: at the centre with b 300, size 60 and a standard margin of 16, the result is
        // 300 - 60 + 12 = 252, because 60/5 = 12 is the smaller subtraction.
        return (float) (smallOvalB * Math.sin(theta) - ovalEndFrameY + subtractHeight);
    }


    /**
     * Forwards the same fraction to every button, whether bound or cleared.
     */
    @Override
    public void collapse(float percentCollapsed) {
        for (QuickLinkButton quickLinkButton : _quickLinkButtons) {
            quickLinkButton.collapse(percentCollapsed);
        }
    }

    /**
     * Serves both this view and each button's name label. Moves that keep the width and height are
     * ignored; a size change rebuilds bindings and positions once the model holds menus.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (Math.abs(left - right) != Math.abs(oldLeft - oldRight)
                || Math.abs(bottom - top) != Math.abs(oldBottom - oldTop)) {

            if (_quickLinkModel != null && _selectedPerson != null && _userContext != null && _quickLinkModel.getQuickLinkMenus(getContext(), _userContext) != null && _quickLinkModel.getQuickLinkMenus(getContext(), _userContext).getValue() != null) {
                onModelChanged(_selectedPerson, _userContext);
            }
        }
    }

    private class QuickLinksViewLayoutDimensions {
        // The Y position where the quick links start when expanded.
        private float _expandedStartY;

        // The horizontal semi-axis of the oval that the quick links end on.
        private float _smallOvalA;

        // The vertical semi-axis of the oval that the quick links end on.
        private float _smallOvalB;

        private QuickLinksViewLayoutDimensions(float expandedStartY, float smallOvalA, float smallOvalB) {
            _expandedStartY = expandedStartY;
            _smallOvalA = smallOvalA;
            _smallOvalB = smallOvalB;
        }
    }

    /**
     * Result of getHorizontalLayoutDimensions: the possibly shrunk width, the five left edges, and
     * whether portrait needs two rows.
     */
    private class HorizontalLayoutDimensions {
        private boolean _isTwoRows;
        private float _buttonWidth;
        private float[] _xPositions;

        private HorizontalLayoutDimensions(float buttonWidth, float[] xPositions, boolean hasTwoRows) {
            _buttonWidth = buttonWidth;
            _xPositions = xPositions;
            _isTwoRows = hasTwoRows;
        }

        private float getButtonWidth() {
            return _buttonWidth;
        }

        private float[] getXPositions() {
            return _xPositions;
        }

        private boolean isTwoRows() {
            return _isTwoRows;
        }
    }
}
