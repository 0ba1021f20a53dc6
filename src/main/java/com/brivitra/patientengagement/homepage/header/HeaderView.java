/*
 * Lays out the home page header from two stacked children, a background band and the person's
 * picture, and moves them between an expanded and a collapsed position. collapse() stores a
 * clamped 0–1 fraction, and updateLayout() turns it into the band height and the picture's margins
 * by linear interpolation. Tapping the picture builds an overlay container below the band, holding
 * a blur view and a ProxySelectionWindow. The window's selections come back through the
 * IProxySelectionWindowListener methods, which close the overlay and pass the choice on to the
 * IHeaderListener. While the overlay is open, the picture is taken out of focus and accessibility
 * so that focus stays in the window.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.HomePageDimensions;
import com.brivitra.patientengagement.homepage.menu.IFeature;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

/**
 * Header of the home page: the branded background and the selected person's picture. The header
 * collapses as the feed scrolls, shrinking the picture and moving it to the end of the collapsed
 * band. Tapping the picture opens the ProxySelectionWindow below the header, over a blur of the
 * host's content.
 */
public class HeaderView extends FrameLayout implements IProxySelectionWindowListener {

    private static final float BLUR_RADIUS = 20;
    /**
     * A translucent near-white tint, drawn over the blurred content or used alone when there is
     * nothing to blur.
     */
    private static final int BLUR_OVERLAY_COLOR = Color.argb(175, 250, 250, 250);

    private HeaderBackgroundView _backgroundView;
    private CollapsiblePersonImageView _patientImage;
    private FrameLayout _proxySelectionContainer;
    private BlurView _blurView;
    /**
     * A non-null value here is the only sign that the selector is open. It is set together with
     * _proxySelectionContainer and _blurView and cleared with them.
     */
    private ProxySelectionWindow _proxySelectionWindow;

    private IHeaderListener _listener;
    private UserContext _userContext;
    private IPEPerson _selectedPerson;
    private MenusLiveModel _menuLiveModel;
    /**
     * The current collapse fraction, kept so that size changes and opening the selector can redo
     * the layout at the same position.
     */
    private float _collapseValue;
    private boolean _isProxySplashScreen;

    public HeaderView(Context context) {
        super(context);
        initView();
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        _backgroundView = new HeaderBackgroundView(getContext());
        // The background is added before the picture, so the picture draws on top of it where it
        // overlaps the band's bottom edge.
        addView(_backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, HomePageDimensions.headerBackgroundHeightExpanded(getContext())));

