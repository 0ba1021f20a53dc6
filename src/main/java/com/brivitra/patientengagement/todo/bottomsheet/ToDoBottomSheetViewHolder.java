package com.brivitra.patientengagement.todo.bottomsheet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

/**
 * Abstract ViewHolder class for the ToDoBottomSheet recycler view types (i.e. ToDoBottomSheetLinkViewHolder).
 */
public abstract class ToDoBottomSheetViewHolder extends RecyclerView.ViewHolder {
    /**
     * Looked up once per holder. Both the link and switch layouts must contain these ids.
     */
    private TextView _headerTextView;
    private TextView _helperTextView;
    private ImageView _iconImageView;

    private int _iconColor;

    public ToDoBottomSheetViewHolder(@NonNull View view) {
        super(view);

        // The tint color is resolved once per holder and used on every bind.
        _iconColor = view.getContext().getResources().getColor(R.color.wp_Black);
        _iconImageView = (ImageView) view.findViewById(R.id.wp_todo_bottomsheet_item_icon);
        _headerTextView = (TextView) view.findViewById(R.id.wp_todo_bottomsheet_item_header_text);
        _helperTextView = (TextView) view.findViewById(R.id.wp_todo_bottomsheet_item_helper_text);
    }

    /**
     * Update the properties of the view to match the values that exist in the item.
     *
     * @param item The properties to present to the view in this ToDoBottomSheetItem.
     */
    public void bindView(ToDoBottomSheetItem item) {
        // Every icon is tinted this single color, whatever colors the drawable has.
        _iconImageView.setImageDrawable(ToDoUtil.UIUtil.makeTintedDrawable(item.getIcon(), _iconColor));
        _headerTextView.setText(item.getHeaderText());
        _helperTextView.setText(item.getHelperText());
    }
}
