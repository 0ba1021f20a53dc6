/*
 * Lets the patient choose which refillable medications to request, then hands the choice to
 * MedRefillActivity. onCreateInitialize builds the candidate list from the session's medications,
 * moving a medication passed in the intent to the top and preselecting it; setupBasicLayout then
 * shows either the list or an empty message. Row taps toggle the checkbox and the item's selected
 * flag, which drive the Next button and comment views. refillMeds gathers the selected IDs,
 * comments and pharmacies in list order and starts the next activity, and selections survive
 * recreation as a boolean array in the saved state.
 */
package epic.mychart.android.library.medications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for when the user is starting a refill request for medications.
 */
public class MedRefillListActivity extends TitledMyChartActivity implements AdapterView.OnItemClickListener
{
    public static final String SELECT_MEDICATION = "SelectMedication";
    /**
     * Bundle key for the per-row selection array written by packInstanceState.
     */
    private final String PARCEL_SELECTEDLIST = "ParcelSelectedList";
    private CustomButton _nextButton;
    private Medication _selectMedication;
    private ArrayList<MedicationForRefill> _medsForRefill;
    private boolean _useMedLevelComments;

    public MedRefillListActivity()
    {
        super();
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_med_refill_list;
    }

    @Override
    protected void packInstanceState(Bundle outState)
    {
        // Index i holds the selection of the row at position i, so restoring depends on the list
        // being rebuilt in the same order.
        if (_medsForRefill != null && _medsForRefill.size() > 0)
        {
            boolean[] selectedArray = new boolean[_medsForRefill.size()];

            for (int i = 0; i < _medsForRefill.size(); i++)
            {
                selectedArray[i] = _medsForRefill.get(i).isSelected();
            }
            outState.putBooleanArray(PARCEL_SELECTEDLIST, selectedArray);
        }
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState)
    {
        // Restores only into a built, nonempty list; a saved array of another length, such as 3
        // entries against 4 refillable meds after the session list changed, is ignored and the
        // current selections stay.
        if (_medsForRefill != null && _medsForRefill.size() > 0)
        {
            boolean[] selectedArray = savedInstanceState.getBooleanArray(PARCEL_SELECTEDLIST);

            if (selectedArray != null && selectedArray.length == _medsForRefill.size())
            {
                for (int i = 0; i < selectedArray.length; i++)
                {
                    _medsForRefill.get(i).setSelected(selectedArray[i]);
                }
            }
        }
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedObj)
    {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected boolean isDataReady()
    {
        return false;
    }

    @Override
    protected void doLoad() { }

    @Override
    protected void displayData() {

    }

    @Override
    public void onCreateInitialize(Bundle savedInstanceState)
    {
        super.onCreateInitialize(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            _selectMedication = b.getParcelable(SELECT_MEDICATION);
        }

        List<Medication> allMeds = Session.getMedicationList();
        // Only medications where canRefill is true are kept, so this list may be shorter than
        // allMeds.
        _medsForRefill = new ArrayList<>(allMeds.size());

        _useMedLevelComments = Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.MED_LEVEL_COMMENTS);

        for (Medication m : allMeds)
        {
            if (m.canRefill())
            {
                MedicationForRefill item = new MedicationForRefill(m, this);

                // Each entry equal to the passed medication is inserted at index 0, so with
                // several matches the last one ends up first.
                if (_selectMedication != null && _selectMedication.equals(m))
                {
                    item.setSelected(true);

                    // if there's a selected medication, we want to push that item right to the top of the list
                    _medsForRefill.add(0, item);
                }
                else
                {
                    _medsForRefill.add(item);
                }
            }
        }

        // A lone refillable medication is preselected; without med-level comments nothing is left
        // to choose, so the refill screen opens at once.
        if (_medsForRefill.size() == 1)
        {
            _medsForRefill.get(0).setSelected(true);

            if (!_useMedLevelComments)
            {
                refillMeds();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // The checkbox is toggled first and its new state then decides whether the item becomes
        // selected; row views are found on the tapped view v.
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.medicationrefillrow_selectCheckBox);
        checkBox.toggle();

        TextView addCommentButton = (TextView) v.findViewById(R.id.medicationrefillrow_addCommentButton);
        TextView enteredCommentText = (TextView) v.findViewById(R.id.medicationrefillrow_enteredCommentText);

        // Position indexes straight into _medsForRefill because the adapter is built from this
        // same list.
        MedicationForRefill medForRefill = _medsForRefill.get(position);
        if (medForRefill != null)
        {
            if (checkBox.isChecked())
            {
                medForRefill.setSelected(true);
                enableNextButton(true);

                if(_useMedLevelComments)
                {
                    addCommentButton.setVisibility(View.VISIBLE);

                    // The entered comment text reappears only when the item already has a nonempty
                    // comment.
                    if (!StringUtil.isNullOrEmpty(medForRefill.getRefillComment()))
                    {
                        enteredCommentText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    addCommentButton.setVisibility(View.GONE);
                    enteredCommentText.setVisibility(View.GONE);
                }
            }
            else
            {
                medForRefill.setSelected(false);
                // After a deselection, Next stays enabled only if some other item is still
                // selected.
                enableNextButton(hasSelectedMedications());

                addCommentButton.setVisibility(View.GONE);
                enteredCommentText.setVisibility(View.GONE);
            }
        }
    }

    public void onNextButtonClick(View v)
    {
        refillMeds();
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(CustomStrings.get(this, CustomStrings.StringType.RxRefillListHeader));

        _nextButton = (CustomButton) findViewById(R.id.medicationrefilllist_nextButton);
        _nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onNextButtonClick(v);
            }
        });

