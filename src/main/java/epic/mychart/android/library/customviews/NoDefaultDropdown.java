package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

import java.util.List;

/**
 * Implements a dropdown selection of T resources with no default.
 */
public class NoDefaultDropdown<T> {
	
	private TextView _button;
	private View.OnClickListener _clickListener;
	/**
	 * getSelected reports -1 until setSelected has accepted a valid position.
	 */
	private boolean _selected = false;
	/**
	 * -1 is also passed to setSingleChoiceItems, so the dialog starts with no item checked.
	 */
	protected int _position = -1;
	protected List<T> _items;
	protected AlertDialog _alert = null; // The alert to show
	protected final int _titleResource;

	public NoDefaultDropdown(TextView button, int titleResource) {
		_titleResource = titleResource;
		setButton(button);
	}
	
	/**
	 * Sets the button used for this dropdown.
	 * @param button the button used for this dropdown.
	 */
	public void setButton(TextView button)
	{
		_button = button;
	}
	
	public TextView getButton() {
		return _button;
	}
	
	/**
	 * Sets the items to show in this dropdown.
	 * @param items the items to show in this dropdown.
	 */
	public void setItems(List<T> items)
	{
		_items = items;
	}
	
	/**
	 * If selected, return the selected position.
	 * @return the selected position, or -1 if nothing is selected.
	 */
	public int getSelected()
	{
		return _selected ? _position : -1;
	}
	
	/*
	 * Sets the selected position.
	 */
	public void setSelected(int position)
	{
		// Out-of-range positions are ignored. The previous selection stays and the listener does
		// not fire. _items must be set before this is called.
		if (position >= 0 && position < this.getSize()) {
			_position = position;
			_selected = true;
			_button.setText(getText(position));
			_button.setContentDescription(getText(position));
		
			// Call the on click listener set with the setOnClickListener method.
			if (_clickListener != null) {
				// Fires on every valid selection, including calls from code, with the button as
				// the view.
				_clickListener.onClick(_button);
			}
		}
	}
	
	protected int getSize() {
		return _items.size();
	}
	
	/**
	 * Gets the text to show for the dropdown button.
	 * @return the text to show for the dropdown button.
	 */
	protected String getText(int position)
	{
		return _items.get(position).toString();
	}
	
	/**
	 * Sets the on click listener that will be call when a menu item is clicked.
	 * @param listener the on click listener that will be call when a menu item is clicked.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		this._clickListener = listener;
	}
	
	/**
	 * Returns true if the dropdown menu has focus.
	 */
	public boolean hasFocus() {
		return (_alert != null && _alert.isShowing());
	}

	/**
	 * Handles onClick event for the dropdown.  Displays the dropdown with all the current items.
	 * @param context the context used to display the dropdown.
	 * @param view View that fired this event.
	 */
	public void onClick(Activity context, View view)
	{
		// The dialog is built on the first call and then reused. It keeps the adapter and activity
		// from that call, so a list passed to setItems afterwards does not reach it.
		if (_alert == null)
		{
			ArrayAdapter<T> dropdownAdapter = new ArrayAdapter<T>(context, R.layout.wp_single_choice_list_item, _items);
			
			// Build a modal alert dialog with a list of items and a click listener that sets the selection.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(_titleResource));
			builder.setSingleChoiceItems(dropdownAdapter, _position, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// which is the adapter index, which matches the index into _items.
					setSelected(which);
					dialog.dismiss();
				}
			});
			_alert = builder.create();
			_alert.setOwnerActivity(context);
		}
		_alert.show();
	}

}
