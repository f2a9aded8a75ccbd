/*
 * Serves as the launch screen. In launch mode 0 it shows the debug server address for two seconds,
 * then routes to the welcome or main screen unless the user tapped to change the address. In other
 * modes it dispatches launcher shortcut actions on Android 7.1 and up, otherwise it opens the
 * welcome screen. Two back presses within the timer window exit the process. Toasts use a custom
 * layout, and a flag blocks a new toast while one is still showing.
 */
package com.rallato.srig.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.LaunchMode;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.OOUtils;
import com.rallato.srig.custom.utils.TimeCount;
import com.rallato.srig.frame.LaunchPrefs_;
import com.rallato.srig.frame.OffResUpdater;
import com.rallato.srig.preference.DebugPrefs_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The Handler subclasses here are anonymous inner classes, which this lint check flags.
 */
@SuppressLint("HandlerLeak")
@EActivity(R.layout.activity_debug)
public class DebugActivity extends Activity {
	@ViewById
	TextView txtDebugTitle;
	@ViewById
	TextView txtDebugTips;
	@ViewById
	TextView txtDebugDetail;
	@ViewById
	TextView txtDebugTips2;
	
	@Pref
	DebugPrefs_ debugPrefs;
	@Pref
	LaunchPrefs_ launchPrefs;
	
	/**
	 * Delay before the debug screen moves on, in milliseconds.
	 */
	private static long DELAYMILLIS = 2000;
	/**
	 * Set by a tap in launch mode 0. It makes the delayed message only finish, so
	 * ChangeDebugIpActivity stays on top.
	 */
	private boolean chagneDebugIp = false;

	/**
	 * Receives the delayed message from dealDebugPro and always finishes this activity, routing
	 * first unless a tap intervened.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!chagneDebugIp){
				txtDebugTitle.setVisibility(View.GONE);
				txtDebugTips.setVisibility(View.GONE);
				txtDebugDetail.setVisibility(View.GONE);
				txtDebugTips2.setVisibility(View.VISIBLE);
				txtDebugTips2.setText(getJokeRandom());
				// Mode 1 picks the target through intoWhat; any other mode always goes to the
				// welcome screen.
				if (LaunchConf.ENTER_EXIT_MODE == 1) {
					intoWhat();
				} else {
					WelcomeActivity_.intent(DebugActivity.this).start();
				}
			}
			finish();
		}
	};
	
	/**
	 * With no local member, it goes to welcome. If launchFromLogo is set, it goes to welcome and
	 * clears the flag, so the next launch skips it. Otherwise it goes straight to the main screen.
	 */
	private void intoWhat(){
		Member localMember = MyApplication.getInstance().getLocalMember();
		if(localMember == null){
			WelcomeActivity_.intent(DebugActivity.this).start();
		}else{
			if(launchPrefs.launchFromLogo().get()){
				LogUtils.showI("DebugActivity===融云已死，从logo进入");
				WelcomeActivity_.intent(DebugActivity.this).start();
				launchPrefs.launchFromLogo().put(false);
			}else{
				LogUtils.showI("DebugActivity===融云苟存，不显示启动页直接进入app");
				// On this path WelcomeActivity is not started, so its image loader setup is called
				// directly.
				WelcomeActivity.initImageLoader(this);
				MainActivityV2_.intent(this)//
				.localMember(localMember)//
				.isEnterAfterLogin(true)//
				.isEnterFromNotification(false)//
				.start();
			}
		}
	}
	
