/*
 * Collects a new payment card's number, holder name, expiry month and year and optional security
 * code, and validates them. It returns the card to the caller as a CreditCard in the result intent
 * under "newCard". The launching intent's extras decide which brands are accepted, whether the
 * save-for-later row appears and whether the security code field appears. onCreateInitialize reads
 * these before setupBasicLayout builds the views from them. Each edit, selection or focus change
 * reruns the silent validators through canAddCard to update the Add button, and the Add click
 * reruns them with errors shown.
 */
package epic.mychart.android.library.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ValidationUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddNewCardActivity extends TitledMyChartActivity
{

    private Spinner _monthSpinner;
    private Spinner _yearSpinner;
    private ImageView _cardBrand;
    private EditText _cardNumber;
    private EditText _cardHolderName;
    private EditText _cvvText;
    private CheckBox _saveCheckBox;
    private CustomButton _addCard;
    /**
     * Set from getIntent() in setupBasicLayout and reused as the result intent that carries the
     * new card back.
     */
    Intent intent;

    /**
     * These three are copied from the launching intent's extras in onCreateInitialize. They stay
     * false and null when no extras were passed.
     */
    private boolean _allowStoringCards;
    private ArrayList<Category> _allowedCardBrands;
    private boolean _displayCvv;
    /**
     * Extra keys the caller uses: a parcelable list of Category entries for the allowed brands,
     * and booleans for offering card saving and for showing the security code.
     */
    public static final String ALLOWED_CARD_BRANDS = "AllowedCardBrands";
    public static final String ALLOW_SAVING_CARD = "AllowedSavingCard";
    public static final String DISPLAY_CVV = "DisplayCVV";
    /**
     * Captured once when the activity is created. It supplies the current month and year used to
     * build and preselect the expiry spinners.
     */
    private final Calendar _calendar = Calendar.getInstance(LocaleUtil.getFormatterLocale());

    @Override
    public void onCreateInitialize(Bundle savedInstanceState)
    {
        super.onCreateInitialize(savedInstanceState);
        // Must run before setupBasicLayout, which reads these flags to decide which views to show.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            _allowedCardBrands = bundle.getParcelableArrayList(ALLOWED_CARD_BRANDS);
            _allowStoringCards = bundle.getBoolean(ALLOW_SAVING_CARD);
            _displayCvv = bundle.getBoolean(DISPLAY_CVV);
        }
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {

    }

    @Override
    protected void packInstanceState(Bundle outState)
    {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data)
    {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_bil_new_credit_card;
    }

    @Override
    protected void setupBasicLayout()
    {
        intent = getIntent();

        setTitle(getString(R.string.wp_billing_newcreditcardtitle));

        // Setup the dropdown for the month
        _monthSpinner = (Spinner) findViewById(R.id.wp_newcard_expirationmonthspinner);
        ArrayList<String> monthList = new ArrayList<>();
        // Builds "01" to "12". Calendar.MONTH is zero-based, so it equals the list position of the
        // current month: in the third month, position 2 ("03") is selected.
        for (int i = 1; i < 13; i++)
        {
            monthList.add(String.format(LocaleUtil.getFormatterLocale(), "%02d", i));
        }
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, monthList);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _monthSpinner.setAdapter(monthAdapter);
        _monthSpinner.setSelection(_calendar.get(Calendar.MONTH));

        // Setup the dropdown for the year. Lists 20 years starting with the current year.
        _yearSpinner = (Spinner) findViewById(R.id.wp_newcard_expirationyearspinner);
        ArrayList<String> yearList = new ArrayList<>();
        // Twenty entries: a current year Y gives Y through Y+19. The loop bound re-reads the same
        // captured calendar each pass.
        int i = _calendar.get(Calendar.YEAR);
        for (; i < _calendar.get(Calendar.YEAR) + 20; i++)
        {
            yearList.add(Integer.toString(i));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearList);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _yearSpinner.setAdapter(yearAdapter);

        //
        // Allocate the card brand
        //

        _cardBrand = ((ImageView) findViewById(R.id.wp_newcard_cardbrand));

        // Allocate the card Number edit text
        _cardNumber = (EditText) findViewById(R.id.wp_newcard_txtcardnumber);

        // Allocate the card holder name edit text
        _cardHolderName = (EditText) findViewById(R.id.wp_newcard_txtcardholdername);
        // The name field accepts only the characters CharacterSetInputFilter lets through, and
        // focus starts in this field.
        _cardHolderName.setFilters(new InputFilter[]{
                new CharacterSetInputFilter(this)
        });
        if (_cardHolderName != null)
            _cardHolderName.requestFocus();

        // Allocate the security code edit text
        _cvvText = (EditText) findViewById(R.id.wp_newcard_cvv);
        View cvvContainer = findViewById(R.id.wp_newcard_cvvcontainer);
        // When shown, the security code is masked like a password. Otherwise its whole container
        // is removed from the layout, and validateCvv then treats the code as valid.
        if (_displayCvv)
        {
            _cvvText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else
        {
            cvvContainer.setVisibility(View.GONE);
        }


        // Allocate the save card for future checkbox
        _saveCheckBox = (CheckBox) findViewById(R.id.wp_newcard_savecardforfuture);

        // The save row is only shown and wired when storing is allowed. Tapping anywhere on the
        // row toggles the checkbox and hides the keyboard.
        if (_allowStoringCards)
        {
            LinearLayout saveCvvLayout = (LinearLayout) findViewById(R.id.wp_newcard_save);
            saveCvvLayout.setClickable(true);
            saveCvvLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    _saveCheckBox.setChecked(!_saveCheckBox.isChecked());
                    //Hide the keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
            saveCvvLayout.setVisibility(View.VISIBLE);
            _saveCheckBox.setVisibility(View.VISIBLE);
        }

        _addCard = (CustomButton) findViewById(R.id.wp_newcard_addbutton);

        // With no theme for the current organization, the layout's own background is kept.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            findViewById(R.id.wp_newcard_root).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Runs last because the listeners reference every view assigned above.
        addListeners();
    }

    public void addListeners()
    {
        // Changing either spinner reruns all the silent checks, including expiry, and updates the
        // Add button.
        _monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                enableAddCardButton(canAddCard());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        _yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                enableAddCardButton(canAddCard());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        _addCard.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                //Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // The checks short-circuit in this order, so only the first failing field reports
                // an error. The security code is checked separately afterwards.
                if (validateCardHolderName(true) && validateCard(true) && validateExpiryDate(true))
                {
                    final String CardNumber = _cardNumber.getText().toString().replaceAll("-", "");
                    final String CardHolderName = _cardHolderName.getText().toString();
                    final String ExpMonth = _monthSpinner.getSelectedItem().toString();
                    final String ExpYear = _yearSpinner.getSelectedItem().toString();

                    if (validateCvv(true))
                    {
                        CreditCard card = new CreditCard();
                        card.setCardnumber(CardNumber);
                        card.setCardHolderName(CardHolderName);
                        card.setExpirationMonth(ExpMonth);
                        card.setExpirationYear(ExpYear);
                        card.setCvv(_cvvText.getText().toString());
                        // When saving is not offered, the save flag keeps its CreditCard default.
                        if (_allowStoringCards)
                        {
                            card.setSaveCard(_saveCheckBox.isChecked());
                        }

                        // The brand comes from the number's prefix and is set only if it appears
                        // among the allowed brands.
                        selectCreditCardBrand(card);

                        // Hands back the launching intent itself, now carrying the card under
                        // "newCard", and closes the screen.
                        intent.putExtra("newCard", card);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        //
        // Setup listeners for enabling and disabling Add button
        //
        _cardNumber.setOnEditorActionListener(new EmptyTextListener());
        // Enter, Done or Search on the number and name fields validates them with errors shown;
        // see EmptyTextListener.
        _cardHolderName.setOnEditorActionListener(new EmptyTextListener());

        // Each edit of the name validates it visibly, so clearing the field shows the required
        // error at once.
        _cardHolderName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                validateCardHolderName(true);
                enableAddCardButton(canAddCard());
            }
        });

        addCardNumberListeners();

        // Leaving the field also revalidates it, which catches a user who tabs past without
        // typing.
        _cardHolderName.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    validateCardHolderName(true);
                    enableAddCardButton(canAddCard());
                }
            }
        });
        // The security code is only checked silently here. Its error text appears only from the
        // Add click.
        _cvvText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                enableAddCardButton(canAddCard());
            }
        });
        // Tapping a label focuses its field and asks for the keyboard through clickToEditText.
        findViewById(R.id.wp_newcard_cardholdernamelabel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickToEditText(v);
            }
        });
        findViewById(R.id.wp_newcard_cardnumberlabel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickToEditText(v);
            }
        });
        findViewById(R.id.wp_newcard_cvvlabel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickToEditText(v);
            }
        });
    }

    /**
     * Dispatches on the tapped view's id. The expiry label focuses and opens the month spinner and
     * hides the keyboard. The three text labels focus their field and request the keyboard. Any
     * other id does nothing.
     */
    public void clickToEditText(View view)
    {
        int id = view.getId();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (id == R.id.wp_newcard_expirationdatelabel)
        {
            _monthSpinner.requestFocus();
            _monthSpinner.performClick();
            //Hide the keyboard
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        else
        {
            EditText editText = null;
            if (id == R.id.wp_newcard_cardholdernamelabel)
            {
                editText = _cardHolderName;
            }
            else if (id == R.id.wp_newcard_cardnumberlabel)
            {
                editText = _cardNumber;
            }
            else if (id == R.id.wp_newcard_cvvlabel)
            {
                editText = _cvvText;
            }

            if (editText != null)
            {
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /*
      Sets the card brand on the card before it is returned
     */
    private boolean selectCreditCardBrand(CreditCard card)
    {
        // Matches the prefix brand number against each allowed Category's index and stops at the
        // first match. If none matches, the card's brand is left unset and false is returned.
        boolean retVal = false;

        long index = getCardBrand(card.getCardnumber());

        // ensure it is in 'allowed cards'
        for (Category cb : _allowedCardBrands)
        {
            if (index == cb.getIndex())
            {
                card.setBrand(cb);
                retVal = true;
                break;
            }
        }
        return retVal;
    }


    /**
     * Shows the icon that BillingUtils maps to the brand number.
     */
    private void setCardBrand(int cardBrand)
    {
        _cardBrand.setImageResource(BillingUtils.getImageResource(cardBrand));
        _cardBrand.setVisibility(View.VISIBLE);
    }

    /**
     * Resource 0 clears the image, and GONE also removes the icon's space from the layout.
     */
    private void clearCardBrand()
    {
        _cardBrand.setImageResource(0);
        _cardBrand.setVisibility(View.GONE);
    }

    /**
     * Returns the card brand based on the card number prefix, for numbers of at least 14 digits.
     * (VISA: starts with "4".
     * American Express: starts with "34" or "37".
     * Master card: starts with 2221-2720 or 50-55.
     * Diners Club: starts with "36" or 300-305.
     * Discover: starts with "65", "6011", 644-649 or 622126-622925.)
     *
     * @return Card brand number. (American Express -3, VISA-1, MasterCards-2, Discover card -4,
     * Diners Club -5, Undefined -1)
     */
    private int getCardBrand(String cardNumber)
    {
        // Dashes are removed first, so the length check below counts digits only.
        cardNumber = cardNumber.replaceAll("-", "");
        CreditCardType creditCardType = CreditCardType.Undefined;

        // check long enough
        int len = cardNumber.length();
        // Shorter numbers stay Undefined (-1) even when the prefix is recognisable.
        if (len >= 14)
        {
            // VISA
            if (cardNumber.startsWith("4"))
            {
                creditCardType = CreditCardType.Visa;
            }
            else
            {
                // The checks run in a fixed order and the first match wins. For "6011…", the first
                // two digits (60) are neither 34 nor 37. The first four (6011) fall outside
                // 2221-2720, and 60 falls outside 50-55. The first three (601) are not Diners
                // Club. Then 6011 matches Discover, so 4 is returned. A non-digit in any sliced
                // prefix throws NumberFormatException, which leaves the result Undefined.
                try
                {
                    // MasterCard / Amex / DinersClub
                    int firstTwoDigits = Integer.parseInt(cardNumber.substring(0, 2));

                    if (firstTwoDigits == 34 || firstTwoDigits == 37)
                    {
                        creditCardType = CreditCardType.AmericanExpress;
                    }
                    else
                    {
                        int firstFourDigits = Integer.parseInt(cardNumber.substring(0, 4));
                        if ((firstFourDigits >= 2221 && firstFourDigits <= 2720) || (firstTwoDigits >= 50 && firstTwoDigits <= 55))
                        {
                            creditCardType = CreditCardType.MasterCard;
                        }
                        else
                        {
                            int firstThreeDigits = Integer.parseInt(cardNumber.substring(0, 3));

                            // Diners Club
                            if (firstTwoDigits == 36 || (firstThreeDigits >= 300 && firstThreeDigits <= 305))
                            {
                                creditCardType = CreditCardType.DinersClub;
                            }
                            else
                            {
                                // Discover
                                int firstSixDigits = Integer.parseInt(cardNumber.substring(0, 6));
                                if (firstTwoDigits == 65 || firstFourDigits == 6011 || (firstThreeDigits >= 644 && firstThreeDigits <= 649) ||
                                        (firstSixDigits >= 622126 && firstSixDigits <= 622925))
                                {
                                    creditCardType = CreditCardType.Discover;
                                }
                            }
                        }
                    }
                }
                catch (NumberFormatException e)
                {

                }
            }
        }

        return creditCardType.getValue();
    }

    /**
     * The numeric values are the brand numbers compared with the allowed categories and passed to
     * BillingUtils for icons.
     */
    private enum CreditCardType
    {
        Undefined(-1),
        Visa(1),
        MasterCard(2),
        AmericanExpress(3),
        Discover(4),
        DinersClub(5),
        Other(6);

        private int value;

        CreditCardType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }
    }


    /**
     * The do/while(false) runs once and only groups the branches. A number is valid when it is
     * non-empty, passes ValidationUtil.validateCardNumber, and maps to a brand whose Category id
     * parses to the same number. Success shows the brand icon and any failure hides it, even on
     * silent checks. Error text is set only when displayError is true.
     */
    private boolean validateCard(boolean displayError)
    {
        String cardNumber = _cardNumber.getText().toString();
        boolean isValid = false;

        do
        {
            if (cardNumber.length() > 0)
            {
                // Check to see if the card number is valid.
                if (ValidationUtil.validateCardNumber(cardNumber))
                {
                    int brand = getCardBrand(cardNumber);
                    boolean foundBrand = false;
                    for (Category category : _allowedCardBrands)
                    {
                        // Category ids must be numeric strings, otherwise parseInt throws here.
                        int id = Integer.parseInt(category.getID());
                        if (brand == id)
                        {
                            setCardBrand(id);
                            isValid = true;
                            foundBrand = true;
                            break;
                        }
                    }
                    if (!foundBrand)
                    {
                        if (displayError)
                        {
                            _cardNumber.setError(getString(R.string.wp_billing_newcardinvalidbranderror));
                        }
                        clearCardBrand();
                    }
                }
                else
                {
                    if (displayError)
                    {
                        _cardNumber.setError(getString(R.string.wp_billing_newcardinvalidcarderror));
                    }
                    clearCardBrand();
                }
            }
            else
            {
                if (displayError)
                {
                    _cardNumber.setError(getString(R.string.wp_billing_newcardnumberrequired));
                }
                clearCardBrand();
            }
        } while (false);
        return isValid;
    }

    private boolean validateCardHolderName(boolean displayError)
    {
        boolean isValid = false;
        String cardHolderName = _cardHolderName.getText().toString();

        do
        {
            // Whitespace-only names count as empty.
            if (StringUtils.isNullOrWhiteSpace(cardHolderName))
            {
                if (displayError)
                {
                    _cardHolderName.setError(getString(R.string.wp_billing_newcardholdernamerequirederror));
                }
                break;
            }
            // A valid name clears any shown error, even during a silent check.
            _cardHolderName.setError(null);
            isValid = true;
        } while (false);
        return isValid;
    }

    /**
     * When the code field is hidden, the code always passes. Otherwise any non-blank text passes,
     * with no length or digit check.
     */
    private boolean validateCvv(boolean displayError)
    {
        boolean isValid = false;
        String cvv = _cvvText.getText().toString();

        do
        {
            if (_displayCvv)
            {
                if (!StringUtils.isNullOrWhiteSpace(cvv))
                {
                    isValid = true;
                }
                else
                {
                    if (displayError)
                    {
                        _cvvText.setError(getString(R.string.wp_billing_securitycoderequired));
                    }
                }
            }
            else
            {
                isValid = true;
            }
        } while (false);
        return isValid;
    }

    /**
     * Non-lenient parsing of "MM/yyyy" yields the first day of the chosen month at midnight. The
     * card passes when that instant is after the moment one month ago. In mid-month, one month
     * back lands in the middle of the previous month, so the current month passes and the previous
     * month's first day fails.
     */
    private boolean validateExpiryDate(boolean displayError)
    {
        boolean isValid = false;
        String month = _monthSpinner.getSelectedItem().toString();
        String year = _yearSpinner.getSelectedItem().toString();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy", Locale.US);
        formatter.setLenient(false);
        Date date;
        try
        {
            date = formatter.parse(month + "/" + year);
            Calendar cal = Calendar.getInstance(LocaleUtil.getFormatterLocale());
            cal.add(Calendar.MONTH, -1);
            boolean isExpiredCard = date.after(cal.getTime());
            if (isExpiredCard)
            {
                isValid = true;
            }
            else {
                if (displayError) {
                    displayOkAlert(R.string.wp_billing_newcardexpirederror);
                }
            }
        }
        catch (ParseException e)
        {
            // A parse failure shows the invalid-expiry alert rather than the expired one.
            if (displayError) {
                displayOkAlert(R.string.wp_billing_newcardinvalidexperror);
            }
        }
        return isValid;
    }

    /**
     * Installs the live formatter and the focus handling on the number field, and returns early
     * when the layout has no such field.
     */
    private void addCardNumberListeners()
    {
        if (_cardNumber == null)
        {
            return;
        }
        _cardNumber.addTextChangedListener(new TextWatcher()
        {

            // Set in beforeTextChanged and read in onTextChanged of the same edit, so it describes
            // only the current change.
            boolean isDashDeleted = false;

            @Override
            public void beforeTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
            {
                // True only when exactly one character is being removed and that character is a
                // dash.
                if (lengthAfter < lengthBefore && lengthBefore == 1 && text.charAt(start + lengthBefore - 1) == '-')
                    isDashDeleted = true;
                else
                    isDashDeleted = false;
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int length)
            {
                String curNum = text.toString();
                // Reformat into dash-separated groups of four digits unless already formatted
                if (!curNum.matches("^((?:(?:\\d{4}-){0,3}\\d{0,3})|(?:\\d{4}-){3}\\d{4})$"))
                {
                    // Deleting a dash alone would be undone by reformatting, so the digit before
                    // the dash is removed as well. Deleting the dash in "1234-5678" (start 4)
                    // keeps "123" plus "5678", which reformats as "1235-678".
                    if (isDashDeleted)
                    {
                        curNum = curNum.substring(0, start - 1);
                        if (start < text.length())
                        {
                            curNum = curNum + text.subSequence(start, text.length());
                        }
                    }

                    // Keeps at most sixteen digits. The loop emits each complete group of four
                    // among the first twelve digits, each followed by a dash. Then it appends
                    // either the fourth group or the leftover partial group. "12345" becomes
                    // "1234-5", "1234567890" becomes "1234-5678-90", and eight digits end with a
                    // trailing dash as "1234-5678-".
                    curNum = curNum.replaceAll("\\D", "");
                    int curNumLength = curNum.length();
                    curNumLength = Math.min(curNumLength, 16);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 4; i < 16; i += 4)
                    {
                        if (curNumLength > i - 1)
                        {
                            sb.append(curNum.substring(i - 4, i));
                            sb.append('-');
                        }
                    }

                    if (curNumLength > 15)
                    {
                        sb.append(curNum.substring(12, 16));
                    }
                    else
                    {
                        if (curNumLength % 4 != 0)
                            sb.append(curNum.substring(curNumLength / 4 * 4, curNumLength));
                    }

                    // setText re-enters this watcher. The formatted text then matches the regex,
                    // which stops further rewriting. The cursor position is computed first, from
                    // the original edit's start and before.
                    if (!text.toString().equals(sb.toString()))
                    {
                        int position = findPosition(start, before);
                        _cardNumber.setText(sb);
                        _cardNumber.setSelection(position);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable text)
            {
                enableAddCardButton(canAddCard());
            }

            // Computes start + before, plus (start % 5 + before) or ((start + 1) % 5 + before)
            // divided by five, whichever is larger. Each group and its dash span five characters.
            // One is subtracted when a dash was deleted.
            private int findPosition(int start, int before)
            {
                int delta = start + 1;
                int positionXCoordinate = (delta % 5);
                int extraPosition = (start % 5);
                int beforeChange = extraPosition + before;
                int afterChange = positionXCoordinate + before;
                int deletedDash = isDashDeleted ? 1 : 0;
                return start + before + Math.max(afterChange / 5, beforeChange / 5) - (deletedDash);
            }
        });

        // A valid number is masked once focus leaves and shown again when focused for editing. An
        // invalid number stays visible alongside its error.
        _cardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    if (validateCard(true))
                    {
                        _cardNumber.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    else
                    {
                        _cardNumber.setTransformationMethod(null);
                    }
                    enableAddCardButton(canAddCard());
                }
                else
                {
                    _cardNumber.setTransformationMethod(null);
                }

            }
        });

    }

    /**
     * For the number and name fields, a Done or Search action or an Enter key-down that carries a
     * non-shift KeyEvent returns that field's validation result, so the event is consumed when the
     * field is valid. Otherwise the listener refreshes the Add button and returns false so the
     * event is not consumed.
     */
    private class EmptyTextListener implements TextView.OnEditorActionListener
    {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) && event != null)
            {
                if (!event.isShiftPressed())
                {
                    if (v.getId() == R.id.wp_newcard_txtcardnumber)
                    {
                        return validateCard(true);
                    }
                    if (v.getId() == R.id.wp_newcard_txtcardholdername)
                    {
                        return validateCardHolderName(true);
                    }
                }

            }
            else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                if (!event.isShiftPressed())
                {
                    if (v.getId() == R.id.wp_newcard_txtcardnumber)
                    {
                        return validateCard(true);
                    }
                    if (v.getId() == R.id.wp_newcard_txtcardholdername)
                    {
                        return validateCardHolderName(true);
                    }
                }
            }

            enableAddCardButton(canAddCard());
            return false;
        }
    }

    /**
     * Runs the same checks as the Add click, plus the security code, with no error text. The
     * validators still update the brand icon and clear a valid name's error.
     */
    private boolean canAddCard()
    {
        return (validateCardHolderName(false) && validateCard(false) && validateCvv(false) && validateExpiryDate(false));
    }

    private void enableAddCardButton(boolean isValid)
    {
        _addCard.setPseudoEnabled(isValid);
    }

    @Override
    protected void doLoad()
    {

    }

    @Override
    protected void displayData()
    {

    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    /**
     * Reports data as ready, since the screen needs nothing beyond the intent extras read in
     * onCreateInitialize.
     */
    @Override
    protected boolean isDataReady()
    {
        return true;
    }
}
