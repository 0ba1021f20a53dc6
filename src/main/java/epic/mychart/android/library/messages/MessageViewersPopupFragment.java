/*
 * Shows a dialog listing message viewers and returns the chosen subset to the hosting activity.
 * newInstance packs the displayable viewers, the already-selected viewers and the confidentiality
 * type code into the arguments. onCreateDialog unpacks them and builds _selected, a boolean array
 * indexed like _displayableViewers and _viewers. With setting NO it shows a plain list; otherwise
 * it shows a checkable list whose first item is fixed. Pressing OK turns the boolean array back
 * into a viewer list and hands it to the activity.
 */
package epic.mychart.android.library.messages;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;

import java.util.ArrayList;

public class MessageViewersPopupFragment extends DialogFragment
{
    private static final String DISPLAYABLE_VIEWERS_KEY = "displayableViewers";
    private static final String SELECTED_VIEWERS_KEY = "selectedViewers";
    private static final String CONFIDENTIALITY_SETTING_KEY = "confidentialitySetting";

    private IOnMessageViewersSelected _callback;
    private ArrayList<MessageViewer> _displayableViewers;
    /**
     * Display strings and check flags share the indices of _displayableViewers.
     */
    private CharSequence[] _viewers;
    private boolean[] _selected;
    private GetMessageViewersResponse.ConfidentialitySetting _confidentiality;

    public interface IOnMessageViewersSelected
    {
        void handleSelectedViewers(ArrayList<MessageViewer> selectedViewers);
    }

    /**
     * The confidentiality setting is stored as its integer type code and rebuilt with
     * toConfidentialitySetting when the dialog is created.
     */
    public static MessageViewersPopupFragment newInstance(ArrayList<MessageViewer> viewers,
                                                          ArrayList<MessageViewer> selectedViewers,
                                                          GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting)
    {
        MessageViewersPopupFragment fragment = new MessageViewersPopupFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(DISPLAYABLE_VIEWERS_KEY, viewers);
        args.putParcelableArrayList(SELECTED_VIEWERS_KEY, selectedViewers);
        args.putInt(CONFIDENTIALITY_SETTING_KEY, confidentialitySetting.getType());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        // Fails at attach time if the host cannot receive the result, rather than later when OK is
        // pressed.
        if (!(context instanceof IOnMessageViewersSelected))
        {
            throw new ClassCastException(context.toString()
                    + " must implement " + IOnMessageViewersSelected.class.getName());
        }

        _callback = (IOnMessageViewersSelected) context;

        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Everything is rebuilt from the arguments each time the dialog is created.
        _displayableViewers = getArguments().getParcelableArrayList(DISPLAYABLE_VIEWERS_KEY);
        _confidentiality = GetMessageViewersResponse.ConfidentialitySetting
                .toConfidentialitySetting(getArguments().getInt(CONFIDENTIALITY_SETTING_KEY));

        ArrayList<MessageViewer> selectedViewers = getArguments().getParcelableArrayList(SELECTED_VIEWERS_KEY);

        // Must run before the adapter is built, because getView reads _selected.
        _selected = getBoolArrayFromSelectedViewers(selectedViewers, _displayableViewers);
        _viewers = MessageDisplayManager.getDisplayStringsForViewers(_displayableViewers);

        // Builder for the dialog that gets returned
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // Show the viewers as a non-selectable list
        if (_confidentiality == GetMessageViewersResponse.ConfidentialitySetting.NO)
        {
            alert.setTitle(getString(R.string.wp_messages_viewers_title_non_selectable));
            // With a null listener, taps here change no selection.
            alert.setItems(_viewers, null);
        }
        // Show the viewers as a selectable list
        else
        {
            alert.setTitle(getString(R.string.wp_message_viewers_alert_title));

            // A custom ListView holds the checkable viewers.
            ListView listView = new ListView(getActivity());
            final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(),
                    android.R.layout.simple_list_item_multiple_choice,
                    _viewers)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    CheckedTextView textView;
                    // Reuses a recycled row as a CheckedTextView; new rows are inflated from the
                    // same platform multiple-choice layout.
                    if (convertView == null)
                    {
                        View view = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, null);
                        textView = view.findViewById(android.R.id.text1);
                    } else
                    {
                        textView = (CheckedTextView) convertView;
                    }

                    // The first item can't be toggled
                    if (position == 0)
                    {
                        // The disabled look of row 0 matches the click listener, which ignores
                        // position 0.
                        textView.setEnabled(false);
                    } else
                    {
                        textView.setEnabled(true);
                    }

                    textView.setText(_viewers[position]);
                    // The check mark comes from _selected, so notifyDataSetChanged redraws rows
                    // after a toggle.
                    textView.setChecked(_selected[position]);

                    return textView;
                }
            };
            listView.setAdapter(adapter);

            // Flips one flag; for example, tapping position 2 while its flag is false sets it to
            // true and redraws.
            listView.setOnItemClickListener((parent, view, position, id) ->
            {
                // Index 0 can't be selected or deselected
                if (position == 0) { return; }

                view.setSelected(!_selected[position]); // Change the visible selection
                _selected[position] = !_selected[position];

                adapter.notifyDataSetChanged();
            });

            alert.setView(listView);
        }

        // In the non-selectable mode nothing toggles, so OK returns the initial selection
        // restricted to displayable viewers.
        alert.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Send off an updated selection list
                ((IOnMessageViewersSelected) getActivity()).handleSelectedViewers(getSelectedViewersFromBoolArray());

                dismiss();
            }
        });

        return alert.create();
    }

    /**
     * Marks each displayable viewer that appears in the selected list, matched by id. For example,
     * displayable [A, B, C] with selected [C] gives [false, false, true]. Selected viewers absent
     * from the displayable list are dropped.
     */
    private boolean[] getBoolArrayFromSelectedViewers(ArrayList<MessageViewer> selectedViewers, ArrayList<MessageViewer> displayableViewers)
    {
        boolean[] array = new boolean[displayableViewers.size()];

        for (int i = 0; i < displayableViewers.size(); i++)
        {
            array[i] = selectedViewers.contains(displayableViewers.get(i));
        }

        return array;
    }

    /**
     * Collects flagged viewers in display order; for example, [true, false, true] over [A, B, C]
     * yields [A, C].
     */
    private ArrayList<MessageViewer> getSelectedViewersFromBoolArray()
    {
        ArrayList<MessageViewer> viewers = new ArrayList<>();

        for (int i = 0; i < _displayableViewers.size(); i++) {
            if (_selected[i]) { viewers.add(_displayableViewers.get(i)); }
        }

        return viewers;
    }
}
