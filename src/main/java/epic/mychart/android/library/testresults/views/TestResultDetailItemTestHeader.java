/*
 * Builds the top block of a test result detail screen. It holds a custom pretext banner, the test
 * name, ordered-by, collection and resulted-on lines, a banner for external organizations, and an
 * optional inline education button. Both constructors inflate the layout and cache its views, but
 * only the listener constructor stores a listener, and it holds it weakly. populate fills each
 * line or hides it when its data is missing, and joins the visible line texts into one content
 * description. It also adds the education button's accessibility text to the name container's
 * description. Whether the pretext is truncated is decided after layout, and only then are its tap
 * handlers attached.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestResultDisplayManager;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.lang.ref.WeakReference;

/**
 * View containing all the test result information
 */
public class TestResultDetailItemTestHeader extends LinearLayout {
    private TextView _name;
    private TextView _orderedBy;
    private TextView _collectionInfo;
    private TextView _resultedOn;
    private View _h2gView;
    private TextView _h2gOrgInfo;
    private ImageView _h2gOrgLogo;
    private View _h2gDXRView;
    private TextView _h2gDXROrgInfo;
    private TextView _dxrWarning;
    private ImageView _h2gDXROrgLogo;
    private LinearLayout _pretextContainer;
    private TextView _pretextTextView;
    private Button _pretextShowMoreButton;
    /**
     * Stays null when the constructor gets a null listener or when the AttributeSet constructor is
     * used. The pretext click handler checks for null and for a cleared reference before calling
     * the listener.
     */
    private WeakReference<IOnTestResultDetailEventListener> _listener;
    private InlineEducationView _inlineEducationButton;
    private ConstraintLayout _nameContainer;
    private LinearLayout _testDetailInfoContainer;
    private View _spacer;

    public TestResultDetailItemTestHeader(Context context, IOnTestResultDetailEventListener listener) {
        super(context);
        if (listener != null) {
            _listener = new WeakReference<>(listener);
        }
        commonInit(context);
    }