        // With no refillable medications, the list and Next button are hidden and the custom empty
        // message is shown instead.
        if (_medsForRefill.size() == 0)
        {
            TextView empty = (TextView) findViewById(R.id.medicationrefilllist_empty);
            empty.setText(CustomStrings.get(this, CustomStrings.StringType.RxRefillListEmptyMessage));
            empty.setVisibility(View.VISIBLE);

            findViewById(R.id.medicationrefilllist_list).setVisibility(View.GONE);
            _nextButton.setVisibility(View.GONE);
        }
        else
        {
            MedRefillListAdapter adapter = new MedRefillListAdapter(this, R.layout.wp_med_refill_row, _medsForRefill);
            ListView listView = (ListView) findViewById(R.id.medicationrefilllist_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // Starts enabled when onCreateInitialize preselected an item, such as the medication
            // passed in the intent.
            enableNextButton(hasSelectedMedications());
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            findViewById(R.id.medicationrefilllist_container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private void enableNextButton(boolean enable)
    {
        _nextButton.setPseudoEnabled(enable);
    }

    private boolean hasSelectedMedications()
    {
        for (MedicationForRefill med : _medsForRefill)
        {
            if (med.isSelected()) { return true; }
        }

        return false;
    }

    private void refillMeds()
    {
        ArrayList<Pharmacy> pharmacies = new ArrayList<>(_medsForRefill.size());
        ArrayList<String> selectedMeds = new ArrayList<>(_medsForRefill.size());
        ArrayList<String> refillComments = new ArrayList<>(_medsForRefill.size());

        // commonPharmacy stays true only if every selected med has a pharmacy with a non-blank ID
        // equal to the first one found; meds with pharmacies X, X, Y give pharmacies [X, Y] and
        // false.
        boolean commonPharmacy = true;
        String commonPharmacyID = null;
        for (MedicationForRefill mfr : _medsForRefill)
        {
            if (mfr.isSelected())
            {
                // Medication IDs and comments are added together, so index i of each list refers
                // to the same medication; a comment may be null or empty.
                selectedMeds.add(mfr.getID());
                refillComments.add(mfr.getRefillComment());

                Pharmacy p = mfr.getFillPharmacy();
                if (p != null && !StringUtils.isNullOrWhiteSpace(p.getID()))
                {
                    if (pharmacies.isEmpty())
                    {
                        pharmacies.add(p);
                        commonPharmacyID = p.getID();
                    }
                    else if (!pharmacies.contains(p))
                    {
                        pharmacies.add(p);
                        commonPharmacy = false;
                    }
                }
                else
                {
                    commonPharmacy = false;
                }
            }
        }

        // CommonPharmacyID is added only when every selected med shares one pharmacy; with nothing
        // selected an alert is shown instead of moving on.
        if (selectedMeds.size() > 0)
        {
            Intent i = new Intent(this, MedRefillActivity.class);
            i.putExtra("MedicationIDsList", selectedMeds);
            i.putExtra("RefillCommentsList", refillComments);
            i.putExtra("FillPharmacies", pharmacies);
            if (commonPharmacy)
            {
                i.putExtra("CommonPharmacyID", commonPharmacyID);
            }
            startActivity(i);
        }
        else
        {
            displayOkAlert(R.string.wp_medicationrefill_noMedsSelected);
        }
    }
}
