/*
 * Lays out up to three feed actions, two ActionButton views and an icon-and-text tertiary link,
 * from child views that init looks up on the first bind. bind reads a model's actions, shows each
 * one only when its action has a non-blank URI, and wires its click to handleOnClick.
 * handleOnClick audits the action through the stored feature selection listener, then hands it a
 * PostFeature, a ReloadFeedFeature or a link, depending on the action type. The listener field is
 * replaced on every bind, so click handlers created earlier reach the latest listener.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;
import com.brivitra.patientengagement.homepage.IconUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.menu.IFeature;

public class FeedActionButtonsControl extends LinearLayout {

    private ActionButton _primaryAction;
    private ActionButton _secondaryAction;
    private LinearLayout _tertiaryAction;
    private ImageLoaderImageView _tertiaryIcon;
    private TextView _tertiaryText;
    private LinearLayout _buttonContainer;
    private View _tertiaryDivider;
    private IFeatureSelectionListener _featureSelectionListener;

    public FeedActionButtonsControl(Context context) {
        super(context);
    }

    public FeedActionButtonsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedActionButtonsControl(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up the child views by id, so it only works once the layout's children are attached.
     * bind calls it lazily while the fields are still null; until then every view field is null.
     */
    private void init() {
        _primaryAction = (ActionButton) findViewById(R.id.wp_feed_primary_button);
        _primaryAction.setStyle(ActionButton.ButtonStyle.PRIMARY);
        _secondaryAction = (ActionButton) findViewById(R.id.wp_feed_secondary_button);
        _secondaryAction.setStyle(ActionButton.ButtonStyle.SECONDARY);
        _buttonContainer = (LinearLayout) findViewById(R.id.wp_main_button_container);
        _tertiaryAction = (LinearLayout) findViewById(R.id.wp_feed_tertiary_button);
        _tertiaryText = (TextView) findViewById(R.id.wp_tertiary_text);
        _tertiaryIcon = (ImageLoaderImageView) findViewById(R.id.wp_tertiary_icon);
        _tertiaryDivider = findViewById(R.id.wp_divider);
    }

    public ActionButton getSecondaryButton() { return _secondaryAction; }

    /**
     * actionButtons decides which buttons show and what they say, while onClickModel is the model
     * passed to the listener on clicks, and the two may be different objects. Visibility, text and
     * click handlers are reset for every slot on each call, so a reused control shows nothing from
     * a previous item.
     */
    public void bind(final IActionButtonModel actionButtons, final String organizationId, final IPEPerson person, IFeatureSelectionListener featureSelectionListener, final IActionButtonModel onClickModel, final boolean focusPrimaryButton) {
        if (_primaryAction == null){
            init();
        }

        // Reapplied on every bind so the colors follow the organization theme as it is at bind
        // time.
        _primaryAction.setStyle(ActionButton.ButtonStyle.PRIMARY);
        _secondaryAction.setStyle(ActionButton.ButtonStyle.SECONDARY);

        _featureSelectionListener = featureSelectionListener;
        boolean primaryActionExists = false;
        boolean secondaryActionExists = false;
        boolean tertiaryActionExists = false;

        // A primary action with a null, empty or whitespace-only URI counts as absent and hides
        // the button.
        if (actionButtons.getPrimaryAction() != null && !StringUtils.isNullOrWhiteSpace(actionButtons.getPrimaryAction().getUri())) {
            primaryActionExists = true;
            setVisibility(VISIBLE);
            _primaryAction.setVisibility(VISIBLE);
            _primaryAction.setText(actionButtons.getPrimaryAction().getDisplayText());
            _primaryAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the action from the model at click time, not at bind time.
                    handleOnClick(onClickModel, actionButtons.getPrimaryAction(), person, organizationId);
                }
            });
        } else {
            _primaryAction.setVisibility(GONE);
            // Clears the handler so a hidden button keeps no reference to the previous item's
            // model.
            _primaryAction.setOnClickListener(null);
        }


        if (actionButtons.getSecondaryAction() != null && !StringUtils.isNullOrWhiteSpace((actionButtons.getSecondaryAction().getUri()))) {
            secondaryActionExists = true;
            _secondaryAction.setVisibility(VISIBLE);
            _secondaryAction.setText(actionButtons.getSecondaryAction().getDisplayText());
            _secondaryAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOnClick(onClickModel, actionButtons.getSecondaryAction(), person, organizationId);
                }
            });
        } else {
            _secondaryAction.setVisibility(GONE);
            _secondaryAction.setOnClickListener(null);
        }

        if (actionButtons.getTertiaryAction() != null && !StringUtils.isNullOrWhiteSpace(actionButtons.getTertiaryAction().getUri())) {
            tertiaryActionExists = true;
            _tertiaryDivider.setVisibility(VISIBLE);
            _tertiaryAction.setVisibility(VISIBLE);
            // The theme's tint color is used for both the text and the icon of the tertiary link.
            final int tertiaryColor = ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            _tertiaryText.setText(actionButtons.getTertiaryAction().getDisplayText());
            _tertiaryText.setTextColor(tertiaryColor);

            // When the icon key resolves to no image source, the link shows text only.
            IImageDataSource iconSource = IconUtil.getImageDataSourceFromImageDescriptor(getContext(), actionButtons.getTertiaryAction().getIconKey());
            if (iconSource == null) {
                _tertiaryIcon.setVisibility(GONE);
            } else {
                _tertiaryIcon.setVisibility(VISIBLE);
                // The processor recolors the loaded bitmap with the tint color before it is
                // displayed, so the icon matches the text.
                _tertiaryIcon.setImage(iconSource, null, null, null, new ImageLoaderImageView.IImageProcessor(){
                    @Override
                    public Drawable processImage(BitmapDrawable bitmapDrawable) {
                        UiUtil.colorifyDrawable(bitmapDrawable, tertiaryColor);
                        return bitmapDrawable;
                    }
                });
            }

            _tertiaryAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOnClick(onClickModel, actionButtons.getTertiaryAction(), person, organizationId);
                }
            });
        } else {
            _tertiaryDivider.setVisibility(GONE);
            _tertiaryAction.setVisibility(GONE);
            _tertiaryAction.setOnClickListener(null);
        }


        // When both buttons show, each registers a one-shot pre-draw listener that runs after
        // layout. If its text wrapped onto more than one line, the container switches to a
        // vertical stack; for example, a primary label that wraps to two lines puts the secondary
        // button below it instead of beside it.
        if (_primaryAction.getVisibility() == VISIBLE && _secondaryAction.getVisibility() == VISIBLE) {
            _primaryAction.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the check runs only once per bind instead of on every
                    // frame.
                    _primaryAction.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (_primaryAction.getLineCount() > 1) {
                        _buttonContainer.setOrientation(LinearLayout.VERTICAL);
                    }
                    // Returning true lets the current frame draw; the orientation change requests
                    // a new layout.
                    return true;
                }
            });

            _secondaryAction.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    _secondaryAction.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (_secondaryAction.getLineCount() > 1) {
                        _buttonContainer.setOrientation(LinearLayout.VERTICAL);
                    }
                    return true;
                }
            });
        }

        // Runs before either pre-draw listener fires, so it sets the starting orientation on each
        // bind: vertical when the primary button is focused, otherwise horizontal. The listeners
        // may still change it to vertical.
        _buttonContainer.setOrientation(focusPrimaryButton ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // The whole control is hidden when no slot has an action, so an item without actions takes
        // no space.
        setVisibility(primaryActionExists || secondaryActionExists || tertiaryActionExists? VISIBLE : GONE);

    }

    /**
     * Audits every click before dispatching, including clicks on action types the switch does not
     * handle; those are audited and then ignored.
     */
    private void handleOnClick(IActionButtonModel model, Action action, IPEPerson person, String organizationId) {
        _featureSelectionListener.auditAction(model, action);
        switch (action.getType()) {
            case HARD_POST:
            case SOFT_POST:
            case INVISIBLE_POST:
                // All three post types become a PostFeature carrying the action's URI and type, so
                // the listener can tell them apart through getUriType.
                _featureSelectionListener.onFeatureSelected(getContext(), person, new PostFeature(model, action.getUri(), action.getType()));
                break;
            case REDIRECT:
            case FDI:
                // Redirect and FDI actions open the URI as a link, together with the bound
                // organization id.
                _featureSelectionListener.onLinkSelected(getContext(), person, action.getUri(), organizationId);
                break;
            case RELOAD:
                _featureSelectionListener.onFeatureSelected(getContext(), person, new ReloadFeedFeature());
                break;
            default:
                return;
        }
    }

    public interface IActionButtonModel {
        /**
         * @return the action associated with this button
         */
        Action getPrimaryAction();

        /**
         * @return the action associated with this button
         */
        Action getSecondaryAction();

        /**
         * @return the action associated with this button
         */
        Action getTertiaryAction();

    }

    /**
     * A marker feature for reloading the feed. It has no id, URI, text, icon or item, and is
     * identified only by getUriType returning RELOAD.
     */
    public static class ReloadFeedFeature implements IFeature {

        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getLaunchUri() {
            return null;
        }

        public Action.ActionUriType getUriType(){
            return Action.ActionUriType.RELOAD;
        }

        @Override
        public String[] getSynonyms() {
            // Returns an empty array, not null.
            return new String[0];
        }

        @Override
        public CharSequence getDisplayText() {
            return null;
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            return null;
        }

        public FeedItem getItem() {
            return null;
        }
    }

    /**
     * Wraps a post action so it can pass through the feature selection listener as an IFeature,
     * holding the model, the URI to post to and the post type.
     */
    public static class PostFeature implements IFeature {

        private IActionButtonModel _item;
        private String _launchUri;
        private Action.ActionUriType _uriType;

        public PostFeature(IActionButtonModel item, String postUri, Action.ActionUriType uriType) {
            _item = item;
            _launchUri = postUri;
            _uriType = uriType;
        }

        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getLaunchUri() {
            return _launchUri;
        }

        public Action.ActionUriType getUriType(){
            return _uriType;
        }

        @Override
        public String[] getSynonyms() {
            return new String[0];
        }

        @Override
        public CharSequence getDisplayText() {
            return null;
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            return null;
        }

        /**
         * Returns the model only when it is a FeedItem; any other IActionButtonModel gives null.
         */
        public FeedItem getItem() {
           return _item instanceof FeedItem ? (FeedItem) _item : null;
        }
    }
}
