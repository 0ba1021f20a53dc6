package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.UiUtil;

/**
 * A Drawable class that resizes a bitmap to a circular form.
 * <br />Can be used for person images, or as a fallback for person images via first letter.
 */
public class PortraitBitmapDrawable extends Drawable {

    private final RectF _rect = new RectF();

    private final Paint _backgroundPaint;
    private final Paint _foregroundPaint;
    private final Paint _textPaint;
    private final Paint _sourcePaint;

    private RectF _littleRect = new RectF();
    private Bitmap _sourceBitmap;
    private Bitmap _sizedBitmap;
    private char[] _letter = {' '};
    private int _textHeight;
    private ColorFilter _colorFilter = null;
    private ColorFilter _innerColorFilter = null;
    private int _borderWidth;
    private final float _circlePaddingMinimum;

    /**
     * Represents the padding between the edge of the container, and the edge of generated circles
     * placed in shape drawables.
     * This percent will be the padding when the minimum will not impact image size.
     */
    private static final float CIRCLE_PADDING_PERCENTAGE = .05f;

    /**
     * @param context           Required context instance.
     * @param backgroundColor   The color of the background of the drawable.
     * @param goodColor         The color of an inner circle, which we'll use as a foreground mask if we have a bitmap.
     */
    public PortraitBitmapDrawable(Context context, int backgroundColor, int goodColor) {
        _backgroundPaint = new Paint();
        _backgroundPaint.setColor(backgroundColor);
        _backgroundPaint.setAntiAlias(true);

        _foregroundPaint = new Paint();
        _foregroundPaint.setColor(goodColor);
        _foregroundPaint.setAntiAlias(true);

        _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _textPaint.setColor(0xeeffffff);

        _sourcePaint = new Paint();
        _sourcePaint.setFilterBitmap(true);
        _sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        _circlePaddingMinimum = UiUtil.dpToPx(context, 2);
    }

