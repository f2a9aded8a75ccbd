/*
 * List adapter over the caller's MemberExp list, using a holder tag so each row's views are looked
 * up only once. Every bind sets all fields again and resets the icon to a default before any
 * network image. Because of that reset, a recycled row never shows the previous member's data.
 */
package com.rallato.srig.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallato.srig.R;
import com.rallato.srig.model.MemberExp;

import java.util.List;

/**
 * 体验角色列表：每行显示头像、姓名、部门、角色，选中的行显示勾选标记
 */
public class MemberExpAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Not copied, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<MemberExp> memberExps;

	public MemberExpAdapter(Context context, List<MemberExp> memberExps) {
		this.inflater = LayoutInflater.from(context);
		this.memberExps = memberExps;
	}

	@Override
	public int getCount() {
		return memberExps.size();
	}

	@Override
	public MemberExp getItem(int position) {
		return memberExps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with the parent for its layout params but not attached; the list attaches
			// it.
			convertView = inflater.inflate(R.layout.list_item_member_exp, parent, false);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgMemberExpIcon);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtMemberExpName);
			holder.txtDepartName = (TextView) convertView.findViewById(R.id.txtMemberExpDepartName);
			holder.txtRoleType = (TextView) convertView.findViewById(R.id.txtMemberExpRoleType);
			holder.imgChecked = (ImageView) convertView.findViewById(R.id.imgMemberExpChecked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberExp memberExp = getItem(position);
		holder.txtName.setText(memberExp.name);
		holder.txtDepartName.setText(memberExp.departName);
		holder.txtRoleType.setText(memberExp.roleType);
		// INVISIBLE keeps the mark's space, so unchecked rows line up with checked ones.
		holder.imgChecked.setVisibility(memberExp.checked ? View.VISIBLE : View.INVISIBLE);
		// Reset first so a recycled row never keeps the previous picture while a new one loads or
		// when there is none.
		holder.imgIcon.setImageResource(R.drawable.member_exp_icon_default);
		// A network image loads only for a non-empty address and only once ImageLoader is
		// initialised; otherwise the default stays.
		if (memberExp.icon != null && memberExp.icon.length() > 0 && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(memberExp.icon, holder.imgIcon);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imgIcon;
		TextView txtName;
		TextView txtDepartName;
		TextView txtRoleType;
		ImageView imgChecked;
	}
}
