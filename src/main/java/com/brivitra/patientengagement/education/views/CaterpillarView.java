/*
 * Draws a horizontal bar with rounded ends that is split into equal-width sections, each colored
 * positive, negative or default as reported by a data provider. setDataProvider and
 * notifyDataSetChanged both call constructNodes, which reads the section count and every section's
 * state, sorts the indexes into three ascending lists, and merges consecutive positive or negative
 * indexes into one RectF per run. onSizeChanged sets the corner radius to half the height and
 * rebuilds the rects, because rect bounds come from the measured width and height. onDraw paints a
 * full background and overlays the run rects, and the outline provider clips the whole view to a
 * rounded rectangle.
 */
package com.brivitra.patientengagement.education.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.brivitra.patientengagement.education.R;

import java.util.ArrayList;
import java.util.Iterator;

public class CaterpillarView extends View {

    /**
     * State a provider reports for one section; it decides which paint covers that section.
     */
    public enum SliderIndexState {
        POSITIVE,
        NEGATIVE,
        DEFAULT
    }

    /**
     * Filled by constructNodes in ascending index order, which buildRectsForSections relies on to
     * find runs of consecutive indexes.
     */
    private ArrayList<Integer> _defaultSections = new ArrayList<>();
    private ArrayList<Integer> _positiveSections = new ArrayList<>();
    private ArrayList<Integer> _negativeSections = new ArrayList<>();
    /**
     * Reused across rebuilds: existing RectF objects are overwritten in place and the list is
     * resized to one rect per run.
     */
    private ArrayList<RectF> _positiveRects = new ArrayList<>();
    private ArrayList<RectF> _negativeRects = new ArrayList<>();

    private Paint _positivePaint;
    private Paint _negativePaint;
    private Paint _defaultPaint;

    /**
     * Half the measured height, set in onSizeChanged; used for both the outline and each run rect,
     * so every end becomes a semicircle.
     */
    private float _cornerRadius;
    /**
     * Taken from the provider on each rebuild; stays 0 when there is no provider.
     */
    private int _sectionCount = 0;

    private ICaterpillarViewDataProvider _provider = null;

    public CaterpillarView(Context context) {
        super(context);
        init(context, null);
    }

