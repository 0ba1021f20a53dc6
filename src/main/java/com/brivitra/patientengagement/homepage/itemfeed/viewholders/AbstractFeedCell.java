package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;

import java.lang.ref.WeakReference;

/**
 * The abstract data which all feed cells inherit from.
 */
public abstract class AbstractFeedCell extends FrameLayout {

    //A reference to the FeedViewHolder holding this view.
    private WeakReference<FeedViewHolder> _containerViewHolder;

    //Whether or not this view's subclass's initViewBindings method has been called.
    private boolean _bindViews = false;

    public AbstractFeedCell(Context context){ super(context); }

    public AbstractFeedCell(Context context, AttributeSet attrs){ super(context, attrs); }

    public AbstractFeedCell(Context context, AttributeSet attrs, int defStyleAttr){ super(context, attrs, defStyleAttr); }

    /**
     * Set the viewholder this FeedCell is attached to.
     * @param viewHolder Subclass of FeedViewHolder to store as a weak reference.
     */
    public void setContainerViewHolder(FeedViewHolder viewHolder){
        // Held weakly so the cell does not keep its view holder alive once the holder is dropped.
        _containerViewHolder = new WeakReference<>(viewHolder);
    }

    /**
     * Get the viewholder this FeedCell is attached to.
     * @return The viewholder this FeedCell is attached to.
     */
    public FeedViewHolder getContainerViewHolder(){
        // Call setContainerViewHolder first, because until then the reference field is null. After
        // the holder has been collected this returns null.
        return _containerViewHolder.get();
    }

    /**
     * Pass in FeedItem objects. This will call initViewBindings() on the first bind.
     * @param item The item to bind.
     */
    public void bind(AbstractFeedItem item){
        // The flag is set before initViewBindings, so the bindings run once per cell, not once per
        // item. Subclasses must call super.bind before they touch their bound fields.
        if(!_bindViews){
            //Now that we have an item to bind data to, let's initialize our view bindings
            _bindViews = true;
            initViewBindings();
        }
    }

    /**
     * Used to bind views to specific view IDs.
     * This will be called during the first bind() for a cell.
     */
    public abstract void initViewBindings();

}
