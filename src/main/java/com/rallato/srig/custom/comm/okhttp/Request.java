package com.rallato.srig.custom.comm.okhttp;

import android.os.Handler;

import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.model.PostInfo;

import java.util.HashMap;

/**
 * 网络请求在这里统一处理，组装请求地址和参数后，统一调用Comm中的sendHttpXXX()方法获取服务器响应
 */
public class Request
{
	private static String	HOST_PATH	=	null;//服务器访问地址
	private	static	Request	instance	=	null;

	public static Request getInstance()
	{
		HOST_PATH	=	HostPath.getYopHost();
		if(instance==null)
		{
			instance	=	new Request();
		}
		return instance;
	}

	/**
	 * 根据类型获取验证码
	 * @param emailOrMobile 邮箱或者手机
	 * @param type 类型,MOBILE手机,EMAIL邮箱
	 * @param handler 消息接收handler
	 */
	public void sendValidateCodeByType(final String emailOrMobile,final String type,final Handler handler)
	{
		String url=	HOST_PATH+"/emailAndSms/sendValidateCodeByType";
		HashMap<String, String> paramMap	=	new HashMap<String, String>();
		paramMap.put("emailOrMobile", emailOrMobile);
		paramMap.put("type", type);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 验证码校验
	 * @param validateCode 验证码
	 * @param emailOrMobile 手机或者邮箱
	 * @param uuid uuid
	 * @param handler 消息接收handler
	 */
	public void checkValidateCode(final String validateCode,final  String emailOrMobile,final String uuid,final Handler handler)
	{
		String url=	HOST_PATH+"/emailAndSms/checkValidateCode";
		HashMap<String, String> paramMap	=	new HashMap<String, String>();
		paramMap.put("validateCode", validateCode);
		paramMap.put("emailOrMobile", emailOrMobile);
		paramMap.put("uuid", uuid);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 判断公司编码是否存在
	 * @param companyCode 企业编码
	 * @param handler 消息接收handler
	 */
	public void ifCompanyCodeExist(final String companyCode,final  Handler handler)
	{
		String url=	HOST_PATH+"/commonValidate/ifCompanyCodeExist";
		HashMap<String, String> paramMap	=	new HashMap<String, String>();
		paramMap.put("companyCode", companyCode);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 判断联系方式是否存在
	 * @param phoneCode 手机号
	 * @param handler 消息接收handler
	 */
	public void ifPhoneCodeExist(final String phoneCode,final  Handler handler)
	{
		String url=	HOST_PATH+"/commonValidate/ifPhoneCodeExist";
		HashMap<String, String> paramMap	=	new HashMap<String, String>();
		paramMap.put("phoneCode", phoneCode);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 判断联系方式是否存在
	 * @param emailCode 邮箱
	 * @param handler 消息接收handler
	 */
	public void ifEmailCodeExist(final String emailCode,final  Handler handler)
	{
		String url=	HOST_PATH+"/commonValidate/ifEmailCodeExist";
		HashMap<String, String> paramMap	=	new HashMap<String, String>();
		paramMap.put("emailCode", emailCode);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 判断推广码是否有效
	 * @param promotionCode 推广码
	 * @param handler 消息接收handler
	 */
	public void ifPromotionCodeValid(final String promotionCode,final  Handler handler)
	{
		String url=	HOST_PATH+"/commonValidate/ifPromotionCodeValid";
		HashMap<String, String> paramMap	=	new HashMap<String, String>();
		paramMap.put("promotionCode", promotionCode);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 获取行业list
	 * @param handler 消息接收handler
	 */
	public void getIndustrList(final Handler handler)
	{
		String url = HOST_PATH + "/register/getIndustrList";
		Comm.getInstance().sendHttpPost(url, null, null, handler);
	}

	/**
	 * 获取商城应用
	 * @param handler 消息接收handler
	 */
	public void getOnShopApps(final Handler handler)
	{
		String url = HOST_PATH + "/register/getOnShopApps";
		Comm.getInstance().sendHttpPost(url, null, null, handler);
	}

	/**
	 * 执行注册
	 * @param info 注册信息
	 * @param handler 消息接收handler
	 */
	public void doRegister(final PostInfo info,final Handler handler)
	{
		String url = HOST_PATH + "/register/doPhoneRegister";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("phoneCode",info.phoneCode);
		paramMap.put("code",info.code);
		paramMap.put("uuid",info.uuid);
		paramMap.put("name",info.name);
		paramMap.put("pass",info.pass);
		paramMap.put("passConfirm",info.passConfirm);
		paramMap.put("companyName",info.companyName);
		paramMap.put("business",info.business);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 重置密码
	 * @param emailOrMobile 邮箱或者手机号
	 * @param code 验证码
	 * @param uuid uuid
	 * @param newPwd 新密码
	 * @param confirmPwd 确认密码
	 * @param handler 消息接收handler
	 */
	public void resetPwd(String emailOrMobile,String code,String uuid,String newPwd,String confirmPwd, Handler handler)
	{
		String url = HOST_PATH + "/login/findPwd/resetPwd";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("emailOrMobile", emailOrMobile);
		paramMap.put("code", code);
		paramMap.put("uuid", uuid);
		paramMap.put("newPwd", newPwd);
		paramMap.put("confirmPwd", confirmPwd);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 绑定手机
	 * @param phoneCode 手机号
	 * @param validateCode 验证码
	 * @param uuid uuid
	 * @param token token
	 * @param uid uid
	 * @param handler 消息接收handler
	 */
	public void bindPhone(String phoneCode,String validateCode,String uuid,String token,String uid, Handler handler)
	{
		String url = HOST_PATH + "/mine/accountAndSafe/bindPhone";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("phoneCode", phoneCode);
		paramMap.put("validateCode", validateCode);
		paramMap.put("uuid", uuid);
		paramMap.put("token", token);
		paramMap.put("uid", uid);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 绑定邮箱
	 * @param emailCode 邮箱
	 * @param validateCode 验证码
	 * @param uuid uuid
	 * @param token token
	 * @param uid uid
	 * @param handler 消息接收handler
	 */
	public void bindEmail(String emailCode,String validateCode,String uuid,String token,String uid, Handler handler)
	{
		String url = HOST_PATH + "/mine/accountAndSafe/bindEmail";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("emailCode", emailCode);
		paramMap.put("validateCode", validateCode);
		paramMap.put("uuid", uuid);
		paramMap.put("token", token);
		paramMap.put("uid", uid);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 修改密码
	 * @param oldPwd 旧密码
	 * @param password 新密码
	 * @param passwordConfirm 确认密码
	 * @param token token
	 * @param uid uid
	 * @param handler 消息接收handler
	 */
	public void changePwd(String oldPwd,String password,String passwordConfirm,String token,String uid, Handler handler)
	{
		String url = HOST_PATH + "/mine/accountAndSafe/changePwd";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("oldPwd", oldPwd);
		paramMap.put("password", password);
		paramMap.put("passwordConfirm", passwordConfirm);
		paramMap.put("token", token);
		paramMap.put("uid", uid);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 修改个人信息
	 * @param info 包含所有个人信息的对象
	 * @param handler 消息接收handler
	 */
	public void personalInfoEdit(final PostInfo info,final Handler handler)
	{
		String url = HOST_PATH + "/mine/personalInfoEdit";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 保存意见反馈
	 * @param content 内容
	 * @param token token
	 * @param uid uid
	 * @param handler 消息接收handler
	 */
	public void saveSuggestion(String content,String token,String uid, Handler handler)
	{
		String url = HOST_PATH + "/suggestion/save";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("content", content);
		paramMap.put("token", token);
		paramMap.put("uid", uid);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 初始化密码设置
	 * @param code code
	 * @param password 密码
	 * @param handler 消息接收handler
	 */
	public void validateInit(String code,String password, Handler handler)
	{
		String url = HOST_PATH + "/login/validateInit";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("code", code);
		paramMap.put("pass", password);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 初始化密码重置
	 * @param emailOrMobile 邮箱或者手机
	 * @param code 验证码
	 * @param uuid uuid
	 * @param newPwd 密码
	 * @param confirmPwd 确认密码
	 * @param handler 消息接收handler
	 */
	public void validateInitResetPwd(String emailOrMobile,String code,String uuid,String newPwd,String confirmPwd, Handler handler)
	{
		String url = HOST_PATH + "/login/initRetsetPassword";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("code", emailOrMobile);
		paramMap.put("userverificationCode", code);
		paramMap.put("uuid", uuid);
		paramMap.put("password", newPwd);
		paramMap.put("rePassword", confirmPwd);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 资源压缩包版本更新
	 * @param version 当前资源压缩包版本号
	 * @param handler 消息接收handler
	 */
	public void checkResZipVersion(String version,Handler handler)
	{
		String url = HOST_PATH + "/test/zip/update.jsp";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("version", version);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}
	/**
	 * 补丁版本更新
	 * @param version 当前补丁版本号
	 * @param handler 消息接收handler
	 */
	public void checkPatchVersion(String version, Handler handler)
	{
		String url = HOST_PATH + "/test/patch/patch.jsp";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("version", version);
		Comm.getInstance().sendHttpPost(url, paramMap, null, handler);
	}

	/**
	 * 上传图片进行名片扫描
	 * @param uid uid
	 * @param token token
	 * @param filePath 图片路径
	 * @param handler 消息接收handler
	 */
	public void scanCard(final String uid, final String token, final String filePath, final Handler handler)
	{
		String url = HOST_PATH + "/cardScanning/scan";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("token", token);
		paramMap.put("uid", uid);
		HashMap<String, String> fileMap = new HashMap<String, String>();
		fileMap.put("file", filePath);
		Comm.getInstance().sendHttpPost(url,paramMap,fileMap,handler);
	}


}
