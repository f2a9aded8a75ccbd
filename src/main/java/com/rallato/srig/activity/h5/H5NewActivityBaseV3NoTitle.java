/*
 * Hosts one web page in a WebView, with no title bar, and lets the page drive native screens
 * through a JavaScript bridge named by BRIDGE. Setup in WebViewTask clears and sets login cookies,
 * configures the WebView, attaches the clients and then loads url. Bridge methods hop to the UI
 * thread and open native screens: input, picker, upload menu, preview, map, chat or another H5
 * page. Results return through callBack, which runs "javascript:method('json')" in the page.
 * Static script fields let one page queue JavaScript for whichever instance resumes next. Script,
 * style and image files from MATCH_DOMAIN are downloaded to CACHE_PATH and served from there on
 * later requests.
 */
package com.rallato.srig.activity.h5;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.tencent.tauth.Tencent;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.activity.AccountSettingActivity_;
import com.rallato.srig.activity.ChangeMyTenantActivity_;
import com.rallato.srig.activity.ChatActivity_;
import com.rallato.srig.activity.FeedbackActivity_;
import com.rallato.srig.activity.H5NewActivityBaseV3;
import com.rallato.srig.activity.H5NewActivityV3_;
import com.rallato.srig.activity.MainActivityV2_;
import com.rallato.srig.activity.SignInActivity;
import com.rallato.srig.activity.SignInActivity_;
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
import com.rallato.srig.custom.domain.MyControl;
import com.rallato.srig.custom.domain.MyFile;
import com.rallato.srig.custom.domain.MyInput;
import com.rallato.srig.custom.domain.MyLocation;
import com.rallato.srig.custom.domain.MyPicker;
import com.rallato.srig.custom.domain.MyPreview;
import com.rallato.srig.custom.imgpick.imageloader.ImagePickerActivity_;
import com.rallato.srig.custom.model.BasePopupWindow;
import com.rallato.srig.custom.model.CustomSwipeRefreshLayout;
import com.rallato.srig.custom.model.DocumentViewActivityV2_;
import com.rallato.srig.custom.model.InputActivity_;
import com.rallato.srig.custom.model.PictureViewActivity_;
import com.rallato.srig.custom.model.PopupSelectItem;
import com.rallato.srig.custom.model.PopupWindowPicker;
import com.rallato.srig.custom.model.PopupWindowSelectBottom;
import com.rallato.srig.custom.utils.DownloadUtils;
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

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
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

/**
 * Besides the activity role, this class answers popup results through returnFront, takes REST
 * errors from the star request, and tells the swipe layout whether the page can still scroll up.
 */
