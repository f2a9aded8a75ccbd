/*
 * ViewPager whose swipe paging can be switched off; while noScroll is true it neither takes
 * touches away from its pages nor handles them itself.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动的ViewPager
 */
public class MyViewPager extends ViewPager {

	private boolean noScroll = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param noScroll true时不能左右滑动切换页面
	 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves touches to the child views of the page, which can still scroll
		// or take clicks.
		if (noScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
