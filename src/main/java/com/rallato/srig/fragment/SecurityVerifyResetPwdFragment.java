/*
 * Final step of phone-verified password recovery. It reads the PostInfo carrying the number,
 * verification code and uuid, checks the new password locally, and submits it through
 * validateInitResetPwd. The click handler stores the password pair in that PostInfo before
 * resetPwd reads it for the request, and a successful reply finishes the hosting activity.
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
public class SecurityVerifyResetPwdFragment extends BaseFragment {
    @ViewById
    EditText edtNewPwd;
    @ViewById
    EditText edtNewPwdTwice;

    private PostInfo postInfo;

    public SecurityVerifyResetPwdFragment() {
        fragmentTag = "ResetPwdFragment";
        fragmentTitle = "重置密码";
    }

    @AfterViews
    void afterViews() {
        // The arguments must hold a PostInfo under "postInfo" with emailOrMobile, code and uuid
        // already filled, because resetPwd sends them as they are.
        postInfo = (PostInfo) getArguments().get("postInfo");
        // The pattern given to each watcher matches any character that is not an ASCII letter or
        // digit.
        edtNewPwd.addTextChangedListener(new MyRegExWather(edtNewPwd, "[^A-Za-z0-9]"));
        edtNewPwdTwice.addTextChangedListener(new MyRegExWather(edtNewPwdTwice, "[^A-Za-z0-9]"));
    }

    @Click(R.id.btnResetPwdOK)
    void onResetPwdOkClick() {
        String pwd = getText(edtNewPwd);
        String pwdTwice = getText(edtNewPwdTwice);
        // Only the first failing check shows its toast. "a1b2c" stops at the length rule (5 < 6),
        // and a mismatch between the two fields is caught only after the first password passes
        // every earlier rule.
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
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                // The handler is bound to the UI thread's Looper and hides the dialog before it
                // reads the reply; a null map leaves the user on this screen.
                dismissProgressDialog();
                HashMap<String, Object> dataMap = Response.getInstance().getResponse(msg, SecurityVerifyResetPwdFragment.this);
                if (dataMap != null){
                    showToast("密码重置成功");
                    getActivity().finish();
                }
            }
        };
        Request.getInstance().validateInitResetPwd(postInfo.emailOrMobile, postInfo.code, postInfo.uuid, postInfo.pass, postInfo.passConfirm, handler);
    }
}
