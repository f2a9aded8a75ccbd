/*
 * Binds an email address to the local member through a chain of requests, each answered by its own
 * Handler. Get code first checks that the address is not taken, then requests a code, stores the
 * returned uuid in postInfo and starts a countdown on the button. Save arrives as a
 * BTN_RIGHT_CLICKED message; it validates input, verifies the code with that uuid, binds the email
 * with the cached token and uid, stores the updated member and closes the activity. postInfo
 * carries values between steps, so Get code must succeed before saving.
 */
package com.rallato.srig.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.comm.model.PostInfo;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.custom.model.MyRegExWather;
import com.rallato.srig.custom.utils.ViewTimeCount;
import com.rallato.srig.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 邮箱账号绑定
 *
 */
@EFragment(R.layout.fragment_binding_email)
public class BindingEmailFragment extends BaseFragment {

    @ViewById
    EditText edtEmail;
    @ViewById
    EditText edtVerifyCode;
    @ViewById
    Button btnGetVerifyCode;

    private Member member;
    private PostInfo postInfo;

    /**
     * Replaced on each successful code request.
     */
    private ViewTimeCount timeCount;
    /**
     * 如果使用非匿名的Handler.Callback或Handler导出的子类，会提示潜在的内存泄露
     * 需要申明为static的，然后如果可能还要添加一个WeakReference
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives through the handler registered with the host activity in afterViews.
                case BaseFragment.FragmentCallback.BTN_RIGHT_CLICKED: {
                    //保存按钮点击回调
                    onRightBtnClick();
                    break;
                }
                default:
                    break;
            }
        }
    };

    public BindingEmailFragment() {
        // The host reads these through BaseFragment's getters.
        this.fragmentTag = BindingEmailFragment.class.getSimpleName();
        this.fragmentTitle = "邮箱账号绑定";
    }

    @AfterViews
    void afterViews() {
        // Snapshot of the local member, updated and stored back in afterSuccess.
        member = MyApplication.getInstance().getLocalMember();
        postInfo = new PostInfo();
        //验证码设置数字过滤
        edtVerifyCode.addTextChangedListener(new MyRegExWather(edtVerifyCode, "[^0-9]"));
        //设置右侧按钮事件回调
        ((BaseActivity) getActivity()).setHandler(mHandler);
    }

    @Click(R.id.btnGetVerifyCode)
    void onGetVerifyCodeClick() {
        String email = getText(edtEmail);
        if (!isNotNil(email)) {
            showToast("请输入邮箱地址");
            return;
        }

        if (!CommonMethod.checkMail(email)) {
            showToast("邮箱地址格式有误");
            return;
        }

        // codeType and, later, uuid are set only on this path, so saving without first getting a
        // code sends whatever postInfo already holds.
        postInfo.emailOrMobile = email;
        postInfo.codeType = "email";
        //获取验证码之前先检测邮箱是否已存在
        checkMailExist();
    }

    private void onRightBtnClick() {
        String email = getText(edtEmail);
        String verifyCode = getText(edtVerifyCode);
        if (!isNotNil(email)) {
            showToast("请输入邮箱地址");
            return;
        }

        if (!CommonMethod.checkMail(email)) {
            showToast("邮箱地址格式有误");
            return;
        }

        if (!isNotNil(verifyCode)) {
            showToast("请输入验证码");
            return;
        }
        // The address is read from the field again here, not taken from the Get code step.
        postInfo.emailOrMobile = email;
        postInfo.code = verifyCode;
        checkVerifyCode();
    }

    private void checkMailExist() {
        // The button stays disabled until the email is confirmed as new and the countdown
        // re-enables it, or it already exists, or a request fails.
        btnGetVerifyCode.setEnabled(false);
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null response counts as failure and re-enables the button.
                HashMap response = Response.getInstance().getResponse(msg, BindingEmailFragment.this);
                if (response != null) {
                    // data is a boolean telling whether the address is already registered.
                    boolean isExist = (boolean) response.get("data");
                    if (!isExist) {
                        //邮箱不存在时，获取验证码
                        getVerifyCode();
                    } else {
                        //已存在时提示并恢复按钮
                        showToast(response.get("msg").toString());
                        btnGetVerifyCode.setEnabled(true);
                    }
                } else {
                    btnGetVerifyCode.setEnabled(true);
                }
            }
        };
        Request.getInstance().ifEmailCodeExist(postInfo.emailOrMobile, handler);
    }

    private void getVerifyCode() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HashMap response = Response.getInstance().getResponse(msg, BindingEmailFragment.this);
                if (response != null) {
                    showToast("已发送验证码，请注意查收");
                    // The uuid ties the later check and bind requests to this code.
                    postInfo.uuid = response.get("data").toString();
                    //倒计时期间按钮禁用
                    timeCount = new ViewTimeCount(ViewTimeCount.TIME_OUT, 1000, btnGetVerifyCode, "请等候" + ViewTimeCount.SEPARATOR);
                    // Runs 60 s at one tick per second; with the trailing separator the button
                    // shows e.g. "请等候45秒" and stays disabled until onFinish.
                    timeCount.start();
                } else {
                    btnGetVerifyCode.setEnabled(true);
                }
            }
        };
        Request.getInstance().sendValidateCodeByType(postInfo.emailOrMobile, postInfo.codeType, handler);
    }

    private void checkVerifyCode() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HashMap response = Response.getInstance().getResponse(msg, BindingEmailFragment.this);
                // On failure nothing changes, and the user can press save again.
                if (response != null) {
                    //验证通过，绑定邮箱
                    bindEmail();
                }
            }
        };
        Request.getInstance().checkValidateCode(postInfo.code, postInfo.emailOrMobile, postInfo.uuid, handler);
    }

    private void bindEmail() {
        // The handler dismisses it first, whatever the outcome.
        showProgressDialog("请稍侯", "正在绑定邮箱…");
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                BindingEmailFragment.this.dismissProgressDialog();
                HashMap response = Response.getInstance().getResponse(msg, BindingEmailFragment.this);
                if (response != null) {
                    afterSuccess();
                }
            }
        };
        // Token and uid come from the cached request data, not from member.
        BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
        Request.getInstance().bindEmail(postInfo.emailOrMobile, postInfo.code, postInfo.uuid,
                baseRequest.Token, baseRequest.Uid, handler);
    }

    private void afterSuccess() {
        showToast("邮箱账号绑定成功");
        // member is the snapshot from afterViews, with only Email changed.
        member.Email = postInfo.emailOrMobile;
        MyApplication.getInstance().putLocalMember(member);
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

}
