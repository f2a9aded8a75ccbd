package com.rallato.srig.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.tencent.tauth.Tencent;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.activity.h5.H5NewActivityV3NoTitle_;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.conf.option.YopOptions;
import com.rallato.srig.custom.amap.AMapActivity_;
import com.rallato.srig.custom.comm.model.Param;
import com.rallato.srig.custom.comm.okhttp.Comm;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.domain.Action;
import com.rallato.srig.custom.domain.CallBack;
import com.rallato.srig.custom.domain.MyAction;
import com.rallato.srig.custom.domain.MyControl;
import com.rallato.srig.custom.domain.MyFile;
import com.rallato.srig.custom.domain.MyInput;
import com.rallato.srig.custom.domain.MyLocation;
import com.rallato.srig.custom.domain.MyPicker;
import com.rallato.srig.custom.domain.MyPreview;
import com.rallato.srig.custom.imgpick.imageloader.ImagePickerActivity_;
import com.rallato.srig.custom.model.BasePopupWindow;
import com.rallato.srig.custom.model.CustomSwipeRefreshLayout;
import com.rallato.srig.custom.model.DocumentViewActivity_;
import com.rallato.srig.custom.model.InputActivity_;
import com.rallato.srig.custom.model.PictureViewActivity_;
import com.rallato.srig.custom.model.PopupSelectItem;
import com.rallato.srig.custom.model.PopupWindowPicker;
import com.rallato.srig.custom.model.PopupWindowSelectBottom;
import com.rallato.srig.custom.model.PopupWindowSelectTop;
import com.rallato.srig.custom.model.PopupWindowShare;
import com.rallato.srig.custom.utils.DownloadUtils;
import com.rallato.srig.custom.utils.IDHelper;
import com.rallato.srig.custom.utils.LocationUtils;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.MD5;
import com.rallato.srig.custom.utils.TimeCount;
import com.rallato.srig.fragment.ContactListFragmentV2IV;
import com.rallato.srig.fragment.FindFragmentV2;
import com.rallato.srig.frame.OffResUpdater;
import com.rallato.srig.frame.YopUtils;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.rest.Appmsgsrv8094Proxy;
import com.rallato.srig.ttopen.TTUtils;
import com.rallato.srig.utils.CacheUtils;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.AddOrRemoveContactRequest;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.response.AddOrRemoveContactResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

