/*
 * Drives a three-stage login. First a validation call goes through the okhttp Request singleton
 * and returns to a Handler. Then a background fetch gets the tenant list, and finally a background
 * login goes into one chosen tenant, each step passing its result to a UI-thread method. The
 * proxy's root URL is switched and the REST client rebuilt before each REST call: the tenant root
 * for the list, the common root for the login. isAutoLogin picks how every failure ends, and on
 * success the login data is stored in MyApplication before the next screen is chosen from
 * nextIntent.
 */
package com.rallato.srig.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallato.srig.MyApplication;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.preference.ExperiencePrefs_;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.rest.Appmsgsrv8094Proxy;
import com.rallato.srig.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.model.Tenant;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.GetTenantListRequest;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

@EActivity
public class BaseLoginActivity extends BaseActivity implements RestErrorHandler {

	/**
	 * Passed unchanged to MainActivityV2_ on every success route that opens it.
	 */
	@Extra
	boolean isEnterFromNotification;
	/**
	 * Screen to reach after login; its component class name picks the route in
	 * afterLoginToCompany.
	 */
	@Extra
	Intent nextIntent;
	@Pref
	ExperiencePrefs_ expPrefs;
	@Pref
	LoginPrefs_ loginPrefs;

	/**
	 * Replaced by a fresh client in getTenantsList and loginToCompany, so its root URL follows the
	 * proxy setting at the time it was built.
	 */
	Appmsgsrv8094 myRestClient;
	/**
	 * Set false before the tenant-list call and true before the company login.
	 */
	Boolean isLoginRequest;
	/**
	 * Filled by afterGetTenantsList and read by intoCompany, so it must be set before intoCompany
	 * runs.
	 */
	List<Tenant> mTenantList;
	/**
	 * When true, each failure path opens LoginActivityV2_ and finishes; when false, the screen
	 * stays and only the progress dialog is closed.
	 */
	protected boolean isAutoLogin;

	/**
	 * Registers this activity as the REST error handler, so failures of this client reach
	 * onRestClientExceptionThrown.
	 */
	@AfterInject
	void afterInject() {
		Appmsgsrv8094Proxy.setTenantRootUrl();
		myRestClient = Appmsgsrv8094Proxy.create(10000);
		myRestClient.setRestErrorHandler(this);
	}

	protected void doLogin(String userName, String password) {
		validateInit(userName,
				password);
	}

