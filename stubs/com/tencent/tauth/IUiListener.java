/*
 * Stand-in for com.tencent.tauth.IUiListener of the Tencent Open (QQ) SDK, which is not served
 * by Maven Central: the result listener of a QQ call.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
