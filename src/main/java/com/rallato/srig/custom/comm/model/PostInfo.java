/*
 * Serializable holder of request fields, grouped by the request each set serves.
 * Request.doRegister reads phoneCode, code, uuid, name, pass, passConfirm, companyName and
 * business from it.
 */
package com.rallato.srig.custom.comm.model;

import java.io.Serializable;

public class PostInfo implements Serializable
{
	private static final long serialVersionUID = -8290301581598097168L;

	//根据类型获取验证码时使用
	public String emailOrMobile;
	public String codeType;

	//验证码进行校验时使用
	public String uuid;
	public String code;

	//判断联系方式是否已存在
	public String phoneCode;
	public String email;

	//设置密码使用
	public String pass;
	public String passConfirm;

	//用户注册时使用
	public String userId;
	public String name;
	public String companyName;
	public String business;
	public String companyCode;

	//修改密码时使用
	public String oldPass;

	//修改个人信息时使用
	public String sex;
	public String promotionCode;

	//提交意见反馈时使用
	public String feedback;

	//注册时使用
	public String joinOrCreate;
	public String appIds;

	/**
	 * Inner class that holds only string constants, so they are read as PostInfo.Type.MOBILE and
	 * so on without any PostInfo instance.
	 */
	public class Type
	{
		public static final String MOBILE = "mobile";
		public static final String EMAIL = "email";
		public static final String CREATE = "create";
		public static final String JOIN = "join";
	}


}
