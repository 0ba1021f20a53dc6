/*
 * Lists pharmacies with a radio button checked on the row at _selectedIndex. When free-text
 * pharmacies are allowed, one extra last row holds an EditText for typing a new pharmacy name. Two
 * view types keep recycled pharmacy rows and the text row apart. Pressing Enter or Done in the
 * text field with non-blank text sets the selection to -1, and choosing an index through
 * setSelectedIndex(int) clears that text. getFreeTextPharmacy turns the typed text into a new
 * Pharmacy.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

import java.util.ArrayList;

public class MedRefillPharmaciesListAdapter extends ArrayAdapter<Pharmacy> {

    private static final int TYPE_PHARMACY = 0;
    private static final int TYPE_SELECT_OTHER = 1;

    /**
     * The same list object handed to the superclass; the free-text row is not stored in it.
     */
    private final ArrayList<Pharmacy> _items;
    private final Context _ctx;
    /**
     * Index of the checked pharmacy row; -1 checks none, which is the state used when typed text
     * is the choice.
     */
    private int _selectedIndex;
    /**
     * Null until the text row is first bound, and again after emptyCustomPharmacy.
     */
    private EditText _newPharmacyEdit;
    private boolean _allowFreeTextPharmacy;
    /**
     * Set to true by Enter or Done in the text field, even for blank text; dialogDonePressed reads
     * it.
     */
    private boolean _freeTextPharmacyEntered;

    public MedRefillPharmaciesListAdapter(Context context, int textViewResourceId, ArrayList<Pharmacy> objects, int selectedIndex, boolean allowFreeTextPharmacy) {
        super(context, textViewResourceId, objects);
        _ctx = context;
        _items = objects;
        _selectedIndex = selectedIndex;
        _allowFreeTextPharmacy = allowFreeTextPharmacy;
    }

    public int getSelectedIndex() {
        return _selectedIndex;
    }

    /**
     * Sets -1 without touching the typed text, unlike the int overload, which clears the text so
     * only one choice stands.
     */
    public void setSelectedIndex() {
        _selectedIndex = -1;
    }

    public void setSelectedIndex(int selectedIndex) {
        _selectedIndex = selectedIndex;
        clearFreeTextPharmacy();
    }

    public void emptyCustomPharmacy() {
        _newPharmacyEdit = null;
        _freeTextPharmacyEntered = false;
    }

    /**
     * True only when a text field exists and holds non-whitespace text.
     */
    public boolean newPharmacySelected() {
        return _newPharmacyEdit != null && !StringUtils.isNullOrWhiteSpace(_newPharmacyEdit.getText());
    }

    public void clearFreeTextPharmacy() {
        if (_newPharmacyEdit != null) {
            // Clears the field's Editable in place.
            _newPharmacyEdit.getText().clear();
        }
    }

    public Pharmacy getFreeTextPharmacy() {
        if (_newPharmacyEdit != null && !StringUtils.isNullOrWhiteSpace(_newPharmacyEdit.getText())) {
            // The typed text is wrapped as-is, without trimming.
            return new Pharmacy(_newPharmacyEdit.getText().toString());
        }
        return null;
    }

    @Override
    public int getCount() {
        // Example: with 3 pharmacies the count is 4, and position 3 is the text row.
        if (_allowFreeTextPharmacy) {
            return _items.size() + 1;
        }
        else {
            return _items.size();
        }
    }

    @Override
    public int getViewTypeCount() {
        // The second view type is counted only when the extra row can exist.
        if (_allowFreeTextPharmacy) {
            return 2;
        }
        else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are pharmacies, and position size is the text row.
        if (position == _items.size()) {
            return TYPE_SELECT_OTHER;
        }
        else {
            return TYPE_PHARMACY;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup medPharmacyParent) {

        View view = convertView;

        int type = getItemViewType(position);
        switch (type) {
            case TYPE_SELECT_OTHER: {
                view = getSelectOtherRowView(view, medPharmacyParent);
                break;
            }
            case TYPE_PHARMACY:
            default: {
                view = getPharamcyRowView(position, view, medPharmacyParent);
                break;
            }
        }

        return view;
    }

    private View getPharamcyRowView(int position, View convertView, ViewGroup medPharmacyParent) {
        View v = convertView;
        ViewHolder medRowHolder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.wp_med_pharmacy_row, medPharmacyParent, false);

            medRowHolder = new ViewHolder();
            medRowHolder._text = (TextView) v.findViewById(R.id.medicationpharmacyrow_text);
            medRowHolder._detailedText = (TextView) v.findViewById(R.id.medicationpharmacyrow_detailedText);
            medRowHolder._hours = (TextView) v.findViewById(R.id.medicationpharmacyrow_hours);
            medRowHolder._selectRadioButton = (RadioButton) v.findViewById(R.id.medicationpharmacyrow_selectRadioButton);
            v.setTag(medRowHolder);
        } else {
            medRowHolder = (ViewHolder) v.getTag();
        }

        Pharmacy pharmacy = _items.get(position);
        medRowHolder._text.setText(pharmacy.getName());
        String hours = pharmacy.getHours();
        String streetLines = pharmacy.getAddress();

        // Missing hours become a fixed "no hours" string, which is shown only for pharmacies not
        // entered by the user.
        if (StringUtils.isNullOrWhiteSpace(hours)) {
            hours = _ctx.getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        // Pharmacies the user entered show a fixed label instead of an address and hide the hours
        // line.
        if (!pharmacy.isUserEntered()) {
            if (!StringUtils.isNullOrWhiteSpace(streetLines)) {
                medRowHolder._detailedText.setVisibility(View.VISIBLE);
                medRowHolder._detailedText.setText(streetLines);
            } else {
                medRowHolder._detailedText.setVisibility(View.GONE);
            }
            medRowHolder._hours.setVisibility(View.VISIBLE);
            medRowHolder._hours.setText(hours);
        } else {
            medRowHolder._detailedText.setText(R.string.wp_medicationrefill_userPharmacy);
            medRowHolder._detailedText.setVisibility(View.VISIBLE);
            medRowHolder._hours.setVisibility(View.GONE);
        }

        // With _selectedIndex at -1, every radio button is unchecked.
        boolean displaySelected = position == _selectedIndex;
        medRowHolder._selectRadioButton.setChecked(displaySelected);

        return v;
    }

    private View getSelectOtherRowView(View convertView, ViewGroup medPharmacyParent) {
        View v = convertView;
        if (v == null) {

            LayoutInflater vi = (LayoutInflater) _ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.wp_med_pharmacy_free_text_row, medPharmacyParent, false);
        }
        // The listener and filter are attached once. Later binds return the view but keep the
        // field stored first.
        if (_newPharmacyEdit == null) {
            // The layout's root view is the EditText itself.
            _newPharmacyEdit = (EditText) v;
            _newPharmacyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // A hardware Enter key arrives with an event; an IME Done action may come with
                    // a null event, which is why the null check comes first.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                        _freeTextPharmacyEntered = true;
                        String newPharmacy = view.getText().toString();
                        if (!StringUtils.isNullOrWhiteSpace(newPharmacy)) {
                            setSelectedIndex();
                            // On API 21 and later the list is redrawn so every radio button shows
                            // as unchecked.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                notifyDataSetChanged();
                            }
                            _newPharmacyEdit.setText(newPharmacy);
                        }
                    }
                    // Returning false leaves the action unconsumed, so default editor handling
                    // still runs.
                    return false;
                }
            });

            InputFilter filter = new CharacterSetInputFilter(_ctx);
            _newPharmacyEdit.setFilters(new InputFilter[]{filter});
        }

        return v;
    }

    /**
     * When Enter or Done was pressed earlier and the text is non-blank, the selection moves to -1
     * so the typed pharmacy is the choice. Otherwise the entered flag is reset to false.
     */
    public void dialogDonePressed() {
        if (_newPharmacyEdit != null && _freeTextPharmacyEntered) {
            String newPharmacy = _newPharmacyEdit.getText().toString();
            if (!StringUtils.isNullOrWhiteSpace(newPharmacy)) {
                setSelectedIndex();
                _newPharmacyEdit.setText(newPharmacy);
            }
        } else {
            _freeTextPharmacyEntered = false;
        }
    }

    /**
     * Caches the four child views of a pharmacy row; the text row needs no holder, since its root
     * is the EditText.
     */
    static class ViewHolder {
        TextView _text;
        TextView _detailedText;
        TextView _hours;
        RadioButton _selectRadioButton;
    }
}
