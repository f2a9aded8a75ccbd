/*
 * Builds the form parameters for each server endpoint and hands them to Comm. Comm runs the call
 * on a background thread and posts a Result to the given Handler. Every URL is HostPath's host
 * plus the fixed '/yop/phone/' prefix plus an action path. All calls are POSTs with no file list,
 * except the two version checks, which use GET so the version travels in the query string.
 */
package com.rallato.srig.custom.comm.urlconn;

import android.os.Handler;

import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.model.Param;
import com.rallato.srig.custom.comm.model.PostInfo;

import java.util.ArrayList;
import java.util.List;

public class Request {
    private static final String PATH = "/yop/phone/";
    /**
     * Static final, so the host is read once when the class loads; later changes in HostPath do
     * not reach these URLs.
     */
    private static final String HOST = HostPath.getHost();
    private static final String HOST_PATH = HOST+PATH;
    /**
     * The instance holds no state; all fields are static, so the singleton only groups the calls.
     */
    private static Request instance = null;

    public static Request getInstance() {
        if (instance == null) {
            instance = new Request();
        }
        return instance;
    }

    //登录注册
    public void sendValidateCodeByType(String emailOrMobile,String type,Handler handler){
        // The server is given the target address and a type; the reply arrives in the handler as a
        // Result.
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("emailOrMobile", emailOrMobile));
        params.add(new Param("type", type));
        Comm.getInstance().sendHttpPost(HOST_PATH+"emailAndSms/sendValidateCodeByType", params, null, handler);
    }
    /**
     * uuid is sent with the code under the same key that doRegister, resetPwd, bindPhone and
     * bindEmail use.
     */
    public void checkValidateCode(String validateCode,String emailOrMobile,String uuid,Handler handler){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("validateCode", validateCode));
        params.add(new Param("emailOrMobile", emailOrMobile));
        params.add(new Param("uuid", uuid));
        Comm.getInstance().sendHttpPost(HOST_PATH+"emailAndSms/checkValidateCode", params, null, handler);
    }
    /**
     * Each of the four commonValidate checks POSTs a single parameter to the path that matches its
     * method name.
     */
    public void ifCompanyCodeExist(String companyCode,Handler handler){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("companyCode", companyCode));
        Comm.getInstance().sendHttpPost(HOST_PATH+"commonValidate/ifCompanyCodeExist", params, null, handler);
    }
    public void ifPhoneCodeExist(String phoneCode,Handler handler){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("phoneCode", phoneCode));
        Comm.getInstance().sendHttpPost(HOST_PATH+"commonValidate/ifPhoneCodeExist", params, null, handler);
    }
    public void ifEmailCodeExist(String emailCode,Handler handler){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("emailCode", emailCode));
        Comm.getInstance().sendHttpPost(HOST_PATH+"commonValidate/ifEmailCodeExist", params, null, handler);
    }

    public void ifPromotionCodeValid(String promotionCode,Handler handler){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("promotionCode", promotionCode));
        Comm.getInstance().sendHttpPost(HOST_PATH+"commonValidate/ifPromotionCodeValid", params, null, handler);
    }
    /**
     * Passes null, not an empty list, for both parameters and files, so HttpPost receives no form
     * fields.
     */
    public void getIndustrList(Handler handler){
        Comm.getInstance().sendHttpPost(HOST_PATH+"register/getIndustrList",null, null, handler);
    }
    public void getOnShopApps(Handler handler){
        Comm.getInstance().sendHttpPost(HOST_PATH+"register/getOnShopApps", null, null, handler);
    }
    public void doRegister(PostInfo postInfo,Handler handler){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("phoneCode", postInfo.phoneCode));
        params.add(new Param("code", postInfo.code));
        params.add(new Param("uuid", postInfo.uuid));
        params.add(new Param("name", postInfo.name));
        params.add(new Param("pass", postInfo.pass));
        params.add(new Param("passConfirm", postInfo.passConfirm));

        // Both null and "" omit promotionCode entirely rather than sending an empty field.
        if(postInfo.promotionCode!=null&&!"".equals(postInfo.promotionCode)) {
            params.add(new Param("promotionCode", postInfo.promotionCode));
        }
        // joinOrCreate is always sent. "create" adds companyName plus an optional business, "join"
        // adds companyCode, and any other value, null included, adds neither. For example, join
        // with code A1 sends phoneCode, code, uuid, name, pass, passConfirm, joinOrCreate=join,
        // companyCode=A1, email and appIds.
        params.add(new Param("joinOrCreate", postInfo.joinOrCreate));
        if("create".equals(postInfo.joinOrCreate)){
            params.add(new Param("companyName", postInfo.companyName));
            if(postInfo.business!=null&&!"".equals(postInfo.business)) {
                params.add(new Param("business", postInfo.business));
            }
        }else if("join".equals(postInfo.joinOrCreate)){
            params.add(new Param("companyCode", postInfo.companyCode));
        }
        // email and appIds are added unconditionally, unlike promotionCode and business.
        params.add(new Param("email", postInfo.email));
        params.add(new Param("appIds", postInfo.appIds));
        Comm.getInstance().sendHttpPost(HOST_PATH+"register/doRegister", params, null, handler);
    }

    //登录设置
    public void resetPwd(String emailOrMobile,String code,String uuid,String newPwd,String confirmPwd,Handler handler){
        // newPwd and confirmPwd are both forwarded without any comparison here.
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("emailOrMobile", emailOrMobile));
        params.add(new Param("code", code));
        params.add(new Param("uuid", uuid));
        params.add(new Param("newPwd", newPwd));
        params.add(new Param("confirmPwd", confirmPwd));
        Comm.getInstance().sendHttpPost(HOST_PATH+"login/findPwd/resetPwd",params,null,handler);
    }

    //修改手机、邮箱、密码
    public void bindPhone(String phoneCode,String validateCode,String uuid,String token,String uid,Handler handler){
        // bindPhone, bindEmail, changePwd and saveSuggestion all append token and uid, which the
        // registration and reset calls do not send.
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("phoneCode", phoneCode));
        params.add(new Param("validateCode", validateCode));
        params.add(new Param("uuid", uuid));
        params.add(new Param("token", token));
        params.add(new Param("uid", uid));
        Comm.getInstance().sendHttpPost(HOST_PATH+"mine/accountAndSafe/bindPhone", params, null, handler);
    }
    public void bindEmail(String emailCode,String validateCode,String uuid,String token,String uid,Handler handler){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("emailCode", emailCode));
        params.add(new Param("validateCode", validateCode));
        params.add(new Param("uuid", uuid));
        params.add(new Param("token", token));
        params.add(new Param("uid", uid));
        Comm.getInstance().sendHttpPost(HOST_PATH+"mine/accountAndSafe/bindEmail", params, null, handler);
    }
    public void changePwd(String oldPwd,String password,String passwordConfirm,String token,String uid,Handler handler){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("oldPwd", oldPwd));
        params.add(new Param("password", password));
        params.add(new Param("passwordConfirm", passwordConfirm));
        params.add(new Param("token", token));
        params.add(new Param("uid", uid));
        Comm.getInstance().sendHttpPost(HOST_PATH+"mine/accountAndSafe/changePwd", params, null, handler);
    }

    //修改用户身份信息
    public void personalInfoEdit(PostInfo postInfo,Handler handler){
        List<Param> params = new ArrayList<Param>();

        Comm.getInstance().sendHttpPost(HOST_PATH+"mine/personalInfoEdit", params, null, handler);
    }

    //建议箱
    public void saveSuggestion(String content,String token,String uid,Handler handler){
        // content is forwarded as given; an empty string is still sent.
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("content", content));
        params.add(new Param("token", token));
        params.add(new Param("uid", uid));
        Comm.getInstance().sendHttpPost(HOST_PATH+"suggestion/save", params, null, handler);
    }


    /**
     * Uses GET, so HttpGet appends the UTF-8 encoded version. For example, version 1.2 requests
     * HOST_PATH + "test/zip/update.jsp?version=1.2".
     */
    public void checkResZipVersion(String version,Handler handler){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("version", version));
        Comm.getInstance().sendHttpGet(HOST_PATH+"test/zip/update.jsp",params,handler);
    }

    /**
     * Same GET pattern as checkResZipVersion, aimed at the patch page.
     */
    public void checkPatchVersion(String version,Handler handler){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("version", version));
        Comm.getInstance().sendHttpGet(HOST_PATH+"test/patch/patch.jsp",params,handler);
    }
}
