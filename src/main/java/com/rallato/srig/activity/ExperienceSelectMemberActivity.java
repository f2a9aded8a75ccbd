/*
 * Lets a user pick a demo account to try the app. After the views are injected it switches
 * experience mode on and loads the account list on a background thread. The reply is then parsed
 * on the UI thread into MemberExp rows for the list. Tapping a row makes it the only checked one.
 * The start button then stores the experience flag and logs in with that row's code and pass.
 */
package com.rallato.srig.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.R;
import com.rallato.srig.adapter.MemberExpAdapter;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.okhttp.HttpPost;
import com.rallato.srig.model.MemberExp;
import com.rallato.srig.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_exp_select_member)
public class ExperienceSelectMemberActivity extends BaseLoginActivity {

    @ViewById
    ImageView imgHeadBg;
    @ViewById
    ListView lsvMemberExp;
    /**
     * Rebuilt each time a list arrives; the click listener reads rows through it.
     */
    private MemberExpAdapter adapter;

    /**
     * Row last tapped; null until the first tap, and the start button will not proceed while it is
     * null.
     */
    private MemberExp memberExp;
    /**
     * List position of the checked row, or -1 when none, so the next tap knows which row to
     * uncheck.
     */
    private int selectIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, because window features must be set before the content
        // view is in place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @AfterViews
    void afterViews() {
        // Experience mode is switched on here; the login screen switches it off again in its
        // onResume.
        LaunchConf.setExperience();
        initTintImageBg(imgHeadBg, R.drawable.bg_exp_now_select_user_head);
        // Runs on a background thread and returns at once; the list is filled later by
        // afterGetUserList.
        getExpMemberList();
    }

    @Click(R.id.iv_back)
    void onBackClicked() {
        finish();
    }

    @Click(R.id.btn_try_start)
    void onBtnTryStartClicked() {
        if (memberExp == null) {
            showToast("请选择您想体验的角色");
        } else {
            next();
        }
    }

    @Background
    void getExpMemberList(){
        String jsonStr = null;
        try {
            // Any exception is caught and ignored, leaving jsonStr null, which afterGetUserList
            // turns into an empty list rather than an error.
            jsonStr = HttpPost.getInstance().getResponseString(HostPath.getYopHost() + "/explore/getExploreUser?accessToken=ACCESS_TOKEN_PLACEHOLDER");
        } catch (Exception e) {
        }

        // Hands the reply to the UI thread, since the list view may only be touched there.
        afterGetUserList(jsonStr);
    }

    @UiThread
    void afterGetUserList(String result) {
        // Starts empty so that a null, blank or unparseable reply still gives an adapter with no
        // rows.
        List<MemberExp> memberExps = new ArrayList<>();
        if (isNotNil(result)) {
            JsonNode rootNode = Utils.readTree(result);
            if (rootNode != null) {
                JsonNode dataNode = rootNode.get("data");
                if (dataNode != null) {
                    // Each element under data becomes one row; a missing field becomes an empty
                    // string through getString.
                    for (JsonNode node : dataNode) {
                        MemberExp me = new MemberExp();
                        me.code = getString(node.get("code"));
                        me.pass = getString(node.get("pass"));
                        me.icon = getString(node.get("icon"));
                        me.name = getString(node.get("name"));
                        me.departName = getString(node.get("departName"));
                        me.roleType = getString(node.get("roleType"));
                        // Rows start unchecked; only the click listener sets checked.
                        me.checked = false;
                        memberExps.add(me);
                    }
                }
            }
        }

        showMemberExpList(memberExps);
    }

    private String getString(JsonNode node) {
        return node != null ? node.asText() : "";
    }

    private void showMemberExpList(List<MemberExp> memberExps) {
        adapter = new MemberExpAdapter(ExperienceSelectMemberActivity.this, memberExps);
        lsvMemberExp.setAdapter(adapter);
        lsvMemberExp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The previous row is unchecked first so at most one row stays checked, e.g.
                // tapping row 0 and then row 2 leaves only row 2 checked and selectIndex 2.
                if (selectIndex != -1) {
                    adapter.getItem(selectIndex).checked = false;
                }
                memberExp = adapter.getItem(position);
                memberExp.checked = true;
                selectIndex = position;
                // Redraws the rows so the check marks follow the new flags.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void next() {
        // The experience flag is written before doLogin starts, and the chosen row's code and pass
        // serve as the login name and password.
        expPrefs.isExperience().put(true);
        doLogin(memberExp.code, memberExp.pass);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after finish so the closing screen slides in from the left and out to the right.
        overridePendingTransition(R.anim.in_from_left,
                R.anim.out_from_right);
    }
}