	/**
	 * nextInt(size) yields 0 to size-1. An empty jokes array would throw IllegalArgumentException.
	 */
	private String getJokeRandom(){
		List<String> jokes = Arrays.asList(getResources().getStringArray(R.array.jokes));
		Random random = new Random();
		int index = random.nextInt(jokes.size());
		return jokes.get(index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the activity full screen without a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@AfterViews
	void afterViews() {
		dealDebugPro();
	}

	private void dealDebugPro(){
		if(LaunchConf.LAUNCH_MODE == LaunchMode.DEBUG){
			txtDebugTitle.setVisibility(View.VISIBLE);
			txtDebugTips.setVisibility(View.VISIBLE);
			txtDebugDetail.setVisibility(View.VISIBLE);
			
			String debugDetail = "调试地址：";
			// The simulation label is used when the IP is null, or when both IP and port are
			// empty. An empty IP with port 8080 displays ":8080".
			if(debugPrefs.currentIp().get() == null || ("".equals(debugPrefs.currentIp().get()) && (debugPrefs.currentPort().get() == null || "".equals(debugPrefs.currentPort().get())))){
				debugDetail+="仿真环境";
			}else{
				debugDetail+=debugPrefs.currentIp().get()+":"+debugPrefs.currentPort().get();
			}
			txtDebugDetail.setText(debugDetail);
			
			mHander.sendEmptyMessageDelayed(0, DELAYMILLIS);
		}else{
			dealShortcuts();
			}
		}
		
	@Click(value = {R.id.txtDebugTitle,R.id.txtDebugTips,R.id.txtDebugDetail,R.id.txtDebugTips2})
	void onDebugClicked(View view){
		if(LaunchConf.LAUNCH_MODE == LaunchMode.DEBUG){
			chagneDebugIp = true;
			if(LaunchConf.LAUNCH_MODE == LaunchMode.DEBUG && chagneDebugIp){
				ChangeDebugIpActivity_.intent(DebugActivity.this).start();
			}
		}
	}
	
	/**
	 * 处理快捷方式启动
	 */
	private void dealShortcuts() {
		// Below API 25 there are no launcher shortcuts, so it goes straight to welcome.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
			// 7.1以下
			WelcomeActivity_.intent(this).start();
			finish();
		} else {
			// 7.1及以上
			try {
				String action = getIntent().getAction();
				// A null action makes the string switch throw, which the catch turns into a
				// welcome launch.
				switch (action) {
				case "QUICK_CREATE":
					// Points at the new-menu page under the app's private "res" directory.
					String filePath = getDir("res", 0).getAbsolutePath();
					String file = "file:///" + filePath + "/web/www/home/home/new-menu.html";
					H5NewActivityV3_.intent(this).url(file).noToolbar(false).barTitle("新建").start();
					break;
				case "QUICK_SIGNIN":
					// The sign-in screen is opened with sign type 1 for sign-in and 2 for
					// sign-out, each with its own request code.
					if(OOUtils.im()){
						OOUtils.zlt();
					}
					SignInActivity_.intent(this).signType(1).startForResult(REQ_CREATE_SIGNIN);
					break;
				case "QUICK_SIGNOUT":
					if(OOUtils.im()){
						OOUtils.zlt();
					}
					SignInActivity_.intent(this).signType(2).startForResult(REQ_CREATE_SIGNOUT);
					break;
				default:
					WelcomeActivity_.intent(this).start();
					break;
				}
			} catch (Exception e) {
				WelcomeActivity_.intent(this).start();
			}
			finish();
		}
	}

	static final int REQ_CREATE_SIGNIN = 0x0201;
	static final int REQ_CREATE_SIGNOUT = 0x0202;

	
	/*
	 * 退出操作
	 */
	boolean isExitAppPro = false;
	/**
	 * The first back press starts the exit timer. A press while isExitAppPro is true clears
	 * RES_WEB_PATH, exits the app and kills the process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExitAppPro) {
				OffResUpdater.RES_WEB_PATH=null;
				MyApplication.getInstance().exitApp(false);
				// 将app完全关闭
				System.exit(0);
			} else {
				exitAppPro();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The timer handler sets isExitAppPro on message 512 and clears it on 256.
	 */
	private void exitAppPro() {
		showToast("再按一次返回键退出示例OA");
		Handler exitTimerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case TimeCount.MSG_FINISH:
					isExitAppPro = false;
					break;
				case TimeCount.MSG_TICK:
					isExitAppPro = true;
					break;
				default:
					break;
				}
			}
		};
		// TimeCount gets a 2000 ms total and a 1000 ms step, and reports through exitTimerHandler.
		TimeCount exitTimer = new TimeCount(2000, 1000, exitTimerHandler);
		exitTimer.start();
	}

	/**
	 * toast 显示处理
	 */

	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}

	private static final int TOAST_SHORT = Toast.LENGTH_SHORT;
	private static final int TOAST_LONG = Toast.LENGTH_LONG;
	/**
	 * While true, further showToast calls are dropped, so toasts never stack.
	 */
	private volatile boolean isShowToast = false;

	private void showToast(final String msg, final int type) {
		try {
			if (!isShowToast) {

				View view = inflateView(R.layout.toast);
				TextView tv = (TextView) view.findViewById(R.id.toast_text);
				tv.setText(msg);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(view);
				toast.setDuration(type);
				toast.show();

				// Holds the flag for about the toast's length (2 s short, 4 s long) on a separate
				// thread, then releases it.
				isShowToast = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							if (type == TOAST_SHORT) {
								Thread.sleep(2000);
							} else if (type == TOAST_LONG) {
								Thread.sleep(4000);
							}
						} catch (Exception e) {
						}
						isShowToast = false;
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Short-duration form of showToast.
	 */
	private void showToast(final String msg) {
		showToast(msg, TOAST_SHORT);

	}
}