    public TestResultDetailItemTestHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    /**
     * Initializes views
     *
     * @param context used to inflate view
     */
    private void commonInit(Context context) {
        // Inflating with this as the root attaches the layout's children here, so each lookup
        // below searches them.
        View view = inflate(context, getItemLayoutId(), this);
        _pretextContainer = view.findViewById(R.id.wp_testdetail_pretext_container);
        _pretextTextView = view.findViewById(R.id.wp_testdetail_pretext);
        _pretextShowMoreButton = view.findViewById(R.id.wp_testdetail_pretext_showmorebutton);
        _name = view.findViewById(R.id.wp_testdetail_name);
        _orderedBy = view.findViewById(R.id.wp_testdetail_ordered_by);
        _collectionInfo = view.findViewById(R.id.wp_testdetail_collection_info);
        _resultedOn = view.findViewById(R.id.wp_testdetail_resulted_on);
        _h2gView = view.findViewById(R.id.wp_external_container);
        _h2gOrgInfo = view.findViewById(R.id.wp_testdetail_received_from);
        _h2gOrgLogo = view.findViewById(R.id.wp_external_data_icon);
        _h2gDXRView = view.findViewById(R.id.wp_external_dxr_container);
        _h2gDXROrgInfo = view.findViewById(R.id.wp_testdetail_dxr_received_from);
        _h2gDXROrgLogo = view.findViewById(R.id.wp_external_dxr_data_icon);
        _dxrWarning = view.findViewById(R.id.wp_testdetail_dxr_warning);
        _inlineEducationButton = view.findViewById(R.id.wp_testdetail_inlineeducation);
        _nameContainer = view.findViewById(R.id.wp_testdetail_name_container);
        _spacer = view.findViewById(R.id.spacer);
        _testDetailInfoContainer = view.findViewById(R.id.wp_testdetail_info);

        // Brand the view with the current org theme if available
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme for the current organization, the name keeps the color given by the
        // layout.
        if (currentTheme != null) {
            _name.setTextColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Populates views with information from test result object
     *
     * @param test test result object to populate
     */
    public void populate(TestResultDetail test, IComponentHost host, FragmentActivity activity, String organizationLaunchUrl, PatientContext patientContext) {
        // test.getOrganization() must not be null, because both populatePretext and
        // populateOrganizationInfo call methods on it.
        populatePretext(test);

        // Kept in a local because the education accessibility text may be appended for the name
        // container's content description. The visible _name text stays the plain test name.
        String name = test.getName();

        _name.setText(name);

        // Collects the text of each visible info line with no separator. For example, with no
        // orderer but both collection info and a result date, it ends as the collection text
        // immediately followed by the resulted-on text.
        String contentDescriptions = "";

        if (!StringUtils.isNullOrWhiteSpace(test.getOrderedBy())) {
            _orderedBy.setText(getContext().getString(R.string.wp_testdetail_orderedby, test.getOrderedBy()));
            // Reads the text back from the view so the description matches the formatted string
            // actually shown.
            contentDescriptions += _orderedBy.getText().toString();
        } else {
            _orderedBy.setVisibility(GONE);
        }

        String collectionInfo = TestResultDisplayManager.getCollectionInformation(getContext(), test);
        if (!StringUtils.isNullOrWhiteSpace(collectionInfo)) {
            _collectionInfo.setText(collectionInfo);
            contentDescriptions += _collectionInfo.getText().toString();
        } else {
            _collectionInfo.setVisibility(GONE);
        }

        // A null result date hides this line, and nothing is added to the description.
        if (test.getResultDate() != null) {
            _resultedOn.setText(getContext().getString(R.string.wp_testdetail_resultedon, DateUtil.dateToString(getContext(), test.getResultDate())));
            contentDescriptions += _resultedOn.getText().toString();
        } else {
            _resultedOn.setVisibility(GONE);
        }

        populateOrganizationInfo(test);

        // Set only when the patient context is an EncounterContext. A plain patient context, or a
        // null one, leaves it null.
        EncounterContext encounterContext;
        if (patientContext instanceof EncounterContext) {
            encounterContext = (EncounterContext) patientContext;
        } else {
            encounterContext = null;
        }

        // Stays empty when no URL is found. An encounter context whose encounter is null keeps it
        // empty, because the patient branch runs only when encounterContext is null.
        String interconnectUrl = "";
        if (encounterContext != null) {
            if (encounterContext.getEncounter() != null) {
                interconnectUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
            }
        } else if (patientContext != null && patientContext.getPatient() != null) {
            interconnectUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }

        // Without a patient context or an education source, the button and spacer are hidden.
        if (patientContext != null && test.hasEducationSource()) {
            // Education is offered when no interconnect URL was found, or when it equals the
            // organization launch URL ignoring case. If neither holds, no branch here sets the
            // button or spacer visibility, so they keep whatever the layout gave them.
            if (StringUtil.isNullOrEmpty(interconnectUrl) || StringUtil.equalIgnoreCase(interconnectUrl, organizationLaunchUrl)) {
                // The boolean result controls the rest: on true the whole name container becomes
                // clickable and forwards taps to the button, and on false the button and spacer
                // are hidden.
                if (_inlineEducationButton.setInlineEducationSource(test, host, patientContext, encounterContext, activity)) {
                    _nameContainer.setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    _inlineEducationButton.onInlineEducationViewClick();
                                }
                            });
                    // Only the name container's description gets this text; the visible name is
                    // unchanged.
                    name += _inlineEducationButton.getAccessibilityText();

                    _inlineEducationButton.setVisibility(View.VISIBLE);
                    _spacer.setVisibility(View.VISIBLE);
                } else {
                    _inlineEducationButton.setVisibility(View.GONE);
                    _spacer.setVisibility(View.GONE);
                }
            }
        } else {
            _inlineEducationButton.setVisibility(View.GONE);
            _spacer.setVisibility(View.GONE);
        }

