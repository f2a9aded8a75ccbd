/*
 * Binds a mobile number to the logged-in member through four server calls in a fixed order: check
 * that the number is not already registered, send an SMS code, validate the entered code, then
 * bind. The get-code button starts the first two calls. A message from the host activity's
 * right-hand button, delivered to mHandler, starts the last two. postInfo carries the phone, code
 * type, entered code and the uuid returned when a code is sent, and uuid is only set by
 * getVerifyCode. On success the cached member gets the new mobile and the host activity is
 * finished.
 */
package com.rallato.srig.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.activity.H5NewActivityV3;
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
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_binding_phone)
public class BindingPhoneFragment extends BaseFragment {
    @ViewById
    EditText edtPhone;
    @ViewById
    EditText edtVerifyCode;
    @ViewById
    Button btnGetVerifyCode;

    @FragmentArg
    String title;
    private Member member;
    private PostInfo postInfo;
    private ViewTimeCount timeCount;

    /**
     * Default tag and title; afterViews replaces the title when a non-empty title argument was
     * passed.
     */
    public BindingPhoneFragment() {
        fragmentTag = "BindingPhoneFragment";
        fragmentTitle = "手机账号绑定";
    }

    @AfterViews
    void afterViews() {
        // The cached member is kept so afterSuccess can update its Mobile and store it back.
        member = MyApplication.getInstance().getLocalMember();
        // @FragmentArg title is injected in onCreate, after the constructor
        if (isNotNil(title)) {
            fragmentTitle = title;
            setTitle(title);
        }

        postInfo = new PostInfo();
        // Both fields get a MyRegExWather with the pattern [^0-9], which matches every non-digit
        // character.
        edtPhone.addTextChangedListener(new MyRegExWather(edtPhone, "[^0-9]"));
        edtVerifyCode.addTextChangedListener(new MyRegExWather(edtVerifyCode, "[^0-9]"));
        ((BaseActivity) getActivity()).setHandler(mHandler);
    }

    @Click(R.id.btnGetVerifyCode)
    void onGetVerifyCodeClick() {
        String phone = getText(edtPhone);
        if (!isNotNil(phone)) {
            showToast("请输入手机号码");
            return;
        }
        if (CommonMethod.checkPhone(phone)) {
            // codeType is only set here and is later passed to sendValidateCodeByType.
            postInfo.emailOrMobile = phone;
            postInfo.codeType = "mobile";
            checkPhoneExist();
        } else {
            showToast("手机号码格式有误");
        }
    }

    /**
     * Checks run in order and only the first failure is toasted: empty phone, bad format, then
     * empty code. uuid is reused from the last successful getVerifyCode.
     */
    private void onRightBtnClick() {
        String phone = getText(edtPhone);
        String verifyCode = getText(edtVerifyCode);
        if (!isNotNil(phone)) {
            showToast("请输入手机号码");
        } else if (!CommonMethod.checkPhone(phone)) {
            showToast("手机号码格式有误");
        } else if (!isNotNil(verifyCode)) {
            showToast("请输入验证码");
        } else {
            postInfo.emailOrMobile = phone;
            postInfo.code = verifyCode;
            checkVerifyCode();
        }
    }

    /**
     * 检测手机号是否被注册
     */
    private void checkPhoneExist() {
        // Disabled until the existence check answers; it is re-enabled when the number is already
        // taken or a request fails, otherwise the countdown started in getVerifyCode takes over.
        btnGetVerifyCode.setEnabled(false);
        // A no-argument Handler binds to the looper of the thread that creates it, which here is
        // the click's UI thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null result means Response already showed the failure; the button comes back.
                HashMap result = Response.getInstance().getResponse(msg, BindingPhoneFragment.this);
                if (result != null) {
                    // data is unboxed as a boolean meaning the number is already registered. false
                    // sends a code; true shows the server message and frees the button.
                    if (!(boolean) result.get("data")) {
                        getVerifyCode();
                    } else {
                        showToast(result.get("msg").toString());
                        btnGetVerifyCode.setEnabled(true);
                    }
                } else {
                    btnGetVerifyCode.setEnabled(true);
                }
            }
        };
        Request.getInstance().ifPhoneCodeExist(postInfo.emailOrMobile, handler);
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HashMap result = Response.getInstance().getResponse(msg, BindingPhoneFragment.this);
                if (result != null) {
                    showToast("已发送验证码，请注意查收");
                    // The uuid returned with the sent code is passed to both checkValidateCode and
                    // bindPhone.
                    postInfo.uuid = result.get("data").toString();
                    // The countdown gets ViewTimeCount.TIME_OUT, a 1000 ms step, the button and a
                    // label template. The button is not re-enabled here on success.
                    timeCount = new ViewTimeCount(ViewTimeCount.TIME_OUT, 1000, btnGetVerifyCode, "请等候#");
                    timeCount.start();
                } else {
                    btnGetVerifyCode.setEnabled(true);
                }
            }
        };
        Request.getInstance().sendValidateCodeByType(postInfo.emailOrMobile, postInfo.codeType, handler);
    }

    /**
     * 检查验证码
     */
    private void checkVerifyCode() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HashMap result = Response.getInstance().getResponse(msg, BindingPhoneFragment.this);
                // Without a dialog or button state to restore, a failed check only does what
                // Response already does.
                if (result != null) {
                    bindPhone();
                }
            }
        };
        Request.getInstance().checkValidateCode(postInfo.code, postInfo.emailOrMobile, postInfo.uuid, handler);
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        // The dialog opens before the request and is dismissed first in the handler, so it closes
        // on failure too.
        showProgressDialog("请稍侯", "正在绑定手机号…");
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();
                HashMap result = Response.getInstance().getResponse(msg, BindingPhoneFragment.this);
                if (result != null) {
                    afterSuccess();
                }
            }
        };
        // Token and Uid from the cached BaseRequest authenticate the bind call.
        BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
        Request.getInstance().bindPhone(postInfo.emailOrMobile, postInfo.code, postInfo.uuid, baseRequest.Token, baseRequest.Uid, handler);
    }

    /**
     * 绑定手机号成功处理
     */
    private void afterSuccess() {
        showToast("手机账号绑定成功");
        // The local member is updated and stored again so the cached copy shows the new number.
        member.Mobile = postInfo.emailOrMobile;
        MyApplication.getInstance().putLocalMember(member);
        // The script is stored in a static field, so it outlives this fragment and its activity.
        H5NewActivityV3.navBackScript = "location.reload();";
        getActivity().finish();
    }

    // 宿主 Activity 右侧保存按钮发来的消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The message the host activity sends when its right-hand save button is
                // tapped.
                case BaseFragment.FragmentCallback.BTN_RIGHT_CLICKED:
                    onRightBtnClick();
                    break;
            }
        }
    };
}
