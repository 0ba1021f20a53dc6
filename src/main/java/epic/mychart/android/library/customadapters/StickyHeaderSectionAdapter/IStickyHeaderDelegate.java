package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

import android.content.Context;
import android.view.View;

/**
 * Delegate class providing information required to draw sticky headers.
 */
public interface IStickyHeaderDelegate {
    /**
     * Gets the sticky header view that should float over a RecyclerView at the top of its viewport,
     * at the beginning of the corresponding section.
     *
     * @param context Context to inflate a header view.
     * @param sectionIndex Value returned from getSectionForItem for the corresponding item.
     *
     * @return A view which corresponds to the sticky header view.
     */
    View getStickyHeaderView(final Context context, int sectionIndex);

    /**
     * Binds the corresponding section's data into the view for display in the sticky header.
     *
     * @param stickyHeaderViewHolder The sticky header view to bind.
     * @param sectionIndex The section whose data is bound.
     */
    void bindStickyHeaderData(final View stickyHeaderViewHolder, int sectionIndex);

    /**
     * Returns an index that corresponds to which section the provided item is contained in.
     *
     * @param itemPosition The item payload position in the adapter.
     *
     * @return An index corresponding to the section containing the provided item.
     */
    int getSectionForItem(int itemPosition);

    /**
     * Provides whether or not there is a sticky header for the corresponding section.
     *
     * @param sectionIndex The section index found from getSectionForItem().
     *
     * @return A boolean value, true if the section has a sticky header, false otherwise.
     */
    boolean sectionIncludesStickyHeader(int sectionIndex);

    /**
     * Called when the sticky header has been drawn over a section.
     *
     * @param sectionIndex The section the sticky header was drawn for.
     * @param height The height value computed for the drawn sticky header.
     * @param view The sticky header view that was drawn.
     */
    void stickyHeaderDrawnOverSection(int sectionIndex, int height, View view);

    /**
     * Gives the delegate an opportunity to take action based on the sticky header not being drawn
     * when drawing each frame in a recycler view.
     */
    void stickyHeaderNotDrawn();
}
