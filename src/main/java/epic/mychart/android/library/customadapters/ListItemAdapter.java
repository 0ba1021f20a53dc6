package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/*
A generic ArrayAdapter that inflates the given layout resource for each row.
T is the type of items that are in the list that the adapter applies to.
Rows are filled either through a holder (getHolder / setViewFromHolder) or through setView.
 */
public abstract class ListItemAdapter<T> extends ArrayAdapter<T>
{
    /**
     * The same list instance passed to ArrayAdapter; getView reads rows from it by position.
     */
    protected List<T> items;
    protected Context context;
    private int layoutResource;
    /**
     * Overwritten on every getView call, so it only ever holds the holder of the row bound last.
     */
    private Object holder;
    public ListItemAdapter(@NonNull Context context, int layoutResource, @NonNull List<T> objects)
    {
        super(context, layoutResource, objects);
        items = objects;
        this.context = context;
        this.layoutResource = layoutResource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View view = convertView;
        if(view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResource, parent, false);
            // getHolder runs only when a row view is first inflated. Recycled views carry this
            // holder in their tag, so each row view gets one holder.
            holder = getHolder(view);
            if (holder != null) {
                view.setTag(holder);
            }
        }
        else
        {
            // A view whose getHolder returned null has no tag, which sends it down the setView
            // path.
            holder = view.getTag();
        }

        if (holder != null) {
            setViewFromHolder(position, items.get(position), holder, view.getContext());
        } else {
            //backward compatible method. If not trying to use a holder, just use the old setView method.
            setView(position, items.get(position), view);
        }
        return view;
    }

    /**
     * Implement if using a holder, otherwise the old setView method is used. Likely you will
     * want to cache any inflated views into the holder as well, so use this method to do that.
     */
    protected Object getHolder(View view) {
        //override in child class
        return null;
    }

    /**
     * @deprecated  implement getHolder(View view) instead.
     * Implement if you need to modify the view.
     */
    @Deprecated
    protected void setView(int position, T item, View view) {
    }

    /**
     * Instead of using the deprecate setView method, implement this one. This
     * should get passed the holder pattern, which you should use to cache any items
     * you need to set.
     */
    protected void setViewFromHolder(int position, T item, Object holder, Context context) {

    }
}
