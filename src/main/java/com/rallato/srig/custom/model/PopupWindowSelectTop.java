/*
 * Inflates a layout holding a ListView, places the list by adding the caller's rule to its layout
 * params, and shows the popup at the top, offset by the status bar and action bar height. A click
 * on the layout around the list dismisses it; row clicks go to the listener set with
 * setOnItemClickListener.
 */
package com.rallato.srig.custom.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rallato.srig.R;

import java.util.List;

/**
 * A drop-down list of choices under the title bar. gravity is the RelativeLayout rule that places
 * the list: 9 left, 13 centre, 11 right, under the button that opened it.
 */
public class PopupWindowSelectTop extends BasePopupWindow {

	private ListView lstPopupSelect;

	public PopupWindowSelectTop(Context context, List<PopupSelectItem> list, int gravity) {
		this(context, list, gravity, null, -1);
	}

	public PopupWindowSelectTop(Context context, List<PopupSelectItem> list, int gravity, Drawable bg,
			int itemBgColor) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_top, null);
		// The root covers the area around the list, so a tap there closes the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		lstPopupSelect = (ListView) view.findViewById(R.id.lstPopupSelect);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lstPopupSelect.getLayoutParams();
		// addRule keeps the rules the layout file already gave the list and adds this one.
		params.addRule(gravity);
		lstPopupSelect.setLayoutParams(params);
		if (bg != null) {
			lstPopupSelect.setBackgroundDrawable(bg);
		}
		lstPopupSelect.setAdapter(new PopupSelectAdapter(context, list, itemBgColor));
		setContentView(view);
		setShowPosition(Gravity.TOP, getTitleBottom(context));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		lstPopupSelect.setOnItemClickListener(listener);
	}

	/** Status bar plus action bar height: the list opens just below the title bar. */
	private static int getTitleBottom(Context context) {
		int top = 0;
		// The status bar height is looked up by name among the platform resources; when it is
		// absent the offset starts at 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			top = context.getResources().getDimensionPixelSize(resourceId);
		}
		TypedValue value = new TypedValue();
		// The action bar size is a theme attribute, resolved only for an Activity; for example, 72
		// px of status bar plus 168 px of action bar gives an offset of 240.
		if (context instanceof Activity
				&& context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			top += TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
		}
		return top;
	}
}
