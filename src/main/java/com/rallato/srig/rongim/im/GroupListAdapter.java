/*
 * ArrayAdapter that shows each GroupModel as a row with an icon and a name, hides the badge,
 * content and time, and shows a right arrow. Count and items come straight from the list passed
 * in, so changes to that list appear after notifyDataSetChanged.
 */
package com.rallato.srig.rongim.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.rallato.srig.R;

import java.util.List;

public class GroupListAdapter extends ArrayAdapter<GroupModel> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<GroupModel> mList;

    public GroupListAdapter(Context context, List<GroupModel> list) {
        super(context, R.layout.rongim_list_item_group, list);
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return mList.size();
    }
    @Override
    public GroupModel getItem(int position) {
        return mList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id moves to another group when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 每次都重新加载条目布局，不复用 convertView
        View itemview = null;
        if (itemview == null) {
            itemview = mInflater.inflate(R.layout.rongim_list_item_group, parent, false);
        }

        View viewDivider = itemview.findViewById(R.id.viewDivider);
        RoundedImageView ivIcon = (RoundedImageView)itemview.findViewById(R.id.ivIcon);
        BadgeView badgeView     = (BadgeView)itemview.findViewById(R.id.badgeView);
        TextView tvTagTo        = (TextView)itemview.findViewById(R.id.tvTagTo);
        TextView tvContent      = (TextView)itemview.findViewById(R.id.tvContent);
        TextView tvTime         = (TextView)itemview.findViewById(R.id.tvTime);
        ImageView imgArrowsRight = (ImageView)itemview.findViewById(R.id.imgArrowsRight);

        //会话列表中的信息先不显示
        badgeView.setVisibility(View.GONE);
        tvContent.setVisibility(View.GONE);
        tvTime.setVisibility(View.GONE);
        imgArrowsRight.setVisibility(View.VISIBLE);

        // 赋值
        GroupModel group = mList.get(position);

        // Icon 0 is not a valid resource id, so the layout's default image is kept.
        if (group.getIcon() != 0) {
            ivIcon.setImageResource(group.getIcon());
        }
        // A null name leaves the layout's own text in place.
        if (group.getName() != null) {
            tvTagTo.setText(group.getName());
        }
        // The divider is hidden only on the first row, so lines appear between rows and not above
        // the first.
        viewDivider.setVisibility( position==0 ? View.GONE : View.VISIBLE );
        return itemview;
    }
}
