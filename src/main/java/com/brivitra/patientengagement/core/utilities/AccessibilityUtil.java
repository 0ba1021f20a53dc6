package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.StringRes;

/**
 * Screen reader helpers.
 */
public final class AccessibilityUtil {

    private AccessibilityUtil() {
    }

    /**
     * @return true if a screen reader with touch exploration (TalkBack) is on.
     */
    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager manager = getManager(context);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public static void announceWithTalkBack(Context context, @StringRes int resId) {
        if (context != null) {
            announceWithTalkBack(context, context.getText(resId));
        }
    }

    /**
     * Speaks the text when a screen reader is on.
     */
    public static void announceWithTalkBack(Context context, CharSequence text) {
        AccessibilityManager manager = getManager(context);
        if (manager == null || !manager.isEnabled() || StringUtils.isNullOrWhiteSpace(text)) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setClassName(AccessibilityUtil.class.getName());
        event.setPackageName(context.getPackageName());
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
    }

    private static AccessibilityManager getManager(Context context) {
        return context == null ? null : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
