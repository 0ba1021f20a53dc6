/*
 * Stacks caller-supplied views vertically as stops on a track. Each view is wrapped in a
 * SubwayStopView, which draws a circle marker and a connecting line, and the line is hidden on the
 * final stop so the track ends there. Each method that changes the stops keeps the rule that only
 * the last child hides its line: it gives the line back to the current last stop, changes the
 * children, then hides the line on whichever stop is now last. Index arguments count the wrappers,
 * which are this view's children.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubwayView extends LinearLayout {
    public SubwayView(Context context) {
        super(context);
        commonInit();
    }

    public SubwayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public SubwayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private void commonInit() {
        // Vertical orientation stacks the stops from top to bottom.
        setOrientation(VERTICAL);
    }

    /**
     * Replaces every stop. Each view is wrapped with its line showing, and only the new last stop
     * then hides it. An empty list leaves no children and nothing to mark.
     */
    public void setStops(List<View> stops) {
        removeAllViews();
        Iterator<View> subwayStopIterator = stops.iterator();

        while (subwayStopIterator.hasNext()) {
            LinearLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            View subwayStop = makeStopView(subwayStopIterator.next(), false);
            addView(subwayStop, params);
        }
        SubwayStopView stopView = getLastSubwayStopView();
        if (stopView != null) {
            stopView.setIsLastStop(true);
        }
    }

    /**
     * Adds stops after the existing ones. With two stops present, appending three shows the line
     * on child 1 again and hides it on child 4. An empty list just shows and then hides the line
     * on the same last stop.
     */
    public void appendStops(List<View> stops) {
        SubwayStopView stopView = getLastSubwayStopView();
        if (stopView != null) {
            stopView.setIsLastStop(false);
        }

        Iterator<View> subwayStopIterator = stops.iterator();

        while (subwayStopIterator.hasNext()) {
            LinearLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            View subwayStop = makeStopView(subwayStopIterator.next(), false);
            addView(subwayStop, params);
        }

        stopView = getLastSubwayStopView();
        if (stopView != null) {
            stopView.setIsLastStop(true);
        }
    }

    public void insertStops(List<View> stops, int atIndex) {
        SubwayStopView stopView = getLastSubwayStopView();
        if (stopView != null) {
            stopView.setIsLastStop(false);
        }

        // i runs from atIndex to atIndex + size - 1, and stops.get(i - atIndex) keeps the list
        // order. For example, atIndex 2 with three stops fills positions 2, 3 and 4, and the child
        // that was at 2 moves to 5. atIndex must lie between 0 and the child count.
        for (int i = atIndex ; i < stops.size() + atIndex ; i++) {
            LinearLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );

            View subwayStop = stops.get(i - atIndex);

            addView(makeStopView(subwayStop, false), i, params);
        }
        stopView = getLastSubwayStopView();
        if (stopView != null) {
            stopView.setIsLastStop(true);
        }
    }

    /**
     * Inserts one wrapped stop and then works out the last stop again, since an insert at the end
     * makes a new last stop.
     */
    public void insertStop(View stop, int atIndex) {
        SubwayStopView stopView = getLastSubwayStopView();
        if (stopView != null) {
            stopView.setIsLastStop(false);
        }

        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        View subwayStop = makeStopView(stop, false);
        addView(subwayStop, atIndex, params);

        stopView = getLastSubwayStopView();
        if (stopView != null) {
            stopView.setIsLastStop(true);
        }
    }

    /**
     * Only the new last stop needs to change. When the last stop was removed, the one before it
     * hides its line; after a removal from the middle, the same last stop hides its line again.
     */
    public void removeStop(int atIndex) {
        removeViewAt(atIndex);
        SubwayStopView stopView = getLastSubwayStopView();
        if (stopView != null) {
            stopView.setIsLastStop(true);
        }
    }

    /**
     * The new wrapper is created with its line showing and placed at the same index, so replacing
     * the last stop still needs the line hidden again afterwards.
     */
    public void replaceStop(int atIndex, View stop) {
        removeViewAt(atIndex);

        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        View subwayStop = makeStopView(stop, false);
        addView(subwayStop, atIndex, params);

        SubwayStopView stopView = getLastSubwayStopView();
        if (stopView != null) {
            stopView.setIsLastStop(true);
        }
    }

    private List<SubwayStopView> getSubwayViews() {
        List<SubwayStopView> stopViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof SubwayStopView) {
                SubwayStopView subwayStopView = (SubwayStopView) v;
                stopViews.add(subwayStopView);
            }
        }
        return stopViews;
    }

    /**
     * Every caller passes false and fixes the last-stop flag after adding, so that logic lives in
     * one place.
     */
    private SubwayStopView makeStopView(View stopView, boolean isLastStop) {
        return new SubwayStopView(getContext(), stopView, isLastStop);
    }

    /**
     * Returns null when there are no children or when the bottom child is not a wrapper, for
     * example a view added by other means; callers then skip the flag.
     */
    private SubwayStopView getLastSubwayStopView() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            return null;
        }

        View possibleStopView = getChildAt(childCount - 1);
        if (!(possibleStopView instanceof SubwayStopView)) {
            return null;
        }

        return (SubwayStopView) possibleStopView;
    }

    /**
     * Inner class: one stop, with the circle and line from the shared layout and a container
     * holding the caller's view.
     */
    private class SubwayStopView extends ConstraintLayout {
        private View _subwayCircleStopView;
        private View _subwayLineView;
        private FrameLayout _contentContainer;

        public SubwayStopView(Context context, View contentView, boolean isLastStopOnSubway) {
            super(context);
            commonInit();
            setContentView(contentView, isLastStopOnSubway);
        }

        public SubwayStopView(Context context) {
            super(context);
            commonInit();
        }

        public SubwayStopView(Context context, AttributeSet attrs) {
            super(context, attrs);
            commonInit();
        }

        public SubwayStopView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            commonInit();
        }

        private void commonInit() {
            inflate(getContext(), R.layout.wp_shared_subway_stop, this);
            _subwayCircleStopView = findViewById(R.id.wp_subway_circle_stop_view);
            _subwayLineView = findViewById(R.id.wp_subway_line_view);
            _contentContainer = findViewById(R.id.wp_content_container);

            styleUI();
        }

        private void styleUI() {
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

            // Without a theme, the circle and line keep their layout colors. With one, the
            // circle's background drawable is recolored and the line takes the tint color.
            if (theme != null) {
                Drawable subwayCircleBg = _subwayCircleStopView.getBackground();
                UiUtil.colorifyDrawable(getContext(), subwayCircleBg);
                _subwayLineView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
        }

        public void setContentView(View contentView, boolean isLastStopOnSubway) {
            // The container is cleared so it holds only one content view. The content view must
            // not already have a parent, or Android's addView throws.
            _contentContainer.removeAllViews();
            _contentContainer.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            setIsLastStop(isLastStopOnSubway);
        }

        public void setIsLastStop(boolean isLastStop) {
            // GONE removes the line from layout, so the track stops at the last circle.
            _subwayLineView.setVisibility(isLastStop ? GONE : VISIBLE);
        }
    }
}
