/*
 * Stand-in for com.tencent.tauth.UiError of the Tencent Open (QQ) SDK, which is not served by
 * Maven Central: the error reported to an IUiListener.
 */
package com.tencent.tauth;

public class UiError {

	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
