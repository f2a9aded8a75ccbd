/*
 * Paints a column of index labels spaced evenly over the view's height and maps each touch to the
 * label under the finger. setChars swaps in new labels and clears the highlight; onTouchEvent
 * updates selectIndex, calls the listener and asks for a redraw, and onDraw paints the selected
 * label blue and the others dark grey.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index drawn beside a contact list. Touching or sliding over a letter reports it
 * through OnTouchAssortListener.onTouchAssortListener; lifting the finger reports onTouchAssortUP.
 */
public class MySideBar extends View {

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String assort);

		void onTouchAssortUP();
	}

	/**
	 * Never null, because setChars swaps a null argument for an empty array, so the other methods
	 * only need a length check.
	 */
	private String[] chars = new String[0];
	private OnTouchAssortListener mOnTouchAssortListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int selectIndex = -1;

	public MySideBar(Context context) {
		super(context);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChars(String[] chars) {
		this.chars = chars == null ? new String[0] : chars;
		selectIndex = -1;
		invalidate();
	}

	public void setOnTouchAssortListener(OnTouchAssortListener l) {
		mOnTouchAssortListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chars.length == 0) {
			return;
		}
		int height = getHeight();
		int width = getWidth();
		float itemHeight = (float) height / chars.length;
		// The text size is 80% of the smaller of one slot's height and the view's width, so each
		// label fits both ways.
		paint.setTextSize(Math.min(itemHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < chars.length; i++) {
			paint.setColor(i == selectIndex ? Color.BLUE : Color.DKGRAY);
			float x = (width - paint.measureText(chars[i])) / 2;
			// The baseline sits 80% down each slot; with 27 labels on 540 px each slot is 20 px,
			// so label 2 is drawn at y 56.
			float y = itemHeight * i + itemHeight * 0.8f;
			canvas.drawText(chars[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (chars.length > 0 && getHeight() > 0) {
					// Proportional slot lookup: y 100 on a 540 px view with 27 labels gives 100 /
					// 540 * 27 = 5; the clamp keeps a finger dragged above or below the view on
					// the first or last label.
					int index = (int) (event.getY() / getHeight() * chars.length);
					index = Math.max(0, Math.min(chars.length - 1, index));
					// A move that stays in the same slot reports nothing, but every fresh press
					// reports, even when it repeats the last label.
					if (index != selectIndex || event.getAction() == MotionEvent.ACTION_DOWN) {
						selectIndex = index;
						if (mOnTouchAssortListener != null) {
							mOnTouchAssortListener.onTouchAssortListener(chars[index]);
						}
						invalidate();
					}
				}
				// Returning true for DOWN is what keeps the MOVE and UP events of that gesture
				// coming to this view.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				selectIndex = -1;
				if (mOnTouchAssortListener != null) {
					mOnTouchAssortListener.onTouchAssortUP();
				}
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
