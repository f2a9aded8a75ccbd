/*
 * Adapter over Setting rows with two view types. EMPTY rows use a fixed blank layout and are
 * disabled, so they cannot be clicked. Other rows use a holder-tagged layout bound to icon, name,
 * value and arrow. getItemViewType keeps the list from handing a view of one kind to a row of the
 * other.
 */
package com.rallato.srig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.model.Setting;

import java.util.List;

/**
 * 设置列表：TEXT 行显示图标、名称、值和可设置箭头；EMPTY 行为分隔空白
 */
public class SettingsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Setting> settingList;

	public SettingsAdapter(Context context, List<Setting> settingList) {
		this.inflater = LayoutInflater.from(context);
		this.settingList = settingList;
	}

	@Override
	public int getCount() {
		return settingList.size();
	}

	@Override
	public Object getItem(int position) {
		return settingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a setting row and type 1 an EMPTY spacer; this count must match
		// getItemViewType.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return settingList.get(position).getType() == Setting.Type.EMPTY ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return settingList.get(position).getType() != Setting.Type.EMPTY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Setting setting = settingList.get(position);
		if (setting.getType() == Setting.Type.EMPTY) {
			// Blank rows carry no data, so a recycled view is returned as is; the type split
			// ensures it is a blank.
			return convertView != null ? convertView : inflater.inflate(R.layout.list_item_setting_empty, parent, false);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_setting, parent, false);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgSettingIcon);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtSettingName);
			holder.txtValue = (TextView) convertView.findViewById(R.id.txtSettingValue);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgSettingArrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An icon id of 0 hides the icon with GONE, so it takes no space.
		if (setting.icon != 0) {
			holder.imgIcon.setImageResource(setting.icon);
			holder.imgIcon.setVisibility(View.VISIBLE);
		} else {
			holder.imgIcon.setVisibility(View.GONE);
		}
		holder.txtName.setText(setting.name);
		holder.txtValue.setText(setting.value);
		// INVISIBLE keeps the arrow's space, so values line up whether or not the row can be set.
		holder.imgArrow.setVisibility(setting.canSet ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgIcon;
		TextView txtName;
		TextView txtValue;
		ImageView imgArrow;
	}
}
