/*
 * Supplies rows for a list of country codes, each row showing the country's name and flag as
 * resolved by LocaleUtil.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.ArrayList;

/**
 * This class sets up a list of countries with their names and flags
 */
public class WebServerCountriesAdapter extends ArrayAdapter<String> {
    //region Members
    private final Context _context;
    /**
     * This is the same list object passed to super, so the positions getView reads match the items
     * the adapter counts.
     */
    private final ArrayList<String> _countryCodes;
    //endregion


    //region Constructors
    public WebServerCountriesAdapter(Context context, ArrayList<String> countries) {
        super(context, R.layout.wp_web_server_countries, countries);
        this._context = context;
        this._countryCodes = countries;
    }
    //endregion


    //region Adapter overrides
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so convertView is never reused; attachToRoot is
        // false because the list attaches the row itself.
        View rowView = inflater.inflate(R.layout.wp_web_server_countries, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.wp_countryLabel);
        ImageView flag = (ImageView) rowView.findViewById(R.id.wp_countryFlag);

        String countryCode = _countryCodes.get(position);
        textView.setText(LocaleUtil.getCountryName(countryCode));
        flag.setImageResource(LocaleUtil.getCountryFlagImageResourceId(countryCode));

        return rowView;
    }
    //endregion
}
