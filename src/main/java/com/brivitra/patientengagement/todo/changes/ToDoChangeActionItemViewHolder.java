/*
 * Base for change-action rows that are built outside a RecyclerView. The constructor inflates the
 * row layout and keeps its three views. Subclasses supply the title, details and icon for their
 * item type T, and bindView applies them. Callers must add getBaseView() to a container
 * themselves.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

public abstract class ToDoChangeActionItemViewHolder<T> {
    private View _base;
    private TextView _title;
    private TextView _details;
    private ImageView _icon;

    public ToDoChangeActionItemViewHolder(@NonNull Context context){
        // The layout is inflated with no parent and is not attached, so the row stays detached
        // until a caller adds the base view to a container.
        _base = LayoutInflater.from(context).inflate(R.layout.wp_todo_change_action_item, null, false);
        _title = _base.findViewById(R.id.wp_todo_change_name);
        _details = _base.findViewById(R.id.wp_todo_change_details);
        _icon = _base.findViewById(R.id.wp_todo_change_icon);
    }

    public View getBaseView(){
        return _base;
    }

    public void bindView(T toDoChangeAction){
        _title.setText(getTitleText(_title.getContext(), toDoChangeAction));

        String detailsText = getDetailsText(_details.getContext(), toDoChangeAction);
        // Null or whitespace-only details collapse the details line with GONE so it takes no
        // space. Visibility is set in both branches.
        if(StringUtils.isNullOrWhiteSpace(detailsText)){
            _details.setVisibility(View.GONE);
        }
        else{
            _details.setVisibility(View.VISIBLE);
            _details.setText(detailsText);
        }


        // The icon is set only when the current organization has a theme. Without a theme, getIcon
        // is never called and the layout's own icon remains.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null) {
            int iconTint = theme.getBrandedColor(_icon.getContext(), IPETheme.BrandedColor.TINT_COLOR);
            _icon.setImageDrawable(ToDoUtil.UIUtil.makeTintedDrawable(getIcon(_icon.getContext(), toDoChangeAction), iconTint));
        }
    }

    public abstract String getTitleText(Context context, T toDoChangeAction);
    public abstract String getDetailsText(Context context, T toDoChangeAction);
    public abstract Drawable getIcon(Context context, T toDoChangeAction);
}
