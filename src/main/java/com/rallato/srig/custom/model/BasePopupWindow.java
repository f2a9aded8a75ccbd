package com.rallato.srig.custom.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rallato.srig.custom.domain.MyControl;

import java.util.HashMap;

/**
 * Base of the app's popups: full width, dismissed by a touch outside, shown over the window of the
 * activity that opened it (the view handed to show() may be a freshly inflated layout that is not
 * attached to any window).
 */
public class BasePopupWindow extends PopupWindow {

	/**
	 * The screen that opens a popup and receives what the user chose in it.
	 */
	public interface IPopupWindowController {
		/** A control (picker) hands its result back: the map is added to the control's callback. */
		void returnFront(MyControl control, HashMap<String, Object> param);

		/** Changes the title arrow while a title popup is open. */
		void setTitleImg(int imgResId);
	}

	protected Context mContext;
	private int gravity = Gravity.BOTTOM;
	private int offsetY = 0;

	public BasePopupWindow(Context context) {
		super(context);
		mContext = context;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/** Where show() puts the popup: a Gravity value and a vertical offset in pixels. */
	protected void setShowPosition(int gravity, int offsetY) {
		this.gravity = gravity;
		this.offsetY = offsetY;
	}

	/**
	 * Shows the popup over the screen of parent, or over the opening activity when parent is not
	 * attached to a window.
	 */
	public void show(View parent) {
		View anchor = parent;
		if ((anchor == null || anchor.getWindowToken() == null) && mContext instanceof Activity) {
			anchor = ((Activity) mContext).getWindow().getDecorView();
		}
		showAtLocation(anchor, gravity, 0, offsetY);
	}
}