    public CaterpillarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CaterpillarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CaterpillarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The paints are created before the setters run because each setter writes its color into
        // an existing paint; recycle sits in finally so the TypedArray is released even if a
        // lookup throws.
        final TypedArray styles = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CaterpillarView, 0, 0);
        _positivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _negativePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            setPositiveColor(styles.getColor(R.styleable.CaterpillarView_positive_color, Color.rgb(0, 255, 0)));
            setNegativeColor(styles.getColor(R.styleable.CaterpillarView_negative_color, Color.rgb(127, 0, 127)));
            setDefaultColor(styles.getColor(R.styleable.CaterpillarView_default_color, Color.rgb(217, 217, 217)));
        } finally {
            styles.recycle();
        }

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the current measured size and radius, so clipping to this outline rounds
                // both ends of the bar.
                outline.setRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), _cornerRadius);
            }
        });
        setClipToOutline(true);

        if(isInEditMode()) setupPreview();
    }

    private void setupPreview() {
        // Sample data for the layout editor: with eight sections, positive runs are 1..2, 5 and 7,
        // negative runs are 3..4 and 6, and section 0 is default.
        setDataProvider(new ICaterpillarViewDataProvider() {
            @Override
            public SliderIndexState stateAtSection(int section) {
                switch (section) {
                    case 1:
                    case 2:
                    case 5:
                    case 7:
                        return SliderIndexState.POSITIVE;
                    case 3:
                    case 4:
                    case 6:
                        return SliderIndexState.NEGATIVE;
                    default:
                        return SliderIndexState.DEFAULT;
                }
            }

            @Override
            public int sectionCount() {
                return 8;
            }
        });
    }

    private void fillRoundRects(Canvas c, ArrayList<RectF> rects, Paint p) {
        for (RectF r : rects) {
            c.drawRoundRect(r, _cornerRadius, _cornerRadius, p);
        }
    }

    /**
     * Plain rectangle; the rounded corners come from the outline clip set in init.
     */
    private void fillRoundRectBackground(Canvas c, Paint p) {
        c.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), p);
    }

    private void constructNodes() {
        // Everything is reset first; with no provider the count is 0, so isComplete matches and
        // onDraw fills the view with the positive color.
        _sectionCount = 0;
        _defaultSections.clear();
        _positiveSections.clear();
        _negativeSections.clear();
        if (_provider == null) {
            return;
        }
        _sectionCount = _provider.sectionCount();
        for (int i = 0; i < _sectionCount; i++) {
            SliderIndexState state = _provider.stateAtSection(i);
            switch (state) {
                case DEFAULT:
                    _defaultSections.add(i);
                    break;
                case POSITIVE:
                    _positiveSections.add(i);
                    break;
                case NEGATIVE:
                    _negativeSections.add(i);
                    break;
            }
        }
        // Default sections get no rects because they show through the default background in
        // onDraw.
        buildRectsForSections(_positiveSections, _positiveRects);
        buildRectsForSections(_negativeSections, _negativeRects);
        invalidate();
    }

    /**
     * Builds one rect per run of consecutive section indexes.
     */
    private void buildRectsForSections(ArrayList<Integer> sections, ArrayList<RectF> targetRects) {
        // Until onSizeChanged sets a positive radius nothing is built here; onSizeChanged calls
        // this again once the height is known.
        if (sections.size() == 0) {
            targetRects.clear();
            return;
        } else if (_cornerRadius <= 0) {
            return;
        }
        int sectionStartIndex, lastSectionIndex;
        int rectIndex = 0;
        int nodeIter;
        Iterator<Integer> sectionIterator = sections.iterator();
        // Seeds the first run. For [1, 2, 5, 7]: 2 extends the run, 5 breaks it so 1..2 is built,
        // 7 breaks it so 5..5 is built, and 7..7 is built after the loop.
        sectionStartIndex = lastSectionIndex = nodeIter = sectionIterator.next();
        while (sectionIterator.hasNext()) {
            nodeIter = sectionIterator.next();
            if (nodeIter != lastSectionIndex + 1) {
                RectF r = getRectFromArray(targetRects, rectIndex);
                buildRectForSection(r, sectionStartIndex, lastSectionIndex);
                rectIndex++;
                sectionStartIndex = nodeIter;
            }
            lastSectionIndex = nodeIter;
        }
        // The last run is never closed inside the loop, so it is built here.
        RectF r = getRectFromArray(targetRects, rectIndex);
        buildRectForSection(r, sectionStartIndex, lastSectionIndex);
        rectIndex++;
        // Drops rects left over from an earlier build that had more runs.
        resizeRectArrayList(targetRects, rectIndex);
    }

    private void buildRectForSection(RectF rect, float lowSection, float highSection) {
        final float rectHeight = getMeasuredHeight();
        float rectWidth = getMeasuredWidth();
        // For a width of 800 and 8 sections each section is 100 wide, so the run 1..2 spans 100 to
        // 300; this is only reached with a non-empty list, so the count is above 0.
        float indexWidth = rectWidth / _sectionCount;
        float leftBound = lowSection * indexWidth;
        float rightBound = indexWidth * (highSection + 1);
        rect.set(leftBound, 0, rightBound, rectHeight);
    }

    /**
     * Grows the list by one when the index is past its end, so callers can fill rects in order.
     */
    private RectF getRectFromArray(ArrayList<RectF> rectArray, int index) {
        if (index >= rectArray.size()) {
            resizeRectArrayList(rectArray, index + 1);
        }
        return rectArray.get(index);
    }

    private void resizeRectArrayList(ArrayList<RectF> rectArray, int desiredSize) {
        if (rectArray.size() < desiredSize) {
            int addCount = desiredSize - rectArray.size();
            for (int i = 0; i < addCount; i++) {
                rectArray.add(new RectF());
            }
        } else if (rectArray.size() > desiredSize) {
            // Remove from the end so the rects already built at the front are kept
            int removeCount = rectArray.size() - desiredSize;
            for (int i = 0; i < removeCount; i++) {
                rectArray.remove(rectArray.size() - 1);
            }
        }
    }

    /**
     * Also true when the count is 0.
     */
    private boolean isComplete() {
        return _sectionCount == _positiveSections.size();
    }

    private boolean isCompletelyDefault() {
        return _sectionCount == _defaultSections.size();
    }

    private boolean hasDefaultSections() {
        return _defaultSections.size() != 0;
    }

    public int getPositiveColor() {
        return _positivePaint.getColor();
    }

    public void setPositiveColor(int positiveColor) {
        _positivePaint.setColor(positiveColor);
        invalidate();
    }

    public int getNegativeColor() {
        return _negativePaint.getColor();
    }

    public void setNegativeColor(int negativeColor) {
        _negativePaint.setColor(negativeColor);
        invalidate();
    }

    public int getDefaultColor() {
        return _defaultPaint.getColor();
    }

    public void setDefaultColor(int defaultColor) {
        _defaultPaint.setColor(defaultColor);
        invalidate();
    }

    public void setDataProvider(ICaterpillarViewDataProvider provider) {
        _provider = provider;
        constructNodes();
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        if (newWidth != oldWidth || newHeight != oldHeight) {
            // The rects are rebuilt here because their bounds depend on the new measured size.
            _cornerRadius = (float) getMeasuredHeight() / 2;
            buildRectsForSections(_positiveSections, _positiveRects);
            buildRectsForSections(_negativeSections, _negativeRects);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Branch order: all positive gives a solid positive fill; all default gives a solid
        // default fill; a mix with default sections overlays both run colors on the default fill;
        // otherwise every section is positive or negative, so negative runs go over a positive
        // fill.
        if (isComplete()) {
            fillRoundRectBackground(canvas, _positivePaint);
        } else if (isCompletelyDefault()) {
            fillRoundRectBackground(canvas, _defaultPaint);
        } else if (hasDefaultSections()) {
            fillRoundRectBackground(canvas, _defaultPaint);
            fillRoundRects(canvas, _positiveRects, _positivePaint);
            fillRoundRects(canvas, _negativeRects, _negativePaint);
        } else {
            fillRoundRectBackground(canvas, _positivePaint);
            fillRoundRects(canvas, _negativeRects, _negativePaint);
        }
    }

    /**
     * Must be called after the provider's data changes; it rebuilds the lists and rects and
     * invalidates.
     */
    public void notifyDataSetChanged() {
        constructNodes();
    }

    /**
     * sectionCount is read once per rebuild, and stateAtSection is then called for each index from
     * 0 to count minus 1.
     */
    public interface ICaterpillarViewDataProvider {
        SliderIndexState stateAtSection(int section);

        int sectionCount();
    }
}
