/*
 * Shows an overlay that lets the user switch to another person on the account or open an
 * account-level feature: account settings, switch organization and logout. The constructor
 * inflates the layout and then runs three steps in order. setContext copies the user's people and
 * picks the header wording. setFeatures builds _features from the menu model and the application
 * component. configureLists then reads both fields to choose a mode. With two or more people, the
 * features become bottom tabs and the people fill the list; otherwise the tab bar is hidden and
 * the features fill the list. Row clicks, tab clicks and header taps are all forwarded to the
 * IProxySelectionWindowListener.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomNavigationView;
import com.brivitra.patientengagement.core.ui.INavigationItemClickListener;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomePageDimensions;
import com.brivitra.patientengagement.homepage.HomePageFeatures;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.IFeature;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view for selecting a person to view or one of the account features.
 */
public class ProxySelectionWindow extends FrameLayout implements INavigationItemClickListener {

    // This ID allows us to look up the account settings feature in the menu
    private static String ACCOUNT_SETTINGS_ID="32804";

    /**
     * Kept so isAccountWording and setFeatures can read the current user after construction.
     */
    private UserContext _userContext;
    /**
     * Receives every outcome of this view: a person picked, a feature picked, or a dismiss request
     * from the header.
     */
    private IProxySelectionWindowListener _listener;

    private TextView _headerLabel;
    private BottomNavigationView _bottomNavigationView;
    private LinearLayout _listContent;
    /**
     * Never null once setContext has run; it is an empty array when the user context has no person
     * list.
     */
    private IPEPerson[] _people;
    private IPEPerson _selectedPerson;
    /**
     * The position of each feature in this list is its tab identifier, which onNavItemClicked uses
     * to look it up again.
     */
    private List<IFeature> _features;
    private View _mainSelectionView;

