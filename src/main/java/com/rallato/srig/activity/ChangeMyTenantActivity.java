/*
 * Lets the user pick one of their companies (tenants) and log in to it. The list comes from the
 * mTenantList extra or, when that is null or empty, from a background getTenantList call; either
 * way readyToSetViews shows it through the adapter and the count label. Tapping a row, or having
 * exactly one tenant, runs loginToCompany in the background, and its result is stored on the UI
 * thread before the screen closes. Both background calls share isLoginRequest, mProgressDialog and
 * myRestClient, so isLoginRequest must be set before onPreExecute runs, and mCurrentPos must name
 * the chosen row before the login result arrives.
 */
package com.rallato.srig.activity;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.rest.Appmsgsrv8094Proxy;
import com.rallato.srig.utils.CacheUtils;
import com.rallato.srig.view.TenantItemView;
import com.rallato.srig.view.TenantItemView_;
import com.zaldara.epic.yixin.data.dto.model.Tenant;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.GetTenantListRequest;
import com.zaldara.epic.yixin.data.dto.request.LoginRequest;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_change_my_tenant)
public class ChangeMyTenantActivity extends BaseActivity {

	/**
	 * Set to true only after a successful switch outside the join flow; being static it outlives
	 * this activity, and nothing here resets it.
	 */
	public static boolean isChanged = false;
	
	private ProgressDialog mProgressDialog;
	
	@Pref
	LoginPrefs_ loginPrefs;
	
	@Extra 
	String title;
	
	Appmsgsrv8094 myRestClient;
	
	@ViewById(R.id.tv)
	TextView mTxtMyTenants;
	
	@ViewById(android.R.id.list)
	ListView mListView;
	
	@Extra
	List<Tenant> mTenantList;
	
	/**
	 * Boxed and unset until a background method assigns it; onPreExecute unboxes it, so it must be
	 * assigned first.
	 */
	Boolean isLoginRequest;
	
	MyAdapter mAdapter;
	
	/**
	 * Injection runs before the views and adapter exist, so a list passed as an extra is only
	 * flagged here and shown later by afterViews.
	 */
	boolean readyToSetView = false;
	
	@Extra
	Boolean isJoinActivity;
	
	@AfterInject
	void afterInject(){
		if (mTenantList == null || mTenantList.size() == 0) {
			getTenantsList();
		}else {
			readyToSetView = true;
		}
	}
	
	@UiThread
	void onPreExecute() {
		if (isLoginRequest) {
			// Only the list fetch resets the count label to 0 while loading; login mode leaves it
			// as it is.
			mProgressDialog = ProgressDialog.show(ChangeMyTenantActivity.this, null, "正在切换为所选公司...");
		}else {
			String myTenantStr = getString(R.string.my_tenants);
			myTenantStr = String.format(myTenantStr, 0);
			mTxtMyTenants.setText(myTenantStr);
			mProgressDialog = ProgressDialog.show(ChangeMyTenantActivity.this, null, "正在读取公司列表...");
		}
	}

	@Background
	void getTenantsList() {
		isLoginRequest = false;
		
		onPreExecute();
		
		// The tenant list uses a separate root URL, so the proxy points there while the client is
		// built with a 10 * 1000 = 10000 ms timeout, and it is pointed back to the common URL
		// afterwards, even when the call fails.
		Appmsgsrv8094Proxy.setTenantRootUrl();
		myRestClient = Appmsgsrv8094Proxy.create(10 * 1000);

		BaseRequest br = CacheUtils.getBaseRequest(this);
		GetTenantListRequest getTenantsRequest = new GetTenantListRequest();
		getTenantsRequest.BaseRequest = br;
		getTenantsRequest.UserName = loginPrefs.userName().get();
		getTenantsRequest.Password = loginPrefs.password().get();
		
		GetTenantListResponse getTenantListResponse = null;
		
		// Any exception leaves the response null, which onPostExecute reports with a failure
		// toast.
		try {
			getTenantListResponse = myRestClient.getTenantList(getTenantsRequest);
		} catch (Exception e) {
			
		}
		Appmsgsrv8094Proxy.setCommonRootUrl();
		onPostExecute(getTenantListResponse);
	}

