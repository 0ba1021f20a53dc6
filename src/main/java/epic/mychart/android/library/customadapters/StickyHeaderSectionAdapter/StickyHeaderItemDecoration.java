package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;

/**
 * View decoration for displaying sticky headers.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private IStickyHeaderDelegate _delegate;

    /**
     * With a null delegate nothing is drawn, and stickyHeaderNotDrawn is not called either.
     */
    StickyHeaderItemDecoration(IStickyHeaderDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, recyclerView, state);

        if (_delegate == null) {
            // No delegate is assigned, no sticky header will be drawn.
            return;
        }

        // The child covering y = 0 decides which section's header is shown.
        View viewInBounds = getViewStraddlingTop(recyclerView);
        if (viewInBounds == null) {
            // Couldn't find a view that could be used to determine what sticky header to draw
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        int viewAdapterPosition = recyclerView.getChildAdapterPosition(viewInBounds);
        if (viewAdapterPosition == RecyclerView.NO_POSITION) {
            // View in bounds could not be found in the recycler view;
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // Sticky headers are not drawn while TalkBack is enabled before API 26.
        if (AccessibilityUtil.isTalkBackEnabled(recyclerView.getContext()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // The delegate returns NO_POSITION when the item belongs to no section.
        int stickyHeaderSectionIndex = _delegate.getSectionForItem(viewAdapterPosition);
        if (stickyHeaderSectionIndex == RecyclerView.NO_POSITION) {
            // Section index could not be matched to viewInBounds adapter position.
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        if (!_delegate.sectionIncludesStickyHeader(stickyHeaderSectionIndex)) {
            // No sticky header corresponds to this section.
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // A header view is requested and bound on every frame.
        View stickyHeaderView = getStickyHeaderView(stickyHeaderSectionIndex, recyclerView);
        if (stickyHeaderView == null) {
            // Sticky header view could not be inflated.
            _delegate.stickyHeaderNotDrawn();
            return;
        }

        // Must run before getBottom is read below. An unlaid-out view reports bottom 0, so a
        // push-up would never be detected.
        layoutStickyHeader(recyclerView, stickyHeaderView);

        View topViewInSectionAfterCurrent = getTopMostViewInFollowingSection(recyclerView, stickyHeaderSectionIndex);
        if (topViewInSectionAfterCurrent == null) {
            drawStickyHeader(canvas, stickyHeaderView, stickyHeaderSectionIndex);
            return;
        }

        // Example: a header 48 px tall ends at 48. If the next section's top view starts at 30,
        // the header is pushed up.
        boolean currentSectionOverflowsIntoSection = (stickyHeaderView.getBottom() > topViewInSectionAfterCurrent.getTop());
        if (currentSectionOverflowsIntoSection) {
            moveStickyHeader(canvas, stickyHeaderView, topViewInSectionAfterCurrent, stickyHeaderSectionIndex);
        } else {
            drawStickyHeader(canvas, stickyHeaderView, stickyHeaderSectionIndex);
        }
    }

    // Helper method to inflate a view to be drawn over the parent recycler view.
    private View getStickyHeaderView(int sectionIndex, RecyclerView recyclerView) {
        if (_delegate == null) {
            return null;
        }

        View stickyHeaderView = _delegate.getStickyHeaderView(recyclerView.getContext(), sectionIndex);

        if (stickyHeaderView == null) {
            return null;
        }

        _delegate.bindStickyHeaderData(stickyHeaderView, sectionIndex);

        return stickyHeaderView;
    }

    // Get's the view which touches the top, left position of the RecyclerView. Does not
    // account for padding when determining if it touches the top.
    private View getViewStraddlingTop(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            View childToCheck = recyclerView.getChildAt(i);

            // A child from -10 to 20 qualifies. A child from 0 to 0 does not, because bottom must
            // be above 0. Padding is ignored.
            boolean isTouchingTop = 0 >= childToCheck.getTop() && 0 < childToCheck.getBottom();

            if (isTouchingTop) {
                return childToCheck;
            }
        }

        return null;
    }

    // Get the top view contained in a section that occurs after the current section.
    private View getTopMostViewInFollowingSection(RecyclerView recyclerView, int currentSectionIndex) {
        View topViewInFollowingSection = null;

        if (_delegate == null) {
            return null;
        }

        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            View childToCheck = recyclerView.getChildAt(i);

            int adapterPositionOfChild = recyclerView.getChildAdapterPosition(childToCheck);
            if (adapterPositionOfChild == RecyclerView.NO_POSITION) {
                // NO_POSITION returned if position could not be found. In this case
                // there's no point in checking if the adapter position corresponds to a later
                // section if it's not known.
                continue;
            }

            int sectionIndexForChild = _delegate.getSectionForItem(adapterPositionOfChild);
            if (sectionIndexForChild == RecyclerView.NO_POSITION) {
                // Section index could not be determined from the child adapter position.
                continue;
            }

            // Only larger section indexes count, so sections are assumed to increase down the
            // list.
            boolean childTouchesFollowingSection = sectionIndexForChild > currentSectionIndex;
            if (childTouchesFollowingSection) {
                boolean isFirstSectionAfterCurrent = topViewInFollowingSection == null;
                if (isFirstSectionAfterCurrent) {
                    topViewInFollowingSection = childToCheck;
                } else if (childToCheck.getTop() < topViewInFollowingSection.getTop()) {
                    topViewInFollowingSection = childToCheck;
                }
            }
        }

        return topViewInFollowingSection;
    }

    // Draws the sticky header over the current section.
    private void drawStickyHeader(Canvas canvas, View viewToDraw, int sectionIndex) {
        canvas.save();
        canvas.translate(0, 0);
        viewToDraw.draw(canvas);
        canvas.restore();

        if (_delegate != null) {
            _delegate.stickyHeaderDrawnOverSection(sectionIndex, viewToDraw.getHeight(), viewToDraw);
        }
    }

    // Moves the sticky header above the following section.
    private void moveStickyHeader(Canvas canvas, View viewToDraw, View followingViewInSection, int sectionIndex) {
        // With the next section's top at 30 and a 48 px header, the translation is -18. The header
        // is drawn from -18 to 30 and ends where the next section begins.
        int translation = followingViewInSection.getTop() - viewToDraw.getHeight();
        canvas.save();
        canvas.translate(0, translation);
        viewToDraw.draw(canvas);
        canvas.restore();

        if (_delegate != null) {
            _delegate.stickyHeaderDrawnOverSection(sectionIndex, viewToDraw.getHeight() + translation, viewToDraw);
        }
    }

    // Measures and lays out the given view to be placed at the top, left position in the given recycler view.
    private void layoutStickyHeader(RecyclerView recyclerView, View view) {

        // Width is forced to the RecyclerView's width. Height is unspecified, so the header takes
        // its own wrapped height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED);

        if (view.getLayoutParams() == null) {
            // Views inflated without a parent have no params. This default gives full width and
            // wrapped height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Padding is subtracted from the available space. A 1080 px wide list with 16 px padding
        // on each side gives a MATCH_PARENT header exactly 1048 px.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // Placed at the canvas origin. Drawing positions come from canvas translation, not from
        // the layout.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
