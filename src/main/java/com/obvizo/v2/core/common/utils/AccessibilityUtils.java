package com.obvizo.v2.core.common.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/** What the screen reader says. */
public class AccessibilityUtils {

	/** Has the screen reader (when one runs) say the text. */
	public static void announceAccessibilityEvent(Context context, String text) {
		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (manager != null && manager.isEnabled()) {
			AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			event.getText().add(text);
			manager.sendAccessibilityEvent(event);
		}
	}
}