	/**
	 * The Handler's message is turned into a map by Response, or null. A map whose "succeed" is
	 * true moves on to getTenantsList. Otherwise its "msg" is shown, and a manual login opens
	 * SecurityVerifyActivity_ when "data" holds a non-empty "phoneCode".
	 */
	private void validateInit(final String userName, final String password) {
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				final HashMap<String, Object> returnMap = (HashMap<String, Object>) Response.getInstance().getResponse(msg,
						BaseLoginActivity.this, true);
				if (returnMap != null) {
					// The map must hold a Boolean under "succeed"; the cast and unboxing have no
					// fallback.
					boolean isSuccess = (Boolean) returnMap.get("succeed");
					if (isSuccess) {
						getTenantsList(userName,
								password);
					} else {
						showToast(returnMap.get("msg").toString());
						if (isAutoLogin) {
							LoginActivityV2_.intent(BaseLoginActivity.this).start();
							finish();
						} else {
							if (returnMap.get("data") != null) {
								HashMap<String, Object> hashMap = (HashMap<String, Object>) (returnMap.get("data"));
								// "phoneCode" must be present in the data map, since toString is
								// called on it directly.
								String phoneCode = hashMap.get("phoneCode").toString();
								if (!TextUtils.isEmpty(phoneCode)) {
									SecurityVerifyActivity_.intent(BaseLoginActivity.this).phoneCode(phoneCode).start();
								}
							}
						}
					}
				} else if (isAutoLogin) {
					// No answer from the server: the automatic login falls back to the login screen.
					LoginActivityV2_.intent(BaseLoginActivity.this).start();
					finish();
				}
			}
		};
		// Starts the validation request; its result arrives in the Handler above.
		com.rallato.srig.custom.comm.okhttp.Request.getInstance().validateInit(userName, password, handler);
	}

	/**
	 * Runs on the UI thread because it shows a toast and may start an activity. On an automatic
	 * login the user is sent to the login screen; otherwise only a visible progress dialog is
	 * dismissed.
	 */
	@UiThread
	@Override
	public void onRestClientExceptionThrown(RestClientException e) {
		Toast.makeText(this,
				"\u672a\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5",
				Toast.LENGTH_SHORT).show();
		if (isAutoLogin) {
			LoginActivityV2_.intent(getApplicationContext()).start();
			finish();
		} else {
			if (progDialog != null && progDialog.isShowing()) {
				dismissProgressDialog();
			}
		}
	}

	@UiThread
	void beforeGetTenantsList() {
		// Automatic logins run without a progress dialog.
		if (!isAutoLogin) {
			showProgressDialog("",
					"\u6b63\u5728\u767b\u5f55...");
		}
	}

	/**
	 * Runs off the UI thread. Any exception from the call leaves response null, which
	 * afterGetTenantsList treats as a failed login. The root URL is set back to the common root
	 * before returning, so clients built afterwards point there.
	 */
	@Background
	void getTenantsList(String username, String password) {
		isLoginRequest = false;
		beforeGetTenantsList();
		Appmsgsrv8094Proxy.setTenantRootUrl();
		myRestClient = Appmsgsrv8094Proxy.create(10000);
		BaseRequest baseRequest = CacheUtils.getBaseRequest(BaseLoginActivity.this);
		GetTenantListRequest request = new GetTenantListRequest();
		request.BaseRequest = baseRequest;
		request.UserName = username;
		request.Password = password;

		GetTenantListResponse response = null;
		try {
			response = myRestClient.getTenantList(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Appmsgsrv8094Proxy.setCommonRootUrl();
		afterGetTenantsList(response, username, password);
	}

	/**
	 * Ret 0 is success. Ret 65539 and any other non-zero value end the same way but show different
	 * messages.
	 */
	@UiThread
	void afterGetTenantsList(GetTenantListResponse response, String username, String password) {
		if (response == null) {
			Toast.makeText(this,
					"\u767b\u9646\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u826f\u597d\u5e76\u91cd\u8bd5!",
					Toast.LENGTH_SHORT).show();
			if (isAutoLogin) {
				LoginActivityV2_.intent(BaseLoginActivity.this).start();
				finish();
			} else {
				dismissProgressDialog();
			}
			return;
		}
		if (response.BaseResponse.Ret != 0) {
			if (response.BaseResponse.Ret == 65539) {
				Toast.makeText(this,
						"\u5f53\u524d\u7528\u6237\u65e0\u6cd5\u901a\u8fc7\u9a8c\u8bc1\uff0c\u8bf7\u8bd5\u8bd5\u770b\u91cd\u65b0\u767b\u5f55!",
						Toast.LENGTH_SHORT).show();
				if (isAutoLogin) {
					LoginActivityV2_.intent(BaseLoginActivity.this).start();
					finish();
				} else {
					dismissProgressDialog();
				}
				return;
			} else {
				Toast.makeText(this,
						"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01",
						Toast.LENGTH_SHORT).show();
				if (isAutoLogin) {
					LoginActivityV2_.intent(BaseLoginActivity.this).start();
					finish();
				} else {
					dismissProgressDialog();
				}
				return;
			}
		}
		mTenantList = response.TenantList;
		// Outside experience mode, the credentials, the remember flag and the tenant count are
		// kept in loginPrefs.
		if (!isExperience()) {
			loginPrefs.userName().put(username);
			loginPrefs.password().put(password);
			loginPrefs.isRemenberPwd().put(true);
			loginPrefs.currentCompanyCount().put(mTenantList.size());
		}
		intoCompany(username, password);
	}

	/**
	 * 选择要登录的企业：优先使用上次保存的企业，若不在列表中则使用列表首个企业
	 * With an empty list the saved id (or none) is sent, and the server's refusal is shown.
	 */
	private void intoCompany(final String username, final String password) {
		// Example: with saved id "B", list [A,B] keeps B and list [A,C] switches to A; with no
		// saved id, list [A] gives A.
		String companyId = loginPrefs.currentCompanyId().get();
		Tenant tenant = null;
		if (!TextUtils.isEmpty(companyId)) {
			boolean isContains = false;
			for (Tenant tenantBean : mTenantList) {
				if (companyId.equals(tenantBean.id)) {
					isContains = true;
					break;
				}
			}
			if (!isContains && !mTenantList.isEmpty()) {
				tenant = mTenantList.get(0);
				companyId = tenant.id;
			}
		} else if (!mTenantList.isEmpty()) {
			LogUtils.showI("未发现切换企业信息，默认跳转列表首个企业");
			tenant = mTenantList.get(0);
			companyId = tenant.id;
		}
		loginToCompany(companyId, username, password);
	}

	/**
	 * 登录至企业（完全登陆）
	 */
	@Background
	void loginToCompany(String companyId, String username, String password) {
		isLoginRequest = true;
		Appmsgsrv8094Proxy.setCommonRootUrl();
		myRestClient = Appmsgsrv8094Proxy.create(10000);
		BaseRequest baseRequest = CacheUtils.getBaseRequest(BaseLoginActivity.this);
		LoginRequest request = new LoginRequest();
		request.BaseRequest = baseRequest;
		request.UserName = username;
		request.Password = password;
		request.TenantId = companyId;

		LoginResponse response = null;
		try {
			response = myRestClient.login(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The company id is saved whatever the response, so the next intoCompany prefers it.
		loginPrefs.currentCompanyId().put(companyId);
		afterLoginToCompany(response);
	}

	@UiThread
	void afterLoginToCompany(LoginResponse response) {
		// The dialog is closed before any branch, so the failure branches below do not depend on
		// it being open.
		if (progDialog != null && progDialog.isShowing()) {
			dismissProgressDialog();
		}
		if (response == null) {
			Toast.makeText(this,
					"\u767b\u9646\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u826f\u597d\u5e76\u91cd\u8bd5!",
					Toast.LENGTH_SHORT).show();
			if (isAutoLogin) {
				LoginActivityV2_.intent(BaseLoginActivity.this).start();
				finish();
			} else {
				dismissProgressDialog();
			}
			return;
		}
		if (response.BaseResponse.Ret != 0) {
			if (response.BaseResponse.Ret == 65539) {
				Toast.makeText(this,
						"\u5f53\u524d\u7528\u6237\u65e0\u6cd5\u901a\u8fc7\u9a8c\u8bc1\uff0c\u8bf7\u8bd5\u8bd5\u770b\u91cd\u65b0\u767b\u5f55!",
						Toast.LENGTH_SHORT).show();
				if (isAutoLogin) {
					LoginActivityV2_.intent(BaseLoginActivity.this).start();
					finish();
				} else {
					dismissProgressDialog();
				}
				return;
			} else {
				Toast.makeText(this,
						"\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01",
						Toast.LENGTH_SHORT).show();
				if (isAutoLogin) {
					LoginActivityV2_.intent(BaseLoginActivity.this).start();
					finish();
				} else {
					dismissProgressDialog();
				}
				return;
			}
		}
		// The response and its Member are kept in MyApplication before any next screen starts.
		MyApplication.getInstance().putLoginResponse(response);
		LogUtils.showI("response.Uid=====" + response.Uid);
		//缓存数据，以供使用
		MyApplication.getInstance().putLocalMember(response.Member);
		if (nextIntent != null) {
			// nextIntent needs an explicit component here, since its class name is read directly.
			String className = nextIntent.getComponent().getClassName();
			@SuppressWarnings("rawtypes")
			Class nextActivityClass = null;

			try {
				nextActivityClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			// Matches on a substring of the class name, so "MainActivityV2_" also takes this
			// branch and nextIntent is started as it is. A ConversationEnterActivity target opens
			// the main screen at tab 1, message index 3.
			if (nextActivityClass.getName().contains("MainActivityV2")) {
				startActivity(nextIntent);
			} else if (nextActivityClass.getName().contains("ConversationEnterActivity")) {
				MainActivityV2_.intent(BaseLoginActivity.this).localMember(response.Member).isEnterAfterLogin(true)
						.isEnterFromNotification(isEnterFromNotification).currentTabIndex(1).currentMsgIndex(3)
						.nextIntent(nextIntent).start();
			} else {
				MainActivityV2_.intent(BaseLoginActivity.this).localMember(response.Member).isEnterAfterLogin(true)
						.isEnterFromNotification(isEnterFromNotification).nextIntent(nextIntent).start();
			}
		} else {
			MainActivityV2_.intent(BaseLoginActivity.this).localMember(response.Member).isEnterAfterLogin(true)
					.isEnterFromNotification(isEnterFromNotification).start();
		}
		// The login screen closes on every success route.
		finish();
	}
}