        int imageSize = HomePageDimensions.headerPatientImageLarge(getContext());
        _patientImage = new CollapsiblePersonImageView(getContext());
        _patientImage.setFocusable(true);
        _patientImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openProxySelectionWindow();
            }
        });
        addView(_patientImage, new LayoutParams(imageSize, imageSize));
        updateLayout();
    }

    public void setHeaderListener(IHeaderListener listener) {
        _listener = listener;
    }

    /**
     * @param userContext The user whose people the proxy selection window lists
     * @param person      The person whose picture is shown, or null to show none yet
     */
    public void setUserContext(UserContext userContext, IPEPerson person) {
        _userContext = userContext;
        // The person is shown only after the context is stored, because the selector needs both
        // before it will open.
        refreshHeader(person);
    }

    /**
     * @param menuLiveModel Gives the proxy selection window the account settings feature
     */
    public void setMenu(MenusLiveModel menuLiveModel) {
        _menuLiveModel = menuLiveModel;
    }

    public void refreshHeader(IPEPerson person) {
        // A null person leaves the old picture on screen but clears the selection, which keeps the
        // selector from opening.
        _selectedPerson = person;
        if (person != null) {
            _patientImage.setPerson(person);
            _patientImage.setContentDescription(person.getNickname(getContext(), true));
        }
        updateLayout();
    }

    /**
     * @return The height of the fully expanded header, down to the bottom of the person's picture
     */
    public int getExpandedHeight() {
        // The picture's center sits on the band's bottom edge, so half of it hangs below. For
        // example, a 200 px band and a 100 px picture give 250.
        return HomePageDimensions.headerBackgroundHeightExpanded(getContext()) + HomePageDimensions.headerPatientImageLarge(getContext()) / 2;
    }

    /**
     * @param collapseValue 0 for the expanded header, 1 for the collapsed one
     */
    public void collapse(float collapseValue) {
        // Out-of-range input is clamped, so 1.4 collapses fully and -0.2 stays expanded.
        _collapseValue = Math.max(0.f, Math.min(1.f, collapseValue));
        updateLayout();
    }

    private void updateLayout() {
        int expandedHeight = HomePageDimensions.headerBackgroundHeightExpanded(getContext());
        int collapsedHeight = HomePageDimensions.headerBackgroundHeightCollapsed(getContext());
        // For example, bands of 200 and 80 px at collapse 0.5 give 140 px.
        int backgroundHeight = interpolate(expandedHeight, collapsedHeight, _collapseValue);
        LayoutParams backgroundParams = (LayoutParams) _backgroundView.getLayoutParams();
        backgroundParams.height = backgroundHeight;
        _backgroundView.setLayoutParams(backgroundParams);

        _patientImage.collapse(_collapseValue);
        // The width is read after the picture's own collapse() has run, so the collapsed position
        // uses its current size rather than the large one.
        int imageSize = _patientImage.getLayoutParams().width;
        // Before the first layout the view has no width, so the screen width is used to place the
        // picture.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int expandedStart = (width - HomePageDimensions.headerPatientImageLarge(getContext())) / 2;
        int collapsedStart = width - imageSize - HomePageDimensions.headerPatientImageCollapsedRightMargin(getContext());
        // Expanded, the picture is centered horizontally and straddles the band's bottom edge.
        // Collapsed, it sits at the end, its bottom half a standard margin above the smaller
        // band's bottom.
        int expandedTop = expandedHeight - HomePageDimensions.headerPatientImageLarge(getContext()) / 2;
        int collapsedTop = collapsedHeight - HomePageDimensions.headerPatientImageSmall(getContext()) - HomePageDimensions.standardMargin(getContext()) / 2;
        LayoutParams imageParams = (LayoutParams) _patientImage.getLayoutParams();
        imageParams.setMarginStart(interpolate(expandedStart, collapsedStart, _collapseValue));
        imageParams.topMargin = interpolate(expandedTop, collapsedTop, _collapseValue);
        _patientImage.setLayoutParams(imageParams);

        if (_proxySelectionContainer != null) {
            LayoutParams containerParams = (LayoutParams) _proxySelectionContainer.getLayoutParams();
            // Keeps the open selector starting right below the band as it grows or shrinks.
            containerParams.topMargin = backgroundHeight;
            _proxySelectionContainer.setLayoutParams(containerParams);
        }
    }

    private static int interpolate(int start, int end, float amount) {
        // The cast truncates toward zero. For start 200, end 80 and amount 0.33, 200 + (-120 ×
        // 0.33) = 160.4, which gives 160.
        return (int) (start + (end - start) * amount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change moves the picture. The update is posted so that its layout-param
        // changes run after the current layout pass, not during it.
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateLayout();
                }
            });
        }
    }

    /**
     * The proxy splash screen shows the plain header: the picture's place is kept for the chosen
     * person's picture to move into, but nothing is shown there and it can't be tapped.
     */
    public void toggleUIElementsForProxySplashScreen(boolean isProxySplashScreen) {
        _isProxySplashScreen = isProxySplashScreen;
        // INVISIBLE rather than GONE keeps the picture's space in the layout.
        _patientImage.setVisibility(isProxySplashScreen ? INVISIBLE : VISIBLE);
        _patientImage.setClickable(!isProxySplashScreen);
    }

    public View getPatientImage() {
        return _patientImage;
    }

    //region Proxy selection window

    public boolean isProxySelectorOpen() {
        return _proxySelectionWindow != null;
    }

    private void openProxySelectionWindow() {
        // The selector opens only once: not on the splash screen, not while already open, and not
        // without a user and a person.
        if (_isProxySplashScreen || isProxySelectorOpen() || _userContext == null || _selectedPerson == null) {
            return;
        }
        // The listener can veto opening the selector.
        if (_listener != null && !_listener.proxySelectorShouldOpen()) {
            return;
        }

        _proxySelectionContainer = new FrameLayout(getContext());
        _blurView = new BlurView(getContext());
        // The blur is hidden from accessibility services; a tap on it, outside the window, closes
        // the selector.
        _blurView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        _blurView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeProxySelectionWindow();
            }
        });
        _proxySelectionContainer.addView(_blurView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _proxySelectionWindow = new ProxySelectionWindow(getContext(), _userContext, _selectedPerson, _menuLiveModel, this);
        _proxySelectionContainer.addView(_proxySelectionWindow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The container is added last so it covers the background and the picture. updateLayout()
        // then moves its top below the band.
        addView(_proxySelectionContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateLayout();

        View viewToBlur = _listener != null ? _listener.getViewToBlur() : null;
        // A view that has not been measured has nothing to capture, so the flat tint is used
        // instead.
        if (viewToBlur != null && viewToBlur.getWidth() > 0 && viewToBlur.getHeight() > 0) {
            _blurView.blurView(viewToBlur, BLUR_RADIUS, BLUR_OVERLAY_COLOR);
        } else {
            _blurView.setBackgroundColor(BLUR_OVERLAY_COLOR);
        }
        // The picture is taken out of focus so that screen readers and keyboard focus move into
        // the window.
        removeFocusForHeaderElements();
        _proxySelectionWindow.requestAccessibilityFocus_2();

        if (_listener != null) {
            _listener.proxySelectorDidOpen();
        }
    }

    private void closeProxySelectionWindow() {
        if (!isProxySelectorOpen()) {
            return;
        }
        // The listener hears of the closing before the overlay is removed and after the picture's
        // focus is restored.
        if (_listener != null) {
            _listener.proxySelectorWillClose();
        }
        removeView(_proxySelectionContainer);
        // The blur view is cleaned up before its reference is dropped, since a later open creates
        // a new one.
        _blurView.cleanUp();
        _blurView = null;
        _proxySelectionWindow = null;
        _proxySelectionContainer = null;
        restoreFocusForHeaderElements();
        if (_listener != null) {
            _listener.proxySelectorDidClose();
        }
    }

    public void hideProxySelectionWindowIfOpen() {
        closeProxySelectionWindow();
    }

    /**
     * @return true if the back press closed the proxy selection window
     */
    public boolean handleBackButton() {
        if (isProxySelectorOpen()) {
            closeProxySelectionWindow();
            return true;
        }
        return false;
    }

    @Override
    public void dismissProxySelectionView() {
        closeProxySelectionWindow();
        // The window's dismiss request closes the overlay here and is also forwarded to the
        // listener.
        if (_listener != null) {
            _listener.dismissProxySelectionView();
        }
    }

    @Override
    public void onPersonSelected(IPEPerson selectedPerson) {
        // The listener hears of the new person before the header redraws and the overlay closes,
        // unlike features and links, which close first.
        if (_listener != null) {
            _listener.onPersonSelected(selectedPerson);
        }
        refreshHeader(selectedPerson);
        closeProxySelectionWindow();
    }

    @Override
    public void onFeatureSelected(Context context, IPEPerson person, IFeature feature) {
        closeProxySelectionWindow();
        if (_listener != null) {
            _listener.onFeatureSelected(context, person, feature);
        }
    }

    @Override
    public void onLinkSelected(Context context, IPEPerson person, String uri, String displayName) {
        closeProxySelectionWindow();
        if (_listener != null) {
            _listener.onLinkSelected(context, person, uri, displayName);
        }
    }

    //endregion

    //region Accessibility

    public void removeFocusForHeaderElements() {
        _patientImage.setFocusable(false);
        _patientImage.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void restoreFocusForHeaderElements() {
        _patientImage.setFocusable(true);
        _patientImage.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    public void requestProfileImageFocus() {
        _patientImage.requestFocus();
        _patientImage.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    //endregion
}
