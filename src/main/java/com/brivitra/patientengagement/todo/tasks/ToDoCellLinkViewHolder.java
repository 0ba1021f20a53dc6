/*
 * Shows a list row that links from today's tasks to the overdue or future tasks, and hides the row
 * when the matching count is zero. The two counts come in once through the constructor.
 * setupViewForDisplay picks the title and icon from the link type and tints both with the theme's
 * bold colour for the current time of day. A click passes the holder's adapter position to the
 * listener.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoTasks;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

public class ToDoCellLinkViewHolder extends ToDoBaseCellViewHolder<ToDoCellLinkItem> implements View.OnClickListener{
    private View _rootView;
    private TextView _title;
    private ImageView _imageView;
    private ToDoCellViewHolder.IToDoCellListener _listener;
    /**
     * Set only in the constructor, so rebinding this holder to new data keeps the counts it was
     * created with.
     */
    private int _overdueCount = 0, _futureCount = 0;

    ToDoCellLinkViewHolder(View itemView, ToDoCellViewHolder.IToDoCellListener listener, int overdueItemCount, int futureItemCount) {
        super(itemView);
        _listener = listener;
        _futureCount = futureItemCount;
        _overdueCount = overdueItemCount;
        _rootView = itemView;
        _rootView.setOnClickListener(this);
        _title = (TextView)itemView.findViewById(R.id.linkTitle);
        _imageView = (ImageView)itemView.findViewById(R.id.linkImage);
    }

    @Override
    public void setupViewForDisplay(ToDoCellLinkItem data, ToDoTasks adapter) {
        // && binds tighter than ||, so each link type is checked against its own count. For
        // example, a TODAY_TO_FUTURE item with _futureCount 0 makes the row GONE, even if there
        // are overdue tasks.
        if (data.getType() == ToDoCellLinkItem.LinkType.TODAY_TO_FUTURE && _futureCount == 0
                || data.getType() == ToDoCellLinkItem.LinkType.TODAY_TO_OVERDUE && _overdueCount == 0) {
            _rootView.setVisibility(View.GONE);
            return;
        }

        _rootView.setVisibility(View.VISIBLE);
        // If the type matches neither case, these defaults stay: the title is empty and the icon
        // is hidden further down.
        String newTitle = "";
        Drawable newImage = null;

        switch (data.getType()) {
            case TODAY_TO_FUTURE:
                newTitle = itemView.getContext().getString(R.string.wp_todo_future_task_list_link);
                newImage = itemView.getContext().getDrawable(R.drawable.future_task_icon);
                break;
            case TODAY_TO_OVERDUE:
                if (_overdueCount == 0) {
                    newTitle = itemView.getContext().getString(R.string.wp_todo_overdue_task_list_link)
                            .toUpperCase(LocaleUtil.getFormatterLocale());
                } else {
                    // The count is formatted into the string as text, so 3 overdue tasks pass "3".
                    // The whole title is then upper-cased with the formatter locale.
                    newTitle = itemView.getContext().getString(R.string.wp_todo_overdue_task_list_link_with_actionable_tasks, Integer.toString(_overdueCount))
                            .toUpperCase(LocaleUtil.getFormatterLocale());
                }
                newImage = itemView.getContext().getDrawable(R.drawable.overdue_task_icon);
                break;
        }

        _title.setText(newTitle);
        _title.setTextColor(ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
        if (newImage != null) {
            _imageView.setVisibility(View.VISIBLE);
            // The drawable is tinted before it is set on the view, so it is drawn already in the
            // bold colour.
            UiUtil.colorifyDrawable(newImage, ToDoThemeUtil.getBoldColor(itemView.getContext(), ToDoThemeUtil.getTimeOfDay()));
            _imageView.setImageDrawable(newImage);
        } else
            _imageView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int position = super.getAdapterPosition();
        // The position is NO_POSITION when the holder has no current adapter position. The click
        // is then dropped rather than reporting an invalid row.
        if (position == RecyclerView.NO_POSITION)
            return;
        _listener.cellRowClicked(position);
    }
}
