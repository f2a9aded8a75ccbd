/*
 * Lets the user choose and confirm a new password, checks it locally, and submits it with the
 * account, code and uuid already held in the PostInfo passed in as the "postInfo" argument.
 * afterViews must run first, since the click handler writes into that PostInfo and resetPwd reads
 * it back for the request. A successful reply closes the hosting activity.
 */
package com.rallato.srig.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.rallato.srig.R;
import com.rallato.srig.custom.comm.model.PostInfo;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.model.MyRegExWather;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_reset_pwd)
public class ResetPwdFragment extends BaseFragment {
    @ViewById
    EditText edtNewPwd;
    @ViewById
    EditText edtNewPwdTwice;

    private PostInfo postInfo;

    public ResetPwdFragment() {
        fragmentTag = "ResetPwdFragment";
        fragmentTitle = "密码重置";
    }

    @AfterViews
    void afterViews() {
        // The arguments must contain a PostInfo under "postInfo"; resetPwd sends its
        // emailOrMobile, code and uuid unchanged.
        postInfo = (PostInfo) getArguments().get("postInfo");
        // Each field gets a watcher whose pattern matches any character other than an ASCII letter
        // or digit.
        edtNewPwd.addTextChangedListener(new MyRegExWather(edtNewPwd, "[^A-Za-z0-9]"));
        edtNewPwdTwice.addTextChangedListener(new MyRegExWather(edtNewPwdTwice, "[^A-Za-z0-9]"));
    }

    @Click(R.id.btnResetPwdOK)
    void onResetPwdOkClick() {
        String pwd = getText(edtNewPwd);
        String pwdTwice = getText(edtNewPwdTwice);
        // The checks run in order and stop at the first failure with a toast: "abc12" fails the
        // 6-character minimum, while "abcdef" passes it and reaches the isNumber/isLetter check.
        if (!isNotNil(pwd)) {
            showToast("请输入新密码");
        } else if (pwd.length() < 6) {
            showToast("密码不得少于6位");
        } else if (isNumber(pwd) || isLetter(pwd)) {
            showToast("密码必须包含数字和字母组合");
        } else if (!isNotNil(pwdTwice)) {
            showToast("请确认新密码");
        } else if (!pwd.equals(pwdTwice)) {
            showToast("两次密码输入不一致");
        } else {
            postInfo.pass = pwd;
            postInfo.passConfirm = pwdTwice;

            resetPwd();
        }
    }

    private void resetPwd() {
        showProgressDialog("请稍侯", "正在重置密码…");
        // A Handler created without a Looper argument binds to the current thread's Looper, so the
        // reply is handled on the UI thread; the dialog is dismissed whatever the outcome, and a
        // null map ends the flow here.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                dismissProgressDialog();
                HashMap<String, Object> dataMap = Response.getInstance().getResponse(msg, ResetPwdFragment.this);
                if (dataMap != null){
                    showToast("密码重置成功");
                    getActivity().finish();
                }
            }
        };
        Request.getInstance().resetPwd(postInfo.emailOrMobile, postInfo.code, postInfo.uuid, postInfo.pass, postInfo.passConfirm, handler);
    }
}
