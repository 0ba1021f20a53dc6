/*
 * Draws one time zone row, with an optional header, the city, the offset name, the standard name
 * and a checkmark. A tap hands the row's zone to the host fragment. The theme colours are set
 * once, when the holder is built. setupForDisplay runs on every bind, so it resets every piece of
 * state that varies between rows. onClick sends whichever zone the last bind stored.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

public class TimeZoneSelectionRecyclerListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View _itemView;
    private final TextView _cityNameView, _standardTimeZoneNameView, _timeZoneOffsetView;
    private final TextView _rowHeaderView;
    private TimeZoneSelectionHostFragment _fragment;
    private TimeZoneInfo _timeZoneInfo;
    private ImageView _checkMarkImageView;

    public TimeZoneSelectionRecyclerListViewHolder(View itemView, TimeZoneSelectionHostFragment hostFragment) {
        super(itemView);
        _fragment = hostFragment;
        itemView.setOnClickListener(this);
        _itemView = itemView;
        _cityNameView = itemView.findViewById(R.id.wp_time_zone_city_name_textview);
        _standardTimeZoneNameView = itemView.findViewById(R.id.wp_time_zone_standard_name_textview);
        _timeZoneOffsetView = itemView.findViewById(R.id.wp_time_zone_offset_textview);
        _checkMarkImageView = itemView.findViewById(R.id.wp_time_zone_checkmark_imageView);
        _rowHeaderView = itemView.findViewById(R.id.wp_time_zone_row_header);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // These colours depend only on the organisation theme, not on the bound zone, so binding
        // never touches them again.
        _rowHeaderView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        _rowHeaderView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        _checkMarkImageView.setColorFilter(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    public void setupForDisplay(TimeZoneInfo timeZoneInfo, boolean isCurrentOrSelectedRow) {

        //display the proper header
        _rowHeaderView.setVisibility(View.VISIBLE);
        // The current flag wins. A row that is both current and selected shows the current header.
        // A row that is only selected shows the selected header, using the patient's nickname when
        // the context is a proxy. A row with neither flag gets the "other" header only at the
        // position the adapter computed.
        if(timeZoneInfo.isCurrent() && timeZoneInfo.isSelected()){
            _rowHeaderView.setText(R.string.wp_todo_timezonelist_header_current);
        }else if(timeZoneInfo.isCurrent() && !timeZoneInfo.isSelected()){
            _rowHeaderView.setText(R.string.wp_todo_timezonelist_header_current);
        }else if(!timeZoneInfo.isCurrent() && timeZoneInfo.isSelected()){
            if(!_fragment.getPatientContext().isPatientProxy()) {
                _rowHeaderView.setText(R.string.wp_todo_timezonelist_header_selected);
            } else {
                String headerText = String.format(_fragment.getContext().getString(R.string.wp_todo_timezonelist_header_selected_subject), _fragment.getPatientContext().getPatient().getNickname());
                _rowHeaderView.setText(headerText);
            }
        }else if(isCurrentOrSelectedRow){
            _rowHeaderView.setText(R.string.wp_todo_timezonelist_header_other);
        }
        //hide the header if this row is neither current nor selected, and is not the first of the other rows
        else{
            _rowHeaderView.setVisibility(View.GONE);
        }


        // Stored so that onClick reports the zone this holder shows now.
        _timeZoneInfo = timeZoneInfo;
        _cityNameView.setText(timeZoneInfo.getCityName());
        String standardTimeZoneName = timeZoneInfo.getStandardName();
        String offsetTimeZoneName = timeZoneInfo.getOffsetName();
        _timeZoneOffsetView.setText(offsetTimeZoneName);
        // When the standard name matches the offset name, ignoring case, it is hidden so the same
        // text isn't shown twice.
        if (standardTimeZoneName.equalsIgnoreCase(offsetTimeZoneName)) {
            _standardTimeZoneNameView.setVisibility(View.GONE);
        } else {
            _standardTimeZoneNameView.setVisibility(View.VISIBLE);
            _standardTimeZoneNameView.setText(standardTimeZoneName);
        }
        // The checkmark is cleared first because of recycling. It is then shown by equality with
        // the fragment's selected zone, not by the row's isSelected flag.
        _checkMarkImageView.setVisibility(View.GONE);
        if (_fragment.getSelectedTimeZone() != null && _timeZoneInfo.equals(_fragment.getSelectedTimeZone())) {
            _checkMarkImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Disabling the row blocks further taps on it while the host hides the keyboard, pops
        // itself off the back stack and maybe sends the update.
        _itemView.setEnabled(false);
        _fragment.updateNotificationTimeZone(_timeZoneInfo);
    }
}
