/*
 * Adapter showing App rows through AppItemView, with check boxes only when mode equals
 * MODE_SELECT; any other mode value shows plain rows.
 */
package com.rallato.srig.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallato.srig.model.App;
import com.rallato.srig.view.AppItemView;
import com.rallato.srig.view.AppItemView_;

import java.util.List;

/**
 * 注册时的应用选择列表
 */
public class SelectAppsAdapter extends BaseAdapter {

    /** 选择模式：每行带勾选框 */
    public static final int MODE_SELECT = 1;

    private Context context;
    private List<App> apps;
    private int mode;

    public SelectAppsAdapter(Context context, List<App> apps, int mode) {
        this.context = context;
        this.apps = apps;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public App getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItemView itemView;
        // A recycled view of another kind is not reused; a new AppItemView is built instead.
        if (convertView instanceof AppItemView) {
            itemView = (AppItemView) convertView;
        } else {
            itemView = AppItemView_.build(context);
        }
        itemView.bind(getItem(position), mode == MODE_SELECT);
        return itemView;
    }
}
