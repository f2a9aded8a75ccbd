/*
 * Drives the phone-verification step of password recovery. The phone number arrives as an argument
 * and is locked, a code is requested only after the server confirms the number exists, and the
 * entered code is checked before moving on. A single PostInfo created in afterViews collects the
 * number, code type, server-issued uuid and code across these calls, and is handed to
 * SecurityVerifyResetPwdFragment once the code is accepted. The get-code flow chains two requests:
 * ifPhoneCodeExist, then sendValidateCodeByType from inside its reply.
 */
package com.rallato.srig.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.rallato.srig.R;
import com.rallato.srig.custom.comm.model.PostInfo;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.custom.utils.ViewTimeCount;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_find_pwd)
public class SecurityVerifyFragment extends BaseFragment {
    @ViewById
    Button btnGetVerifyCode;
    @ViewById
    EditText edtPhoneOrEmail;
    @ViewById
    EditText edtVerifyCode;

    private PostInfo postInfo;
    private ViewTimeCount timeCount;

    public SecurityVerifyFragment() {
        fragmentTag = "SecurityVerifyFragment";
        fragmentTitle = "安全验证";
    }

    @AfterViews
    void afterViews() {
        edtPhoneOrEmail.setHint("请填写手机号");
        // The field is filled from the "phoneCode" argument, or left empty if that is absent, and
        // then disabled so the number cannot be edited here.
        edtPhoneOrEmail.setText(getArguments().getString("phoneCode", ""));
        edtPhoneOrEmail.setEnabled(false);
        postInfo = new PostInfo();
    }

    @Click(R.id.btnGetVerifyCode)
    void onGetVerifyCodeClick() {
        String phoneOrEmail = getText(edtPhoneOrEmail);
        if (!isNotNil(phoneOrEmail)) {
            showToast("请输入手机号码");
        } else if (!CommonMethod.checkPhone(phoneOrEmail)) {
            showToast("手机号码格式有误");
        } else {
            postInfo.emailOrMobile = phoneOrEmail;
            // codeType is fixed to "mobile" because only a value accepted by checkPhone gets this
            // far.
            postInfo.codeType = "mobile";
            checkPhoneExist();
        }
    }

    @Click(R.id.btnForgetPwdNext)
    void onForgetPwdNextClick() {
        String phoneOrMail = getText(edtPhoneOrEmail);
        String verifyCode = getText(edtVerifyCode);
        if (!isNotNil(phoneOrMail)) {
            showToast("请输入手机号码");
        } else if (!CommonMethod.checkPhone(phoneOrMail) && !CommonMethod.checkMail(phoneOrMail)) {
            showToast("手机号码格式有误");
        } else if (!isNotNil(verifyCode)) {
            showToast("请输入验证码");
        } else {
            // uuid is not set here; it comes from the last successful getVerifyCode reply, and
            // checkVerifyCode sends it with the code.
            postInfo.emailOrMobile = phoneOrMail;
            postInfo.code = verifyCode;

            checkVerifyCode();
        }
    }

    private void checkPhoneExist() {
        // Disabled up front so repeated taps cannot start parallel requests; it is re-enabled when
        // the number is reported as not existing or a request fails.
        btnGetVerifyCode.setEnabled(false);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                HashMap<String, Object> dataMap = Response.getInstance().getResponse(msg, SecurityVerifyFragment.this);
                if (dataMap != null){
                    // The reply's data must be a Boolean. True goes straight into the code request
                    // while the button stays disabled; false shows the server's msg text.
                    boolean isExist = (boolean) dataMap.get("data");
                    if (isExist) {
                        getVerifyCode();
                    } else {
                        showToast(dataMap.get("msg").toString());
                        btnGetVerifyCode.setEnabled(true);
                    }
                } else {
                    btnGetVerifyCode.setEnabled(true);
                }
            }
        };
        Request.getInstance().ifPhoneCodeExist(postInfo.emailOrMobile, handler);
    }

    private void getVerifyCode() {
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg){
                HashMap<String, Object> dataMap = Response.getInstance().getResponse(msg, SecurityVerifyFragment.this);
                if (dataMap != null){
                    showToast("已发送验证码，请注意查收");
                    // The uuid returned with the sent code is kept so that checkVerifyCode can
                    // pair the entered code with this request.
                    postInfo.uuid = dataMap.get("data").toString();

                    // On success the button is not re-enabled here; it is passed to a
                    // ViewTimeCount that runs for TIME_OUT with 1000 ms ticks.
                    timeCount = new ViewTimeCount(ViewTimeCount.TIME_OUT, 1000, btnGetVerifyCode, "请等候#");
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
            public void handleMessage(Message msg){
                HashMap<String, Object> dataMap = Response.getInstance().getResponse(msg, SecurityVerifyFragment.this);
                if (dataMap != null){
                    next();
                }
            }
        };
        Request.getInstance().checkValidateCode(postInfo.code, postInfo.emailOrMobile, postInfo.uuid, handler);
    }

    private void next() {
        // The builder of the generated AndroidAnnotations subclass creates the fragment, and the
        // shared PostInfo travels as a Serializable argument under the "postInfo" key that the
        // next fragment reads.
        SecurityVerifyResetPwdFragment fragment = SecurityVerifyResetPwdFragment_.builder().build();
        Bundle bundle = new Bundle();
        bundle.putSerializable("postInfo", postInfo);
        fragment.setArguments(bundle);
        addFragment(fragment);
    }
}