        // Set last, after every line has decided whether it is shown and contributed its text.
        _testDetailInfoContainer.setContentDescription(contentDescriptions);
        _nameContainer.setContentDescription(name);
    }

    /**
     * Resource Id for item to be used in row
     *
     * @return LayoutId
     */
    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_header;
    }

    private void populatePretext(TestResultDetail test) {
        // The pretext comes from CustomStrings, not from the test. The test only decides whether
        // the pretext is suppressed because its organization is external.
        final String pretext = CustomStrings.get(getContext(), CustomStrings.StringType.TestResultsPreText);
        boolean showPretext = !StringUtils.isNullOrWhiteSpace(pretext);

        boolean isPretextForExternalTest = test.getOrganization().isExternal();

        // Shown only for a non-blank pretext on a non-external test. Otherwise the whole pretext
        // container is hidden in the else branch.
        if (showPretext && !isPretextForExternalTest) {
            _pretextTextView.setText(pretext);

            // Text of show more button
            _pretextShowMoreButton.setText(R.string.wp_generic_show_more);
            IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
            if (currentTheme != null) {
                // The show-more link takes the theme's link color when a theme exists.
                _pretextShowMoreButton.setTextColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR));
            }

            // Must wait for the view to render before determining if the text view is truncated
            _pretextTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The layout listener is not removed, so this check runs again on later layout
                    // passes. Each pass sets the button visibility and click handlers again to
                    // match the current truncation.
                    if (UiUtil.isTextViewTruncated(_pretextTextView)) {
                        _pretextShowMoreButton.setVisibility(View.VISIBLE);

                        OnClickListener onClickListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The reference may be null or already cleared, and in either case
                                // the tap does nothing.
                                IOnTestResultDetailEventListener listener = _listener != null ? _listener.get() : null;
                                if (listener != null) {
                                    listener.onPretextTapped(pretext);
                                }
                            }
                        };
                        // The container and the button share one handler, so tapping either
                        // reports the full pretext string to the listener.
                        _pretextContainer.setOnClickListener(onClickListener);
                        _pretextShowMoreButton.setOnClickListener(onClickListener);
                    } else {
                        _pretextShowMoreButton.setVisibility(View.GONE);
                        // Clearing the handlers means a later pass that finds the text fits
                        // removes handlers attached by an earlier, truncated pass.
                        _pretextContainer.setOnClickListener(null);
                        _pretextShowMoreButton.setOnClickListener(null);
                    }
                }
            });
        } else {
            _pretextContainer.setVisibility(GONE);
        }
    }

    /**
     * At most one of the two organization banners ends up visible. They are shown only for an
     * external organization with a non-blank name, and both are hidden otherwise.
     */
    private void populateOrganizationInfo(TestResultDetail test) {
        if (test.getOrganization().isExternal() && !StringUtils.isNullOrWhiteSpace(test.getOrganization().getOrganizationName())) {
            // The Dxr link type selects the second container, which adds a warning line. Every
            // other link type uses the first container.
            if (test.getOrganization().getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr) {
                _h2gView.setVisibility(GONE);
                _h2gDXRView.setVisibility(VISIBLE);
                IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
                if (currentTheme != null) {
                    // The background is branded only when a theme exists; otherwise it keeps the
                    // layout's background.
                    _h2gDXRView.setBackgroundColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
                }

                _h2gDXROrgInfo.setText(test.getOrganization().getOrganizationName());
                CommunityUtil.displayOrganizationLogo(getContext(), test.getOrganization(), _h2gDXROrgLogo);

                // The warning string is formatted with the organization name, the same value shown
                // in the info line above it.
                _dxrWarning.setText(getContext().getString(R.string.wp_community_organization_dxr_warning, test.getOrganization().getOrganizationName()));
            } else {
                _h2gDXRView.setVisibility(GONE);
                _h2gView.setVisibility(VISIBLE);
                _h2gOrgInfo.setText(test.getOrganization().getOrganizationName());
                CommunityUtil.displayOrganizationLogo(getContext(), test.getOrganization(), _h2gOrgLogo);

                // The container becomes a single focusable, accessible element described by the
                // organization name. Its text and logo children are excluded below, so a screen
                // reader announces the banner once instead of three times.
                _h2gView.setFocusable(true);
                _h2gView.setFocusableInTouchMode(true);
                _h2gView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                _h2gView.setContentDescription(test.getOrganization().getOrganizationName());

                _h2gOrgInfo.setFocusable(false);
                _h2gOrgInfo.setFocusableInTouchMode(false);
                _h2gOrgInfo.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

                _h2gOrgLogo.setFocusable(false);
                _h2gOrgLogo.setFocusableInTouchMode(false);
                _h2gOrgLogo.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        } else {
            // Hides both banners for internal organizations and for external ones with a blank
            // name.
            _h2gView.setVisibility(GONE);
            _h2gDXRView.setVisibility(GONE);
        }
    }
}