    @Override
    public void draw(Canvas canvas) {
        // Here innerRadius is the full circle and outerRadius is the inset circle inside it.
        final float innerRadius = _rect.height()/2;
        final float outerRadius = _littleRect.height()/2;
        final float x = _rect.centerX();
        final float y = _rect.centerY();
        canvas.drawCircle(x, y, innerRadius, _backgroundPaint);
        if (null != _sizedBitmap) {
            // _sizedBitmap is already circular with transparent corners, so it is drawn directly
            // over the background circle.
            canvas.drawBitmap(_sizedBitmap, _littleRect.left, _littleRect.top, _sourcePaint);
        } else if (_letter[0] != ' ') {
            canvas.drawCircle(_littleRect.centerX(), _littleRect.centerY(), outerRadius, _foregroundPaint);
            // Adding half the glyph height to the baseline centres the letter vertically.
            canvas.drawText(_letter, 0, 1, _rect.centerX(), _rect.centerY() + _textHeight / 2f, _textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        _backgroundPaint.setAlpha(alpha);
        _foregroundPaint.setAlpha(alpha);
        _textPaint.setAlpha(alpha);
        _sourcePaint.setAlpha(alpha);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Fits a centred square inside non-square bounds. Example: bounds (0,0,200,100) give left
        // 50, right 150, top clamped from -50 to 0, and bottom clamped from 150 to 100, so the
        // result is (50,0,150,100).
        if (bounds.width() != bounds.height()) {
            // We need something that's a square, so generate a square.
            float left = (bounds.right + bounds.left - (bounds.bottom - bounds.top))/2f;
            float right = (bounds.right + bounds.left + (bounds.bottom - bounds.top))/2f;
            float top = (bounds.bottom + bounds.top - (bounds.right - bounds.left))/2f;
            float bottom = (bounds.bottom + bounds.top + (bounds.right - bounds.left))/2f;
            _rect.set(
                    Math.max(bounds.left, left),
                    Math.max(bounds.top, top),
                    Math.min(bounds.right, right),
                    Math.min(bounds.bottom, bottom));
        } else {
            _rect.set(bounds);
        }

        final float maxRadius = _rect.height()/2;
        // A positive border width wins. Otherwise the padding is the larger of 5% of the radius
        // and the 2dp minimum. Example: radius 50 with a 4px minimum gives padding 4 and inset
        // radius 46.
        final float innerRadius = maxRadius - (_borderWidth > 0 ? _borderWidth :
                Math.max(CIRCLE_PADDING_PERCENTAGE * maxRadius, _circlePaddingMinimum));

        final float smallMinY = _rect.centerY() - innerRadius;
        final float smallMaxY = _rect.centerY() + innerRadius;
        final float smallMinX = _rect.centerX() - innerRadius;
        final float smallMaxX = _rect.centerX() + innerRadius;

        _littleRect.set(smallMinX, smallMinY, smallMaxX, smallMaxY);
        // Text size follows the radius, so the glyph bounds must be measured again afterwards.
        _textPaint.setTextSize(maxRadius);
        adjustTextHeight();
        setSizedBitmap();
    }

    private void adjustTextHeight() {
        Rect bounds = new Rect();
        _textPaint.getTextBounds(_letter, 0, 1, bounds);
        _textHeight = bounds.height();
    }

    /**
     * Skips scaling until both rectangles have a positive size. onBoundsChange calls this again
     * once bounds are known.
     */
    private void setSizedBitmap() {
        if (null != _sourceBitmap && _rect.width() > 0f && _rect.height() > 0f && _littleRect.width() > 0f && _littleRect.height() > 0f) {
            _sizedBitmap = sizeAndRoundBitmap(_sourceBitmap, _littleRect, _foregroundPaint);
        }
    }

    private static Bitmap sizeAndRoundBitmap(Bitmap source, RectF maxSize, Paint paint) {
        // extractThumbnail centre-crops and scales the source to exactly the target size.
        Bitmap squarecut = ThumbnailUtils.extractThumbnail(source, ((int)maxSize.width()), (int)maxSize.height());
        Bitmap output = Bitmap.createBitmap((int) maxSize.width(), (int) maxSize.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final float radius = maxSize.height()/2;


        // The circle is drawn first, so SRC_ATOP paints the bitmap only over the circle's pixels
        // and the corners stay transparent.
        canvas.drawCircle(radius, radius, radius, paint);
        
        Paint srcPaint = new Paint();
        srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(squarecut, 0f, 0f, srcPaint);

        return output;
    }

    /**
     * Sets the bitmap that will be used to draw the bitmap, if available.
     */
    public void setBitmap(Bitmap bitmap) {
        _sourceBitmap = bitmap;
        _sizedBitmap = null;
        setSizedBitmap();
    }

    /**
     * Gets the source bitmap for this drawable. May be null
     *
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        return _sourceBitmap;
    }

    /**
     * Sets a letter for the character to draw, if possible.  Is ignored when a bitmap is set.
     */
    public void setLetter(final char letter) {
        // Glyph height differs per character, so the text height is measured again here.
        this._letter[0] = letter;
        adjustTextHeight();
    }

    /**
     * Creates a BitmapDrawable useful for drawing images of providers.
     * @param appContext  Required instance for context.
     * @param bitmap      Optional bitmap.
     * @param firstLetter Single character for the drawable.
     * @return a fully-configured PortraitBitmapDrawable, ready to use.
     */
    public static PortraitBitmapDrawable portraitForProvider(final Context appContext, final Bitmap bitmap, final char firstLetter) {
        final int color = AndroidApi.getColor(appContext, R.color.wp_LightGrey);
        // The same color serves as background and as the mask behind the bitmap.
        PortraitBitmapDrawable drawable = new PortraitBitmapDrawable(appContext, color, color);
        drawable.setBitmap(bitmap);
        drawable.setLetter(firstLetter);

        return drawable;
    }

    public static PortraitBitmapDrawable portraitForProvider(final Context appContext, final Bitmap bitmap, final String firstName) {
        // A null or whitespace name yields a space, which draw treats as no letter.
        char firstLetter = (StringUtils.isNullOrWhiteSpace(firstName) ? ' ' : firstName.charAt(0));
        return portraitForProvider(appContext, bitmap, firstLetter);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        _colorFilter = colorFilter;
        onColorFiltersUpdated();
    }

    public void setInnerColorFilter(@Nullable ColorFilter innerColorFilter) {
        _innerColorFilter = innerColorFilter;
        onColorFiltersUpdated();
    }

    /**
     * Applies provided color filters to the relevant underlying paints of the drawable.
     */
    public void onColorFiltersUpdated() {
        // The inner filter, when set, overrides the general filter for the bitmap and its mask.
        // The background and letter always use the general filter.
        ColorFilter paintFilter = (_innerColorFilter != null) ? _innerColorFilter : _colorFilter;

        _foregroundPaint.setColorFilter(paintFilter);
        _sourcePaint.setColorFilter(paintFilter);
        _backgroundPaint.setColorFilter(_colorFilter);
        _textPaint.setColorFilter(_colorFilter);
    }

    /**
     * Sets the border width that determines padding around the portrait resource.
     * 0 will use the default behavior which uses CIRCLE_PADDING_PERCENTAGE and Minimum border width.
     * @param context
     * @param borderInDp
     */
    public void setBorderWidth(Context context, int borderInDp) {
        _borderWidth = (int)UiUtil.dpToPx(context, borderInDp);
    }
}