@EActivity
public class H5NewActivityBaseV3 extends BaseCameraActivity implements BasePopupWindow.IPopupWindowController,
		RestErrorHandler, CustomSwipeRefreshLayout.CanChildScrollUpCallback {

	/**
	 * A backAction equal to this value makes goBack finish the activity instead of running the
	 * value as script.
	 */
	private static final String ACTION_CLOSE_WEBVIEW = "CLOSE_APP";
	private static final String BRIDGE = "external";
	/**
	 * Request codes for results handled in onActivityResult, 257 to 262 in decimal;
	 * REQUEST_SCAN_CODE_2 is only reached as the crop step that follows REQUEST_SCAN_CODE.
	 */
	private static final int REQUEST_INPUT_CODE = 0x101;
	private static final int REQUEST_FILE_CODE = 0x102;
	private static final int REQUEST_IMAGES_CODE = 0x103;
	private static final int REQUEST_SCAN_CODE = 0x104;
	private static final int REQUEST_SCAN_CODE_2 = 0x105;
	private static final int REQUEST_GET_LOCATION = 0X106;

	/**
	 * Cookie names under which getBaseCookie stores the cached login Token and Uid, so pages
	 * loaded in the WebView receive them.
	 */
	public static final String COOKIE_TOKEN = "_APP_LOGIN_USER_KEY";
	public static final String COOKIE_UID = "_APP_LOGIN_UID";

	/**
	 * Tick interval in milliseconds for the page load timer; H5_TIME_OUT sets its total length.
	 */
	private static final long _1_SECOND = 1000;
	/**
	 * Root folder for downloaded js, css and png copies; each file sits in a sub-folder named
	 * after its suffix, see getCacheFilePath.
	 */
	private static final String CACHE_PATH = YopOptions.CACHE_PATH;
	private static final String MATCH_DOMAIN = YopOptions.MATCH_DOMAIN;
	private static final String[] MATCH_SUFFIXS = YopOptions.MATCH_SUFFIXS;

	/** 返回本页面时执行一次的js脚本 **/
	public static String navBackScript = null;
	/** 打开新h5页面前执行的js脚本 **/
	public static String beforeH5Script = null;
	/** 回到本页面时执行一次的js脚本（关闭设置它的页面后） **/
	public static String afterNavBackScript = null;

	/**
	 * Cookies written before loading: the two login cookies first, then any entries of the cookie
	 * extra.
	 */
	private List<Param> appCookie;

	@ViewById(R.id.webview)
	WebView webView;
	@Extra
	String url;
	@Extra
	String barTitle;
	@Extra
	String shareItem;
	@Extra
	List<Param> cookie;// 选填，所需cookie
	/**
	 * Title last shown for the loaded page; kept across loads of the same URL and cleared when
	 * onPageFinished sees a different URL.
	 */
	private String htmlTitle = null;
	/** 上一条url，如果不相同，则需要重新获得标题/重置标题栏 **/
	private String lastUrl = null;
	/**
	 * When true, the page-load title logic and initH5DefaultTitleBar leave the title bar alone.
	 */
	@Extra
	boolean noToolbar = false;
	/**
	 * Enables zoom controls and a wide viewport in WebViewTask; callH5Activity also overwrites it
	 * with the target page's zoom flag before opening that page.
	 */
	@Extra
	boolean zoom = false;
	/** 下拉刷新脚本 **/
	private String pullToRefreshScript = null;
	/** 标识H5页面是否滚到顶部 **/
	private String isH5ScrollTop = null;

	/**
	 * Popup currently built for a picker, upload menu, title menu or share sheet; each new popup
	 * replaces the reference, and item listeners dismiss through it.
	 */
	private BasePopupWindow mPopupWindow;
	@ViewById
	CustomSwipeRefreshLayout swipeLayout;
	@Pref
	LoginPrefs_ loginPrefs;
	/** 是否正在下拉刷新。用来标识swipeLayout的刷新栏显示消失 **/
	private boolean isPullToRefresh = false;
	/** shareItem中指定的分享url **/
	private String paramUrl;
	/** 当前使用的分享url **/
	private String shareUrl;

	/** h5js脚本 返回前端页面继续执行的方法 **/
	private String backAction = null;

	/**
	 * H5页面加载超时：30000
	 */
	private final long H5_TIME_OUT = 30000;

	/**
	 * 页面加载超时计时器
	 */
	private TimeCount timer;

	/**
	 * H5页面加载超时消息队列的标识：0x100
	 */
	private Handler h5TimeoutHandler = new Handler() {
		// Handles TimeCount.MSG_FINISH from the timer started in onPageStarted; onPageFinished and
		// onPause cancel that timer, so this is the path for a page still loading after
		// H5_TIME_OUT, and it swaps the page area for the timeout view.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TimeCount.MSG_FINISH:
				swipeLayout.setVisibility(View.GONE);
				rltTimeout.setVisibility(View.VISIBLE);
				if (timer != null) {
					timer.cancel();
				}
				break;

			default:
				break;
			}
		};
	};

	@ViewById
	RelativeLayout rltTimeout;

	/**
	 * Undoes the timeout screen and reloads; onPageStarted then starts a fresh timer for the
	 * reload.
	 */
	@Click(R.id.btnRefresh)
	void onBtnRefreshClicked(View view) {
		swipeLayout.setVisibility(View.VISIBLE);
		rltTimeout.setVisibility(View.GONE);
		webView.reload();
	}
	
	/**
	 * Opens the main screen on tab 0 without finishing this activity.
	 */
	@Click(R.id.btnBackMain)
	void onBtnBackMainClicked(View view){
		MainActivityV2_.intent(this).currentTabIndex(0).start();
	}

	/**
	 * Stops the load timer so a page left in the background does not flip to the timeout view;
	 * only the next onPageStarted starts a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
		}
	}

	@AfterViews
	void afterViews() {
	}

	/**
	 * Unregisters this instance from the application's activity list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
		LogUtils.showI("remove activity - " + this.getClass().getName());
	}

	/**
	 * Alternative setup: configures the WebView, registers the bridge, replaces the cookie extra
	 * with a fixed two-entry list, clears the cookie store, writes the login cookies plus that
	 * list against url, then loads url.
	 */
	@SuppressWarnings("deprecation")
	private void cookieTest() {
		WebSettings webSet = webView.getSettings();
		webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSet.setSupportZoom(false);
		webSet.setJavaScriptEnabled(true);
		webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSet.setAppCacheEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webSet.setAppCachePath(appCachePath);
		webSet.setAppCacheMaxSize(8 * 1024 * 1024);
		webSet.setDomStorageEnabled(true);
		webSet.setAllowFileAccess(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.addJavascriptInterface(new JavaScriptInterface(this), BRIDGE);

		appCookie = getBaseCookie();

		cookie = new ArrayList<Param>();
		cookie.add(new Param("name", "Jordan"));
		cookie.add(new Param("age", "28"));

		if (cookie != null && cookie.size() > 0) {
			appCookie.addAll(cookie);
		}
		if (appCookie != null && appCookie.size() > 0) {
			// The CookieSyncManager instance is created before CookieManager is used, and sync()
			// after the loop flushes the writes.
			CookieSyncManager.createInstance(webView.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.setAcceptCookie(true);
			for (Param param : appCookie) {
				cookieManager.setCookie(url, param.getName() + "=" + param.getValue());
				LogUtils.showI("添加cookie：" + param.getName() + "=" + param.getValue());
			}
			CookieSyncManager.getInstance().sync();
		}

		if (isNotNil(url))
			webView.loadUrl(url);
	}

	/**
	 * Builds a new list on each call with exactly two entries, token and uid from
	 * CacheUtils.getBaseRequest, so callers may append to it freely.
	 */
	private List<Param> getBaseCookie() {
		List<Param> cookie = new ArrayList<Param>();
		BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
		cookie.add(new Param(COOKIE_TOKEN, baseRequest.Token));
		cookie.add(new Param(COOKIE_UID, baseRequest.Uid));
		return cookie;
	}

	/**
	 * 是否本应用的页面（离线包file://或配置的服务器），只有这些页面可使用JS接口
	 */
	public static boolean isAppPage(String url) {
		// A null url is parsed as an empty string, whose scheme and host are null, so it yields
		// false. Otherwise the page counts when its scheme is file, or when its host equals the
		// host of HostPath.getHost() ignoring case; only the host is compared, so another scheme
		// or port on that host still counts while a subdomain does not.
		Uri uri = Uri.parse(url == null ? "" : url);
		return "file".equals(uri.getScheme()) || Uri.parse(HostPath.getHost()).getHost().equalsIgnoreCase(uri.getHost());
	}

	/**
	 * 非本应用的页面交给系统浏览器打开并返回true；本应用的页面返回false，由当前WebView打开
	 */
	public static boolean openOutsidePage(Context context, String url) {
		// Returns true for every non-app URL even when no activity can open it, because the
		// ActivityNotFoundException is swallowed; the WebView then loads nothing.
		if (isAppPage(url)) {
			return false;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
		return true;
	}

	/**
	 * 将标题栏重置为默认样式
	 */
	private void initH5DefaultTitleBar() {
		// Called from onPageStarted when the URL changes, so buttons and titles set by the
		// previous page through setToolBarItems do not carry over.
		if (!noToolbar && (bar.isShowing())) {
			btnBack.setVisibility(View.VISIBLE);
			// 上一页面可能通过setToolBarItems改了返回键的点击，恢复为默认返回
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
			btnLeft.setVisibility(View.GONE);
			btnClose.setVisibility(View.GONE);
			txtTitle.setText("");
			imgTitle.setVisibility(View.GONE);// 因设置了clickable，不得已在此影藏
			lltTitle.setClickable(false);
			btnRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the extension for the first entry of MATCH_SUFFIXS found anywhere in url, or null
	 * when none is found. For an entry ".js" and a url ending in "/app.js?v=2", lastIndexOf points
	 * at the dot, the text after it is "js?v=2", and cutting at the question mark gives "js".
	 */
	private String getSuffix(String url) {
		String suffix = null;
		for (String matchSuffix : MATCH_SUFFIXS) {
			if (url.contains(matchSuffix)) {
				// The +1 drops only the first character of the matched entry, so the result starts
				// right after it.
				suffix = url.substring(url.lastIndexOf(matchSuffix) + 1);

				if (suffix.contains("?")) {
					suffix = suffix.substring(0, suffix.indexOf("?"));
				}

			} else {
				continue;
			}
			break;
		}
		return suffix;
	}

	/**
	 * Returns the cached copy at CACHE_PATH + getCacheFilePath + getCacheFileName as a UTF-8
	 * stream typed mimeType; when the file cannot be opened, the response passed in, which is what
	 * the base WebViewClient produced, is returned unchanged, and onLoadResource downloads the
	 * file for next time.
	 */
	private WebResourceResponse getReplaceRes(String mimeType, String url, WebResourceResponse response) {
		try {
			String cacheFilePath = CACHE_PATH + getCacheFilePath(url) + getCacheFileName(url);
			response = new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(cacheFilePath));
			LogUtils.showI("shouldInterceptRequest()-替换文件:" + cacheFilePath);
		} catch (IOException e) {

			if (e instanceof FileNotFoundException) {
				LogUtils.showI("shouldInterceptRequest()-缓存文件不存在，将在onLoadResource()时下载");
			}

		}
		return response;
	}

	/**
	 * 根据url，下载缓存文件
	 * 
	 * @param url
	 */
	private void saveCacheFile(final String url) {
		// Downloads on a new thread per call, to the same path getReplaceRes reads from, so a
		// later request for that URL can be served locally.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String filePath = CACHE_PATH + getCacheFilePath(url);
				String fileName = getCacheFileName(url);
				YopUtils.downloadFile(filePath, fileName, url);
			}

		}).start();
	}

	/**
	 * 得到文件名
	 * 
	 * @param url
	 * @return 文件名
	 */
	private String getCacheFileName(String url) {

		// The name is new MD5(url).mac32(), a dot and the suffix; the whole url, query included,
		// is passed to MD5, and a null suffix turns into the text "null" through string
		// concatenation.
		return new MD5(url).mac32() + "." + getSuffix(url);
	}

	/**
	 * 得到保存路径
	 * 
	 * @param url
	 * @return 文件路径
	 */
	private String getCacheFilePath(String url) {
		// One folder per suffix, e.g. "/js/", so a script's full path is CACHE_PATH + "/js/" +
		// name.
		return "/" + getSuffix(url) + "/";
	}

	private void callBack(CallBack callBack) {
		callBack(callBack, null);
	}

	/**
	 * Sends a result to the page by loading javascript:method('json'). The callback's own param
	 * becomes a map, plusParam is merged over it so its keys win, and the map is serialized again.
	 * Example: method onDone, param {"id":1}, plusParam {state=success} gives
	 * onDone('{"id":1,"state":"success"}'), with key order as the HashMap yields it. A null
	 * callBack does nothing.
	 */
	private void callBack(CallBack callBack, HashMap<String, Object> plusParam) {

		if (callBack != null) {
			ObjectMapper mapper = new ObjectMapper();

			String param = "";
			HashMap<String, Object> map = null;

			try {
				if (callBack.getParam() != null && isNotNil(callBack.getParam().toString())) {
					// Writing then reading turns the param, whatever its Java type, into a plain
					// HashMap that plusParam can merge into; a param that is not a JSON object
					// makes readValue throw.
					map = mapper.readValue(mapper.writeValueAsString(callBack.getParam()), HashMap.class);
				}

				if (map == null) {
					map = new HashMap<String, Object>();
				}
				if (plusParam != null) {
					map.putAll(plusParam);
				}
				param = mapper.writeValueAsString(map);
			} catch (Exception e) {
				// On any conversion failure plusParam is dropped and param's toString is sent as
				// is; with a null param the page receives an empty string.
				if (callBack.getParam() != null)
					param = callBack.getParam().toString();
			}

			// 转义反斜杠和单引号，避免参数内容破坏JS字符串
			param = param.replace("\\", "\\\\").replace("'", "\\'");
			// Example of the escaping: a value it's is written as it\'s and a single backslash as
			// two, so the quoted argument stays one JavaScript string.
			LogUtils.showI("javascript:" + callBack.getMethod() + "('" + param + "');");
			webView.loadUrl("javascript:" + callBack.getMethod() + "('" + param + "');");
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items map to H5 actions under the key "MENU_ID_" plus the item id, e.g. MENU_ID_3;
		// items without an entry only reach the superclass.
		Action action = actionMap.get("MENU_ID_" + item.getItemId());
		if (action != null)
			callBack(action.getCallback());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		// The back key is always consumed here, so the system never finishes the activity
		// directly; goBack decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}

	@Override
	public void returnFront(MyControl control, HashMap<String, Object> param) {
		callBack(control.getCallback(), param);
	}

	@Override
	public void setTitleImg(int imgResId) {
		imgTitle.setImageDrawable(getStateBg(getResources().getDrawable(imgResId)));
	}

	/**
	 * Configures the right button from {type, actions}. For type btn only the first action is
	 * used: a non-empty text shows txtMore, otherwise imgMore with the named icon or a default add
	 * icon, and a click sends that action's callback. For type mnu the actions fill actionList and
	 * menuR becomes -1 for the options menu. Empty or unparsable JSON leaves txtMore and imgMore
	 * hidden.
	 */
	private void changeTitleBar(String jsonParam) {
		txtMore.setVisibility(View.GONE);
		imgMore.setVisibility(View.GONE);
		if (!isNotNil(jsonParam)) {
			menuR = 0;
		} else {
			ObjectMapper mapper;
			mapper = new ObjectMapper();
			myAction = null;
			try {
				myAction = mapper.readValue(jsonParam, MyAction.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (myAction != null) {
				if ("btn".equals(myAction.getType())) {
					final Action action = myAction.getActions().get(0);
					if (isNotNil(action.getText())) {
						menuR = 0;
						btnMore.setVisibility(View.VISIBLE);
						txtMore.setVisibility(View.VISIBLE);
						txtMore.setText(action.getText());
						btnMore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								callBack(action.getCallback());
							}
						});
					} else {
						menuR = 0;
						btnMore.setVisibility(View.VISIBLE);
						imgMore.setVisibility(View.VISIBLE);
						if (isNotNil(action.getIcon())) {
							imgMore.setImageDrawable(getStateBg(getResources().getDrawable(
									IDHelper.getDrawable(getApplicationContext(), action.getIcon()))));
						} else {
							imgMore.setImageDrawable(getStateBg(getResources().getDrawable(
									R.drawable.app_panel_add_icon)));
						}
						btnMore.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								callBack(action.getCallback());
							}
						});
					}
				} else if ("mnu".equals(myAction.getType())) {
					menuR = -1;
					actionList.clear();
					actionList.addAll(myAction.getActions());
				}
			}
		}

		// Forces the options menu to be rebuilt so changes to menuR and actionList take effect.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * Opens InputActivity with the parsed MyInput; the typed value comes back under
	 * REQUEST_INPUT_CODE and goes to the input's callback as value. The JSON needs a callback
	 * object, since the logging reads it before the activity starts.
	 */
	private void showEdit(String jsonParam) {
		if (isNotNil(jsonParam)) {
			ObjectMapper mapper = new ObjectMapper();
			MyInput edit = null;
			try {
				edit = mapper.readValue(jsonParam, MyInput.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (edit != null) {
				LogUtils.showI("edit.type=" + edit.getType());
				LogUtils.showI("edit.hint=" + edit.getHint());
				LogUtils.showI("edit.value=" + edit.getValue());
				LogUtils.showI("edit.size=" + edit.getSize());
				LogUtils.showI("edit.regex=" + edit.getRegex());
				LogUtils.showI("edit.text=" + edit.getText());
				LogUtils.showI("edit.callback.method=" + edit.getCallback().getMethod());
				LogUtils.showI("edit.callback.param=" + edit.getCallback().getParam());
				InputActivity_.intent(this).input(edit).startForResult(REQUEST_INPUT_CODE);
			}
		}
	}

	private void showPicker(String jsonParam) {
		if (isNotNil(jsonParam)) {
			ObjectMapper mapper = new ObjectMapper();
			MyPicker picker = null;
			try {
				picker = mapper.readValue(jsonParam, MyPicker.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (picker != null) {
				LogUtils.showI("picker.type=" + picker.getType());
				LogUtils.showI("picker.hint=" + picker.getHint());
				LogUtils.showI("picker.value=" + picker.getValue());
				LogUtils.showI("picker.min=" + picker.getMin());
				LogUtils.showI("picker.max=" + picker.getMax());
				LogUtils.showI("picker.text=" + picker.getText());
				LogUtils.showI("picker.callback.method=" + picker.getCallback().getMethod());
				LogUtils.showI("picker.callback.param=" + picker.getCallback().getParam());
				// The picker popup receives half the screen height as its vertical offset; like
				// showEdit, the logging reads the callback first.
				int offy = getScreenHeight() / 2;
				mPopupWindow = new PopupWindowPicker(this, picker, offy);
				mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
			}
		}
	}

	/**
	 * Priority order: a pending backAction from setBack, then WebView history, then closing.
	 * CLOSE_APP finishes at once; any other script runs once and is cleared, so the next back
	 * press behaves normally again.
	 */
	protected void goBack() {
		if (isNotNil(backAction)) {
			if (ACTION_CLOSE_WEBVIEW.equals(backAction)) {
				finish();
			} else {
				webView.loadUrl("javascript:" + backAction);
				backAction = null;
			}
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}

	}

	/**
	 * Type pic opens the picture viewer; every other type, including a missing one, opens the
	 * document viewer.
	 */
	private void showPreview(String jsonParam) {
		if (isNotNil(jsonParam)) {
			ObjectMapper mapper = new ObjectMapper();
			MyPreview myPreview = null;
			try {
				myPreview = mapper.readValue(jsonParam, MyPreview.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (myPreview != null) {
				LogUtils.showI("myPreview.url=" + myPreview.getUrl());
				LogUtils.showI("myPreview.type=" + myPreview.getType());
				LogUtils.showI("myPreview.docName=" + myPreview.getDocName());
				LogUtils.showI("myPreview.downloadUrl=" + myPreview.getDownloadUrl());
				LogUtils.showI("myPreview.size=" + myPreview.getSize());
				LogUtils.showI("myPreview.isPreview=" + myPreview.isIsPreview());
				if ("pic".equals(myPreview.getType())) {
					PictureViewActivity_.intent(this).myPreview(myPreview).start();
				} else {
					DocumentViewActivity_.intent(this).myPreview(myPreview).start();
				}
			}
		}
	}

	// 上传文件功能-------------------------
	/**
	 * 调用文件选择软件来选择文件 *
	 * 
	 * @return void
	 */
	private void showChooseFile() {
		// Wraps the file picker intent in a system chooser; the picked file returns as
		// REQUEST_FILE_CODE, and if no app can handle the intent the page gets no callback.
		Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), "选择文件");
		try {
			startActivityForResult(intent, REQUEST_FILE_CODE);
		} catch (ActivityNotFoundException ex) {
		}

	}

	/**
	 * Shows the bottom menu for camera, gallery and file uploads. The JSON may carry items with
	 * the names camera, photo and file, and method with an optional param for the success
	 * callback; without method no new handler is registered, yet the menu still appears.
	 * needSelectFile matters only when items is absent.
	 */
	private void showUploadMenu(String jsonParam, boolean needSelectFile) {
		String[] items = null;
		CallBack callBack;
		if (isNotNil(jsonParam)) {

			try {
				JsonNode node = Utils.readTree(jsonParam);
				String itemsStr = null;
				JsonNode itemsNode = node.get("items");
				if (itemsNode != null) {
					itemsStr = itemsNode.toString();
					LogUtils.showI("items=" + itemsStr);

					items = Utils.readValue(itemsStr, String[].class);
				} else {
					LogUtils.showI("items为空，使用缺省选项");
				}

				callBack = new CallBack();
				callBack.setMethod(node.get("method").asText());
				callBack.setParam(node.get("param"));

				if (callBack != null) {
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());

					// Registered through setHandler before any choice is made; it reports upload
					// outcomes and, for both OK codes, returns the uploaded files in msg.obj to
					// the page as arr with state success. After a photo upload the temporary
					// protraitFile is deleted.
					Handler mHandler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							switch (msg.what) {
							case UPLOAD_PHOTO_OK:
								showToast("上传照片成功！");
								try {
									if (protraitFile.exists()) {
										protraitFile.delete();
										LogUtils.showI("已删除临时照片文件:" + protraitFile.getAbsolutePath());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case UPLOAD_PHOTO_FAIL:
								showToast("上传照片失败");
								break;
							case UPLOAD_FILE_OK:
								showToast("上传文件成功！");
								break;
							case UPLOAD_FILE_FAIL:
								showToast("上传文件失败");
								break;
							default:
								break;
							}

							/* 上传成功后回调H5 */
							if (msg.what == UPLOAD_PHOTO_OK || msg.what == UPLOAD_FILE_OK) {
								@SuppressWarnings("unchecked")
								List<MyFile> files = (List<MyFile>) msg.obj;
								HashMap<String, Object> plusParam = new HashMap<String, Object>();
								plusParam.put("state", "success");
								plusParam.put("arr", files);
								callBack(callBack, plusParam);
							}

						}
					};
					setHandler(mHandler);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		List<PopupSelectItem> list = new ArrayList<PopupSelectItem>();
		// Records which action each visible row triggers, keyed by the row's position at
		// insertion, so filtered or reordered items still work. Example: items ["file","camera"]
		// gives row 0 to 258 and row 1 to 256. Unknown names add nothing, and a repeated name adds
		// a second row with the same code.
		final HashMap<Integer, Integer> clickMap = new HashMap<Integer, Integer>();
		if (items != null && items.length > 0) {
			for (String item : items) {
				// 按实际加入菜单的行号记录其功能
				if ("camera".equals(item)) {
					clickMap.put(list.size(), 256);
					list.add(new PopupSelectItem("拍照"));
				}
				if ("photo".equals(item)) {
					clickMap.put(list.size(), 257);
					list.add(new PopupSelectItem("选择照片"));
				}
				if ("file".equals(item)) {
					clickMap.put(list.size(), 258);
					list.add(new PopupSelectItem("选择文件"));
				}
			}
		} else {
			// Default menu when items is missing or empty.
			list.add(new PopupSelectItem("拍照"));
			clickMap.put(0, 256);
			list.add(new PopupSelectItem("选择照片"));
			clickMap.put(1, 257);
			if (needSelectFile) {
				list.add(new PopupSelectItem("选择文件"));
				clickMap.put(2, 258);
			}
		}

		mPopupWindow = new PopupWindowSelectBottom(this, list);
		((PopupWindowSelectBottom) mPopupWindow).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 256 starts the camera with request code 1, whose result is uploaded with
				// uploadNewPhoto(); 257 calls startImagePick, and a REQUEST_IMAGE_PICK result is
				// cropped under code 0 and then uploaded; 258 opens the file chooser.
				switch (clickMap.get(position)) {
				case 256:
					startActionCamera(1);
					break;
				case 257:
					startImagePick();
					break;
				case 258:
					showChooseFile();
					break;

				default:
					break;
				}

				((PopupWindowSelectBottom) mPopupWindow).dismiss();
			}
		});

		mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
	}

	/**
	 * 多图选择 *
	 * 
	 * @return void
	 */
	private void multiImagePick() {
		// Starts the multi-image picker; the selection returns under REQUEST_IMAGES_CODE and goes
		// to uploadMultiImage.
		ImagePickerActivity_.intent(this).startForResult(REQUEST_IMAGES_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are dispatched; a cancelled or failed result skips every branch
		// and the superclass call at the end as well.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				uploadNewPhoto(data);
				break;
			case 1:
				uploadNewPhoto();
				break;
			case REQUEST_IMAGE_PICK:
				// Crops the picked image and asks for the crop under code 0, whose result is
				// uploaded.
				startActionCrop(data.getData(), 0);
				break;
			case REQUEST_SCAN_CODE:
				// Second step of card scanning: the camera photo at origUri is cropped, and the
				// crop returns under REQUEST_SCAN_CODE_2.
				startActionCrop(origUri, REQUEST_SCAN_CODE_2);
				break;
			case REQUEST_SCAN_CODE_2:
				scanCardProII();
				break;
			case REQUEST_FILE_CODE:
				uploadNewFile(data);
				break;
			case REQUEST_INPUT_CODE:
				if (resultCode == RESULT_OK && data != null) {
					// InputActivity returns the original MyControl as control and the typed text
					// as param; the text goes to the control's callback as value.
					MyControl control = (MyControl) data.getSerializableExtra("control");
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("value", data.getStringExtra("param"));
					callBack(control.getCallback(), param);
				}
				break;
			case REQUEST_IMAGES_CODE:
				uploadMultiImage(data);
				break;

			/* 签到 */
			case SignInActivity.REQUEST_SIGN_IN:
			case SignInActivity.REQUEST_SIGN_OUT:
			case SignInActivity.REQUEST_SIGN_OUTSIDE:
				if (data != null) {
					// Sign-in screens report success as the string "true" under succeed; on
					// success the current page is reloaded by loading its own URL.
					if ("true".equals(data.getExtras().get("succeed"))) {
						LogUtils.showI("打卡成功，刷新当前页面");
						webView.loadUrl(webView.getUrl());
					}
				}
				break;
			case REQUEST_GET_LOCATION:
				if (resultCode == RESULT_OK && data != null) {
					// The map screen started by getCurrentLocationInfo sends back its callback and
					// the chosen MyLocation, which reaches the page as location.
					CallBack callBack = (CallBack) data.getSerializableExtra("callback");
					MyLocation location = (MyLocation) data.getSerializableExtra("location");
					HashMap<String, Object> plusParam = new HashMap<String, Object>();
					plusParam.put("location", location);
					callBack(callBack, plusParam);
				}
				break;
			default:
				// Unmatched request codes go to the third-party SDK's result handler with
				// TTUtils.uiListener.
				Tencent.onActivityResultData(requestCode, resultCode, data, TTUtils.uiListener);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * 先注册识别结果的回调，再拍摄名片照片
	 * 
	 * @param jsonParam
	 */
	private void scanCardNtv(final String jsonParam) {
		// Scanning is split across two results: this registers a handler that forwards the
		// recognition map to the page as result, then starts the camera under REQUEST_SCAN_CODE.
		// If the JSON does not bind to CallBack, no handler is registered but the camera still
		// opens.
		if (isNotNil(jsonParam)) {

			try {
				final CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
				Handler mHandler = new Handler() {
					@SuppressWarnings("unchecked")
					public void handleMessage(android.os.Message msg) {
						HashMap<String, Object> plusParam = new HashMap<String, Object>();
						plusParam.put("result", (HashMap<String, String>) msg.obj);
						callBack(callBack, plusParam);
					}
				};
				setHandler(mHandler);
			} catch (Exception e1) {

			}
			startActionCamera(REQUEST_SCAN_CODE);
		}
	}

	private void scanCardProII() {
		// Last scan step: compresses the cropped photo at protraitPath with compressImage, uploads
		// it with the cached Uid and Token, and shows a progress dialog until the reply handler
		// runs.
		compressImage(800, 600, 200 * 1024, true);

		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		LogUtils.showD("上传名片照片");
		LogUtils.showD("scanCardTest() cropUri:" + cropUri);
		int fileSize = getFileSize(protraitFile);
		LogUtils.showD("文件大小:" + fileSize);

		// Reply handler: deletes the temporary photo, closes the dialog and reduces data, a map of
		// string lists, to the first element of each list. Example:
		// {"title":["Manager","Mgr"],"tel":[]} becomes {title=Manager}, since empty lists are
		// skipped. The result goes to mHandler as msg.obj, in the HashMap<String,String> shape
		// that the handler built in scanCardNtv casts it to.
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				/* 删除保存的照片 */
				if (protraitFile.exists()) {
					protraitFile.delete();
					LogUtils.showI("已删除临时名片文件:" + protraitFile.getAbsolutePath());
				}

				dismissProgressDialog();

				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) Response.getInstance().getResponse(msg,
						H5NewActivityBaseV3.this);
				if (map != null) {
					String repJson = map.get("data").toString();
					@SuppressWarnings("unchecked")
					HashMap<String, List<String>> tmpMap = Utils.readValue(repJson, HashMap.class);
					if (tmpMap != null) {
						HashMap<String, String> resultMap = new HashMap<String, String>();
						Iterator<Map.Entry<String, List<String>>> iterator = tmpMap.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, List<String>> entry = iterator.next();
							try {
								List<String> values = entry.getValue();
								if (values.size() > 0) {
									resultMap.put(entry.getKey().toString(), values.get(0));
								}
							} catch (Exception e) {

							}
						}
						Message nMessage = new Message();
						nMessage.obj = resultMap;
						mHandler.sendMessage(nMessage);
					}

				}

			}
		};

		showProgressDialog("请稍侯", "名片信息识别中…");

		BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
		Request.getInstance().scanCard(baseRequest.Uid, baseRequest.Token, protraitPath, handler);
	}

	/**
	 * Starts a one-off location request; once LocationUtils sends MSG_LOCATION_FINISH, the
	 * callback receives LocationUtils.getLocation() under location. Other message codes are
	 * ignored.
	 */
	private void getCurrentLocation(String jsonParam) {
		if (isNotNil(jsonParam)) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				final CallBack callBack = mapper.readValue(jsonParam, CallBack.class);
				if (callBack != null) {
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());

					Handler mHandler = new Handler() {
						// Overriding dispatchMessage instead of handleMessage means every message
						// is handled right here by its what code, and a Runnable posted to this
						// handler is not run.
						public void dispatchMessage(android.os.Message msg) {
							switch (msg.what) {
							case LocationUtils.MSG_LOCATION_FINISH:
								MyLocation location = LocationUtils.getLocation();
								HashMap<String, Object> plusParam = new HashMap<String, Object>();
								plusParam.put("location", location);
								callBack(callBack, plusParam);
								break;
							default:
								break;
							}

						};
					};

					LocationUtils loc = new LocationUtils(this.getApplicationContext(), mHandler);
					loc.start();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A JSON that binds to CallBack opens the map for picking, with the result coming back under
	 * REQUEST_GET_LOCATION; JSON that Jackson cannot bind to CallBack is treated as a location to
	 * display instead.
	 */
	private void getCurrentLocationInfo(String jsonParam) {
		if (isNotNil(jsonParam)) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				CallBack callBack = mapper.readValue(jsonParam, CallBack.class);
				if (callBack != null) {
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());
					AMapActivity_.intent(this).callback(callBack).startForResult(REQUEST_GET_LOCATION);
				}

			} catch (Exception e) {
				/* 不是回调参数时，按显示指定位置处理 */
				setCurrentLocationInfo(jsonParam);
			}
		}
	}

	/**
	 * Expects {"location":{"lng":..,"lat":..,"addr":..}}; all three fields are required, since a
	 * missing one throws, the exception is swallowed and no map opens.
	 */
	private void setCurrentLocationInfo(String jsonParam) {
		try {
			JsonNode rootNode = Utils.readTree(jsonParam);
			JsonNode locationNode = rootNode.get("location");
			if (locationNode != null) {
				double lng = locationNode.get("lng").asDouble();
				double lat = locationNode.get("lat").asDouble();
				String addr = locationNode.get("addr").asText();

				AMapActivity_.intent(this).lng(lng).lat(lat).addr(addr).start();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Opens a native screen chosen by id, with optional title and param read alongside. This
	 * overload takes a JSON string; a call with an Intent, as in addPhoneContact, still reaches
	 * Activity.startActivity. An unparsable string or a missing or unknown id does nothing.
	 */
	private void startActivity(String jsonParam) {
		JsonNode rootNode = null;
		String id = null;
		String title = "";
		JsonNode paramNode = null;
		try {
			rootNode = Utils.readTree(jsonParam);
			try {
				id = rootNode.get("id").asText();
			} catch (Exception e) {
				LogUtils.showI("openWin:没有获取到id");
			}
			try {
				title = rootNode.get("title").asText();
			} catch (Exception e) {
				LogUtils.showI("openWin:没有获取到title");
			}
			try {
				paramNode = rootNode.get("param");
			} catch (Exception e) {
				LogUtils.showI("openWin:没有获取到param");
			}

		} catch (Exception e) {
			// ignore
		}

		if (rootNode != null && isNotNil(id)) {
			switch (id) {

			case "SignIn":
				// 签到
				int signType = paramNode == null ? 0 : paramNode.path("signType").asInt();
				// Only sign types 1, 2 and 3 are accepted, mapped to REQUEST_SIGN_IN,
				// REQUEST_SIGN_OUT and REQUEST_SIGN_OUTSIDE, whose results reload the page in
				// onActivityResult; path() gives 0 for a missing key, so such a call is ignored.
				if (signType == 1 || signType == 2 || signType == 3) {
					SignInActivity_.intent(this).signType(signType)
							.startForResult((signType == 1) ? SignInActivity.REQUEST_SIGN_IN : ((signType == 2) ? SignInActivity.REQUEST_SIGN_OUT : SignInActivity.REQUEST_SIGN_OUTSIDE));
				}
				break;

			case "BindMobile":
				// 绑定手机
				AccountSettingActivity_.intent(this).accountFragmentFlag(1).start();
				break;

			// Switching needs more than one company in loginPrefs; otherwise only a toast is
			// shown.
			case "SwitchCompany":
				// 切换公司
				if (loginPrefs.currentCompanyCount().get() > 1) {
					ChangeMyTenantActivity_.intent(this).isJoinActivity(false).title(title).start();
				} else {
					showToast("您仅关联了该家公司，无法切换");
				}
				break;

			case "Feedback":
				// 意见反馈
				FeedbackActivity_.intent(this).start();
				break;

			case "UpdatePassword":
				// 修改密码
				AccountSettingActivity_.intent(this).accountFragmentFlag(3).start();
				break;

			case "Chat":
				Member member_me;
				// Chat targets the member last shown in the contact detail, read from the static
				// ContactListFragmentV2IV.currentDetailMember; with none set nothing opens.
				Member toMember = ContactListFragmentV2IV.currentDetailMember;
				if (toMember != null) {
					member_me = MyApplication.getInstance().getLocalMember();
					ChatActivity_.intent(this).localUserName(member_me.UserName).remoteUserName(toMember.UserName)
							.remoteDisplayName(toMember.NickName).start();
				}
				break;
			case "Home":
				MainActivityV2_.intent(this).start();
				break;
			case "Discovery":
				if (paramNode != null) {
					try {
						// reload sets the discovery tab's refresh flag before the main screen
						// opens on tab 3; a param without reload leaves the flag as it was.
						FindFragmentV2.needRefresh = paramNode.get("reload").asBoolean();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				MainActivityV2_.intent(this).currentTabIndex(3).start();

				break;
			case "App":
				try {
					// Chat needs topic, userName and nickName; nickName is read only so that its
					// absence throws. Any missing field drops into the catch, which opens
					// param.url as an H5 page instead; if that also fails nothing happens.
					String topic = paramNode.get("topic").asText();
					String userName = paramNode.get("userName").asText();
					paramNode.get("nickName").asText();

					Member member_yixin = MyApplication.getInstance().getLocalMember(); // 获取本地账号
					ChatActivity_.intent(this).localUserName(member_yixin.UserName).remoteUserName(userName)
							.remoteDisplayName(topic).start();
				} catch (Exception e) {
					try {
						e.printStackTrace();
						String url = paramNode.get("url").asText();
						callH5Activity(url);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 调用h5窗口
	 * 
	 * @param jsonParam
	 */
	private void callH5Activity(String jsonParam) {
		// h5js脚本
		if (isNotNil(beforeH5Script)) {
			// beforeH5Script runs on the current page before the new H5 page opens; it is not
			// cleared here, so it runs again on each later openH5 until replaced.
			LogUtils.showI("执行beforeH5脚本:" + beforeH5Script);
			webView.loadUrl("javascript:" + beforeH5Script);
		}

		// Three input forms: text starting with http is opened as a URL; a JSON object gives html
		// and options; text for which Utils.readTree returns null is taken as a path inside the
		// offline package. jsonParam must not be null.
		if (jsonParam.startsWith("http")) {
			H5NewActivityV3_.intent(this).url(jsonParam).start();
		} else {
			final JsonNode rootNode = Utils.readTree(jsonParam);
			if (rootNode != null) {
				String html = null;
				// noBar starts true, so JSON without noToolbar opens the no-title activity; in the
				// else branch below noBar is therefore false.
				boolean noBar = true;
				String barTitle = null;
				String shareItem = null;
				try {
					html = rootNode.get("html").asText();
					if (!html.startsWith("http")) {
						html = "file:///" + OffResUpdater.RES_WEB_PATH + html;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					noBar = rootNode.get("noToolbar").asBoolean();
				} catch (Exception e) {
					LogUtils.showI("没有noToolbar");
				}

				try {
					barTitle = rootNode.get("title").asText();
				} catch (Exception e) {
					LogUtils.showI("没有title");
				}

				try {
					shareItem = rootNode.get("shareItem").toString();
				} catch (Exception e) {
					LogUtils.showI("没有shareItem");
				}

				/* 返回本页面时需要执行的js脚本 */
				try {
					// backjs goes into the static navBackScript, which onResume runs once on the
					// instance that resumes next, normally this one after the new page closes.
					navBackScript = rootNode.get("backjs").asText();
				} catch (Exception e) {
					LogUtils.showI("没有backjs");
				}

				try {
					// Writes this activity's own zoom field, which is then passed to the new page;
					// a missing flag sets it to false.
					zoom = rootNode.get("zoom").asBoolean();
				} catch (Exception e) {
					zoom = false;
					LogUtils.showI("没有zoom，默认false");
				}

				if (isNotNil(html)) {
					// Title, toolbar flag and shareItem go only to the titled activity; the
					// no-title activity receives url and zoom alone.
					if (noBar) {
						H5NewActivityV3NoTitle_.intent(this).url(html).zoom(zoom).start();
					} else {
						H5NewActivityV3_.intent(this).url(html).zoom(zoom).noToolbar(noBar).barTitle(barTitle)
								.shareItem(shareItem).start();
					}
				}

			} else {
				H5NewActivityV3_.intent(this).url("file:///" + OffResUpdater.RES_WEB_PATH + jsonParam).start();
			}
		}
	}

	/**
	 * 插入联系人
	 * 
	 * @param jsonParam
	 */
	private void addPhoneContact(String jsonParam) {
		// Needs name and mobile keys; a missing one makes toString throw. The system contact
		// editor opens with both values filled in.
		HashMap<String, Object> map = Utils.readValue(jsonParam, HashMap.class);
		String name = map.get("name").toString();
		String mobile = map.get("mobile").toString();
		Intent it = new Intent(Intent.ACTION_INSERT,
				android.net.Uri.withAppendedPath(android.net.Uri.parse("content://com.android.contacts"), "contacts"));
		it.setType("vnd.android.cursor.dir/person");
		it.putExtra("name", name);
		it.putExtra("phone", mobile);
		// Intent argument, so this resolves to Activity.startActivity and not to the JSON overload
		// above.
		startActivity(it);
	}

	/**
	 * 拨打电话
	 * 
	 * @param phoneNumber
	 */
	private void callUp(String phoneNumber) {
		// Asks before dialing; confirming uses ACTION_CALL, which places the call directly instead
		// of opening the dialer.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("呼叫号码【" + phoneNumber + "】？");
		builder.setCancelable(true);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));// 直接呼叫
				startActivity(callIntent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 发送短信
	 * 
	 * @param phone
	 * @param msg
	 */
	private void sendMessage(String phone, String msg) {
		// Opens the messaging app addressed to phone with msg as body; sendSms passes an empty
		// body.
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msg);
		startActivity(intent);
	}

	private void getBaseRequest(String jsonParam) {
		if (isNotNil(jsonParam)) {
			// Replies with the cached BaseRequest fields, turned into a map by a JSON round trip,
			// plus serverIP, yopPort, appPort and tenantId, all merged into the page's callback.
			CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
			HashMap<String, Object> plusParam = new HashMap<String, Object>();
			BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
			plusParam.putAll(Utils.readValue(Utils.writeValueAsString(baseRequest), HashMap.class));
			plusParam.put("serverIP", HostPath.getBaseRequestServerIp());
			plusParam.put("yopPort", HostPath.getBaseRequestYopPort());
			plusParam.put("appPort", HostPath.getBaseRequestAppPort());
			plusParam.put("tenantId", loginPrefs.currentCompanyId().get());
			callBack(callBack, plusParam);
		}
	}

	/**
	 * 根据H5传入的参数初始化标题栏
	 * 
	 * @param jsonParam
	 */
	private void initTitleBar(String jsonParam) {
		// Applies setToolBarItems JSON with optional back, left, middle, more and right nodes. A
		// node whose hidden is true hides its view; a node without hidden, or with hidden false,
		// shows it and wires its title, icon and click. An absent node leaves its view as it was,
		// which is why initH5DefaultTitleBar resets the bar between pages.
		JsonNode rootNode = Utils.readTree(jsonParam);
		if (rootNode != null) {

			JsonNode backNode = null;
			JsonNode hiddenNode = null;

			backNode = rootNode.get("back");
			if (backNode != null) {
				hiddenNode = backNode.get("hidden");
				// The test reads as: hidden is present and truthy. Example: {"hidden":false} and
				// {} both show the button.
				if (hiddenNode != null && (hiddenNode == null || hiddenNode.asBoolean())) {
					LogUtils.showI("隐藏返回按钮");
					btnBack.setVisibility(View.GONE);
				} else {
					LogUtils.showI("显示返回按钮");
					btnBack.setVisibility(View.VISIBLE);
					btnLeft.setVisibility(View.GONE);
					setTitleOnClick(btnBack, backNode, RelativeLayout.ALIGN_PARENT_LEFT);
				}
			}

			// The left node is read only when the back button is hidden, since both sit at the
			// parent's left edge.
			if (btnBack.getVisibility() == View.GONE) {
				LogUtils.showI("返回按钮隐藏，获取左按钮");

				JsonNode leftNode = rootNode.get("left");
				if (leftNode != null) {
					hiddenNode = leftNode.get("hidden");
					if (hiddenNode != null && (hiddenNode == null || hiddenNode.asBoolean())) {
						LogUtils.showI("隐藏左按钮");
						btnLeft.setVisibility(View.GONE);
					} else {
						LogUtils.showI("显示左按钮");
						btnLeft.setVisibility(View.VISIBLE);

						String title = null;
						String iconName = null;

						JsonNode titleNode = leftNode.get("title");
						JsonNode iconNode = leftNode.get("icon");

						// A present but empty title shows the text view without changing its text,
						// and an absent title hides it; icons follow the same rule.
						if (titleNode != null) {
							txtLeft.setVisibility(View.VISIBLE);
							if (isNotNil(titleNode.asText())) {
								title = titleNode.asText();
								txtLeft.setText(title);
							}
						} else {
							txtLeft.setVisibility(View.GONE);
						}

						if (iconNode != null) {
							imgLeft.setVisibility(View.VISIBLE);
							if (isNotNil(iconNode.asText())) {
								iconName = iconNode.asText();
								imgLeft.setImageDrawable(getStateBg(getDrawable(iconName)));
							}
						} else {
							imgLeft.setVisibility(View.GONE);
						}
						setTitleOnClick(btnLeft, leftNode, RelativeLayout.ALIGN_PARENT_LEFT);
					}
				}
			}

			// Middle title; its clickability, colour and arrow are set in setTitleOnClick
			// depending on actions or callback.
			JsonNode middleNode = rootNode.get("middle");
			if (middleNode != null) {
				hiddenNode = middleNode.get("hidden");
				if (hiddenNode != null && (hiddenNode == null || hiddenNode.asBoolean())) {
					LogUtils.showI("隐藏中间标题");
					lltTitle.setVisibility(View.GONE);
				} else {
					LogUtils.showI("显示中间标题");
					lltTitle.setVisibility(View.VISIBLE);

					JsonNode titleNode = middleNode.get("title");
					if (titleNode != null) {
						if (isNotNil(titleNode.asText())) {
							txtTitle.setText(titleNode.asText());
						}
					}
					setTitleOnClick(lltTitle, middleNode, RelativeLayout.CENTER_IN_PARENT);
				}
			}

			// 可能存在更多按钮、actions菜单形式、callback直接设置形式
			JsonNode moreNode = rootNode.get("more");
			// more and right share one shape, title, icon and actions or callback, each wired to
			// its own button at the right edge.
			if (moreNode != null) {
				hiddenNode = moreNode.get("hidden");
				if (hiddenNode != null && (hiddenNode == null || hiddenNode.asBoolean())) {
					LogUtils.showI("隐藏右按钮");
					btnMore.setVisibility(View.GONE);
				} else {
					btnMore.setVisibility(View.VISIBLE);
					LogUtils.showI("显示右按钮");

					JsonNode iconNode = moreNode.get("icon");
					JsonNode titleNode = moreNode.get("title");
					if (titleNode != null) {
						txtMore.setVisibility(View.VISIBLE);
						if (isNotNil(titleNode.asText())) {
							txtMore.setText(titleNode.asText());
						}
					} else {
						txtMore.setVisibility(View.GONE);
					}

					if (iconNode != null) {
						imgMore.setVisibility(View.VISIBLE);
						if (isNotNil(iconNode.asText())) {
							imgMore.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
						}
					} else {
						imgMore.setVisibility(View.GONE);
					}
					setTitleOnClick(btnMore, moreNode, RelativeLayout.ALIGN_PARENT_RIGHT);
				}
			}

			// 可能存在右按钮、actions菜单形式、callback直接设置形式
			JsonNode rightNode = rootNode.get("right");
			if (rightNode != null) {
				hiddenNode = rightNode.get("hidden");
				if (hiddenNode != null && (hiddenNode == null || hiddenNode.asBoolean())) {
					LogUtils.showI("隐藏右按钮");
					btnRight.setVisibility(View.GONE);
				} else {
					btnRight.setVisibility(View.VISIBLE);
					LogUtils.showI("显示右按钮");

					JsonNode iconNode = rightNode.get("icon");
					JsonNode titleNode = rightNode.get("title");
					if (titleNode != null) {
						txtRight.setVisibility(View.VISIBLE);
						if (isNotNil(titleNode.asText())) {
							txtRight.setText(titleNode.asText());
						}
					} else {
						txtRight.setVisibility(View.GONE);
					}

					if (iconNode != null) {
						imgRight.setVisibility(View.VISIBLE);
						if (isNotNil(iconNode.asText())) {
							imgRight.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
						}
					} else {
						imgRight.setVisibility(View.GONE);
					}
					setTitleOnClick(btnRight, rightNode, RelativeLayout.ALIGN_PARENT_RIGHT);
				}
			}

		}

		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * <li>设置每一个按钮的点击事件
	 * <li>标题栏圆形菜单List
	 * 
	 * @param view
	 * @param parentNode
	 * @param gravity
	 */
	private void setTitleOnClick(View view, JsonNode parentNode, int gravity) {
		// Wires a bar view from its node, with actions taking precedence over callback. A
		// non-empty actions list opens a top popup and, for the middle title, also gives blue text
		// and a down arrow. Without actions, a callback is sent directly on click. With neither,
		// the middle title is reset to white and unclickable. An actions node that parses to an
		// empty list sets nothing, so any earlier listener stays.
		JsonNode callbackNode = null;
		JsonNode actionsNode = null;
		CallBack callBack = null;
		List<Action> actions = null;

		actionsNode = parentNode.get("actions");
		if (actionsNode != null) {
			actions = getActionsByNode(actionsNode);
			if (actions.size() > 0) {
				LogUtils.showI("发现actions节点，设置actions菜单");

				if (isMiddleNode(gravity)) {
					txtTitle.setTextColor(getResources().getColorStateList(R.drawable.clickable_bg_title_blue_txt));
					imgTitle.setVisibility(View.VISIBLE);
					imgTitle.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.title_arrow_down)));
					lltTitle.setClickable(true);
				}
				setTitleOnClickActions(view, actions, gravity);
			}
		} else {
			callbackNode = parentNode.get("callback");
			if (callbackNode != null) {
				callBack = getCallbackByNode(callbackNode);
				if (callBack != null) {
					LogUtils.showI("发现callBack节点，设置callBack回调");

					if (isMiddleNode(gravity)) {
						txtTitle.setTextColor(getResources().getColorStateList(R.drawable.clickable_bg_title_blue_txt));
						imgTitle.setVisibility(View.GONE);

						lltTitle.setClickable(true);
					}
					setTitleOnClickCallback(view, callBack);
				}
			} else {
				if (isMiddleNode(gravity)) {
					txtTitle.setTextColor(getResources().getColor(R.color.white));
					imgTitle.setVisibility(View.GONE);
					lltTitle.setClickable(false);
				}
			}
		}
	}

	private CallBack getCallbackByNode(JsonNode callbackNode) {
		try {
			if (callbackNode != null) {
				// Returns null for a null node or one that Utils.readValue cannot turn into a
				// CallBack, so callers skip the listener.
				return Utils.readValue(callbackNode.toString(), CallBack.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private List<Action> getActionsByNode(JsonNode actionsNode) {
		List<Action> actions = new ArrayList<Action>();
		try {
			if (actionsNode != null) {
				// Reads each array element as an Action; a failure stops the loop and the actions
				// parsed before it are still returned. A node that is not an array yields an empty
				// list.
				Iterator<JsonNode> it = actionsNode.elements();
				while (it.hasNext()) {
					Action action = Utils.readValue(it.next().toString(), Action.class);
					actions.add(action);
				}
				return actions;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actions;
	}

	private void setTitleOnClickCallback(View view, final CallBack callBack) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack(callBack);
			}
		});
	}

	private void setTitleOnClickActions(View view, final List<Action> actions, final int gravity) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup list is built at click time from the captured actions, so getDrawable
				// runs for every icon on each open.
				List<PopupSelectItem> list = new ArrayList<PopupSelectItem>();
				for (Action action : actions) {
					list.add(new PopupSelectItem(getDrawable(action.getIcon()), action.getText()));
				}

				mPopupWindow = new PopupWindowSelectTop(H5NewActivityBaseV3.this, list, gravity);
				((PopupWindowSelectTop) mPopupWindow).setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						callBack(actions.get(position).getCallback());
						((PopupWindowSelectTop) mPopupWindow).dismiss();
						// After a choice the middle arrow points down again; it was flipped up
						// when the popup opened.
						if (isMiddleNode(gravity)) {
							setTitleImg(R.drawable.title_arrow_down);
						}
					}

				});

				mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));

				if (isMiddleNode(gravity)) {
					setTitleImg(R.drawable.title_arrow_up);
				}
			}
		});
	}

	private boolean isMiddleNode(int gravity) {
		// In initTitleBar only lltTitle is passed CENTER_IN_PARENT, so this gravity identifies the
		// middle title.
		return gravity == RelativeLayout.CENTER_IN_PARENT;
	}

	/**
	 * 将分享数据设置到标题栏的更多按钮
	 * 
	 * @param shareItem
	 *            要显示的Json分享数据
	 */
	protected void setShareItem(String shareItem) {
		// Puts a share icon on the more button from shareItem JSON with url, title, description
		// and imgUrl, each optional. A fixed url is kept in paramUrl; without it the share url
		// starts as the page url and onPageFinished keeps updating it. A click opens the share
		// popup only while shareUrl is non-empty.
		JsonNode rootNode = Utils.readTree(shareItem);
		String mTitle = null;
		String mDescription = null;
		String mImgUrl = null;
		if (rootNode != null) {

			try {
				paramUrl = rootNode.get("url").asText();
			} catch (Exception e) {
			}

			try {
				mTitle = rootNode.get("title").asText();
			} catch (Exception e) {
			}

			try {
				mDescription = rootNode.get("description").asText();
			} catch (Exception e) {
			}

			try {
				mImgUrl = rootNode.get("imgUrl").asText();
			} catch (Exception e) {
			}

			// shareUrl
			if (isNotNil(paramUrl)) {
				shareUrl = paramUrl;
				LogUtils.showI("分享url固定为：" + shareUrl);
			} else {
				shareUrl = url;
				LogUtils.showI("分享url为空，预设为：" + shareUrl + "，当加载页面时，设为当前页面");
			}

			final String title = mTitle;
			final String desc = mDescription;
			final String imgUrl = mImgUrl;
			imgMore.setImageDrawable(getResources().getDrawable(R.drawable.ic_share));
			imgMore.setVisibility(View.VISIBLE);
			btnMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isNotNil(shareUrl)) {
						// The popup receives both the WebView's current URL and the share url,
						// which differ when paramUrl is fixed.
						mPopupWindow = new PopupWindowShare(H5NewActivityBaseV3.this, webView.getUrl(), shareUrl, title,
								desc, imgUrl);
						mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		// Static scripts queued by other pages run here once each, navBackScript first, then
		// afterNavBackScript, and are cleared so a later resume does not repeat them; being
		// static, they are consumed by whichever instance resumes first.
		super.onResume();

		if (isNotNil(navBackScript)) {
			LogUtils.showI("执行navBack脚本:" + navBackScript);
			webView.loadUrl("javascript:" + navBackScript);
			navBackScript = null;
		}
		if (isNotNil(afterNavBackScript)) {
			LogUtils.showI("执行afterNavBack脚本:" + afterNavBackScript);
			webView.loadUrl("javascript:" + afterNavBackScript);
			afterNavBackScript = null;
		}
	}

	private void callRequest(String jsonParam) {
		// Posts to the server method named in the JSON through Comm, with param as its parameter
		// map; method is required, param and callback are optional. The reply map is serialized
		// and read back into a plain HashMap and sent as result; with no callback nothing reaches
		// the page.
		JsonNode rootNode = Utils.readTree(jsonParam);
		if (rootNode == null || rootNode.get("method") == null) {
			return;
		}
		JsonNode methodNode = rootNode.get("method");
		String method = methodNode.asText();
		JsonNode paramNode = rootNode.get("param");
		HashMap paramMap = paramNode == null ? null : Utils.readValue(paramNode.toString(), HashMap.class);
		JsonNode callbackNode = rootNode.get("callback");
		final CallBack callBack = callbackNode == null ? null : Utils.readValue(callbackNode.toString(), CallBack.class);

		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {

				HashMap map = Response.getInstance().getResponse(msg, H5NewActivityBaseV3.this);
				if (map != null) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					String result = Utils.writeValueAsString(map);
					hashMap.put("result", Utils.readValue(result, HashMap.class));
					callBack(callBack, hashMap);
				}

			}

		};
		Comm.getInstance().sendHttpPost(method, paramMap, null, handler);

	}

	/**
	 * 下拉刷新的配置
	 */
	protected void initSwipeLayout() {

		// Listen for swipeLayout refreshes
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright, android.R.color.holo_blue_bright);
		// Marks the refresh as started by the user and runs the page's script from setHeader;
		// onProgressChanged hides the spinner once a load reaches 100. Without a script no load
		// starts, so the flag stays set until the next load completes.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isPullToRefresh = true;
				if (isNotNil(pullToRefreshScript)) {
					LogUtils.showI("执行下拉刷新脚本:" + pullToRefreshScript);
					webView.loadUrl("javascript:" + pullToRefreshScript);
				}
			}
		});

	}

	private void setBtnHidden(View view, String isHidden) {
		btnBack.setVisibility(View.GONE);
	}

	private void setBtnImg(ImageView imgView, String imgName) {
		imgView.setImageDrawable(getStateBg(getDrawable(imgName)));
	}

	private void setBtnText(TextView txtView, String txtName) {
		txtView.setText(txtName);
	}

	private void setBtnCallback(View view, String jsonParam) {
		// Wires a click callback only when the JSON binds to a CallBack.
		CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
		if (callBack != null) {
			setTitleOnClickCallback(view, callBack);
		}
	}

	/**
	 * 标记星标联系人
	 * 
	 * @param jsonParam
	 */
	private void setContactStar(String jsonParam) {

		try {
			// uid and star are required; onSuccess and onError are optional, and a missing one
			// leaves a null entry that callBack ignores. The request itself runs in
			// setStarInBackground.
			JsonNode starNode = Utils.readTree(jsonParam);
			// 第1步：解析uid、star、onSuccess、onError
			String uid = starNode.get("uid").asText();
			boolean star = starNode.get("star").asBoolean();

			CallBack onSuccessCallBack = null;
			CallBack onErrorCallBack = null;
			try {
				JsonNode onSuccessNode = starNode.get("onSuccess");
				onSuccessCallBack = Utils.readValue(onSuccessNode.toString(), CallBack.class);
			} catch (Exception e) {
				LogUtils.showI("无成功回调");
			}

			try {
				JsonNode onErrorNode = starNode.get("onError");
				onErrorCallBack = Utils.readValue(onErrorNode.toString(), CallBack.class);
			} catch (Exception e) {
				LogUtils.showI("无出错回调");
			}

			// Index 0 holds the success callback and index 1 the error callback, as
			// setStarOnPostExecute reads them.
			setStarInBackground(uid, star, new CallBack[] { onSuccessCallBack, onErrorCallBack });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Background
	void setStarInBackground(String uid, boolean star, CallBack[] callBacks) {

		// 第2步：组BaseRequest、AddOrRemoveContactRequest、Appmsgsrv8094Proxy
		BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
		AddOrRemoveContactRequest request = new AddOrRemoveContactRequest();
		request.BaseRequest = baseRequest;
		request.Uid = uid;
		// StarFriend is sent as 1 to star and 0 to unstar.
		request.StarFriend = star ? 1 : 0;
		Appmsgsrv8094 mIMInterfaceProxy = Appmsgsrv8094Proxy.create();

		mIMInterfaceProxy.setRestErrorHandler(this);
		AddOrRemoveContactResponse response = mIMInterfaceProxy.addOrRemoveContact(request);

		setStarOnPostExecute(response, callBacks);
	}

	/**
	 * A null response or a non-zero Ret goes to onError; Ret 0 counts as success.
	 */
	@UiThread
	void setStarOnPostExecute(AddOrRemoveContactResponse response, CallBack[] callBacks) {

		LogUtils.showI("onPostExecute() response:" + response);

		// 第3步：根据结果回调
		if (response == null) {
			callBack(callBacks[1]);
		} else if (response.BaseResponse.Ret != 0) {
			callBack(callBacks[1]);
		} else {
			/* 返回上一页面时刷新 */
			H5NewActivityBaseV3.navBackScript = "location.reload();";

			// On success the static navBackScript is set to reload first, so the page that resumes
			// next reloads and shows the new star state, and only then does onSuccess run here.
			callBack(callBacks[0]);
		}

	}

	@Override
	public void onRestClientExceptionThrown(RestClientException e) {

	}

	/**
	 * 下载图片并保存到相册
	 * 
	 * @param jsonParam
	 */
	private void downloadPic(String jsonParam) {
		try {
			// Needs url and fileName; a missing key throws into the catch and shows the error
			// toast. Download messages other than DOWNLOAD_COMPLETE are ignored.
			JsonNode rootNode = Utils.readTree(jsonParam);
			String url = rootNode.get("url").asText();
			final String fileName = rootNode.get("fileName").asText();
			Handler handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (msg.what == DownloadUtils.DOWNLOAD_COMPLETE) {
						String filePath = msg.obj.toString();
						try {
							// On DOWNLOAD_COMPLETE msg.obj holds the saved file path; the image is
							// inserted into MediaStore under fileName, then a media scan broadcast
							// updates the gallery.
							MediaStore.Images.Media.insertImage(getContentResolver(), filePath, fileName, null);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						// 最后通知图库更新
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(new File(filePath));
						intent.setData(uri);
						sendBroadcast(intent);
						showToast("图片保存成功");
					}
				};
			};
			DownloadUtils dlUtils = DownloadUtils.getInstance(this);
			dlUtils.downloadByProgress(url, fileName, handler);
		} catch (Exception e) {
			showToast("图片保存出错");
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前版本信息
	 * 
	 * @param jsonParam
	 */
	private void getAppVersionInfo(String jsonParam) {
		if (isNotNil(jsonParam)) {
			// Replies with {"version":{"name":..,"code":..}} merged into the callback's param.
			ObjectMapper mapper = new ObjectMapper();
			try {
				CallBack callBack = mapper.readValue(jsonParam, CallBack.class);
				if (callBack != null) {
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());

					HashMap<String, Object> versionInfo = new HashMap<String, Object>();
					versionInfo.put("name", Utils.getVersionName(this));
					versionInfo.put("code", Utils.getVersionCode(this));

					HashMap<String, Object> plusParam = new HashMap<String, Object>();
					plusParam.put("version", versionInfo);
					callBack(callBack, plusParam);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清除h5缓存
	 */
	private void clearH5Caches() {
		// The handler is created on the UI thread so the worker thread can show the toast through
		// it; deletion starts only after the user confirms, and a failed deletion is logged with
		// no toast.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				showToast("缓存清除完毕");
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认清除缓存？");
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							YopUtils.deleteAllFilesOfDir(new File(CACHE_PATH));
							handler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void finish() {
		// Each call to finish, including those from the bridge and from goBack, gets the slide-out
		// animation.
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public boolean canSwipeRefreshChildScrollUp() {
		// Returns whether the WebView may still scroll up, which blocks pull-to-refresh.
		// isH5ScrollTop is what the page last sent through setScrollTop; parseBoolean gives true
		// only for "true" in any letter case, so until the page reports "true", refresh stays
		// blocked.
		boolean isTop = false;
		try {
			isTop = Boolean.parseBoolean(isH5ScrollTop);
		} catch (Exception e) {
			// ignore
		}
		// H5页面不在顶部时，子视图仍可上滑，不触发下拉刷新
		return (!isTop);
	}

	/**
	 * android与JS交互的接口
	 * 
	 */
	final class JavaScriptInterface {

		/**
		 * Bridge methods run on a WebView background thread, not the UI thread, so those that
		 * touch views or start screens post their work to webView; those that only store a string
		 * or call finish run directly.
		 */
		Context mContext;

		/** Instantiate the interface and set the context */
		public JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void changeTitleText(final String title) {
			LogUtils.showI("changeTitleText():" + title);
			// setActionTitle updates the bar, and a later onPageFinished may replace it with the
			// stored page title.
			webView.post(new Runnable() {
				@Override
				public void run() {
					setActionTitle(title);
				}
			});
		}

		@JavascriptInterface
		public void changeTitleRight(final String jsonParam) {
			LogUtils.showI("changeTitleRight():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					changeTitleBar(jsonParam);
				}
			});

		}

		@JavascriptInterface
		public void callInput(final String jsonParam) {
			LogUtils.showI("callInput():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					showEdit(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void callPicker(final String jsonParam) {
			LogUtils.showI("callPicker():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					showPicker(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void goBack() {
			// Unlike the activity's goBack, this only walks WebView history and does nothing at
			// its start; it never closes the screen.
			webView.post(new Runnable() {
				@Override
				public void run() {
					if (webView.canGoBack()) {
						webView.goBack();
					}
				}
			});
		}

		/**
		 * @param action
		 *            H5返回时执行的js脚本
		 */
		@JavascriptInterface
		public void setBack(String action) {
			// Stored for the next back press; the value CLOSE_APP makes that press close the
			// screen.
			backAction = action;
		}

		@JavascriptInterface
		public void navBack() {
			LogUtils.showI("navBack()");
			// Closes without queuing a script; the overload below also sets navBackScript for the
			// page that resumes.
			finish();
		}

		/**
		 * 关闭当前页面，并设置返回上一页面时执行的js脚本
		 * 
		 * @param js
		 */
		@JavascriptInterface
		public void navBack(String js) {
			LogUtils.showI("navBack():" + js);
			navBackScript = js;
			finish();
		}

		@JavascriptInterface
		public void closeWebView() {
			LogUtils.showI("closeWebView()");
			finish();
		}

		@JavascriptInterface
		public void closeWebView(String js) {
			LogUtils.showI("closeWebView():" + js);
			// Same effect as navBack(js).
			navBackScript = js;
			finish();
		}

		@JavascriptInterface
		public void callUpload(final String jsonParam) {
			LogUtils.showI("callUpload():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					// true adds the file row to the default menu; uploadPicture passes false,
					// leaving camera and photo only.
					showUploadMenu(jsonParam, true);
				}
			});
		}

		@JavascriptInterface
		public void uploadPicture(final String jsonParam) {
			LogUtils.showI("uploadPicture():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					showUploadMenu(jsonParam, false);
				}
			});
		}

		@JavascriptInterface
		public void callPreview(final String jsonParam) {
			LogUtils.showI("callPreview():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					showPreview(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void getLocation(final String jsonParam) {
			LogUtils.showI("getLocation():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					getCurrentLocation(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void openMap(final String jsonParam) {
			LogUtils.showI("openMap():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					getCurrentLocationInfo(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void openWin(final String jsonParam) {
			LogUtils.showI("openWin():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Resolves to the activity's JSON overload startActivity(String), not to
					// Activity.startActivity.
					startActivity(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void openH5(final String jsonParam) {
			LogUtils.showI("openH5():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					callH5Activity(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void makeCall(final String phoneNumber) {
			LogUtils.showI("makeCall():" + phoneNumber);
			webView.post(new Runnable() {
				@Override
				public void run() {
					callUp(phoneNumber);
				}
			});
		}

		@JavascriptInterface
		public void sendSms(final String phoneNumber) {
			LogUtils.showI("sendSms():" + phoneNumber);
			webView.post(new Runnable() {
				@Override
				public void run() {
					sendMessage(phoneNumber, "");
				}
			});
		}

		@JavascriptInterface
		public void addContact(final String jsonParam) {
			LogUtils.showI("addContact():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					addPhoneContact(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setToolBarItems(final String jsonParam) {
			LogUtils.showI("setToolBarItems():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					initTitleBar(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void sendRequest(final String jsonParam) {
			LogUtils.showI("sendRequest():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					callRequest(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setToolbarHidden(final boolean isHidden) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Shows or hides the action bar; the title logic in onPageFinished checks
					// bar.isShowing, so while hidden the title is not updated.
					if (isHidden)
						bar.hide();
					else
						bar.show();
				}
			});
		}

		@JavascriptInterface
		public void scanCard(final String jsonParam) {
			LogUtils.showI("scanCard():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					scanCardNtv(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setStar(final String jsonParam) {
			LogUtils.showI("setStar():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					setContactStar(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void baseRequest(final String jsonParam) {
			LogUtils.showI("baseRequest():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					getBaseRequest(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void setHeader(String js) {
			LogUtils.showI("setHeader():" + js);
			// Stores the script run on pull-to-refresh; null or empty disables it.
			pullToRefreshScript = js;
		}

		@JavascriptInterface
		public void setScrollTop(String isTop) {
			LogUtils.showI("setScrollTop():" + isTop);
			// Stored as given; canSwipeRefreshChildScrollUp parses it on each swipe check.
			isH5ScrollTop = isTop;
		}

		@JavascriptInterface
		public void clearCaches() {
			webView.post(new Runnable() {
				public void run() {
					LogUtils.showI("clearH5Caches()");
					clearH5Caches();
				}
			});
		}

		@JavascriptInterface
		public void downloadPicture(final String jsonParam) {
			LogUtils.showI("downloadPicture():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					downloadPic(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void getVersionInfo(final String jsonParam) {
			webView.post(new Runnable() {
				public void run() {
					getAppVersionInfo(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void beforeH5(String js) {
			LogUtils.showI("beforeH5():" + js);
			// Queues a script in the static beforeH5Script and closes this screen; callH5Activity,
			// in whichever instance opens a page later, runs it on its current page.
			beforeH5Script = js;
			finish();
		}

		@JavascriptInterface
		public void afterNavBack(String js) {
			LogUtils.showI("afterNavBack():" + js);
			// Queues a script that the next resumed instance runs after navBackScript, then closes
			// this screen.
			afterNavBackScript = js;
			finish();
		}
	}

	/**
	 * Replaces the WebView's default JavaScript dialogs with native AlertDialogs and drives the
	 * pull-to-refresh spinner from load progress.
	 */
	protected class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(H5NewActivityBaseV3.this);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			// Not cancelable, so the page's alert ends only through OK, which confirms the
			// JsResult.
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Both buttons settle the JsResult; returning true tells the WebView the dialog is
			// handled here.
			AlertDialog.Builder builder = new AlertDialog.Builder(H5NewActivityBaseV3.this);
			builder.setTitle("confirm");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The spinner stays on through the loads that follow a pull and is cleared once
			// progress reaches 100; loads not started by a pull do not show it.
			if (newProgress == 100) {
				if (isPullToRefresh) {
					swipeLayout.setRefreshing(false);
					isPullToRefresh = false;
				}
			} else {
				if ((!swipeLayout.isRefreshing()) && isPullToRefresh) {
					swipeLayout.setRefreshing(true);
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true marks the console message as handled once it is written to the app
			// log.
			LogUtils.showI("h5log:" + cm.message() + "," + "line:" + cm.lineNumber());
			return true;
		}
	}

	/**
	 * Keeps navigation, the load timer, the title and the share URL in step with page loads, and
	 * serves cached static files.
	 */
	protected class MyWebViewClient extends WebViewClient {
		// 本应用的页面在当前WebView内打开，其他页面交给系统浏览器，不接触JS接口
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// App pages stay in this WebView; any other URL is handed to an external app and not
			// loaded here.
			return openOutsidePage(H5NewActivityBaseV3.this, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each load restarts the timeout, and the old timer is cancelled first so only one
			// counts down.
			if (timer != null) {
				timer.cancel();
			}

			timer = new TimeCount(H5_TIME_OUT, _1_SECOND, h5TimeoutHandler);
			timer.start();

			LogUtils.showI("onPageStarted:" + url);

			CookieManager cookieManager = CookieManager.getInstance();
			String CookieStr = cookieManager.getCookie(url);
			LogUtils.showI("Cookie:" + CookieStr);

			// The bar is reset only when a previous URL exists and differs, so the first load and
			// reloads of the same URL keep it.
			if (isNotNil(lastUrl) && !url.equals(lastUrl)) {
				initH5DefaultTitleBar();
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Stops the timeout timer, then picks the title: a barTitle extra is used once and
			// cleared, a URL change discards the old title, and with no title left the WebView's
			// own title is used.
			if (timer != null) {
				timer.cancel();
			}

			CookieManager cookieManager = CookieManager.getInstance();
			String CookieStr = cookieManager.getCookie(url);

			LogUtils.showI("getCookie:" + CookieStr);

			if (!noToolbar && bar.isShowing()) {
				// 1.优先使用传入的barTitle
				// 2.页面变化时清空已有标题
				// 3.使用网页标题或默认标题
				if (isNotNil(barTitle)) {
					htmlTitle = barTitle;
					barTitle = null;
				}

				if (isNotNil(lastUrl) && !url.equals(lastUrl)) {
					htmlTitle = null;
				}

				if (!isNotNil(htmlTitle)) {
					String titleName = view.getTitle();
					LogUtils.showI("页面标题：" + titleName);
					// 如果为url就清空
					if (url.contains(titleName)) {
						titleName = null;
					}
					htmlTitle = titleName;
				}

				// Falls back to a fixed default title when nothing else is available.
				setActionTitle(htmlTitle == null ? "示例OA" : htmlTitle);
			}

			// Without a fixed share url, the share target follows each finished page.
			if (!isNotNil(paramUrl)) {
				shareUrl = url;
				LogUtils.showI("分享url已被设为：" + shareUrl);
			}
			// Updated last so the comparisons above, and the one in onPageStarted, see the
			// previous page's URL.
			lastUrl = url;

			super.onPageFinished(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Overload keyed on the full URL string. Only URLs starting with MATCH_DOMAIN whose
			// suffix is js, css or png are replaced by a cached file; everything else, and a cache
			// miss, keeps the base class response.
			WebResourceResponse response = null;
			if (Build.VERSION.SDK_INT >= 11) {
				response = super.shouldInterceptRequest(view, url);

				if (isNotNil(url) && url.startsWith(MATCH_DOMAIN)) {
					String suffix = getSuffix(url);

					if (isNotNil(suffix)) {
						switch (suffix) {

						// MATCH_SUFFIXS
						case "js":
							response = getReplaceRes("text/javascript", url, response);
							break;
						case "css":
							response = getReplaceRes("text/css", url, response);
							break;
						case "png":
							response = getReplaceRes("image/png", url, response);
							break;
						default:
							break;
						}
					}
				}
			}
			return response;
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			// Unlike the String overload, url here holds only the path of the request, so the
			// MATCH_DOMAIN prefix test, the suffix and the cache file name are all computed from
			// the path.
			WebResourceResponse response = super.shouldInterceptRequest(view, request);

			String url = request.getUrl().getPath();

			if (isNotNil(url) && isNotNil(MATCH_DOMAIN)) {

				if (url.startsWith(MATCH_DOMAIN)) {
					String suffix = getSuffix(url);

					if (isNotNil(suffix)) {
						switch (suffix) {

						// MATCH_SUFFIXS
						case "js":
							response = getReplaceRes("text/javascript", url, response);
							break;
						case "css":
							response = getReplaceRes("text/css", url, response);
							break;
						case "png":
							response = getReplaceRes("image/png", url, response);
							break;
						default:
							break;
						}
					}
				}
			}
			return response;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Each js, css or png load under MATCH_DOMAIN calls saveCacheFile, which starts a
			// download without first checking the cache.
			String suffix = getSuffix(url);

			if (isNotNil(suffix)) {
				switch (suffix) {

				// MATCH_SUFFIXS
				case "js":
				case "css":
				case "png":
					LogUtils.showI("onLoadResource()-" + suffix + ":" + url);
					if (isNotNil(MATCH_DOMAIN) && url.startsWith(MATCH_DOMAIN)) {
						saveCacheFile(url);
					}
					break;
				}
			}

		}
	}

	/**
	 * Runs the setup sequence: onPreExecute clears the cookie store on the UI thread,
	 * doInBackground does nothing, and onPostExecute, on the UI thread again, configures the
	 * WebView, writes cookies and loads url. Clearing comes first so the cookies written in
	 * onPostExecute are the ones that remain.
	 */
	class WebViewTask extends AsyncTask<Void, Void, Boolean> {

		CookieManager cookieManager;

		@Override
		protected void onPreExecute() {
			CookieSyncManager.createInstance(webView.getContext());
			cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.setAcceptCookie(true);

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... param) {

			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Creates the cache root so background downloads have a folder to write into.
			File file = new File(CACHE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			// Pull-to-refresh asks this activity, through canSwipeRefreshChildScrollUp, whether
			// the page is at its top.
			initSwipeLayout();

			swipeLayout.setCanChildScrollUpCallback(H5NewActivityBaseV3.this);

			WebSettings webSet = webView.getSettings();
			webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
			if (zoom) {
				webSet.setSupportZoom(true);
				webSet.setBuiltInZoomControls(true);
				webSet.setUseWideViewPort(true);
			} else {
				webSet.setSupportZoom(false);
			}
			webSet.setJavaScriptEnabled(true);
			webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSet.setAppCacheEnabled(true);
			String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
			webSet.setAppCachePath(appCachePath);
			webSet.setAppCacheMaxSize(8 * 1024 * 1024);

			// 设置DOM storage API 是否可用
			webSet.setDomStorageEnabled(true);

			webSet.setAllowFileAccess(true);

			// H5调用本地方法
			webView.setWebViewClient(new MyWebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());
			// The bridge is registered only when the starting url is an app page; a session that
			// starts on any other page gets no bridge.
			if (isAppPage(url)) {
				webView.addJavascriptInterface(new JavaScriptInterface(H5NewActivityBaseV3.this), BRIDGE);
			}

			// 离线包页面不需要跨域访问，关闭file协议的跨域访问
			if (Build.VERSION.SDK_INT >= 16) {
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			} else {
				// 调用隐藏的接口使用
				try {
					Class<?> clazz = webView.getSettings().getClass();
					Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
					if (method != null) {
						method.invoke(webView.getSettings(), false);
					}

				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}

			if (Build.VERSION.SDK_INT >= 19) {
				// Remote debugging of WebView content follows the app's debuggable flag.
				WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			}

			appCookie = getBaseCookie();

			if (cookie != null && cookie.size() > 0) {
				appCookie.addAll(cookie);
			}

			if (appCookie != null && appCookie.size() > 0) {
				for (Param param : appCookie) {
					if(LaunchConf.LAUNCH_MODE==1)
						cookieManager.setCookie(HostPath.getHost(), param.getName() + "=" + param.getValue());
					else
						cookieManager.setCookie("http://" + HostPath.getBaseRequestServerIp(), param.getName() + "=" + param.getValue());
					LogUtils.showI("添加cookie：" + param.getName() + "=" + param.getValue());
				}
				CookieSyncManager.getInstance().sync();
			}

			if (isNotNil(url)) {
				// Loading comes last, after the client, bridge and cookies are in place, so the
				// first request already carries the login cookies.
				webView.loadUrl(url);
			}
		}
	}

}
