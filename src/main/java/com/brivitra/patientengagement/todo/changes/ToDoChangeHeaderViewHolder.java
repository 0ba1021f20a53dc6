/*
 * RecyclerView holder for a section header string. When available, the text is colored with the
 * header text color from the patient organization's theme.
 */
package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;

public class ToDoChangeHeaderViewHolder extends ToDoChangeViewHolder<String>{
    private TextView _header;
    @Nullable private PatientContext _patientContext;

    public ToDoChangeHeaderViewHolder(@NonNull View itemView, @Nullable PatientContext patientContext) {
        super(itemView);
        _patientContext = patientContext;
        _header = itemView.findViewById(R.id.wp_header_text);
    }

    @Override
    public void bindView(String str) {
        _header.setText(str);

        //Set the header text color from the theme
        if(_patientContext != null &&
                _patientContext.getOrganization() != null &&
                _patientContext.getOrganization().getTheme() != null){
            _header.setTextColor(_patientContext.getOrganization().getTheme().getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }
}