    /***
     * Constructor for our Proxy Selection View
     * @param menuLiveModel Used only to get account feature
     */
    public ProxySelectionWindow(Context context, UserContext userContext, IPEPerson currentPatient, MenusLiveModel menuLiveModel, IProxySelectionWindowListener listener) {
        super(context);

        _listener = listener;
        _userContext = userContext;

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without a parent, so the layout params are supplied by the addView call that
        // follows.
        _mainSelectionView = inflater.inflate(R.layout.wp_hmp_proxy_selection_window, null);

        //Add the Main Menu View
        addView(_mainSelectionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        //Header Items
        _headerLabel = (TextView) _mainSelectionView.findViewById(R.id.wp_menu_header_text);
        _bottomNavigationView = (BottomNavigationView) _mainSelectionView.findViewById(R.id.wp_tab_bar);
        _listContent = (LinearLayout) _mainSelectionView.findViewById(R.id.wp_list_content);

        // The header label must already be found, because setContext writes its text. setContext
        // and setFeatures must both run before configureLists, which reads _people and _features.
        setContext(userContext, currentPatient);
        setFeatures(menuLiveModel);
        configureLists(userContext);

        setBackgroundColor(getResources().getColor(R.color.wp_transparent_white));
    }

    /**
     * set accessibility focus to header label view
     */
    public void requestAccessibilityFocus_2() {
        _headerLabel.requestFocus();
    }

    /**
     * Whether there is more than one person to choose from.
     *
     * @return true if the people should be listed for switching, false if only the features should be shown.
     */
    public boolean isSwitchPatientOrAccountMenu() {
        // Only two or more people count as a switch menu; with zero or one person the window shows
        // features only.
        return _people.length > 1 ? true : false;
    }

    /**
     * True when the signed-in user has no patient of their own, so the people listed are treated
     * as accounts rather than patients.
     */
    public boolean isAccountWording() {
        return _userContext.getUser().getPatient() == null;
    }

    /**
     * Method to take in the context and set the people and header text for the view
     *
     * @param context Current User Context whose people are listed
     */
    private void setContext(UserContext context, IPEPerson currentPatient) {
        List<IPEPerson> people = context.getPersonList();

        if(people != null) {
            // Copies the list into an array, for example three people give a three-slot array
            // filled in list order.
            _people = new IPEPerson[context.getPersonList().size()];

            for(int i = 0; i < context.getPersonList().size(); i++) {
                _people[i] = context.getPersonList().get(i);
            }
        }
        else {
            _people = new IPEPerson[0];
        }

        // Compared by identifier in showPeople to mark which row is highlighted as currently
        // selected.
        _selectedPerson = currentPatient;

        // Set the header's text View here
        if (_people.length <= 1) {
            _headerLabel.setText(getResources().getString(
                    R.string.wp_home_header_select_from_feature_options));
            _headerLabel.setContentDescription(
                    getResources()
                            .getString(
                                    R.string.wp_homepage_accessibility_select_option_or_cancel));
        } else if (isAccountWording()) {
            _headerLabel.setText(getResources().getString(
                    R.string.wp_home_header_select_an_account));
            _headerLabel.setContentDescription(
                    getResources()
                            .getString(
                                    R.string.wp_homepage_accessibility_select_account_or_cancel));
        } else {
            // The organization is read from the global ContextProvider, not from the UserContext
            // passed in.
            String selectPatientWording =
                    ContextProvider
                            .get()
                            .getContext()
                            .getOrganization()
                            .getCustomString(getContext(),
                                    IPEOrganization.OrganizationCustomString.SelectPatientToView);
            _headerLabel.setText(selectPatientWording);
            String selectPatientAccessibilityWording =
                    ContextProvider
                            .get()
                            .getContext()
                            .getOrganization()
                            .getCustomString(getContext(),
                                    IPEOrganization.OrganizationCustomString.SelectPatientToViewAccessibility);
            _headerLabel.setContentDescription(selectPatientAccessibilityWording);
        }

        // Tapping the header does not select anything; it only asks the listener to close the
        // window.
        _headerLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _listener.dismissProxySelectionView();
            }
        });
    }

    private void setFeatures(MenusLiveModel menuLiveModel) {
        List<IFeature> moreOptionsFeatures = new ArrayList<>();

        // Create and add account settings feature to the list of features
        if (menuLiveModel != null) {
            // Account settings is found by its fixed menu ID. It is left out when there is no menu
            // model or the model returns no feature for that ID.
            IFeature accountSettingsItem = menuLiveModel.getFeature(ACCOUNT_SETTINGS_ID, _userContext.getUser());
            if (accountSettingsItem != null) {
                moreOptionsFeatures.add(accountSettingsItem);
            }
        }

        // Add the switch org and logout features based on the application component
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // Without an application component, only the account settings item, if any, ends up in the
        // list.
        if(appAPI != null) {
            if (!appAPI.isBrandedApp()) {
                // Add switch org to the list of features
                IFeature switchOrgItem = HomePageFeatures.getSwitchOrgFeature(getContext());
                // Switch organization is offered only in apps that are not branded.
                moreOptionsFeatures.add(switchOrgItem);
            }
            if (appAPI.shouldEnableLogoutButton()) {
                // Add logout to the list of features
                IFeature logOutItem = HomePageFeatures.getLogoutFeature(getContext());
                moreOptionsFeatures.add(logOutItem);
            }
        }

        // Set the features of the full menu
        _features = moreOptionsFeatures;
    }

    /**
     * Configures the content of the view.
     *
     * @param userContext Context about the current user
     */
    private void configureLists(UserContext userContext) {

        // The mode is chosen here: a features-only list, or people in the list with features moved
        // to the bottom tabs.
        if (!isSwitchPatientOrAccountMenu()) {
            // Hide the tab bar and show the features in the list view instead
            _bottomNavigationView.setVisibility(View.GONE);

            showFeatures(_features, userContext);
        } else {
            // Show the navigation items in the bottom bar
            List<BottomNavigationView.NavigationItem> items = new ArrayList<>();
            for (int i = 0; i < _features.size(); i++) {
                // The tab identifier is the index i into _features. Every feature becomes a tab
                // even though the list then shows people.
                items.add(new BottomNavigationView.NavigationItem(i, _features.get(i).getIcon(getContext()), _features.get(i).getDisplayText().toString(), 0));
            }
            // Get color for the person associated with this user
            int personColor = userContext.getUser().getColor(getContext());
            // Tabs use white as the first color and the user's own color for the next two; icons
            // are sized at 32dp, converted to pixels for this device.
            _bottomNavigationView.initTabs(
                    items,
                    Color.WHITE,
                    personColor,
                    personColor,
                    false,
                    true,
                    (int) UiUtil.convertDPtoPX(getContext(), 32)
            );
            _bottomNavigationView.setListener(this);

            // Show the other people in the list view
            showPeople(_people, _selectedPerson);
        }
    }

    private void showFeatures(List<IFeature> features, final UserContext userContext) {
        // Clearing first means a repeated call replaces the rows instead of appending duplicates.
        _listContent.removeAllViews();
        final int buttonColor = userContext.getUser().getColor(getContext());
        for (int j = 0; j < features.size(); j++) {
            final IFeature fFeature = features.get(j);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            FeatureSelectionItemViewHolder itemViewHolder = new FeatureSelectionItemViewHolder(
                            inflater.inflate(R.layout.wp_hmp_feature_selection_item, null, false));

            // The last row hides its bottom spacer, so three features give spacers after rows 0
            // and 1 only.
            itemViewHolder.bind(fFeature, j == features.size() - 1, buttonColor);

            itemViewHolder._itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The feature is reported with a null second argument, the same way
                    // onNavItemClicked reports tab clicks.
                    _listener.onFeatureSelected(v.getContext(), null, fFeature);
                }
            });

            _listContent.addView(itemViewHolder._itemView,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void showPeople(IPEPerson[] people, IPEPerson currentPatientOrAccount) {
        _listContent.removeAllViews();
        // One row is inflated per person, in array order, each with its own click listener
        // capturing that person.
        for (int i = 0; i < people.length; i++) {
            final IPEPerson fPerson = people[i];

            LayoutInflater inflater = LayoutInflater.from(getContext());
            PersonSelectionItemViewHolder itemHolder =
                    new PersonSelectionItemViewHolder(
                            inflater.inflate(R.layout.wp_hmp_proxy_selection_item, null, false));

            // Selection is decided by equal identifiers, not by object identity;
            // currentPatientOrAccount must be non-null because getIdentifier is called on it.
            boolean isSelected = fPerson.getIdentifier()
                            .equals(currentPatientOrAccount.getIdentifier());
            itemHolder.bind(fPerson, isSelected, i == people.length - 1);

            itemHolder._itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _listener.onPersonSelected(fPerson);
                }
            });

            _listContent.addView(itemHolder._itemView,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Holds the views of one feature row: icon, label and bottom spacer.
     */
    public static class FeatureSelectionItemViewHolder {
        private View _itemView;
        private ImageLoaderImageView _imageView;
        private TextView _name;
        private View _bottomSpace;

        public FeatureSelectionItemViewHolder(View itemView) {
            _itemView = itemView;
            _imageView =
                    (ImageLoaderImageView) _itemView.findViewById(R.id.wp_image);
            _name = (TextView) _itemView.findViewById(R.id.wp_text);
            _bottomSpace = _itemView.findViewById(R.id.wp_bottom_spacer);
        }

        public void bind(IFeature feature, boolean isLast, final int buttonColor) {
            IImageDataSource featureImageSource = feature.getIcon(_itemView.getContext());
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so a row without an
            // icon keeps the same shape as the others.
            if (featureImageSource == null) {
                _imageView.setVisibility(View.INVISIBLE);
            } else {
                _imageView.setVisibility(View.VISIBLE);
                _imageView.setImage(featureImageSource,
                        null, null, null,
                        new ImageLoaderImageView.IImageProcessor() {
                            @Override
                            public Drawable processImage(BitmapDrawable originalImage) {
                                // Each loaded icon is tinted in place with the user's color before
                                // it is displayed.
                                UiUtil.colorifyDrawable(originalImage, buttonColor);
                                return originalImage;
                            }
                        });
            }
            _name.setText(feature.getDisplayText());
            // The spacer separates this row from the next, so the final row does not get one.
            _bottomSpace.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * View holder class for the content of this view.
     */
    public static class PersonSelectionItemViewHolder {
        private View _itemView;
        private PersonImageView _personImageView;
        private TextView _personName;
        private View _bottomSpace;

        public PersonSelectionItemViewHolder(View itemView) {
            _itemView = itemView;
            _personImageView =
                    (PersonImageView) _itemView.findViewById(R.id.wp_person_view);
            _personName = (TextView) _itemView.findViewById(R.id.wp_text);
            _bottomSpace = _itemView.findViewById(R.id.wp_bottom_spacer);
        }

        /**
         * A selected row gets the person's color at alpha 40 of 255, about 15.7 percent, with dark
         * text; other rows are transparent with tertiary text.
         */
        public void bind(IPEPerson person, boolean isSelected, boolean isLast) {
            _personImageView.setPerson(person,
                    HomePageDimensions.headerPatientImageLarge(
                            _personImageView.getContext()));
            _personName.setText(person.getNickname(_personName.getContext(), true));

            // person's row background color and person's name text color based on person selection
            if (isSelected) {
                // Setting selected item's background color to the selected person's color at level 15%
                _itemView.setBackgroundColor(Color.argb(40, Color.red(person.getColor(_itemView.getContext())),
                        Color.green(person.getColor(_itemView.getContext())),
                        Color.blue(person.getColor(_itemView.getContext()))));
                _personName.setTextColor(_itemView.getResources().getColor(R.color.wp_general_dark_text_color));

                // Accessibility selected self or proxy strings.
                int currentlySelectedContentDescrip =
                        ContextProvider.get().getContext(
                        ContextProvider.get().getContext().getOrganization(),
                        ContextProvider.get().getContext().getUsers().get(0)).getUser().getIdentifier().equals(
                        person.getIdentifier()) ?
                        R.string.wp_homepage_accessibility_proxy_selection_currently_selected_self :
                        R.string.wp_homepage_accessibility_proxy_selection_currently_selected_subject;

                // The self wording is used when the person's identifier matches the user of the
                // context built from the organization and its first user; otherwise the subject
                // wording is used. Both strings are formatted with the nickname.
                _personName.setContentDescription(_personName.getResources()
                        .getString(currentlySelectedContentDescrip,
                                person.getNickname(_personName.getContext(), true)));

            } else {
                // Setting item's background color to transparent and the name's color to text tertiary
                _itemView.setBackgroundColor(Color.TRANSPARENT);
                _personName.setTextColor(_itemView.getResources().getColor(R.color.wp_text_tertiary));
                // Clearing the description stops the currently-selected announcement from staying
                // on a row that is no longer selected.
                _personName.setContentDescription(null);
            }
            // Same spacer rule as the feature rows: hidden only on the last person.
            _bottomSpace.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    // Implemented from INavigationItemClickListener
    @Override
    public void onNavItemClicked(int identifier) {
        // Identifiers outside the feature list are ignored; with three features, only 0, 1 and 2
        // trigger a selection.
        if (identifier < _features.size() && identifier >= 0) {
            final IFeature feature = _features.get(identifier);
            _listener.onFeatureSelected(getContext(), null, feature);
        }
    }
}
