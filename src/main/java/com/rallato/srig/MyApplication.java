/*
 * Holds app-wide state for the whole process. On start it defers chat SDK setup through a handler,
 * then starts the chat service and listens for preference changes. It caches the login response,
 * keeping the commonly read fields in shared preferences, and clears both on re-login. It keeps a
 * hand-maintained list of live activities that the navigation and exit helpers walk, ending with
 * the top entry. A flag set while the app is in the background makes the next activity start show
 * the forced-offline dialog.
 */
package com.rallato.srig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.rallato.srig.activity.ExperienceSelectMemberActivity_;
import com.rallato.srig.activity.LoginActivityV2_;
import com.rallato.srig.activity.MainActivityV2;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.custom.utils.CrashHandler;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.download.DownloadManager;
import com.rallato.srig.frame.LaunchPrefs_;
import com.rallato.srig.preference.CachePrefs_;
import com.rallato.srig.rongim.YopRongIMService;
import com.rallato.srig.upload.UploadManager;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.response.LoginResponse;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class MyApplication extends MultiDexApplication {
	protected static final String TAG = "MyApplication";
	/**
	 * Set in onCreate. It stays null until the framework creates the application, so static
	 * callers must not run before that.
	 */
	private static MyApplication mInstance;
	@Pref
	LaunchPrefs_ launchPrefs;
	@Pref
	CachePrefs_ mCachePrefs;

	/**
	 * The handler is created on the thread that builds the application and uses that thread's
	 * looper. Work posted to it runs after onCreate has returned.
	 */
	private Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 2341: // 初始化融云
				init();
				break;
			}
		}
	};
	
	/**
	 * Last uid seen by the preference listener. It starts as null, so the first change always
	 * counts as a new uid.
	 */
	private String mUid;

	private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			Log.d(TAG, "onSharedPreferenceChanged() key:"+key);
			// Swaps the remembered uid for the current one before comparing. Every later change is
			// then compared against the value seen just before it.
			String uidOld = mUid;
			String uidNew = mCachePrefs.uid().get();
			mUid = uidNew;
			Log.d(TAG, "onSharedPreferenceChanged() uidOld:"+uidOld);
			Log.d(TAG, "onSharedPreferenceChanged() uidNew:"+uidNew);
			// 暂定如下处理
			if ( uidNew != null && uidNew != null && uidNew.equals(uidOld)) {
				return;
			}
			
		}
	};

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		LogUtils.showI("MyApplication========onCreate()");
		
		mInstance = this;
		// Posting the message instead of calling init() directly defers the crash handler and chat
		// SDK setup to a later turn of the main loop.
		initHandler.sendEmptyMessage(2341);
	}

	private void init() {
		CrashHandler.getInstance().init(this);

		String appKey = "YOUR_RONGCLOUD_APP_KEY";
		switch (1) {
		case 0: // 开发模式
			appKey = "YOUR_RONGCLOUD_DEV_APP_KEY";
			break;
		case 1: // 默认模式
			appKey = "YOUR_RONGCLOUD_APP_KEY";
			break;
		}
		RongIM.init(this, appKey);
		LogUtils.showI("初始化融云完毕，appKey："+appKey);
		
		// The flag defaults to true and is cleared only when a service instance already exists.
		// That check comes before startService below, so it reflects an instance left running from
		// earlier rather than the one about to start.
		launchPrefs.launchFromLogo().put(true);// 默认从logo进入app
		if (YopRongIMService.getInstance() != null) {
			LogUtils.showI("MyApplication===融云苟存，不显示启动页直接进入app");
			launchPrefs.launchFromLogo().put(false);
		}else {
			LogUtils.showI("MyApplication===融云已死，从logo进入");
		}
		
		// 启动融云服务
		startService(new Intent(this, YopRongIMService.class));

		// 监听共享偏好设置变化
		mCachePrefs.getSharedPreferences().registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
		
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// 在后台被迫下线时，回到前台再弹出下线提示
				if(offlineInBackground){
					// The flag is cleared right after sending. The offline prompt is therefore
					// queued once per background logout, on the first activity start after it.
					offlineInBackgroundHandler.sendEmptyMessage(1065);
					setOfflineInBackground(false);
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
		});
	}

	@Override
	public void onTerminate() {
		LogUtils.showI("MyApplication===onTerminate()，程序终止，据说不会被回调，呵呵呵");
		// Undoes the listener registration made in init().
		mCachePrefs.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
		super.onTerminate();
	}

	public void putLoginResponse(LoginResponse loginResponse) {

		// The whole response is stored under the "LoginResponse" key. Only a non-null response
		// with a member also updates the preference fields, and they are written together in one
		// apply().
		ACache.get(this).put("LoginResponse", loginResponse);
		// 常用字段另存到偏好设置中
		if (loginResponse != null && loginResponse.Member != null) {
			Member m = loginResponse.Member;
			mCachePrefs.edit()//
					.uid().put(m.Uid)//
					.userName().put(m.UserName)//
					.token().put(loginResponse.Token)//
					.isAdmin().put(loginResponse.isAdmin)//
					.isExternalContactManager().put(loginResponse.isExternalContactManager)//
					.apply();
		}
	}

	// 更新缓存的loginResponse中的Member
	public void putLocalMember(Member member) {

		// getLoginResponse() returns null when nothing is cached (e.g. the cache folder was
		// cleared); the member is then stored in a new response with the session kept in prefs.
		if (null != member) {
			LoginResponse loginResponse = getLoginResponse();
			if (loginResponse == null) {
				loginResponse = new LoginResponse();
				loginResponse.Token = mCachePrefs.token().get();
				loginResponse.isAdmin = mCachePrefs.isAdmin().get();
				loginResponse.isExternalContactManager = mCachePrefs.isExternalContactManager().get();
			}
			// The member replaces any cached one. putLoginResponse then rewrites both the cache
			// and the uid and name preferences, which also fires the preference listener.
			loginResponse.Member = member;
			putLoginResponse(loginResponse);
		}
	}
	
	public LoginResponse getLoginResponse() {
		return (LoginResponse) ACache.get(this).getAsObject("LoginResponse");
		
	}
	
	public String getUid() {
		return mCachePrefs.uid().get();
	}
	
	public String getLocalUserName() {
		return mCachePrefs.userName().get();
	}

	public Member getLocalMember() {
		LoginResponse loginResponse = (LoginResponse) ACache.get(this).getAsObject("LoginResponse");
		// Returns null when nothing is cached under the "LoginResponse" key.
		return (null == loginResponse) ? null : loginResponse.Member;
	}
	
	public String getToken() {
		return mCachePrefs.token().get();
	}
	
	/*******************************************退出登录**************************************/
	public void onReLogin() {
		// The preference fields are cleared first and the cached response second. After that,
		// getUid, getToken and getLocalMember return nothing.
		mCachePrefs.edit()//
		.uid().put(null)//
		.userName().put(null)//
		.token().put(null)//
		.isAdmin().put(null)//
		.isExternalContactManager().put(null)//
		.apply();
		
		ACache.get(this).remove("LoginResponse");
		
		// 体验模式，展示成员选择页
		if (LaunchConf.LAUNCH_MODE == 2) {
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// application context rather than from an activity.
			ExperienceSelectMemberActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
		} else {
			LoginActivityV2_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
		}
		
		// The new login or member-select screen is started before the tracked activities are
		// finished, so the app does not sit with no activity in between.
		for (Activity activity : mActivityList) {
			try {
				LogUtils.showI("kill activity - " + activity.getClass().getName());
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		// The chat session is logged out only after the UI has been torn down.
		RongIM.getInstance().logout();
	}

	/*******************************************activity 管理**************************************/
	private List<Activity> mActivityList = new ArrayList<Activity>();

	/**
	 * Activities are appended in the order they register, so the last element is treated as the
	 * top of the stack.
	 */
	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	// 结束activity至主页
	public void returnHome() {
		int size = mActivityList.size();
		// Walks from the top down and finishes each activity until it meets a MainActivityV2. The
		// loop stops at i > 0, so index 0 is never finished. For example, with the list [Main, A,
		// B], B is finished at i=2, then A at i=1, and index 0 is not visited. Removing while
		// counting down does not shift the indices still to be visited.
		for (int i = size - 1; i > 0; i--) {
			if (mActivityList.get(i) instanceof MainActivityV2) {
				break;
			} else {
				Activity activity = mActivityList.get(i);
				activity.finish();
				removeActivity(activity);
			}
		}
	}

	public boolean isExistActivity(Activity activity){
		for (Activity mActivity : mActivityList) {
			LogUtils.showI("mActivityList==="+mActivity.getClass().getName());
		}
		return mActivityList.contains(activity);
	}
	
	/**
	 * 判断栈顶activity是否为指定类
	 */
	public boolean isActivityTop(Class<?> clazz) {
		// The list must be non-empty here. An empty list makes get(-1) throw
		// IndexOutOfBoundsException, as in getTopActivity and isMainActivity.
		Activity activity = mActivityList.get(mActivityList.size() - 1);
		if (activity.getClass() == clazz) {
			return true;
		}
		return false;
	}
	
	public Activity getTopActivity() {
		Activity activity = mActivityList.get(mActivityList.size() - 1);
		return activity;
	}

	public void exitApp(boolean isExit) {
		// The list is cleared only after every non-null entry has been finished. System.exit(0)
		// then runs only when isExit is true.
		for (Activity activity : mActivityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		mActivityList.clear();
		if (isExit) {
			System.exit(0);
		}
	}

	public boolean isMainActivity() {
		Activity activity = mActivityList.get(mActivityList.size() - 1);
		if (activity instanceof MainActivityV2) {
			return true;
		} else {
			return false;
		}
	}
	
	UploadManager mUploadManager;
	DownloadManager mDownloadManager;
	public UploadManager getUploadManager() {
		
		return mUploadManager;
	}
	public DownloadManager getDownloadManager() {
		
		return mDownloadManager;
	}

	private boolean offlineInBackground = false;
	public void setOfflineInBackground(boolean offlineInBackground) {
		this.offlineInBackground = offlineInBackground;
	}
	public boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost running task is requested. The method returns true when that task's top
		// activity belongs to a different package, and false when the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	public Handler offlineInBackgroundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1065: // 被迫下线
				super.handleMessage(msg);
				if(MyApplication.getInstance().isExistActivity(MainActivityV2.getInstance())){
					AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.mInstance);
					builder.setTitle("信投OA下线提示");
					builder.setMessage("您的账号在其他设备上登录！\n您已被迫下线！\n如非本人操作，请及时更改密码！");
					builder.setCancelable(false);
					builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							MainActivityV2.getInstance().initRongIM();
						}
					});

					builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							MyApplication.getInstance().onReLogin();
						}
					});
					AlertDialog createDia = builder.create();
					// 以系统提示窗口类型显示
					Window window = createDia.getWindow();
					// The dialog is built on the application context, not an activity, so it needs
					// a system alert window type before show().
					window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					
					createDia.show();
				}
				break;
			}
		}
	};
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before any class from a secondary dex file is loaded.
		MultiDex.install(this);
	}
}
