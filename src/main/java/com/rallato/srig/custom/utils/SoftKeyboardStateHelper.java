/*
 * Callers construct it with a root view, which hooks it into every global layout pass at once, and
 * then add listeners. Each layout pass compares the root view's height with the visible window
 * frame. Callbacks fire only when the stored open/closed flag flips, not on every pass.
 */
package com.rallato.srig.custom.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches a root view's layout and reports the soft keyboard opening (the visible window area
 * shrinks by more than a fifth of the screen) and closing.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    /**
     * Listeners are called in the order they were added. A listener added after a change hears
     * only later changes.
     */
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
    private final View activityRootView;
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = activityRootView.getRootView().getHeight();
        // Example: a root height of 1920 and a visible frame of 1100 give 820. That is above 1920
        // / 5 = 384, so the keyboard counts as opened with height 820.
        int heightDiff = screenHeight - (r.bottom - r.top);
        if (!isSoftKeyboardOpened && screenHeight > 0 && heightDiff > screenHeight / 5) {
            isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && heightDiff < screenHeight / 5) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
