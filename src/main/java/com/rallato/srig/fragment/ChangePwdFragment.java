/*
 * Lets the user change their password. A right-hand save-button message from the host activity
 * reaches mHandler. The three fields are then validated, copied into a PostInfo and sent with the
 * cached token and uid under a progress dialog. On success the user is told to log in again and
 * MyApplication.onReLogin is called.
 */
package com.rallato.srig.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.comm.model.PostInfo;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_change_pwd)
public class ChangePwdFragment extends BaseFragment {
    @ViewById
    EditText edtOldPwd;
    @ViewById
    EditText edtNewPwd;
    @ViewById
    EditText edtNewPwdTwice;

    @FragmentArg
    String title;
    private PostInfo postInfo;

    /**
     * Default tag and title; afterViews replaces the title when a non-empty title argument was
     * passed.
     */
    public ChangePwdFragment() {
        fragmentTag = "ChangePwdFragment";
        fragmentTitle = "更改密码";
    }

    @AfterViews
    void afterViews() {
        // @FragmentArg title is injected in onCreate, after the constructor
        if (isNotNil(title)) {
            fragmentTitle = title;
            setTitle(title);
        }
        postInfo = new PostInfo();
        ((BaseActivity) getActivity()).setHandler(mHandler);
    }

    /**
     * Only the first failing check is toasted. Length counts characters, so "12345" is rejected
     * and "123456" passes. The confirmation must match exactly, case included.
     */
    private void onRightBtnClick() {
        String oldPwd = getText(edtOldPwd);
        String pwd = getText(edtNewPwd);
        String pwdTwice = getText(edtNewPwdTwice);
        if (!isNotNil(oldPwd)) {
            showToast("请输入旧密码");
        } else if (!isNotNil(pwd)) {
            showToast("请输入新密码");
        } else if (pwd.length() < 6) {
            showToast("密码不得少于6位");
        } else if (!isNotNil(pwdTwice)) {
            showToast("请确认新密码");
        } else if (!pwd.equals(pwdTwice)) {
            showToast("两次密码输入不一致");
        } else {
            postInfo.oldPass = oldPwd;
            postInfo.pass = pwd;
            // The confirmation is sent as well, even though it already equals pass.
            postInfo.passConfirm = pwdTwice;
            changePwd();
        }
    }

    private void changePwd() {
        showProgressDialog("请稍侯", "正在更改密码…");
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is closed before the response is parsed, so a failed request also
                // removes it.
                dismissProgressDialog();
                HashMap result = Response.getInstance().getResponse(msg, ChangePwdFragment.this);
                if (result != null) {
                    afterSuccess();
                }
            }
        };
        BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
        Request.getInstance().changePwd(postInfo.oldPass, postInfo.pass, postInfo.passConfirm, baseRequest.Token, baseRequest.Uid, handler);
    }

    private void afterSuccess() {
        showToast("密码更改成功，请使用新密码重新登录");
        MyApplication.getInstance().onReLogin();
    }

    // 宿主 Activity 右侧保存按钮发来的消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the host activity's save button.
                case BaseFragment.FragmentCallback.BTN_RIGHT_CLICKED:
                    onRightBtnClick();
                    break;
            }
        }
    };
}