@EActivity
public class H5NewActivityBaseV3NoTitle extends BaseCameraActivityNoTitle implements
		BasePopupWindow.IPopupWindowController, RestErrorHandler, CustomSwipeRefreshLayout.CanChildScrollUpCallback {

	/**
	 * Cookie names for the login token and uid; getBaseCookie fills them from the cached
	 * BaseRequest.
	 */
	public static final String COOKIE_TOKEN = "_APP_LOGIN_USER_KEY";
	public static final String COOKIE_UID = "_APP_LOGIN_UID";
	@ViewById(R.id.webview)
	WebView webView;
	/**
	 * Name under which the JavaScriptInterface object appears to page scripts, so a page calls
	 * external.openH5(...) and so on.
	 */
	private static final String BRIDGE = "external";
	/**
	 * When setBack stores this exact value, the back key finishes the activity instead of running
	 * it as script.
	 */
	private static final String ACTION_CLOSE_WEBVIEW = "CLOSE_APP";
	/**
	 * Request codes 257 to 262 share one switch in onActivityResult with 0, 1, REQUEST_IMAGE_PICK
	 * and the sign-in codes, so a new code must not reuse any of those values.
	 */
	private static final int REQUEST_INPUT_CODE = 257;
	private static final int REQUEST_FILE_CODE = 258;
	private static final int REQUEST_IMAGES_CODE = 259;
	/**
	 * The card scan takes two steps: the camera result under 260 is cropped, and the crop comes
	 * back under 261.
	 */
	private static final int REQUEST_SCAN_CODE = 260;
	private static final int REQUEST_SCAN_CODE_2 = 261;
    private static final int REQUEST_GET_LOCATION = 262;
	private static final String CACHE_PATH = YopOptions.CACHE_PATH;
	/**
	 * Tick interval for TimeCount; only the finish message of the countdown is acted on.
	 */
	private static final long _1_SECOND = 1000;
	/**
	 * Resources whose URL starts with this prefix are candidates for the local file cache.
	 */
	private static final String MATCH_DOMAIN = YopOptions.MATCH_DOMAIN;
	/**
	 * Markers that getSuffix looks for in a URL, in array order, to find its file type.
	 */
	private static final String[] MATCH_SUFFIXS = YopOptions.MATCH_SUFFIXS;

	/**
	 * Page loaded once setup finishes; cookieTest also scopes its cookies to this URL.
	 */
	@Extra
	String url;
	/**
	 * Login cookies from getBaseCookie plus the extra cookie extra; rebuilt on each setup.
	 */
	private List<Param> appCookie;
	/**
	 * Extra cookies appended after the token and uid cookies.
	 */
	@Extra
	List<Param> cookie;
	/**
	 * While this is empty, shareUrl follows every page that finishes loading.
	 */
	private String paramUrl;
	private String htmlTitle = null;
	@Extra
	boolean noToolbar = true;
	@Extra
	String barTitle;


	/**
	 * Read by WebViewTask to turn on zoom; callH5Activity also overwrites it with the zoom flag of
	 * the page it opens.
	 */
	@Extra
	boolean zoom = false;
	/**
	 * Static, so shared by every instance: navBack, closeWebView and a successful star change
	 * store a script here, and onResume of the next instance that resumes runs it once and clears
	 * it.
	 */
	public static String navBackScript = null;
	/**
	 * Set by the bridge beforeH5; callH5Activity runs it on the current page before opening a new
	 * one and does not clear it.
	 */
	public static String beforeH5Script = null;
	/**
	 * Like navBackScript, run once and cleared by the next onResume, after navBackScript.
	 */
	public static String afterNavBackScript = null;
	/**
	 * Holds the picker or upload menu now shown; each new menu replaces it.
	 */
	private BasePopupWindow mPopupWindow;
	@ViewById
	CustomSwipeRefreshLayout swipeLayout;
	@Extra
	String shareItem;

	/**
	 * Script stored by setHeader and run when the user pulls to refresh.
	 */
	private String pullToRefreshScript = null;
	/**
	 * Raw string from setScrollTop; only "true" (any case) lets a pull start a refresh.
	 */
	private String isH5ScrollTop = null;
	private String shareUrl;
	@Pref
	LoginPrefs_ loginPrefs;
	/**
	 * True from a pull until page progress reaches 100, so the spinner shows only for user pulls.
	 */
	private boolean isPullToRefresh = false;
    /**
     * One-shot back handler set by the page; goBack clears it after running it.
     */
    private String backAction = null;


    /**
     * Countdown for the page now loading; a new one starts on each onPageStarted.
     */
    private TimeCount timer;
    /**
     * 30 000 ms; if a page has not finished by then, the timeout panel replaces the web content.
     */
    private final long H5_TIME_OUT = 1000*30;
    // 页面加载超时后显示超时界面
    private Handler h5TimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Tick messages are ignored; only the end of the countdown swaps the views.
            switch (msg.what) {
                case TimeCount.MSG_FINISH:
                    // The swipe layout wraps the WebView, so hiding it and showing rltTimeout
                    // shows the timeout screen; onBtnRefreshClicked reverses this.
                    swipeLayout.setVisibility(View.GONE);
                    rltTimeout.setVisibility(View.VISIBLE);
                    if (timer != null) {
                        timer.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @ViewById
    RelativeLayout rltTimeout;

    /**
     * Reloading fires onPageStarted again, which starts a fresh 30 s countdown.
     */
    @Click(R.id.btn_refresh)
    void onBtnRefreshClicked(View view) {
        swipeLayout.setVisibility(View.VISIBLE);
        rltTimeout.setVisibility(View.GONE);
        webView.reload();
    }

    @Click(R.id.btn_back_main)
    void onBtnBackMainClicked(View view) {
        // Opens the main screen on its first tab.
        MainActivityV2_.intent(this).currentTabIndex(0).start();
    }

    /**
     * Stops the countdown so a load cut short by leaving the screen cannot show the timeout panel;
     * it is not restarted until the next page starts.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	void afterViews() {
	}

	@Override
	protected void onDestroy() {
		// 从Global中移除该activity
		super.onDestroy();
		// Takes this activity out of the list kept by MyApplication.
		MyApplication.getInstance().removeActivity(this);
		LogUtils.showI("remove activity - " + this.getClass().getName());
	}

	// 设置webview
	@SuppressLint("SetJavaScriptEnabled")
	private void cookieTest() {
		// Sets the same WebView options as WebViewTask, but always adds the bridge and scopes
		// cookies to url itself.
		WebSettings webSet = webView.getSettings();
		webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSet.setSupportZoom(false);
		webSet.setJavaScriptEnabled(true);
		webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSet.setAppCacheEnabled(true);
		String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
		webSet.setAppCachePath(appCachePath);
		webSet.setAppCacheMaxSize(1024 * 1024 * 8);
		webSet.setDomStorageEnabled(true);
		webSet.setAllowFileAccess(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.addJavascriptInterface(new JavaScriptInterface(this), BRIDGE);
		appCookie = this.getBaseCookie();
		cookie = new ArrayList<Param>();
		cookie.add(new Param("name", "Tester"));
		cookie.add(new Param("age", "28"));
		if (cookie != null && cookie.size() > 0) {
			appCookie.addAll(cookie);
		}
		// 加载调用APP登陆用户信息
		if (appCookie != null && appCookie.size() > 0) {
			CookieSyncManager.createInstance(webView.getContext());
			CookieManager CM = CookieManager.getInstance();
			// Every cookie in the shared WebView store is dropped before the login cookies are
			// written.
			CM.removeAllCookie();
			CM.setAcceptCookie(true);
			for (Param param : appCookie) {
				// Each pair becomes a "name=value" cookie for url.
				CM.setCookie(url, param.getName() + "=" + param.getValue());
				LogUtils.showI("添加cookie：" + param.getName());
			}
			// Pushes the new cookies to storage before the page request is made.
			CookieSyncManager.getInstance().sync();
		}
		if (isNotNil(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Builds a fresh list on each call, so callers may append to it without touching other lists.
	 */
	private List<Param> getBaseCookie() {
		List<Param> cookie = new ArrayList<Param>();
		BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
		cookie.add(new Param(COOKIE_TOKEN, baseRequest.Token));
		cookie.add(new Param(COOKIE_UID, baseRequest.Uid));
		return cookie;
	}

	private void initH5DefaultTitleBar() {
	}

	/**
	 * Returns the text after the first character of the first marker found, cut at any "?", or
	 * null when no marker matches. If a marker were ".css", the URL "/a/b.css?v=3" would give
	 * "b.css?v=3".lastIndexOf step "css?v=3", then "css". Callers check the result with isNotNil.
	 */
	private String getSuffix(String url) {
		String suffix = null;
		for (String s : MATCH_SUFFIXS) {
			if (url.contains(s)) {
				suffix = url.substring(url.lastIndexOf(s) + 1);
				if (suffix.contains("?")) {
					suffix = suffix.substring(0, suffix.indexOf("?"));
				}
				break;
			}
		}
		return suffix;
	}

	/**
	 * Looks for the file saveCacheFile stores for this URL; if it opens, the WebView gets a
	 * response streaming it, otherwise the response passed in is returned unchanged, so the
	 * request falls back to the network.
	 */
	private WebResourceResponse getReplaceRes(String mimeType, String url, WebResourceResponse response) {
		InputStream is = null;
		String cacheFilePath = CACHE_PATH + getCacheFilePath(url) + getCacheFileName(url);
		try {
			is = new FileInputStream(cacheFilePath);
			response = new WebResourceResponse(mimeType, "UTF-8", is);
			LogUtils.showI("shouldInterceptRequest()-替换文件:" + cacheFilePath);
		} catch (IOException e) {
			// A missing file is the normal case before onLoadResource has downloaded it; other
			// read errors also fall back silently.
			if (e instanceof FileNotFoundException) {
				LogUtils.showI("shouldInterceptRequest()-缓存文件不存在，将在onLoadResource()时下载");
			}
		}
		return response;
	}

	/**
	 * Each call starts its own thread and downloads to the same folder and name that getReplaceRes
	 * reads.
	 */
	private void saveCacheFile(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String filePath = H5NewActivityBaseV3NoTitle.CACHE_PATH + getCacheFilePath(url);
				String fileName = getCacheFileName(url);
				YopUtils.downloadFile(filePath, fileName, url);
			}
		}).start();
	}

	private String getCacheFileName(String url) {
		// The name is the hash from MD5.mac32 plus the suffix, so one URL always maps to one file.
		return new MD5(url).mac32() + "." + getSuffix(url);
	}

	private String getCacheFilePath(String url) {
		// Groups cached files by type, for example "/css/".
		return "/" + getSuffix(url) + "/";
	}

	/**
	 * Calls the page function with only the callback's own parameters.
	 */
	private void callBack(CallBack callBack) {
		callBack(callBack, null);
	}

	/**
	 * Merges the callback's param, turned into a map by a JSON round trip, with plusParam, whose
	 * keys win on clashes, then calls the page function with the JSON text as one quoted string.
	 * With method "done", param {"id":1} and plusParam {"state":"success"}, the page runs
	 * done('{"id":1,"state":"success"}') with keys in map order. A null callback does nothing.
	 */
	private void callBack(CallBack callBack, HashMap<String, Object> plusParam) {
		if (callBack != null) {
			ObjectMapper mapper = new ObjectMapper();
			String param = "";
			HashMap<String, Object> map = null;
			try {
				if (callBack.getParam() != null && isNotNil(callBack.getParam().toString())) {
					// A param that is not a JSON object fails here, and the catch falls back to
					// its plain text, dropping plusParam.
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
				if (callBack.getParam() != null) {
					param = callBack.getParam().toString();
				}
			}
			// 转义反斜杠和单引号，避免参数内容破坏JS字符串
			param = param.replace("\\", "\\\\").replace("'", "\\'");
			LogUtils.showI("javascript:" + callBack.getMethod() + "('" + param + "');");
			// Loading a javascript: URL runs the code in the current page; callers reach this on
			// the UI thread through post or a Handler.
			webView.loadUrl("javascript:" + callBack.getMethod() + "('" + param + "');");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items are tied to page actions in actionMap under "MENU_ID_" plus the item id; a
		// match runs that action's callback before the default handling.
		Action action = actionMap.get("MENU_ID_" + item.getItemId());
		if (action != null) {
			callBack(action.getCallback());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; goBack decides between page script, history and closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed result is dropped before the switch, so the QQ handler and super
		// never see it.
		if (resultCode != RESULT_OK) {
			return;
		}
        switch (requestCode) {
            // Codes 0 and 1 come from the base camera flow; code 1 is the camera started from the
            // upload menu, whose photo is read from the stored file rather than from data.
            case 0:
                uploadNewPhoto(data);
                break;
            case 1:
                uploadNewPhoto();
                break;
            case REQUEST_IMAGE_PICK:
                // A gallery pick is cropped first; the second argument is the code the crop result
                // returns under, as the scan flow pairs 260 with 261.
                startActionCrop(data.getData(), 0);
                break;
            case REQUEST_INPUT_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    // The input screen returns the control it was given, so its callback gets the
                    // typed text as "value".
                    MyControl control = (MyControl) data.getSerializableExtra("control");
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("value", data.getStringExtra("param"));
                    callBack(control.getCallback(), param);
                }
                break;
            case REQUEST_FILE_CODE:
                uploadNewFile(data);
                break;
            case REQUEST_IMAGES_CODE:
                uploadMultiImage(data);
                break;
            case REQUEST_SCAN_CODE:
                // The full-size photo at origUri is cropped and comes back as REQUEST_SCAN_CODE_2.
                startActionCrop(origUri, REQUEST_SCAN_CODE_2);
                break;
            case REQUEST_SCAN_CODE_2:
                scanCardProII();
                break;
            case REQUEST_GET_LOCATION:
                if (resultCode == RESULT_OK && data != null) {
                    // The map screen hands back the callback it was started with, plus the chosen
                    // location.
                    CallBack callBack = (CallBack) data.getSerializableExtra("callback");
                    MyLocation location = (MyLocation) data.getSerializableExtra("location");
                    HashMap<String, Object> plusParam = new HashMap<String, Object>();
                    plusParam.put("location", location);
                    callBack(callBack, plusParam);
                }
                break;
            // 签到/签退结果
            case SignInActivity.REQUEST_SIGN_IN:
            case SignInActivity.REQUEST_SIGN_OUT:
            case SignInActivity.REQUEST_SIGN_OUTSIDE:
                // Only the string "true" under "succeed" counts; the page is then reloaded at its
                // current URL so it shows the new state.
                if ((data != null) && "true".equals(data.getExtras().get("succeed"))) {
                    LogUtils.showI("打卡成功，刷新当前页面");
                    webView.loadUrl(webView.getUrl());
                }
                break;
            default:  //qq
                // Any other code is passed to the Tencent SDK with TTUtils.uiListener, as QQ login
                // and share results arrive this way.
                Tencent.onActivityResultData(requestCode, resultCode, data, TTUtils.uiListener);
                break;
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Turns the page's JSON into MyInput and opens the input screen for REQUEST_INPUT_CODE; bad
	 * JSON is logged and nothing opens. The input must carry a callback, since its method is read
	 * for logging.
	 */
	private void showEdit(String jsonParam) {
		if (this.isNotNil(jsonParam)) {
			ObjectMapper mapper = new ObjectMapper();
			MyInput input = null;
			try {
				input = mapper.readValue(jsonParam, MyInput.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (input != null) {
				LogUtils.showI("edit.type=" + input.getType());
				LogUtils.showI("edit.hint=" + input.getHint());
				LogUtils.showI("edit.value=" + input.getValue());
				LogUtils.showI("edit.size=" + input.getSize());
				LogUtils.showI("edit.regex=" + input.getRegex());
				LogUtils.showI("edit.text=" + input.getText());
				LogUtils.showI("edit.callback.method=" + input.getCallback().getMethod());
				LogUtils.showI("edit.callback.param=" + input.getCallback().getParam());
				InputActivity_.intent(this).input(input).startForResult(REQUEST_INPUT_CODE);
			}
		}
	}

	/**
	 * Parses MyPicker and shows a popup picker offset by half the screen height, 960 px on a 1920
	 * px screen; its choice comes back through returnFront.
	 */
	private void showPicker(String jsonParam) {
		if (this.isNotNil(jsonParam)) {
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
				int offy = getScreenHeight() / 2;
				mPopupWindow = new PopupWindowPicker(H5NewActivityBaseV3NoTitle.this, picker, offy);
				mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
			}
		}
	}

	/**
	 * Order matters: a pending setBack action wins, then page history, then closing. A script
	 * action runs once and is cleared, so the next back press uses history.
	 */
	protected void goBack() {
        //如果backAction不为空,执行指定的action
        if(isNotNil(backAction)){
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


	@Override
	public void returnFront(MyControl control, HashMap<String, Object> param) {
		callBack(control.getCallback(), param);
	}

	/**
	 * This screen has no title bar, so there is no image to set.
	 */
	@Override
	public void setTitleImg(int imgResId) {
	}

	/**
	 * A type of "pic" opens the picture viewer; every other type opens the document viewer.
	 */
	private void showPreview(String jsonParam) {
		if (this.isNotNil(jsonParam)) {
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
					DocumentViewActivityV2_.intent(this).myPreview(myPreview).start();
				}
			}
		}
	}

	/**
	 * The chosen file returns under REQUEST_FILE_CODE and goes to uploadNewFile; if no app can
	 * pick files, nothing happens.
	 */
	private void showChooseFile() {
		Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), "选择文件");
		try {
			startActivityForResult(intent, REQUEST_FILE_CODE);
		} catch (ActivityNotFoundException ex) {
			return;
		}
	}

	/**
	 * Reads the optional "items" list and the reply function from "method" and "param", installs a
	 * Handler for upload results, then shows a bottom menu. If reading "method" fails, the catch
	 * skips the Handler but the menu still opens with any items already read.
	 */
	private void showUploadMenu(String jsonParam, boolean needSelectFile) {
		String[] items = null;
		if (isNotNil(jsonParam)) {
			try {
				JsonNode node = Utils.readTree(jsonParam);
				JsonNode itemsNode = node.get("items");
				if (itemsNode != null) {
					String itemsStr = itemsNode.toString();
					LogUtils.showI("items=" + itemsStr);
					items = Utils.readValue(itemsStr, String[].class);
				} else {
					LogUtils.showI("items为空，使用缺省选项");
				}
				final CallBack callBack = new CallBack();
				callBack.setMethod(node.get("method").asText());
				callBack.setParam(node.get("param"));
				if (callBack != null) {
					LogUtils.showI("callback.method=" + callBack.getMethod());
					LogUtils.showI("callback.param=" + callBack.getParam());
					Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
								case UPLOAD_PHOTO_OK:
									showToast("上传照片成功！");
									try {
										// deleteAfterUpload decides whether the temporary photo is
										// removed once it is uploaded.
										if (protraitFile.exists() && deleteAfterUpload) {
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
							// Only successful uploads reply, with "state" "success" and the
							// uploaded files under "arr"; failures just show a toast.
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<PopupSelectItem> list = new ArrayList<PopupSelectItem>();
		final HashMap<Integer, Integer> clickMap = new HashMap<Integer, Integer>();
		// clickMap records each row's action by the row's real position, so skipped or reordered
		// names stay matched. Items ["photo","file"] give row 0 to 257 and row 1 to 258; unknown
		// names add no row.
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
			// Without items, camera and gallery are offered, and file choice only when
			// needSelectFile is true, as from callUpload but not uploadPicture.
			list.add(new PopupSelectItem("拍照"));
			clickMap.put(0, 256);
			list.add(new PopupSelectItem("选择照片"));
			clickMap.put(1, 257);
			if (needSelectFile) {
				list.add(new PopupSelectItem("选择文件"));
				clickMap.put(2, 258);
			}
		}
		mPopupWindow = new PopupWindowSelectBottom(H5NewActivityBaseV3NoTitle.this, list);
		((PopupWindowSelectBottom) mPopupWindow).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Codes 256 to 258 are menu actions local to this listener, not request codes,
				// even though 257 and 258 equal two request codes.
				switch (clickMap.get(position)) {
					case 256:// 拍照
						// Request code 1 routes the photo to the no-argument uploadNewPhoto in
						// onActivityResult.
						startActionCamera(1);
						break;
					case 257:// 从相册选择
						startImagePick();
						break;
					case 258:// 从文件选择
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

	private void multiImagePick() {
		// Picked images return under REQUEST_IMAGES_CODE and go to uploadMultiImage.
		ImagePickerActivity_.intent(this).startForResult(REQUEST_IMAGES_CODE);
	}

	/**
	 * The whole JSON is the reply callback; the installed Handler passes the recognized fields to
	 * it as "result". The camera opens even if the JSON cannot be read, but then no new Handler is
	 * set.
	 */
	private void scanCardNtv(String jsonParam) {
		if (isNotNil(jsonParam)) {
			try {
				final CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
				Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						HashMap<String, Object> plusParam = new HashMap<String, Object>();
						plusParam.put("result", (HashMap<String, String>) msg.obj);
						callBack(callBack, plusParam);
					}
				};
				setHandler(mHandler);
			} catch (Exception e) {
			}
			startActionCamera(REQUEST_SCAN_CODE);
		}
	}

	private void scanCardProII() {
		// Calls compressImage with 800, 600 and 200 * 1024 (204 800) before the cropped photo is
		// sent.
		this.compressImage(800, 600, 200 * 1024, true);
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		LogUtils.showD("上传名片照片");
		LogUtils.showD("scanCardTest() cropUri:" + cropUri);
		int fileSize = getFileSize(protraitFile);
		LogUtils.showD("文件大小:" + fileSize);

		// Runs when the upload answers: it deletes the temporary card image, closes the progress
		// dialog, then reads "data" as a map of lists and keeps the first value of each.
		// {"name":["A","B"],"tel":[]} becomes {"name":"A"}; entries that are empty or not lists
		// are skipped.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
                if (protraitFile.exists()) {
                    protraitFile.delete();
                    LogUtils.showI("已删除临时名片文件:" + protraitFile.getAbsolutePath());
                }
				dismissProgressDialog();
				HashMap map = Response.getInstance().getResponse(msg, H5NewActivityBaseV3NoTitle.this);
				if (map != null) {
					// 获取名片信息
					final String repJson = map.get("data").toString();
					HashMap<String, Object> tmpMap = Utils.readValue(repJson, HashMap.class);
					if (tmpMap != null) {
						HashMap<String, String> resultMap = new HashMap<String, String>();
						for (Iterator iterator = tmpMap.entrySet().iterator(); iterator.hasNext(); ) {
							Map.Entry entry = (Map.Entry) iterator.next();
							List<String> values = null;
							try {
								values = (List<String>) entry.getValue();
								if (values.size() > 0) {
									resultMap.put(entry.getKey().toString(), values.get(0));
								}
							} catch (Exception e) {
							}
						}
						Message resultMsg = new Message();
						resultMsg.obj = resultMap;
						// The flat map goes to mHandler in a message with what 0, which the
						// Handler from scanCardNtv forwards to the page.
						mHandler.sendMessage(resultMsg);
					}
				}
			}
		};
		showProgressDialog("请稍侯", "名片信息识别中…");
		BaseRequest baseRequest = CacheUtils.getBaseRequest(H5NewActivityBaseV3NoTitle.this);
		// Sends the image with the cached uid and token; the answer arrives on the Handler above.
		Request.getInstance().scanCard(baseRequest.Uid, baseRequest.Token, protraitPath, handler);
	}

	/**
	 * Starts LocationUtils with a Handler; when it posts MSG_LOCATION_FINISH the stored location
	 * is sent to the page under "location".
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
						@Override
						public void dispatchMessage(Message msg) {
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
						}
					};
					new LocationUtils(getApplicationContext(), mHandler).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * JSON that maps to CallBack opens the map for picking a place, and the result returns under
     * REQUEST_GET_LOCATION; JSON that cannot be mapped is taken as a request to show a given
     * place.
     */
    private void getCurrentLocationInfo(String jsonParam) {
        if (isNotNil(jsonParam)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                final CallBack callBack = mapper.readValue(jsonParam, CallBack.class);
                if (callBack != null) {
                    LogUtils.showI("callback.method=" + callBack.getMethod());
                    LogUtils.showI("callback.param=" + callBack.getParam());
                    AMapActivity_.intent(this).callback(callBack).startForResult(REQUEST_GET_LOCATION);
                }
            } catch (Exception e) {
                setCurrentLocationInfo(jsonParam);
            }
        }
    }

    /**
     * Opens the map centred on location.lng and location.lat with its addr; a missing field is
     * swallowed and nothing opens.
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
     * Handles the bridge's openWin; it overloads Activity.startActivity by taking a String. Id,
     * title and param are read one by one so a missing field does not lose the others.
     */
    private void startActivity(String jsonParam) {
        JsonNode navNode = null;
        String id = null;
        String title = "";
        JsonNode paramNode = null;
        try {
            navNode = Utils.readTree(jsonParam);
            try {
                id = navNode.get("id").asText();
            } catch (Exception e) {
                LogUtils.showI("openWin:没有获取到id");
            }
            try {
                title = navNode.get("title").asText();
            } catch (Exception e) {
                LogUtils.showI("openWin:没有获取到title");
            }
            try {
                paramNode = navNode.get("param");
            } catch (Exception e) {
                LogUtils.showI("openWin:没有获取到param");
            }
        } catch (Exception e) {
        }
        if (navNode != null && isNotNil(id)) {
            switch (id) {
                case "SignIn"://签到签退
                    // A missing signType reads as 0 and opens nothing. Type 1, 2 or 3 maps to the
                    // sign-in, sign-out or outside code, and a successful result reloads this
                    // page.
                    int signType = paramNode == null ? 0 : paramNode.path("signType").asInt();
                    if(signType == 1
                            || signType == 2
                            || signType == 3) {
                        SignInActivity_.intent(this).signType(signType).startForResult(
                                signType == 1 ? SignInActivity.REQUEST_SIGN_IN
                                        :signType == 2 ? SignInActivity.REQUEST_SIGN_OUT
                                        :SignInActivity.REQUEST_SIGN_OUTSIDE);
                    }
                    break;
                case "BindMobile":///绑定手机号
                    AccountSettingActivity_.intent(this).accountFragmentFlag(1).start();
                    break;
                case "SwitchCompany":///切换公司
                    // Switching is offered only when the user belongs to more than one company.
                    if (loginPrefs.currentCompanyCount().get() > 1) {
                        ChangeMyTenantActivity_.intent(this).isJoinActivity(false).title(title).start();
                    } else {
                        showToast("您仅关联了该家公司，无法切换");
                    }
                    break;
                case "Feedback":///意见建议
                    FeedbackActivity_.intent(this).start();
                    break;
                case "App":///单聊
                    try {
                        // Topic, userName and nickName must all be present; if any is missing, the
                        // catch opens the param's "url" as an H5 page instead.
                        String topic = paramNode.get("topic").asText();
                        String userName = paramNode.get("userName").asText();
                        String nickName = paramNode.get("nickName").asText();
                        Member member = MyApplication.getInstance().getLocalMember();
                        ChatActivity_.intent(this).localUserName(member.UserName).remoteUserName(userName)
                                .remoteDisplayName(topic).start();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            String url = paramNode.get("url").asText();
                            this.callH5Activity(url);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    break;
                case "Chat"://单聊(无topic)
                    // The target is the member last opened in the contact list; the chat uses the
                    // uid in lower case and this screen closes afterwards.
                    Member toMember = ContactListFragmentV2IV.currentDetailMember;
                    if (toMember != null && RongIM.getInstance() != null) {
                        LogUtils.showI("融云发起单聊，uid===" + toMember.Uid.toLowerCase(Locale.getDefault()) + "，name===" + toMember.NickName);
                        RongIM.getInstance().startPrivateChat(this, toMember.Uid.toLowerCase(Locale.getDefault()), toMember.NickName);
                        finish();
                    }
                    break;
                case "Home":
                    MainActivityV2_.intent(this).start();
                    break;
                case "UpdatePassword"://修改密码
                    AccountSettingActivity_.intent(this).accountFragmentFlag(3).start();
                    break;
                case "Discovery"://发现
                    if (paramNode != null) {
                        try {
                            // Sets the static refresh flag of FindFragmentV2 before the main
                            // screen opens on tab 3.
                            FindFragmentV2.needRefresh = paramNode.get("reload").asBoolean();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    MainActivityV2_.intent(this).currentTabIndex(3).start();
                    break;
                default:
                    break;
            }
        }
    }

    private void callH5Activity(String jsonParam) {
		if (isNotNil(beforeH5Script)) {
			LogUtils.showI("执行beforeH5脚本:" + beforeH5Script);

			webView.loadUrl("javascript:" + beforeH5Script);
		}
        if(jsonParam.startsWith("http")){
            H5NewActivityV3_.intent(this).url(jsonParam).start();
        } else {
            JsonNode rootNode = Utils.readTree(jsonParam);
            if (rootNode != null) {
                String html = null;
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
                try {
                    // Stored in the static navBackScript, so it runs when an instance next
                    // resumes.
                    navBackScript = rootNode.get("backjs").asText();
                } catch (Exception e) {
                    LogUtils.showI("没有backjs");
                }

                try {
                    zoom = rootNode.get("zoom").asBoolean();
                } catch (Exception e) {
                    zoom = false;
                    LogUtils.showI("没有zoom，默认false");
                }
                if (isNotNil(html)) {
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
	 * Shows page alert and confirm calls as native dialogs. Returning true tells the WebView the
	 * dialog is handled, and the page waits until confirm or cancel is called on the JsResult,
	 * which is why the dialogs cannot be dismissed without a button.
	 */
	protected class MyWebChromeClient extends WebChromeClient {
		/**
		 * 响应alert
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(H5NewActivityBaseV3NoTitle.this);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		/**
		 * javascript confrim
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(H5NewActivityBaseV3NoTitle.this);
			builder.setTitle("confirm");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}

		/**
		 * progress bar
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The spinner only follows loads started by a pull; at 100 it stops and the pull flag
			// is cleared.
			if (newProgress == 100) {
				if(isPullToRefresh){
					swipeLayout.setRefreshing(false);
					isPullToRefresh = false;
				}
			} else {
				if(!swipeLayout.isRefreshing() && isPullToRefresh){
					swipeLayout.setRefreshing(true);
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// No title bar here, so the page title is not shown.
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true keeps the message out of the default console log after it is logged
			// here.
			LogUtils.showI("h5log:" + cm.message() + "," + "line:" + cm.lineNumber());
			return true;
		}
	}

	/**
	 * The WebView calls these methods on a background thread, so methods that touch views or start
	 * screens post to the WebView's UI thread; the ones that only store a field do not.
	 */
	final class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		public JavaScriptInterface(Context c) {
			mContext = c;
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
			webView.post(new Runnable() {
				@Override
				public void run() {
					if (webView.canGoBack()) {
						webView.goBack();
					}
				}
			});
		}

        @JavascriptInterface
        public void setBack(final String action) {

            // Kept until the next back press; CLOSE_APP closes the screen, anything else runs as
            // script once.
            backAction = action;
        }

		@JavascriptInterface
		public void navBack() {
			LogUtils.showI("navBack()");
			// Closes the screen without queuing a script.
			finish();
		}

		@JavascriptInterface
		public void navBack(final String javascript) {
			// The one-argument overload also queues the script, for the next screen that resumes.
			LogUtils.showI("navBack():" + javascript);
			//把代码赋给navBackScript
			navBackScript = javascript;
			finish();
		}

		@JavascriptInterface
		public void closeWebView() {
			LogUtils.showI("closeWebView()");
			// Same effect as navBack; closes without a script.
			finish();
		}

		@JavascriptInterface
		public void closeWebView(final String javascript) {
			LogUtils.showI("closeWebView():" + javascript);
			//把代码赋给navBackScript
			navBackScript = javascript;
			finish();
		}

		@JavascriptInterface
		public void callUpload(final String jsonParam) {
			LogUtils.showI("callUpload():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					// true adds the file option to the default menu.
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
					// false leaves the file option out of the default menu.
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
					// Replies with the current position through the given callback.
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
                    // Either picks a place on the map or shows a given one, depending on the JSON.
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
                    // Runs the String overload of startActivity, not
                    // Activity.startActivity(Intent).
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
					// Asks the user first; the call starts only on "呼叫".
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
					// Opens the SMS app to this number with an empty body.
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
		public void sendRequest(final String jsonParam) {
			LogUtils.showI("sendRequest():" + jsonParam);
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Posts to the server and returns the answer through the JSON's callback.
					callRequest(jsonParam);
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
		public void setHeader(final String javascript) {
			LogUtils.showI("setHeader():" + javascript);
			// Stored only; the script runs on the next pull to refresh.
			pullToRefreshScript = javascript;
		}

		@JavascriptInterface
		public void setScrollTop(final String isTop) {
			LogUtils.showI("setScrollTop():" + isTop);
			// The page reports whether it is at the top; read each time the swipe layout asks.
			isH5ScrollTop = isTop;
		}

		@JavascriptInterface
		public void clearCaches() {
			webView.post(new Runnable() {
				@Override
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
				@Override
				public void run() {
					getAppVersionInfo(jsonParam);
				}
			});
		}

		@JavascriptInterface
		public void beforeH5(final String javascript) {
			LogUtils.showI("beforeH5():" + javascript);
			// Queues a script for callH5Activity to run, then closes this screen.
			beforeH5Script = javascript;
			finish();
		}

		@JavascriptInterface
		public void afterNavBack(final String javascript) {
			LogUtils.showI("afterNavBack():" + javascript);
			// Queues a script for the next screen that resumes, then closes this screen.
			afterNavBackScript = javascript;
			finish();
		}
	}

	// 回到本页时执行navBack/afterNavBack设置的脚本
	@Override
	protected void onResume() {
		// Runs the queued navBack script and then the afterNavBack script, clearing each so it
		// runs once even though another instance may have set it.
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

	protected class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 本应用的页面由当前WebView加载，其他页面交给系统浏览器，不接触JS接口
			return H5NewActivityBaseV3.openOutsidePage(H5NewActivityBaseV3NoTitle.this, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each navigation cancels the previous countdown and starts a new 30 s one.
            if (timer != null) {
                timer.cancel();
            }
            timer = new TimeCount(H5_TIME_OUT, _1_SECOND, h5TimeoutHandler);
            timer.start();

			LogUtils.showI("onPageStarted:" + url);
			CookieManager CM = CookieManager.getInstance();
			String CookieStr = CM.getCookie(url);
			// Only whether a cookie exists is logged, not its value.
			LogUtils.showI("Cookie:" + (CookieStr != null ? "***" : "null"));
			initH5DefaultTitleBar();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
            // A finished load cancels the countdown so the timeout panel stays hidden.
            if (timer != null) {
                timer.cancel();
            }
			CookieManager CM = CookieManager.getInstance();
			String CookieStr = CM.getCookie(url);
			LogUtils.showI("getCookie:" + (CookieStr != null ? "***" : "null"));
			if (!isNotNil(paramUrl)) {
				shareUrl = url;
				LogUtils.showI("分享url已被设为：" + shareUrl);
			}
			super.onPageFinished(view, url);
		}

		@SuppressLint("InlinedApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			WebResourceResponse reponse = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The default response is the fallback when no cached file exists.
				reponse = super.shouldInterceptRequest(view, url);
				if (isNotNil(url)) {
					if (url.startsWith(MATCH_DOMAIN)) {
						String suffix = getSuffix(url);
						if (isNotNil(suffix)) {
							switch (suffix) {
								case "js":
									reponse = getReplaceRes("text/javascript", url, reponse);
									break;
								case "css":
									reponse = getReplaceRes("text/css", url, reponse);
									break;
								case "png":
									reponse = getReplaceRes("image/png", url, reponse);
									break;
							}
						}
					}
				}
			}
			return reponse;
		}

		@Override
		@TargetApi(21)
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			WebResourceResponse reponse = super.shouldInterceptRequest(view, request);
			// This overload uses only the URL's path, so the MATCH_DOMAIN test and the cache file
			// name both come from the path, while the other overload and onLoadResource use the
			// full URL.
			String url = request.getUrl().getPath();
			if (isNotNil(url)) {
				if (isNotNil(MATCH_DOMAIN) && url.startsWith(MATCH_DOMAIN)) {
					String suffix = getSuffix(url);
					if (isNotNil(suffix)) {
						switch (suffix) {
							case "js":
								reponse = getReplaceRes("text/javascript", url, reponse);
								break;
							case "css":
								reponse = getReplaceRes("text/css", url, reponse);
								break;
							case "png":
								reponse = getReplaceRes("image/png", url, reponse);
								break;
						}
					}
				}
			}
			return reponse;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Starts a download for every matching js, css or png load, even if it was just served
			// from cache, so the cached copy is refreshed.
			String suffix = getSuffix(url);
			if (isNotNil(suffix)) {
				switch (suffix) {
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

	private void callUp(String phoneNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("呼叫号码【" + phoneNumber + "】？");
		builder.setCancelable(true);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// ACTION_CALL dials at once and needs the CALL_PHONE permission.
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

	private void sendMessage(String phone, String msg) {
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		// The message body is pre-filled through the "sms_body" extra.
		intent.putExtra("sms_body", msg);
		this.startActivity(intent);
	}

	private void addPhoneContact(String jsonParam) {
		HashMap map = Utils.readValue(jsonParam, HashMap.class);
		// Both "name" and "mobile" must be present, or toString on a null value throws.
		String name = map.get("name").toString();
		String mobile = map.get("mobile").toString();
		// Opens the system add-contact screen with the name and number filled in.
		Intent it = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
		it.setType("vnd.android.cursor.dir/person");
		it.putExtra("name", name);
		it.putExtra("phone", mobile);
		this.startActivity(it);
	}

	private void getBaseRequest(String jsonParam) {
		if (isNotNil(jsonParam)) {
			final CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
			HashMap<String, Object> plusParam = new HashMap<String, Object>();
			BaseRequest request = CacheUtils.getBaseRequest(this);
			// The page gets every field of the cached BaseRequest, then server address, ports and
			// tenantId; these later keys overwrite any request field of the same name.
			plusParam.putAll(Utils.readValue(Utils.writeValueAsString(request), HashMap.class));
			plusParam.put("serverIP", HostPath.getBaseRequestServerIp());
			plusParam.put("yopPort", HostPath.getBaseRequestYopPort());
			plusParam.put("appPort", HostPath.getBaseRequestAppPort());
			plusParam.put("tenantId", loginPrefs.currentCompanyId().get());
			callBack(callBack, plusParam);
		}
	}

	private void callRequest(String jsonParam) {
		JsonNode rootNode = Utils.readTree(jsonParam);
		// Without a "method" nothing is sent; "param" and "callback" are optional.
		if (rootNode == null || rootNode.get("method") == null) {
			return;
		}
		JsonNode methodNode = rootNode.get("method");
		String method = methodNode.asText();
		JsonNode paramNode = rootNode.get("param");
		HashMap paramMap = paramNode == null ? null : Utils.readValue(paramNode.toString(), HashMap.class);
		JsonNode callbackNode = rootNode.get("callback");
		final CallBack callBack = callbackNode == null ? null : Utils.readValue(callbackNode.toString(), CallBack.class);
		// 通过method,param,callback发起http异步请求
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A failed response gives a null map and no reply; a good one is passed as
				// "result" after a JSON round trip, and a missing callback makes callBack do
				// nothing.
				HashMap map = Response.getInstance().getResponse(msg, H5NewActivityBaseV3NoTitle.this);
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

	protected void initSwipeLayout() {
		// All four colors are the same blue, so the spinner does not cycle colors.
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright, android.R.color.holo_blue_bright,
				android.R.color.holo_blue_bright);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull itself does not reload the page; it only marks the pull and runs the
				// page's refresh script.
				isPullToRefresh = true;
				if (isNotNil(pullToRefreshScript)) {
					LogUtils.showI("执行下拉刷新脚本:" + pullToRefreshScript);
					webView.loadUrl("javascript:" + pullToRefreshScript);
				}
			}
		});
	}

	@Override
	public boolean canSwipeRefreshChildScrollUp() {
		boolean isTop = false;
		try {
			// parseBoolean does not throw; null or any text other than "true" counts as false.
			isTop = Boolean.parseBoolean(isH5ScrollTop);
		} catch (Exception e) {
		}
		// Reporting "can scroll up" blocks the pull, so a refresh can start only when the page
		// last said it was at the top.
		if (isTop) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 设置联系人收藏
	 *
	 * @param jsonParam
	 */
	private void setContactStar(String jsonParam) {
		// "uid" and "star" are required; "onSuccess" and "onError" are optional, and a missing one
		// leaves a null entry.
		try {
			JsonNode starNode = Utils.readTree(jsonParam);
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
			// The array order, success first and error second, is what setStarOnPostExecute reads.
			setStarInBackground(uid, star, new CallBack[]{onSuccessCallBack, onErrorCallBack});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置星标好友
	 *
	 * @param uid
	 * @param star
	 * @param onResultCallBack
	 */
	@Background
	void setStarInBackground(String uid, boolean star, CallBack[] onResultCallBack) {
		// Runs on a background thread; REST errors go to onRestClientExceptionThrown, and the
		// response can then be null.
		BaseRequest baseRequest = CacheUtils.getBaseRequest(H5NewActivityBaseV3NoTitle.this);
		AddOrRemoveContactRequest request = new AddOrRemoveContactRequest();
		request.BaseRequest = baseRequest;
		request.Uid = uid;
		request.StarFriend = star ? 1 : 0;
		Appmsgsrv8094 mIMInterfaceProxy = Appmsgsrv8094Proxy.create();
		mIMInterfaceProxy.setRestErrorHandler(this);
		AddOrRemoveContactResponse response = mIMInterfaceProxy.addOrRemoveContact(request);
		setStarOnPostExecute(response, onResultCallBack);
	}

	/**
	 * 接收星标设置结果
	 *
	 * @param response
	 * @param onResultCallBack
	 */
	@UiThread
	void setStarOnPostExecute(AddOrRemoveContactResponse response, CallBack[] onResultCallBack) {
		// Runs on the UI thread. A null response or a non-zero Ret calls the error callback;
		// success queues a page reload for the next screen that resumes and calls the success
		// callback.
		LogUtils.showI("onPostExecute() response:" + response);
		if (response == null) {
			callBack(onResultCallBack[1]);
		} else {
			if (response.BaseResponse.Ret != 0) {
				callBack(onResultCallBack[1]);
			} else {
				navBackScript = "location.reload();";
				callBack(onResultCallBack[0]);
			}
		}
	}

	@Override
	public void onRestClientExceptionThrown(RestClientException e) {
	}
	private void clearH5Caches() {
// 自定义handler
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showToast("缓存清除完毕");
			}
		};
// 创建AlertDialog.Builder对象
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");  // 设置标题
		builder.setMessage("确认清除缓存？");
		builder.setCancelable(true); // 可点击空白处返回
// 设置确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Deletes all of CACHE_PATH on a worker thread; if that fails, no
							// toast appears.
							YopUtils.deleteAllFilesOfDir(new File(H5NewActivityBaseV3NoTitle.CACHE_PATH));
							handler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
// 设置取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
// 显示
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Replies under "version" with the app's version name as "name" and its version code as
	 * "code".
	 */
	private void getAppVersionInfo(String jsonParam) {
		if (isNotNil(jsonParam)) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				final CallBack callBack = mapper.readValue(jsonParam, CallBack.class);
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

	private void downloadPic(String jsonParam) {
		try {
			JsonNode rootNode = Utils.readTree(jsonParam);
			// Both "url" and "fileName" are required; a missing one is caught and shown as a save
			// error.
			String url = rootNode.get("url").asText();
			final String fileName = rootNode.get("fileName").asText();
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == DownloadUtils.DOWNLOAD_COMPLETE) {
						String filePath = msg.obj.toString();
						try {
							// The saved file is added to the gallery, and the scan broadcast makes
							// other apps see it.
							MediaStore.Images.Media.insertImage(H5NewActivityBaseV3NoTitle.this
									.getContentResolver(), filePath, fileName, null);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(new File(filePath));
						intent.setData(uri);
						sendBroadcast(intent);
						showToast("图片保存成功");
					} else if(msg.what == DownloadUtils.DOWNLOAD_ERROR) {
						showToast("图片保存失败");
					}
				}
			};
			DownloadUtils dlUtils = DownloadUtils.getInstance(this);
			dlUtils.downloadByProgress(url, fileName, handler);
		} catch (Exception e) {
			showToast("图片保存出错");
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, including ones from the bridge, slides the screen out to the right.
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread; doInBackground does no work. The cookie
	 * manager cleared in onPreExecute is the one that gets the login cookies in onPostExecute.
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
		protected Boolean doInBackground(Void... params) {
			return false;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(Boolean result) {
			// Creates the cache folder so background downloads have somewhere to write.
			File file = new File(CACHE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			initSwipeLayout();
			swipeLayout.setCanChildScrollUpCallback(H5NewActivityBaseV3NoTitle.this);
			WebSettings webSet = webView.getSettings();
			webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
			// Zoom brings built-in controls and a wide viewport; without it zoom is turned off.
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
			webSet.setAppCacheMaxSize(1024 * 1024 * 8);
			webSet.setDomStorageEnabled(true);
			webSet.setAllowFileAccess(true);
			webView.setWebViewClient(new MyWebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());
			// Only pages that H5NewActivityBaseV3.isAppPage accepts get the bridge object.
			if (H5NewActivityBaseV3.isAppPage(url)) {
				webView.addJavascriptInterface(new JavaScriptInterface(H5NewActivityBaseV3NoTitle.this), BRIDGE);
			}
			// 离线包页面不需要跨域访问，关闭file协议的跨域访问
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			} else {
				// 低版本通过反射关闭file协议跨域访问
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
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Remote debugging of page content is on only in debuggable builds.
				WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			}
			// Extra cookies are added after the token and uid cookies.
			appCookie = getBaseCookie();
			if (cookie != null && cookie.size() > 0) {
				appCookie.addAll(cookie);
			}
			// 加载调用APP登陆用户信息
			if (appCookie != null && appCookie.size() > 0) {
				for (Param param : appCookie) {
					if (LaunchConf.LAUNCH_MODE == 1) {
						cookieManager.setCookie(HostPath.getHost(), param.getName() + "=" + param.getValue());
					} else {
						cookieManager.setCookie("http://" + HostPath.getBaseRequestServerIp(), param.getName() + "=" + param.getValue());
					}
					LogUtils.showI("添加cookie：" + param.getName());
				}
				CookieSyncManager.getInstance().sync();
			}
			// Loading comes last so the first request already carries the cookies and the clients
			// are attached.
			if (isNotNil(url)) {
				webView.loadUrl(url);
			}
		}
	}
}
