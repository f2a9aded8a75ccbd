/*
 * Renders one row of a selection popup for each PopupSelectItem in the list passed in. An optional
 * background resource recolors every row and turns its text white. Each item's icon decides how
 * its text sits: centered when there is none, left aligned next to the image otherwise.
 */
package com.rallato.srig.custom.model;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.srig.R;

import java.util.List;

public class PopupSelectAdapter extends ArrayAdapter<PopupSelectItem> {
	private Context mContext = null;
	private LayoutInflater inflater;
	private List<PopupSelectItem> list;
	/**
	 * -1 keeps the layout's own background and text color; any other value is applied as a
	 * background resource.
	 */
	private int itemBgColor = -1;

	public PopupSelectAdapter( Context context, List<PopupSelectItem> list, int itemBgColor) {
		super(context, R.layout.popup_select_item, list);
		this.mContext = context;
		this.list = list;
		this.itemBgColor = itemBgColor;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview = null;
		if (itemview == null) {
			itemview = inflater.inflate(R.layout.popup_select_item, parent,
					false);
		}

		ImageView imgSelectItem = (ImageView) itemview
				.findViewById(R.id.imgSelectItem);
		TextView txtSelectItem = (TextView) itemview
				.findViewById(R.id.txtSelectItem);
		
		if(itemBgColor!=-1){
			itemview.setBackgroundResource(itemBgColor);
			txtSelectItem.setTextColor(mContext.getResources().getColor(R.color.white));
		}

		PopupSelectItem item = list.get(position);
		// With no icon, the image view is removed from the layout and the text is centered.
		if (item.getIcon() == null) {
			imgSelectItem.setVisibility(View.GONE);
			txtSelectItem.setGravity(Gravity.CENTER);
		} else {
			imgSelectItem.setImageDrawable(item.getIcon());
			txtSelectItem.setGravity(Gravity.LEFT);
		}
		txtSelectItem.setText(item.getName());

		return itemview;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PopupSelectItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
}
