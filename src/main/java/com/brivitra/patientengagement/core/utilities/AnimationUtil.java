package com.brivitra.patientengagement.core.utilities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Small view animations.
 */
public final class AnimationUtil {

    private AnimationUtil() {
    }

    /**
     * Makes the view visible and fades it in; a negative duration uses the system's short
     * animation time.
     */
    public static void doFadeIn(Context context, final View view, long duration) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(getDuration(context, duration)).setListener(null).start();
    }

    /**
     * Fades the view out and then makes it invisible; it keeps its place in the layout.
     */
    public static void doFadeOut(Context context, final View view, long duration) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().alpha(0f).setDuration(getDuration(context, duration))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    /**
     * @return an animator (not started) that changes the drawable's color to toColor; a running
     * previous animator is cancelled first.
     */
    public static ObjectAnimator animateDrawable(ColorDrawable drawable, ObjectAnimator previous, int toColor, long duration) {
        if (previous != null) {
            previous.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofObject(drawable, "color", new ArgbEvaluator(), drawable.getColor(), toColor);
        animator.setDuration(duration);
        return animator;
    }

    private static long getDuration(Context context, long duration) {
        if (duration >= 0) {
            return duration;
        }
        return context != null ? context.getResources().getInteger(android.R.integer.config_shortAnimTime) : 200L;
    }
}
