/*
 * Puts a list of PopupSelectItem rows into a popup anchored at the bottom; the constructor fills
 * the ListView through PopupSelectAdapter, and callers attach the row handling with
 * setOnItemClickListener.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallato.srig.R;

import java.util.List;

/**
 * A list of choices that slides up from the bottom of the screen; a touch outside closes it.
 */
public class PopupWindowSelectBottom extends BasePopupWindow {

	private ListView lstPopupSelect;

	public PopupWindowSelectBottom(Context context, List<PopupSelectItem> list) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_bottom, null);
		lstPopupSelect = (ListView) view.findViewById(R.id.lstPopupSelect);
		// -1 is the same last argument PopupWindowSelectTop's short constructor passes for
		// itemBgColor.
		lstPopupSelect.setAdapter(new PopupSelectAdapter(context, list, -1));
		setContentView(view);
		setShowPosition(Gravity.BOTTOM, 0);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// The position the listener receives indexes into the list given to the constructor.
		lstPopupSelect.setOnItemClickListener(listener);
	}
}
