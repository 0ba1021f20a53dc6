/*
 * Builds an infinite-scroll list around a loading footer. The footer is inflated in the
 * constructor and added after XML inflation; markAsDone removes it and addFooter adds it back,
 * with isDone tracking which state applies. Framework scroll events go to one internal listener,
 * which passes them on to every registered listener.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

/**
 * Custom ListView that is specifically design for Infinite Scrolling lists
 */
public class GrowableListView extends ListView {

    View footerView;
    boolean isDone;
    Context context;

    private ArrayList<OnScrollListener> _scrollListeners;

    public GrowableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts as done so that the first addFooter call actually attaches the footer.
        this.isDone = true;
        this.context = context;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = li.inflate(R.layout.wp_growable_footer, this, false);
        _scrollListeners = new ArrayList<>();

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                for (OnScrollListener listener : _scrollListeners) {
                    // Null entries stay in the list but are skipped during dispatch.
                    if (listener != null)
                        listener.onScrollStateChanged(absListView, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener listener : _scrollListeners) {
                    if (listener != null)
                        listener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** Add footer view after it has been inflated */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        addFooter();
    }

    /** Marks the ListView as done and removes the footer */
    public void markAsDone() {
        // On API levels below ICE_CREAM_SANDWICH, the footer is removed only once an adapter is
        // set; without an adapter the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH || getAdapter() != null) {
            isDone = true;
            removeFooterView(footerView);
        }
    }

    /** Adds the footer back if the ListView was marked as done */
    public void addFooter() {
        // The isDone check stops the same footer from being added twice.
        if (isDone) {
            isDone = false;
            addFooterView(footerView);
        }
    }

    /** Returns whether the ListView is done displaying new items */
    public boolean isDone() {
        return isDone;
    }

    public void addOnScrollListener(OnScrollListener scrollListener) {
        _scrollListeners.add(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        // Adds to the list rather than replacing it, so each call keeps earlier listeners active.
        _scrollListeners.add(scrollListener);
    }
}
