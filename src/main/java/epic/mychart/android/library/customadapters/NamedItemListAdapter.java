package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.INamedItem;

import java.util.List;

/**
 * An adapter for a list of objects that implement the INamedItem interface.
 * Used to populate a list using CheckedTextViews, or by extending and overriding
 * setView().
 */
public class NamedItemListAdapter<T extends INamedItem> extends ListItemAdapter<T>
{

    public NamedItemListAdapter(@NonNull Context context, @NonNull List<T> objects)
    {
        // Defaults to the single-choice row layout, whose root is a CheckedTextView.
        this(context, R.layout.wp_single_choice_list_item, objects);
    }

    public NamedItemListAdapter(@NonNull Context context, int layoutResource, @NonNull List<T> objects)
    {
        super(context, layoutResource, objects);
    }

    @Override
    protected void setView(int position, T item, View view)
    {
        // The cast requires the row's root view to be a CheckedTextView. A custom layout must keep
        // that root, or the subclass must override setView.
        CheckedTextView checkedTextView = (CheckedTextView) view;
        checkedTextView.setText(item.getName());
    }

}