	@UiThread
	void onPostExecute(GetTenantListResponse getTenantListResponse) {
		mProgressDialog.hide();
		
		// Null means the call failed; a nonzero Ret is a server error, with 65539 getting its own
		// re-login message; only Ret 0 replaces the list.
		if (getTenantListResponse == null) {
			Toast.makeText(this, "切换失败，请确认网络良好并重试!", Toast.LENGTH_SHORT).show();
		}else if (getTenantListResponse.BaseResponse.Ret != 0) {
			if (getTenantListResponse.BaseResponse.Ret == 65539) {
				Toast.makeText(this, "当前用户无法通过验证，请试试看重新登录!", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}else {
			mTenantList = getTenantListResponse.TenantList;
			readyToSetViews();
		}
	}
	
	
	@Background
	void loginToCompany(String tenantId) {
		isLoginRequest = true;
		
		onPreExecute();
		
		// Setting the common root URL here means this call does not depend on where the proxy was
		// last pointed.
		Appmsgsrv8094Proxy.setCommonRootUrl();
		myRestClient = Appmsgsrv8094Proxy.create(10 * 1000);

		BaseRequest br = CacheUtils.getBaseRequest(this);
		LoginRequest request = new LoginRequest();
		request.BaseRequest = br;
		request.UserName = loginPrefs.userName().get();
		request.Password = loginPrefs.password().get();
		request.TenantId = tenantId;

		LoginResponse response = null;

		try {
			response = myRestClient.login(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		onPostLoginExcute(response);
	}

	@UiThread
	void onPostLoginExcute(LoginResponse loginResponse) {
		mProgressDialog.hide();
		
		if (loginResponse == null) {
			Toast.makeText(this, "切换企业失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		} else if (loginResponse.BaseResponse.Ret != 0) {
			if (loginResponse.BaseResponse.Ret == 65539) {
				Toast.makeText(this, "当前用户无法通过验证，请试试看重新登录!", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// mCurrentPos, set by onItemClick or by readyToSetViews for a single tenant, picks
			// whose name, namespace and id become current.
			loginPrefs.currentCompanyName().put(mTenantList.get(mCurrentPos).name);
			loginPrefs.currentNameSpace().put(mTenantList.get(mCurrentPos).namespace);
			loginPrefs.currentCompanyId().put(mTenantList.get(mCurrentPos).id);

			MyApplication.getInstance().putLoginResponse(loginResponse);
			
			LogUtils.showI("response.Uid=====" + loginResponse.Uid);

			MyApplication.getInstance().putLocalMember(loginResponse.Member);

			// A missing extra counts as false: the join flow opens the main screen with the new
			// member, otherwise only isChanged is raised before closing.
			if (Boolean.TRUE.equals(isJoinActivity)) {
				MainActivityV2_.intent(this).localMember(loginResponse.Member).isEnterAfterLogin(true).start();
				finish();
			} else {
				isChanged = true;
				finish();
			}

		}
	}
	
	/**
	 * Notifies mAdapter, which afterViews creates, so this must run after afterViews.
	 */
	void readyToSetViews() {
		mAdapter.notifyDataSetChanged();
		String myTenantStr = getString(R.string.my_tenants);
		// For example, a list of 3 tenants puts "3" into the label's format.
		myTenantStr = String.format(myTenantStr, mTenantList == null ? "0" : mTenantList.size()+"");
		mTxtMyTenants.setText(myTenantStr);
		
		// With exactly one tenant there is nothing to choose, so it logs in to index 0 at once and
		// sets mCurrentPos to match.
		if (mTenantList.size() == 1) {
			mCurrentPos = 0;
			loginToCompany(mTenantList.get(0).id);
		}
		
		loginPrefs.currentCompanyCount().put(mTenantList.size());
	}
	
    @AfterViews
    void afterViews() {
    	Log.v("jpg", "afterViews()");
        initTitle(isNotNil(title)?title:"切换企业");
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // Shows a list that arrived as an extra; a fetched list is shown by onPostExecute instead.
        if (readyToSetView) {
			readyToSetViews();
		}
    }
    
    int mCurrentPos = -1;
    
    @ItemClick(android.R.id.list)
    void onItemClick(int pos){
    	// mCurrentPos is set right after the background login starts, and onPostLoginExcute reads
    	// it once the response is posted back to the UI thread.
    	loginToCompany(mTenantList.get(pos).id);
    	mCurrentPos = pos;
    }
    
    class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mTenantList==null?0:mTenantList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Tenant.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered and builds a new TenantItemView otherwise,
			// then binds the tenant at this position.
			TenantItemView view = (TenantItemView) convertView;
			if (view == null) {
				view = TenantItemView_.build(parent.getContext());
			}
			
			view.bind(mTenantList.get(position));
			
			return view;
		}
    	
    }
    
	@Override
	public void finish() {
		super.finish();
		// Each close, including both finish calls after login, plays the left-in, right-out slide.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

}
