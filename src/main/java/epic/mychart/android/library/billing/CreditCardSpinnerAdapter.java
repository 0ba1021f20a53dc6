package epic.mychart.android.library.billing;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;

import java.util.List;

/**
 * Custom Android spinner adapter for handling both credit card and non-credit card items in a spinner
 * popup
 */
public class CreditCardSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
    /**
     * The list is not copied, so the adapter reads the caller's list live on every call.
     */
    private List<CreditCard> _cardlist;
    private Activity _activity;
    /**
     * Defaults to 0, so the first card shows as selected in the drop-down until
     * setSelectedItemIndex is called.
     */
    private int _selectedItemIndex;

    /**
     * Creates a {@link android.widget.SpinnerAdapter} using the list of cards as the list
     * items
     *
     * @param cardList The list of cards that represents the spinner items
     * @param activity The activity that owns this adapter
     */
    public CreditCardSpinnerAdapter(List<CreditCard> cardList, Activity activity)
    {
        _cardlist = cardList;
        _activity = activity;
    }

    /**
     * Always one more than the number of cards, because the last row is the add-card item. An
     * empty list still yields one row.
     */
    @Override
    public int getCount()
    {
        return _cardlist.size() + 1; // +1 for add card item
    }

    @Override
    public CreditCard getItem(int position)
    {
        // The add-card position has no card and yields null.
        if (position < _cardlist.size())
            return _cardlist.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The closed spinner view never shows the checkbox. Only drop-down rows can be marked
        // selected.
        return getView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        boolean isSelected = false;

        // If the current item is the selected card, then make checkbox visible
        if (!isAddCard(position) && position == _selectedItemIndex)
            isSelected = true;

        // Return the same view, but force the checkbox to be selected for the view that is actually selected
        return getView(position, convertView, parent, isSelected);
    }

    /**
     * Rows are recycled between card and add-card positions, so each branch must set the
     * visibility of every sub-view it uses rather than rely on the inflated defaults.
     */
    public View getView(int position, View convertView, ViewGroup parent, boolean isSelected)
    {
        // Hold state in the view tag instead of having member variables that keep track of these things
        convertView = getOrInflateRootView(convertView, parent);
        CardViewHolder holder = getHolderFromView(convertView);

        if (isAddCard(position))
        {
            // Last item - the add card item
            handleAddCardView(holder);
        }
        else
        {
            CreditCard card = _cardlist.get(position);
            handleCardView(holder, card, isSelected);
        }

        return convertView;
    }

    /**
     * Binds the CreditCard to the holder view object
     * @param holder The view holder where the card should be displayed
     * @param card The CreditCard to display
     * @param isSelected Whether the visible card checkbox should be shown to indicate a card is selected
     */
    private void handleCardView(CardViewHolder holder, CreditCard card, boolean isSelected)
    {
        if (card != null)
        {
            holder._cardHolderName.setText(card.getCardHolderName());
            holder._expDate.setText(_activity.getString(R.string.wp_billing_creditcardexpirationdate, card.getExpirationMonth(), card.getExpirationYear()));
            holder._last4Digits.setText(_activity.getString(R.string.wp_billing_creditcardlastfour, card.getLastFourDigits()));

            // Check for known credit card types and display an asset showing their brand
            int resId = BillingUtils.getImageResource(Integer.parseInt(card.getBrand().getID()));
            if (resId != 0)
            {
                holder._creditCardBrand.setVisibility(View.VISIBLE);
                holder._creditCardBrand.setImageResource(resId);
            }
            else
            {
                // This credit card is not known, so no image associated with it - hide the image
                holder._creditCardBrand.setVisibility(View.GONE);
            }

            if (isSelected)
                holder._selectedCardCheckbox.setVisibility(View.VISIBLE);
            else
                holder._selectedCardCheckbox.setVisibility(View.GONE);

            holder._root.setVisibility(View.VISIBLE);
            holder._cardHolderName.setVisibility(View.VISIBLE);
            holder._expDate.setVisibility(View.VISIBLE);
            holder._last4Digits.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            holder._addCardLabel.setVisibility(View.INVISIBLE);

        }
        else // Card doesn't exist - hide the row
        {
            // Only the root is hidden, and the sub-views keep whatever state the recycled row had.
            holder._root.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the "Add a credit card" view to the holder view object
     * @param holder The view holder where the "Add a credit card" view should be displayed
     */
    public void handleAddCardView(CardViewHolder holder)
    {
        holder._root.setVisibility(View.VISIBLE);
        holder._creditCardBrand.setVisibility(View.GONE);

        // Make sure to uncheck any checkboxes set as visible
        holder._selectedCardCheckbox.setVisibility(View.GONE);

        // Do not display separate text views that conflict with the "Add a credit card" header
        holder._cardHolderName.setVisibility(View.GONE);
        holder._expDate.setVisibility(View.GONE);
        holder._last4Digits.setVisibility(View.GONE);

        // Make the "Add card" label visible
        holder._addCardLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Gets this view's root view or returns a newly inflated view if the root view doesn't exist
     *
     * @param view The view to get or inflate the root view from
     * @param parent The root view's parent view
     * @return Returns this item's new root view if it was not created already or passes in the existing
     * view if it was already created
     */
    public View getOrInflateRootView(View view, ViewGroup parent)
    {
        // Inflate the view if it doesn't exist yet
        if (view == null)
        {
            LayoutInflater inflater = _activity.getLayoutInflater();
            // attachToRoot is false because the spinner adds the row itself. parent only supplies
            // layout params.
            view = inflater.inflate(R.layout.wp_bil_credit_card_list_item, parent, false);
        }

        return view;
    }

    /**
     * Gets the view holder for the view containing the view references for this item's sub-views
     *
     * @param view The view to get the holder from
     * @return The holder already set on the view, or on the first call to this method for this
     * view the newly created holder
     */
    public CardViewHolder getHolderFromView(View view)
    {
        // The holder is cached in the view tag, so findViewById runs once per inflated row, not on
        // every bind.
        CardViewHolder holder = (CardViewHolder)view.getTag();

        if (holder == null)
        {
            holder = new CardViewHolder(view);
            // Defaults are applied only for a freshly created holder, before any bind, so later
            // binds can override them.
            onViewHolderCreated(holder);
            view.setTag(holder);
        }

        return holder;
    }

    /**
     * Called on the creation of the view of this item. This allows for some miscellaneous default
     * state setup of the view before any other state is then set on it later.
     *
     * @param holder The newly created view holder to the item's view
     */
    private void onViewHolderCreated(CardViewHolder holder)
    {
        // Set default state of this view
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        // Without a theme for the current organization, the checkbox keeps the layout's own text
        // color.
        if (theme != null)
            holder._selectedCardCheckbox.setTextColor(theme.getBrandedColor(_activity, IPETheme.BrandedColor.TINT_COLOR));
    }

    /**
     * @param itemIndex The index of the actively selected item - not the item that has or is in focus
     */
    public void setSelectedItemIndex(int itemIndex)
    {
        _selectedItemIndex = itemIndex;
    }

    /**
     * Simple helper method for checking if this item is the "Add credit card" item or a credit card
     * list item.
     *
     * @param position The position of the item in the list
     * @return True if the item is the "Add credit card" item, false otherwise
     */
    public boolean isAddCard(int position)
    {
        // Last item is always the "Add credit card"
        return position == _cardlist.size();
    }

    /**
     * A holder for the ImageView and TextView credit card list item views that are contained for each
     * row of the spinner
     */
    private static class CardViewHolder
    {
        final View _root;
        final ImageView _creditCardBrand;
        final TextView _cardHolderName;
        final TextView _last4Digits;
        final TextView _expDate;
        final TextView _selectedCardCheckbox;
        final TextView _addCardLabel;

        public CardViewHolder(View root)
        {
            _root = root;
            _creditCardBrand = (ImageView)root.findViewById(R.id.CreditCardListItem_Brand);
            _cardHolderName = (TextView)root.findViewById(R.id.CreditCardListItem_Title);
            _last4Digits = (TextView)root.findViewById(R.id.CreditCardListItem_Last4Digits);
            _expDate = (TextView)root.findViewById(R.id.CreditCardListItem_ExpirationDate);
            _selectedCardCheckbox = (TextView)root.findViewById(R.id.CreditCardListItem_SelectedCardCheckbox);
            _addCardLabel = (TextView)root.findViewById(R.id.CreditCardListItem_AddCardLabel);
        }
    }
}
