/*
 * Renders AmapPoi rows with name, address and check state from the list it is given, which the
 * activity shares and mutates before calling notifyDataSetChanged. Row 0 is styled as the current
 * position, and each address is capped in width to fit the screen.
 */
package com.rallato.srig.custom.amap;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallato.srig.R;

import java.util.List;

/**
 * ampa 地图的poi适配器,显示当前地址的附近位置
 *
 */
public class AmapPoiAdapter extends ArrayAdapter<AmapPoi> {

    private LayoutInflater inflater;

    private Context mContext;

    private List<AmapPoi> list;

    public AmapPoiAdapter(Context context, List<AmapPoi> list) {
        super(context, R.layout.list_item_amap_poi, list);
        this.mContext = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemview = null;
        // itemview starts null, so every call inflates a fresh row and convertView is never used;
        // as a result the position-0 color and icon never carry over to other rows.
        if (itemview == null) {

            itemview = inflater.inflate(R.layout.list_item_amap_poi, parent, false);
        }
        TextView txtPoiName = (TextView) itemview.findViewById(R.id.txtPoiName);
        TextView txtPoiAddr = (TextView) itemview.findViewById(R.id.txtPoiAddr);
        ImageView imgLocal = (ImageView) itemview.findViewById(R.id.imgLocal);
        CheckBox ckbCheck = (CheckBox) itemview.findViewById(R.id.ckbCheck);

        AmapPoi poi = list.get(position);

        txtPoiName.setText(poi.getName());
        txtPoiAddr.setText(poi.getAddr());
        ckbCheck.setChecked(poi.isChecked());

        // 动态设置地址的宽度
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 获取当前屏幕的宽度
        // Example: a 1080-pixel-wide screen at density 3 gives 56dp = 168 px, so the address may
        // be at most 912 px wide.
        txtPoiAddr.setMaxWidth(width - getPixels(TypedValue.COMPLEX_UNIT_DIP, 56));

        // 默认第一个为定位点
        if (position == 0) {

            txtPoiName.setTextColor(mContext.getResources().getColor(R.color.common_blue_normal));
            imgLocal.setVisibility(View.VISIBLE);

        }

        return itemview;
    }

    /**
     * Converts using the system display metrics rather than the context's, truncating the result
     * to int.
     */
    public static int getPixels(int Unit, float size) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) TypedValue.applyDimension(Unit, size, metrics);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AmapPoi getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions.
        return position;
    }
}
