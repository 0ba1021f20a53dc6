/*
 * Binds one PersonalPreferences object to a personalization row: full name, access-expiration and
 * refusal messages, a circular photo or initials image, a nickname field, a color picker and an
 * optional shortcuts button. The constructor finds the views, themes them, builds the color picker
 * from tagged ImageButton children and wires click listeners. setListener and
 * setPersonalPreferences must then both run before any click or keystroke, because the handlers
 * dereference both weak references. Nickname and color edits are written straight into the
 * PersonalPreferences and reported through onPersonalPreferencesUpdated, while photo and shortcut
 * taps only pass the preferences on to the listener.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ViewHolder for a PersonalPreferencesAdapter.
 */
public class PersonalPreferencesViewHolder extends RecyclerView.ViewHolder {
    /**
     * Weak, so this holder does not by itself keep the preferences reachable; get() can return
     * null, which only updateDisplayedPhotoOrFallbackImage and updatePhotoButtonText check for.
     */
    private WeakReference<PersonalPreferences> _personalPreferences;
    /**
     * Weak as well; every handler checks get() for null before notifying.
     */
    private WeakReference<OnPersonalPreferencesEventListener> _listener;
    private TextView _nameTextView;
    private LinearLayout _expirationMessageContainer;
    private TextView _expirationMessageTextView;
    private TextView _refusalMessageLabel;
    private ImageView _photoImageView;
    private Button _photoButton;
    private TextView _nicknameTextView;
    private EditText _nicknameEditText;
    private TextView _colorTextView;
    private LinearLayout _colorPickerView;
    /**
     * Filled by setupColorPicker in layout order; updateSelectedColorInPicker assumes that list
     * position i holds the button for color index i + 1.
     */
    private List<ImageButton> _colorPickerButtons;
    private Button _changeShortcutsButton;
    /**
     * Kept in a field so setPersonalPreferences can detach the previous watcher before setting
     * text programmatically, which would otherwise be reported as a user nickname edit and leave
     * watchers stacked on a recycled holder.
     */
    private TextWatcher _nicknameTextWatcher;

    PersonalPreferencesViewHolder(final Context context, View view) {
        super(view);

        _nameTextView = view.findViewById(R.id.wp_name_text_view);
        _expirationMessageContainer = view.findViewById(R.id.wp_expiration_message_container);
        _expirationMessageTextView = view.findViewById(R.id.wp_expiration_message_text_view);
        _refusalMessageLabel = view.findViewById(R.id.wp_refusal_message_text_view);
        _photoImageView = view.findViewById(R.id.wp_photo_image_view);
        _photoButton = view.findViewById(R.id.wp_photo_button);
        _nicknameTextView = view.findViewById(R.id.wp_nickname_text_view);
        _nicknameEditText = view.findViewById(R.id.wp_nickname_edit_text);
        _colorTextView = view.findViewById(R.id.wp_color_text_view);
        _colorPickerView = view.findViewById(R.id.wp_color_picker_view);
        _changeShortcutsButton = view.findViewById(R.id.wp_change_shortcuts_button);

        setViewStrings();
        applyTheme(context);
        setupColorPicker(context);
        setupOnClickListeners(context);
        // Nickname input is limited to the permitted character set and to at most 20 characters.
        _nicknameEditText.setFilters(new InputFilter[] {
                new CharacterSetInputFilter(context),
                new InputFilter.LengthFilter(20)
        });
        // Starts hidden; setPersonalPreferences shows it only when the home page component grants
        // shortcut access.
        _changeShortcutsButton.setVisibility(View.GONE);
    }

    /**
     * Sets the strings for the views.
     */
    private void setViewStrings() {
        _nicknameTextView.setText(R.string.wp_personalize_nickname_label);
        _colorTextView.setText(R.string.wp_personalize_color_label);
    }

