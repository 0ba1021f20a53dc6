/*
 * Holds the row that shows the trailing posttext string below the test result list, looking up its
 * TextView once so each bind only sets the text.
 */
package com.brivitra.patientengagement.testresults.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.testresults.R;

public class PostTextViewHolder extends RecyclerView.ViewHolder {

    private final TextView _postTextTextView;

    public PostTextViewHolder(View view) {
        super(view);

        _postTextTextView = (TextView) view.findViewById(R.id.wp_testresults_posttext);
    }

    public void setViewData(String viewData) {
        _postTextTextView.setText(viewData);
    }

}
