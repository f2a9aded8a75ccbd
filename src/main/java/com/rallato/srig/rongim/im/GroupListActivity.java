/*
 * Lists the user's groups and opens a RongIM group chat for the row that is tapped. Each onResume
 * requests the list from YopRongIMGroup, passing a Handler created on the UI thread, and the reply
 * arrives as a Message whose what code picks the branch. One code carries a List<GroupModel> in
 * obj: it replaces grouplist, gets a new adapter and installs the click listener. The other two
 * codes only show a toast.
 */
package com.rallato.srig.rongim.im;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.rongim.YopRongIMGroup;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 显示工作组列表，点击进入群聊
 */
@EActivity(R.layout.rongim_grouplist)
public class GroupListActivity extends BaseActivity {
	@ViewById
	ListView            lsvIMGroup;
	/**
	 * grouplist and groupListAdapter are always assigned together, so adapter positions index
	 * grouplist directly.
	 */
	List<GroupModel>    grouplist          = null;
	GroupListAdapter    groupListAdapter   = null;

    //---------------------------------------------------------------------------------------------
    //                                          FUNCTIONS
    //---------------------------------------------------------------------------------------------

	@AfterViews
	void afterViews() {
		initTitle("我的工作组");
	}
    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again each time the screen returns to the foreground.
        getGroupList();
    }

    /**
     * Fills the list with three fixed entries that use the default group portrait and shows them.
     */
    private void initTestList(){
        grouplist = new ArrayList<GroupModel>();
        GroupModel group1 = new GroupModel();
        group1.setName("我的工作群1");
        group1.setIcon(R.drawable.rc_default_group_portrait);
        grouplist.add(group1);
        GroupModel group2 = new GroupModel();
        group2.setName("我的工作群2");
        group2.setIcon(R.drawable.rc_default_group_portrait);
        grouplist.add(group2);
        GroupModel group3 = new GroupModel();
        group3.setName("我的工作群3");
        group3.setIcon(R.drawable.rc_default_group_portrait);
        grouplist.add(group3);

        groupListAdapter = new GroupListAdapter(this,grouplist);
        lsvIMGroup.setAdapter(groupListAdapter);
    }

    private void getGroupList(){
        //UI主线程方法调用，
        Handler MyHandler = new Handler()
        {
            @Override
            public void handleMessage (Message msg) //此方法在ui线程运行
            {
                switch(msg.what) {
                    case 2341:
                        // The cast is unchecked; obj must hold a List<GroupModel> for this code.
                        grouplist = (List<GroupModel>)msg.obj;
                        groupListAdapter = new GroupListAdapter(GroupListActivity.this,grouplist);
                        lsvIMGroup.setAdapter(groupListAdapter);
                        //实现列表的点击事件
                        lsvIMGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // position indexes grouplist because the adapter was built on that
                                // same list.
                                GroupModel model = grouplist.get(position);
                                RongIM.getInstance().startGroupChat(GroupListActivity.this, model.getId(), model.getName());
                            }
                        });

                        break;
                    case 4883:
                        showToast("获取工作组错误，请稍后再试");
                        break;
                    case 1065:
                        showToast("获取工作组失败，请稍后再试");
                        break;
                }
            }
        };
        // Results are delivered to MyHandler.
        YopRongIMGroup.getInstance().getRongIMGroupList(MyHandler);
    }

	/**
	 * 返回
	 */
	@Override
	public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);//界面进出场动画
    }
}
