// Stand-in for the androidSimpleTooltip library (no registry here serves it): a small popup holding the
// given layout next to its anchor (below it for Gravity.BOTTOM, above it otherwise), with a triangle
// arrow pointing at the anchor, an optional bounce, and dismissal by touch as configured.
package io.github.douglasjunior.androidSimpleTooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SimpleTooltip {
    private final Builder mBuilder;
    private final View mContent;
    private final PopupWindow mPopup;
    private ObjectAnimator mAnimator;

    private SimpleTooltip(Builder builder) {
        mBuilder = builder;
        Context context = builder.mContext;
        mContent = LayoutInflater.from(context).inflate(builder.mContentLayout, null, false);

        int arrowSize = (int) SimpleTooltipUtils.pxFromDp(10);
        View arrow = new View(context);
        // Unless arrowColor is called, the arrow is painted with color 0, which is fully
        // transparent, while the library falls back to its own default arrow color.
        arrow.setBackground(arrow(builder.mArrowColor, arrowSize, builder.mGravity == Gravity.BOTTOM));
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize * 2, arrowSize);
        if (builder.mGravity == Gravity.BOTTOM) {
            container.addView(arrow, arrowParams);
            container.addView(mContent);
        } else {
            container.addView(mContent);
            container.addView(arrow, arrowParams);
        }
        if (builder.mDismissOnInsideTouch) {
            container.setOnClickListener(v -> dismiss());
        }

        int maxWidth = builder.mMaxWidthRes != 0
                ? context.getResources().getDimensionPixelSize(builder.mMaxWidthRes) : ViewGroup.LayoutParams.WRAP_CONTENT;
        container.measure(View.MeasureSpec.makeMeasureSpec(maxWidth > 0 ? maxWidth : 0,
                maxWidth > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.UNSPECIFIED);
        // No overlay darkens or highlights the screen around the anchor, though the library draws
        // one by default.
        mPopup = new PopupWindow(container, container.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.mFocusable);
        mPopup.setOutsideTouchable(builder.mDismissOnOutsideTouch);
        mPopup.setOnDismissListener(() -> {
            if (mAnimator != null) mAnimator.cancel();
        });
    }

    private static ShapeDrawable arrow(int color, int size, boolean pointsUp) {
        Path path = new Path();
        if (pointsUp) {
            path.moveTo(0, size);
            path.lineTo(size, 0);
            path.lineTo(size * 2, size);
        } else {
            path.moveTo(0, 0);
            path.lineTo(size, size);
            path.lineTo(size * 2, 0);
        }
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, size * 2, size));
        drawable.getPaint().setColor(color);
        return drawable;
    }

    public <T extends View> T findViewById(int id) {
        return mContent.findViewById(id);
    }

    public void show() {
        final View anchor = mBuilder.mAnchorView;
        anchor.post(() -> {
            if (anchor.getWindowToken() == null) {
                return;
            }
            int margin = mBuilder.mMarginRes != 0
                    ? anchor.getResources().getDimensionPixelSize(mBuilder.mMarginRes) : 0;
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int x = location[0] + (anchor.getWidth() - mPopup.getWidth()) / 2;
            int y;
            // Only Gravity.BOTTOM puts the popup below the anchor. START, END and CENTER, which
            // the library places beside or over the anchor, all land above it here.
            if (mBuilder.mGravity == Gravity.BOTTOM) {
                y = location[1] + anchor.getHeight() + margin;
            } else {
                mPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                y = location[1] - mPopup.getContentView().getMeasuredHeight() - margin;
            }
            // Placed once at the anchor's position; it does not follow later layouts of the anchor.
            mPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            if (mBuilder.mAnimated) {
                // The bounce always runs on the vertical axis whatever the gravity, and with
                // animationPadding left at 0 it moves nothing. The library picks the axis from the
                // gravity and has a nonzero default padding.
                mAnimator = ObjectAnimator.ofFloat(mPopup.getContentView(), View.TRANSLATION_Y, 0f, mBuilder.mAnimationPadding);
                mAnimator.setDuration(mBuilder.mAnimationDuration);
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAnimator.setRepeatMode(ValueAnimator.REVERSE);
                mAnimator.start();
            }
        });
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public static class Builder {
        private final Context mContext;
        private View mAnchorView;
        private int mContentLayout;
        private int mGravity = Gravity.BOTTOM;
        private int mArrowColor;
        private boolean mFocusable;
        private boolean mDismissOnOutsideTouch = true;
        private boolean mDismissOnInsideTouch = true;
        private boolean mAnimated;
        private int mMarginRes;
        private int mMaxWidthRes;
        private long mAnimationDuration = 800;
        private float mAnimationPadding;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder anchorView(View anchorView) {
            mAnchorView = anchorView;
            return this;
        }

        public Builder contentView(int layoutRes) {
            mContentLayout = layoutRes;
            return this;
        }

        public Builder gravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            mArrowColor = arrowColor;
            return this;
        }

        public Builder focusable(boolean focusable) {
            mFocusable = focusable;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            mDismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            mDismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder animated(boolean animated) {
            mAnimated = animated;
            return this;
        }

        public Builder margin(int marginRes) {
            mMarginRes = marginRes;
            return this;
        }

        public Builder maxWidth(int maxWidthRes) {
            mMaxWidthRes = maxWidthRes;
            return this;
        }

        public Builder animationDuration(long duration) {
            mAnimationDuration = duration;
            return this;
        }

        public Builder animationPadding(float padding) {
            mAnimationPadding = padding;
            return this;
        }

        public SimpleTooltip build() {
            if (mAnchorView == null) {
                throw new IllegalArgumentException("Anchor view not specified.");
            }
            return new SimpleTooltip(this);
        }
    }
}
