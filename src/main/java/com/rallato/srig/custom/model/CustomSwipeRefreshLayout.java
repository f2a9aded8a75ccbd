package com.rallato.srig.custom.model;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout that asks its owner whether the content can still scroll up, for content
 * (a web page) whose scroll position the layout cannot see.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	/**
	 * Tells whether the content can scroll up; while it can, a downward swipe scrolls instead of
	 * refreshing.
	 */
	public interface CanChildScrollUpCallback {
		boolean canSwipeRefreshChildScrollUp();
	}

	private CanChildScrollUpCallback mCanChildScrollUpCallback;

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
		mCanChildScrollUpCallback = canChildScrollUpCallback;
	}

	@Override
	public boolean canChildScrollUp() {
		if (mCanChildScrollUpCallback != null) {
			return mCanChildScrollUpCallback.canSwipeRefreshChildScrollUp();
		}
		return super.canChildScrollUp();
	}
}
