/*
 * Jackson-mapped member record whose fields keep the server's capitalized JSON names, with suffix
 * checks that tell a user name from a group id.
 */
package com.zaldara.epic.yixin.data.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 *	成员类
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Member implements Serializable {

	private static final long serialVersionUID = 3514637325860718112L;

	/** 用户名后缀：个人 */
	public static final String SUFFIX_USER = "@user";
	/** 编号后缀：群组 */
	public static final String SUFFIX_QUN = "@qun";

	public String Uid;
	/** 用户名，形如 uid@user */
	public String UserName;
	public String NickName;
	public String Avatar;
	public String Mobile;
	public String Email;
	/** 昵称全拼 */
	public String PYQuanPin;
	/** 昵称首字母 */
	public String PYInitial;

	/**
	 * JsonIgnore keeps this helper from being written as a typeUser property; a null UserName
	 * gives false.
	 */
	@JsonIgnore
	public boolean isTypeUser() {
		return UserName != null && UserName.endsWith(SUFFIX_USER);
	}

	public static boolean isTypeQun(String id) {
		return id != null && id.endsWith(SUFFIX_QUN);
	}
}