    /**
     * Apply themed colors to the views.
     *
     * @param context an Android Context.
     */
    private void applyTheme(Context context) {
        // With no session context or organization, theming is skipped and the views keep their
        // layout colors.
        if (ContextProvider.get().getContext() == null || ContextProvider.get().getContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = ContextProvider.get().getContext().getOrganization().getTheme();
        // A missing theme also skips every color below, including the error color, which does not
        // depend on the theme.
        if (theme == null) {
            return;
        }

        // Expiration message always uses the error text color
        _expirationMessageTextView.setTextColor(context.getResources().getColor(R.color.wp_ErrorTextColor));

        // Use the branded tint color for the photo button
        _photoButton.setTextColor(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));

        // Uses the same branded tint as the photo button.
        _changeShortcutsButton.setTextColor(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
    }

    /**
     * Sets the PersonalPreferencesViewHolder's listener.
     *
     * @param listener a listener for when an event explicitly occurs in one of the ViewHolder's views.
     */
    void setListener(OnPersonalPreferencesEventListener listener) {
        // Replaces any previous listener.
        _listener = new WeakReference<>(listener);
    }

    /**
     * Sets the personal preferences for the ViewHolder's views.
     *
     * @param context an Android Context.
     * @param personalPreferences the personal preferences with which to populate the ViewHolder's views.
     */
    void setPersonalPreferences(Context context, PersonalPreferences personalPreferences, UserContext userContext) {
        // Rebinding replaces the earlier preferences, so a recycled holder shows the new person.
        _personalPreferences = new WeakReference<>(personalPreferences);

        // Set name
        String patientName = personalPreferences.getPerson().getFullname();
        _nameTextView.setText(patientName);
        _nameTextView.setContentDescription(context.getString(R.string.wp_personalize_name_accessibility_label, patientName));

        // Set access expiration message
        String expirationMessage = getAccessExpirationMessage(context, personalPreferences.getPerson());
        // When there is no message the container is hidden and its text cleared, so a recycled row
        // never shows a stale message.
        if (expirationMessage != null) {
            _expirationMessageTextView.setText(expirationMessage);
            _expirationMessageContainer.setVisibility(View.VISIBLE);
        } else {
            _expirationMessageTextView.setText("");
            _expirationMessageContainer.setVisibility(View.GONE);
        }


        // Set refusal message
        String refusalMessage = getRefusalPatientMessage(context, personalPreferences.getPerson());
        // Same show-or-clear handling as the expiration message.
        if (refusalMessage != null) {
            _refusalMessageLabel.setText(refusalMessage);
            _refusalMessageLabel.setVisibility(View.VISIBLE);
        } else {
            _refusalMessageLabel.setText("");
            _refusalMessageLabel.setVisibility(View.GONE);
        }


        // Set photo
        updateDisplayedPhotoOrFallbackImage(context);

        // Set visibility of photo button based on if access
        if (Session.isFeatureEnabled("PHOTOUPLOAD", Session.getUserAccess())) {
            // The photo button appears only when the PHOTOUPLOAD feature is enabled for the
            // current user access; its label reflects the photo status.
            _photoButton.setVisibility(View.VISIBLE);
            updatePhotoButtonText();
        } else {
            _photoButton.setVisibility(View.GONE);
        }
        // Set nickname
        _nicknameEditText.removeTextChangedListener(_nicknameTextWatcher);
        // The watcher was detached just above, so the setText calls below do not feed back into
        // updateNickname.
        String nickname = personalPreferences.getNickname();
        String fullname = personalPreferences.getPerson().getFullname();
        // A nickname equal to the full name shows as an empty field with the full name as its
        // hint, mirroring updateNickname, which stores the full name for blank input; for example
        // nickname "Ann Lee" and full name "Ann Lee" give an empty field.
        if (nickname == null || nickname.equals(fullname)) {
            _nicknameEditText.setText("");
        } else {
            _nicknameEditText.setText(personalPreferences.getNickname());
        }
        _nicknameEditText.setHint(personalPreferences.getPerson().getFullname());
        // Reattached only after the field is filled, so only later user edits reach the
        // preferences.
        setupTextChangedListener();

        // Set color selection
        updateSelectedColorInPicker(context);

        // The home page component may not be registered, in which case the lookup gives null and
        // the shortcuts button stays hidden.
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

        if (homePageComponentAPI != null && homePageComponentAPI.hasAccessForPersonalizeShortcuts(userContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            _changeShortcutsButton.setVisibility(View.VISIBLE);

            // Stays null when the person is not an IPEPatient, and the title is then requested
            // with a null patient context.
            PatientContext patientContext = null;

            IPEPerson patient = personalPreferences.getPerson();
            if (patient instanceof IPEPatient) {
                patientContext = ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) patient);
            }

            _changeShortcutsButton.setText(homePageComponentAPI.getPersonalizeShortcutsActivityTitle(patientContext, context));
        } else {
            _changeShortcutsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the color picker view.
     *
     * @param context an Android Context.
     */
    private void setupColorPicker(Context context) {
        _colorPickerButtons = new ArrayList<>();
        // Only ImageButton children become picker buttons; any other child of the picker view is
        // ignored.
        for (int i = 0; i < _colorPickerView.getChildCount(); i++) {
            View view = _colorPickerView.getChildAt(i);
            if (view instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) view;
                _colorPickerButtons.add(imageButton);
            }
        }

        int totalColors = _colorPickerButtons.size();
        for (ImageButton colorButton : _colorPickerButtons) {
            // Get the color index and use the number to create a background color
            int colorIndex = Integer.parseInt((String) colorButton.getTag());
            int colorResource = MyChartBrandingConfiguration.getColorForPersonAtColorIndex(context, colorIndex);
            // mutate gives this button its own drawable state, so tinting it does not recolor
            // other views sharing the same background resource.
            Drawable background = colorButton.getBackground().mutate();
            // SRC_IN keeps the background's shape and fills it with the person color.
            background.setColorFilter(colorResource, PorterDuff.Mode.SRC_IN);

            // Set the accessibility label
            String accessibilityLabel = context.getString(R.string.wp_personalize_color_accessibility_label,
                    String.valueOf(colorIndex),
                    String.valueOf(totalColors));
            // The label gets the index and the total, e.g. index 3 of 8 buttons passes "3" and "8"
            // into the format string.
            colorButton.setContentDescription(accessibilityLabel);
        }
    }


    /**
     * Sets up the onClickListeners for any views that need them.
     */
    private void setupOnClickListeners(final Context context) {
        // Set listeners
        _photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preferences reference may already be cleared, so the listener can receive
                // null here.
                if (_listener.get() != null) {
                    _listener.get().onBeginEditingPhoto(_personalPreferences.get());
                }
            }
        });

        _changeShortcutsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener.get() != null) {
                    // Same null handling as the photo button.
                    _listener.get().onBeginChangeShortcuts(_personalPreferences.get());
                }
            }
        });


        View.OnClickListener colorItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the same numeric tag that setupColorPicker used for the button's color.
                int colorIndex = Integer.parseInt((String) v.getTag());

                handleColorIndexUpdate(context, colorIndex);
            }
        };
        for (ImageButton colorItem : _colorPickerButtons) {
            colorItem.setOnClickListener(colorItemClickListener);
        }
    }


    /**
     * Handles an update to the user's color preference.
     *
     * @param context an Android Context.
     * @param colorIndex the new color index.
     */
    private void handleColorIndexUpdate(Context context, int colorIndex) {
        // The model is updated first, so the picker and the initials image below both read the new
        // color through getColor.
        _personalPreferences.get().updateColorIndex(colorIndex);
        updateSelectedColorInPicker(context);
        // Refreshing matters when no photo is shown, because the initials image is drawn in the
        // person color.
        updateDisplayedPhotoOrFallbackImage(context);

        // Notify the listener
        if (_listener.get() != null) {
            _listener.get().onPersonalPreferencesUpdated();
        }
    }


    /**
     * Updates the color picker to outline the correct selection.
     *
     * @param context an Android Context.
     */
    private void updateSelectedColorInPicker(Context context) {
        // Despite the name, this is the current index: the resolved color (updated index if any,
        // else the person's color) is mapped back to an index.
        int oldColorIndex = MyChartBrandingConfiguration.getColorIndexForPersonColor(context,
                _personalPreferences.get().getColor(context));

        // Clear all selections
        for (ImageButton button : _colorPickerButtons) {
            button.setSelected(false);
            button.setImageDrawable(null);
        }

        // Select the new color
        ImageButton selectedButton = _colorPickerButtons.get(oldColorIndex - 1); // color index first item = 1
        selectedButton.setSelected(true);
        selectedButton.setImageDrawable(context.getDrawable(R.drawable.wp_checkmark));
    }


    /**
     * Updates the displayed photo, if there is one, or creates a fallback image if there isn't one.
     *
     * @param context an Android Context.
     */
    private void updateDisplayedPhotoOrFallbackImage(Context context) {
        PersonalPreferences personalPreferences = _personalPreferences.get();
        if (personalPreferences == null) { // Preferences may no longer be available
            return;
        }

        Bitmap photo;
        // getPhoto returns null for a deleted photo, so deletion falls through to the initials
        // image; getPhoto is called a second time to fetch the bitmap.
        if (personalPreferences.getPhoto(context) != null) {
            photo = personalPreferences.getPhoto(context);
        } else {
            String nickname = personalPreferences.getNickname();
            // The initials image is drawn at 150dp converted to pixels, in the person color with
            // the current nickname.
            int size = (int) UiUtil.convertDPtoPX(context, 150);
            photo = epic.mychart.android.library.utilities.UiUtil.getImageWithInitials(context, null,
                    personalPreferences.getColor(context), nickname, size);
        }

        // Both a real photo and the initials image are shown cropped to a circle.
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), photo);
        roundedDrawable.setCircular(true);
        _photoImageView.setImageDrawable(roundedDrawable);
    }

    /**
     * Gets the access expiration message, if applicable.
     *
     * @param context an Android Context.
     * @param person the IPEPerson.
     * @return the message or null if there isn't one.
     */
    @Nullable
    private String getAccessExpirationMessage(Context context, IPEPerson person) {
        // Only PatientAccess people can carry an expiration message.
        if (!(person instanceof PatientAccess)) {
            return null;
        }

        PatientAccess patientAccess = (PatientAccess) person;
        // A message is built only for EXPIRING_SOON access with a non-blank expiration date.
        if (patientAccess.getStatus() != AccessStatus.EXPIRING_SOON) {
            return null;
        }

        if (StringUtils.isNullOrWhiteSpace(patientAccess.getProxyExpirationDate(context))) {
            return null;
        }
        return context.getString(R.string.wp_personalize_access_expiration_message,
                patientAccess.getProxyExpirationDate(context));
    }

    /**
     * Gets the refusal patient message, if applicable.
     *
     * @param context an Android Context.
     * @param person the IPEPerson.
     * @return the message or null if there isn't one.
     */
    @Nullable
    private String getRefusalPatientMessage(Context context, IPEPerson person) {
        // Only PatientAccess people can carry a refusal message.
        if (!(person instanceof PatientAccess)) {
            return null;
        }

        PatientAccess patientAccess = (PatientAccess) person;
        if (!patientAccess.isRefusalPatient()) {
            return null;
        }

        // A refusal patient with no allowed service areas gets no message, because there would be
        // no areas to list.
        if (patientAccess.getAllowedServiceAreas().size() == 0) {
            return null;
        }
        return context.getString(R.string.wp_personalize_refusal_message,
                GenericUtil.getDisplayableServiceAreaString(context, patientAccess));
    }

    /**
     * Makes the photo button say "Edit" or "Add" appropriately.
     */
    private void updatePhotoButtonText() {
        PersonalPreferences personalPreferences = _personalPreferences.get();
        if (personalPreferences == null) { // Preferences may no longer be available
            return;
        }

        // PHOTO_SET shows the edit label; NO_PHOTO and PHOTO_DELETED both show the add label.
        if (personalPreferences.getPhotoStatus() == PersonalPhotoStatus.PHOTO_SET) {
            _photoButton.setText(R.string.wp_personalize_edit_photo_button);
        } else {
            _photoButton.setText(R.string.wp_personalize_add_photo_button);
        }

    }

    /**
     * Creates the edit text listener.
     */
    private void setupTextChangedListener() {
        _nicknameTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // onTextChanged passes the field's whole current text, so each keystroke sends the
                // complete nickname.
                String updatedNickname = cs.toString();
                handleNicknameUpdate(updatedNickname);
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        };
        _nicknameEditText.addTextChangedListener(_nicknameTextWatcher);
    }

    /**
     * Handles an update to the user's nickname
     *
     * @param nickname the new nickname.
     */
    private void handleNicknameUpdate(String nickname) {
        // Runs on every keystroke; updateNickname trims the text and stores the full name when it
        // is blank, so clearing the field counts as resetting the nickname.
        _personalPreferences.get().updateNickname(nickname);

        // Notify the listener
        if (_listener.get() != null) {
            // Color and nickname edits both notify the listener after the model change.
            _listener.get().onPersonalPreferencesUpdated();
        }
    }
}
