/*
 * Base Activity for full-screen pages without a title bar: it registers itself in the
 * application's activity list on creation and unregisters on destroy, and gives subclasses shared
 * helpers for toasts, alerts, a reusable progress dialog, calls, network checks and screen
 * metrics. Toasts use a background thread that holds a flag for about the toast's duration, so
 * overlapping requests are dropped rather than queued. Button backgrounds are built by recolouring
 * a normal image into a pressed variant. Images are looked up by name from a local web-resource
 * directory, then the APK, then the network, on a worker thread the caller waits for.
 */
package com.rallato.srig.activity.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.custom.domain.Action;
import com.rallato.srig.custom.domain.MyAction;
import com.rallato.srig.custom.utils.IDHelper;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.StatusBarUtils;
import com.rallato.srig.fragment.BaseFragment;
import com.rallato.srig.frame.OffResUpdater;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基Activity 无标题栏
 */
public class BaseActivityNoTitle extends Activity  {

	public List<BaseFragment> fragmentStack = new ArrayList<BaseFragment>();
	/**
	 * Created lazily by showProgressDialog and reused on later calls; dismissProgressDialog only
	 * hides it, so the same instance comes back next time.
	 */
	protected ProgressDialog progDialog = null;
	protected BaseFragment currentFragment;

	// notification ID
	protected final int Notification_ID_BASE = 29;

	/** 短时显示 **/
	protected static final int TOAST_SHORT = 0;

	/** 长时显示 **/
	protected static final int TOAST_LONG = 1;

	/** Toast是否在显示中 */
	protected boolean isShowToast = false;
	
	// Handler
	protected Handler mHandler=null;

	protected int menuR = 0;
	protected MyAction myAction = null;
	protected List<Action> actionList = new ArrayList<Action>();
	protected HashMap<String, Action> actionMap = new HashMap<String, Action>();
	protected final String MENU_KEY_PREFIX = "MENU_ID_";

	/**
	 * Handler 设置
	 * @param handler
	 */
	public void setHandler(Handler handler){
		this.mHandler=handler;
	}
	// ==============================
	// ==== 框架操作
	// ==============================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with removeActivity in onDestroy, so the application list holds this activity
		// from creation until destruction.
		MyApplication.getInstance().addActivity(this);
		LogUtils.showI("add activity - " + this.getClass().getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		MyApplication.getInstance().removeActivity(this);
		LogUtils.showI("remove activity - " + this.getClass().getName());
	}

	protected String getText(EditText edtText) {
		// Whitespace is trimmed, so input of only spaces yields "", which isNotNil then treats as
		// missing.
		return edtText.getText().toString().trim();
	}

	protected String getText(TextView tvText) {
		return tvText.getText().toString().trim();
	}

	/** 获取状态栏的高度 **/
	protected int getStatusBarHeight() {
		int result = 0;
		// getIdentifier returns 0 when the system has no such dimension, so the method then
		// reports a height of 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/** 获取导航栏的高度 **/
	protected int getNavigationBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/** 获取屏幕的高度 **/
	protected int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/** 获取屏幕的宽度 **/
	protected int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	// ==========================
	// ==== 活动栏 / 标题栏风格
	// ==========================
	/** 标题栏颜色 设置 **/
	protected void initTitle() {
		initTitle(true);
	}

	/** 标题栏颜色 设置 **/
	protected void initTitle(boolean isTint) {
		// initTitle(false) leaves the status bar exactly as the theme set it.
		if (!isTint) {
			return;
		}

		// 修改状态栏颜色
		int tintResult = StatusBarUtils.StatusBarLightMode(this);// 白色背景黑色字体
		// The white bar colour is set only when the switch to dark status-bar text returns a
		// positive result; otherwise nothing more is changed.
		if (tintResult > 0) {
			StatusBarUtils.setStatusBarColor(this, R.color.white_ff9);
		}
	}

	// ==========================
	// ==== 工具方法
	// ==========================
	/** 加载布局 **/
	public View inflateView(int resource) {
		// Inflating with a null root means the layout root's own layout parameters are not applied
		// to any parent.
		return ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
	}

	/** 自定义 Toast **/
	public void showToast(String msg, final int type) {
		try {
			// While the flag is set, a new request is dropped, not queued: two TOAST_SHORT calls
			// one second apart show only the first message.
			if (!isShowToast) {
				View view = inflateView(R.layout.toast);
				TextView tv = (TextView) view.findViewById(R.id.toast_text);
				tv.setText(msg);

				final Toast toast = new Toast(getApplicationContext());
				toast.setView(view);
				// The type goes straight to Toast, where 0 and 1 are the short and long durations,
				// matching TOAST_SHORT and TOAST_LONG.
				toast.setDuration(type);
				toast.show();
				// The thread keeps the flag set for 2000 ms for short or 4000 ms for long toasts;
				// any other type skips the sleep and clears the flag at once.
				new Thread(new Runnable() {

					@Override
					public void run() {
						isShowToast = true;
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

	/** 自定义 Toast **/
	public void showToast(String msg) {
		showToast(msg, TOAST_SHORT);
	}

	public void callActivity(Activity activity, Class<?> startClass, Bundle bundle) {
		Intent intent = new Intent(activity, startClass);
		// A null bundle is replaced by an empty one; the activity argument serves only as the
		// Intent's context, while this activity performs the start.
		intent.putExtras((bundle == null) ? new Bundle() : bundle);
		startActivity(intent);
	}

	public void showAlert(String title, String msgStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityNoTitle.this);
		builder.setTitle(title);
		builder.setMessage(msgStr);
		// Not cancelable, so only the button closes the dialog; the overload below differs only in
		// taking the button text.
		builder.setCancelable(false);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showAlert(String title, String msgStr, String btnText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityNoTitle.this);
		builder.setTitle(title);
		builder.setMessage(msgStr);
		builder.setCancelable(false);

		builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/** 字符串是否存在 **/
	protected boolean isNotNil(String value) {
		// Both null and "" count as missing, but " " counts as present because nothing is trimmed
		// here.
		return (value != null && !"".equals(value));
	}

	/** 字符串数组是否存在 **/
	protected boolean isNotNil(String[] values) {
		// Every element must be non-null and non-empty; an empty array returns true, and a null
		// array throws NullPointerException in the loop.
		for (String value : values) {
			if (value == null || "".equals(value)) {
				return false;
			}
		}
		return true;
	}

	/** 显示进度对话框 **/
	protected void showProgressDialog(String title, String message) {
		if (progDialog == null) {
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		// An empty title leaves the title unchanged, so a reused dialog keeps the title from an
		// earlier call.
		if (isNotNil(title)) {
			progDialog.setTitle(title);
		}
		progDialog.setMessage(message);
		progDialog.show();
	}

	/** 取消对话框显示 **/
	protected void dismissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/** 拨打电话 **/
	protected void ifCallAlert(final String phoneNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityNoTitle.this);
		builder.setTitle("提示").setMessage("呼叫号码【" + phoneNumber + "】？");
		builder.setCancelable(true);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// ACTION_CALL dials straight away instead of opening the dialer, and it runs only
				// after the user taps the call button.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				startActivity(callIntent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/** 判断网络是否可用 **/
	protected boolean isOnline() {
		boolean flag = false;
		ConnectivityManager con = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 设备可能没有某种网络类型，此时返回 null
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A connection still being set up counts as online; only Wi-Fi and mobile are checked, and
		// when both are off a toast explains why false is returned.
		boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		if (wifi | internet) {
			flag = true;
		} else {
			showToast("未连接到网络，请检查网络连接");
		}
		return flag;
	}

	// =================
	// 按钮背景 切换按下/弹起 效果
	// ============================
	private Drawable getDrawablePressed(Drawable drawableNormal) {
		int w = drawableNormal.getIntrinsicWidth();
		int h = drawableNormal.getIntrinsicHeight();
		// An opaque source needs no alpha channel, so the smaller RGB_565 format is used for the
		// working copy.
		Bitmap.Config config = drawableNormal.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		drawableNormal.setBounds(0, 0, w, h);
		drawableNormal.draw(canvas);
		// 颜色改变
		int colorOrg = this.getResources().getColor(R.color.common_blue_normal);
		int colorDest = this.getResources().getColor(R.color.common_blue_press);
		// Each channel above 0 is shifted by (normal - press). For example, with normal blue 200
		// and press blue 150, blue 200 becomes 150. Channels at 0 stay 0, so black and transparent
		// areas keep their color. Results are kept within 0-255.
		int diffR = Color.red(colorOrg) - Color.red(colorDest);
		int diffG = Color.green(colorOrg) - Color.green(colorDest);
		int diffB = Color.blue(colorOrg) - Color.blue(colorDest);
		// k runs in row-major order, k = i*w + j, the layout createBitmap(int[], w, h) expects;
		// with w = 3, pixel (j=1, i=2) lands at k = 7.
		int[] array = new int[w * h];
		for (int i = 0, k = 0; i < h; i++) {
			for (int j = 0; j < w; j++, k ++) {
				int color = bitmap.getPixel(j, i);
				int r = Color.red(color);
				int g = Color.green(color);
				int b = Color.blue(color);
				int alpha = Color.alpha(color);
				
				if(r>0) r = Math.min(255, Math.max(0, r - diffR));
				if(g>0) g = Math.min(255, Math.max(0, g - diffG));
				if(b>0) b = Math.min(255, Math.max(0, b - diffB));
				color = Color.argb(alpha, r, g, b);
				array[k] = color;
			}
		}
		// The output is always ARGB_8888, so each pixel's original alpha survives even when the
		// working bitmap was RGB_565.
		bitmap = Bitmap.createBitmap(array, w, h, Bitmap.Config.ARGB_8888);
		return new BitmapDrawable(this.getResources(), bitmap);
	}

	/**
	 * 设置按钮（图片）的背景根据需求<br>
	 * "drawableNormal"-正常状态时的图片<br>
	 * 自动获取"按下"状态图
	 */
	protected StateListDrawable getStateBg(Drawable drawableNormal) {
		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable uses the first state that matches, so pressed must come before
		// enabled; the empty state set is the fallback for disabled buttons.
		bg.addState(new int[] { android.R.attr.state_pressed }, getDrawablePressed(drawableNormal));
		bg.addState(new int[] { android.R.attr.state_enabled }, drawableNormal);
		bg.addState(new int[] {}, drawableNormal);
		return bg;
	}

	/** 获取资源（远程|本地） **/
	protected Drawable getDrawable(final String resourceName) {
		LogUtils.showI("开始获取资源-" + resourceName);
		Drawable resDrawable;
		// The worker thread sets the "load" entry to 0 once it finishes, after success or after
		// every source has failed; a synchronized map carries this flag between the two threads.
		final Map<String, Integer> loadMap = Collections.synchronizedMap(new HashMap<String, Integer>());
		loadMap.put("load", 1);
		final List<Drawable> drawables = new ArrayList<Drawable>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LogUtils.showI("尝试从www目录获取");
					// ".png" is added when missing, so "logo" is read as RES_WEB_IMG_PATH +
					// "logo.png".
					String imgPath = OffResUpdater.RES_WEB_IMG_PATH + resourceName;
					if (!imgPath.endsWith(".png")) {
						imgPath += ".png";
					}
					InputStream is = new FileInputStream(imgPath);
					drawables.add(Drawable.createFromResourceStream(getResources(), null, is, null));
					is.close();
					LogUtils.showI("从www目录获取成功");
				} catch (Exception e1) {
					e1.printStackTrace();
					try {
						LogUtils.showI("尝试从apk资源包获取");
						// IDHelper resolves the name to a drawable id; any exception here moves on
						// to the network attempt.
						drawables.add(getResources().getDrawable(IDHelper.getDrawable(BaseActivityNoTitle.this, resourceName)));
						LogUtils.showI("从apk资源包获取成功");
					} catch (Exception e2) {
						e2.printStackTrace();
						try {
							LogUtils.showI("尝试从服务器获取");
							// Here the name is used as a full URL, so a plain name such as "logo"
							// throws MalformedURLException and the caller ends up with the
							// placeholder image.
							InputStream is = new URL(resourceName).openStream();
							drawables.add(Drawable.createFromResourceStream(getResources(), null, is, null));
							is.close();
							LogUtils.showI("从服务器获取成功");
						} catch (Exception e3) {
							e3.printStackTrace();
						}
					}
				}
				loadMap.put("load", 0);
			}
		}).start();

		// 等待加载线程结束
		while (loadMap.get("load").intValue() == 1) {

		}
		// drawables is empty only when all three sources threw, in which case
		// R.drawable.pictures_no is returned.
		if (drawables.size() > 0) {
			resDrawable = drawables.get(0);
		} else {
			LogUtils.showI("获取资源"+resourceName+"失败");
			resDrawable = getResources().getDrawable(R.drawable.pictures_no);
		}

		return resDrawable;
	}

	/**键盘显示或隐藏
	 * @param edtText
	 * @param isShow
	 */
	protected void showSoftInput(EditText edtText,boolean isShow){
		if(isShow){
			((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
			.showSoftInput(edtText, 2);
		}else {
			// Hiding uses the field's window token, so it acts on whichever window currently holds
			// that EditText.
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0); // 隐藏键盘
		}
	}
}
