/*
 * Hosts a WebView inside a fragment and links its pages to native code. initWebview sets up
 * pull-to-refresh and runs WebViewTask, whose onPostExecute applies the WebView settings, installs
 * the clients, adds JavaScriptInterface under the name in BRIDGE for app pages, writes the login
 * cookies and loads url. Page script calls the interface methods, and most of them post work to
 * the UI thread. That work parses JSON arguments, opens activities, sends HTTP posts, fills
 * titleMap or redraws the title bar of the host MainActivityV2. Results go back to the page
 * through callBack, which loads a javascript: url naming a page function. MyWebViewClient serves
 * js, css and png requests from a local cache directory and downloads resources into it in the
 * background.
 */
package com.rallato.srig.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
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
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.activity.AccountSettingActivity_;
import com.rallato.srig.activity.ChangeMyTenantActivity_;
import com.rallato.srig.activity.ChatActivity_;
import com.rallato.srig.activity.FeedbackActivity_;
import com.rallato.srig.activity.H5NewActivityV3;
import com.rallato.srig.activity.H5NewActivityV3_;
import com.rallato.srig.activity.MainActivityV2;
import com.rallato.srig.activity.MainActivityV2_;
import com.rallato.srig.activity.SignInActivity;
import com.rallato.srig.activity.SignInActivity_;
import com.rallato.srig.activity.h5.H5NewActivityV3NoTitle;
import com.rallato.srig.activity.h5.H5NewActivityV3NoTitle_;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.conf.option.YopOptions;
import com.rallato.srig.custom.comm.model.Param;
import com.rallato.srig.custom.comm.okhttp.Comm;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.domain.Action;
import com.rallato.srig.custom.domain.CallBack;
import com.rallato.srig.custom.domain.MyControl;
import com.rallato.srig.custom.domain.MyLocation;
import com.rallato.srig.custom.model.BasePopupWindow;
import com.rallato.srig.custom.model.CustomSwipeRefreshLayout;
import com.rallato.srig.custom.model.PopupSelectItem;
import com.rallato.srig.custom.model.PopupWindowSelectTop;
import com.rallato.srig.custom.utils.IDHelper;
import com.rallato.srig.custom.utils.LocationUtils;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.MD5;
import com.rallato.srig.frame.OffResUpdater;
import com.rallato.srig.frame.YopUtils;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.utils.CacheUtils;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class BaseWebviewFragment extends BaseFragment implements BasePopupWindow.IPopupWindowController, CustomSwipeRefreshLayout.CanChildScrollUpCallback {
    /**
     * Cookie names that onPostExecute writes for HostPath.getHost(), with the token and uid values
     * from CacheUtils.getBaseRequest.
     */
    public static final String COOKIE_TOKEN = "_APP_LOGIN_USER_KEY";
    public static final String COOKIE_UID = "_APP_LOGIN_UID";
    /**
     * Prefix a url must start with before it is served from the cache or downloaded into it; both
     * intercept methods and onLoadResource test it.
     */
    private static final String MATCH_DOMAIN = "";
    /**
     * Root of the local resource cache. Each file goes to CACHE_PATH + "/" + suffix + "/" + hash +
     * "." + suffix, and clearH5Caches deletes everything under this root.
     */
    private static final String CACHE_PATH = YopOptions.CACHE_PATH;
    /**
     * Markers that getSuffix searches for in a url, in array order; the first marker the url
     * contains decides the suffix.
     */
    private static final String[] MATCH_SUFFIXS = YopOptions.MATCH_SUFFIXS;
    /**
     * Name under which the JavaScriptInterface object is exposed to page script, so pages call its
     * methods as properties of that global object.
     */
    protected static final String BRIDGE = "external";

    @ViewById
    WebView webView;
    @ViewById
    CustomSwipeRefreshLayout swipeLayout;
    /**
     * Fragment argument. WebViewTask loads it after the cookies are set, and
     * H5NewActivityV3.isAppPage on it decides whether the bridge is attached at all.
     */
    @FragmentArg
    String url;
    /**
     * Tab slot of the host activity, -1 when unset. onPageFinished and
     * canSwipeRefreshChildScrollUp branch on the values 0, 3 and 4, and setToolBarItems uses it as
     * the key for the saved title JSON.
     */
    protected int tabIndex = -1;
    /**
     * Cookies actually written. onPostExecute rebuilds this list each time: the two base cookies
     * first, then any entries from cookie.
     */
    protected List<Param> appCookie;
    /**
     * Extra cookies appended after the token and uid cookies; null or empty adds nothing.
     */
    List<Param> cookie;
    @Pref
    LoginPrefs_ loginPrefs;

    /**
     * Uses the default clients: passing nulls makes WebViewTask install MyWebViewClient and
     * MyWebChromeClient.
     */
    protected void initWebview() {
        initWebview(null, null);
    }

    /**
     * 公共webview初始化
     */
    protected void initWebview(WebViewClient webViewClient, WebChromeClient webChromeClient) {
        // titleMap must exist before any set*Button bridge call reaches setTitleMap, which
        // dereferences it without a null check.
        initTitleMap();
        initSwipeLayout();
        swipeLayout.setCanChildScrollUpCallback(this);
        // The task's onPostExecute does the real WebView setup on the UI thread; a null client
        // here selects the matching default client class.
        new WebViewTask(webViewClient, webChromeClient).execute();
    }

    /**
     * needProcessBar sets isPullToRefresh, so onProgressChanged shows the spinner during the
     * reload. The reload is skipped while isFirstLoad is true. onPageFinished clears that flag
     * only for tab 3, or for tabs 0 and 4 once titleMap has entries, so on other tabs this call
     * only sets the flag.
     */
    public void reloadWebview(boolean needProcessBar) {
        if (needProcessBar) {
            isPullToRefresh = true;
        }
        if (!isFirstLoad) {
            webView.loadUrl(webView.getUrl());
        }
    }

    /**
     * The text is appended to "javascript:" as is, with no escaping, so the caller must pass a
     * complete, valid statement.
     */
    public void runJavascript(String javascript) {
        webView.loadUrl("javascript:" + javascript);
    }

    /**
     * Two-level title-bar state: bar item ("back", "left", "middle", "more", "right") to key
     * ("hidden", "title", "icon", "callback") to value. It is serialized to JSON and fed to
     * initTitleBar, which reads the same names.
     */
    protected HashMap<String, Object> titleMap = null;

    protected void initTitleMap() {
        titleMap = new HashMap<String, Object>();
    }

    /**
     * Creates the inner map on first use of an item; a later value for the same item and key
     * replaces the earlier one. For example, ("left","hidden",true) followed by
     * ("left","title","Edit") gives {"left":{"hidden":true,"title":"Edit"}}.
     */
    protected void setTitleMap(String item, String key, Object value) {
        if (titleMap.get(item) == null) {
            titleMap.put(item, new HashMap<String, Object>());
        }
        HashMap<String, Object> item_m = (HashMap<String, Object>) titleMap.get(item);
        item_m.put(key, value);
    }

    /**
     * Returns null when no marker occurs in the url; callers check with isNotNil before using the
     * result. For a found marker, the result is the text after the last occurrence of the marker
     * minus its first character, cut at the first '?'. With a marker such as ".css", "a/b.css?v=2"
     * gives "css".
     */
    private String getSuffix(String url) {
        String suffix = null;
        for (String matchSuffix : MATCH_SUFFIXS) {
            if (url.contains(matchSuffix)) {
                // The +1 drops only the first character of the marker, and the substring runs to
                // the end of the url, not to the end of the marker.
                suffix = url.substring(url.lastIndexOf(matchSuffix) + 1);
                if (suffix.contains("?")) {
                    suffix = suffix.substring(0, suffix.indexOf("?"));
                }
                break;
            }
        }
        return suffix;
    }

    /**
     * 获取替换文件
     * @param mimeType
     * @param url
     * @param response
     * @return
     */
    private WebResourceResponse getReplaceRes(String mimeType, String url, WebResourceResponse response) {
        try {
            // The directory and file name both come from getSuffix and the url, so saveCacheFile,
            // given the same url, writes exactly this path.
            String filePath = CACHE_PATH + getCacheFilePath(url) + getCacheFileName(url);
            // WebView reads and closes the stream itself. If the file cannot be opened, the
            // exception skips the assignment, and the response passed in is returned unchanged.
            response = new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(filePath));//替换成本地缓存的地址
            LogUtils.showI("shouldInterceptRequest()-替换文件:" + filePath);
        } catch (IOException e) {
            // Other IOExceptions are also absorbed without logging, and the request then falls
            // back to the passed-in response the same way.
            if (e instanceof FileNotFoundException) {
                LogUtils.showI("shouldInterceptRequest()-缓存文件不存在，将在onLoadResource()时下载");
            }
        }
        return response;
    }

    /**
     * 保存缓存文件
     */
    private void saveCacheFile(final String url) {
        // The download runs on a new thread so onLoadResource returns at once. Each call starts
        // its own thread, so a url reported twice is fetched twice.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String filePath = CACHE_PATH + getCacheFilePath(url);
                String fileName = getCacheFileName(url);
                YopUtils.downloadFile(filePath, fileName, url);
            }
        }).start();
    }

    private String getCacheFileName(String url) {
        // The name is the value of new MD5(url).mac32() for the whole url string, query included,
        // plus "." and the suffix. A url that differs only in its query therefore gets a different
        // file.
        return new MD5(url).mac32() + "." + getSuffix(url);
    }

    private String getCacheFilePath(String url) {
        // One subdirectory per suffix; a ".png" resource goes under "/png/" below CACHE_PATH.
        return "/" + getSuffix(url) + "/";
    }

    /**
     * 获取默认参数
     * @return
     */
    protected List<Param> getBaseCookie() {
        // Returns a fresh list on each call, so onPostExecute can append to it without touching
        // any earlier list. The order is the token cookie, then the uid cookie.
        List<Param> cookie = new ArrayList<>();
        BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
        cookie.add(new Param(COOKIE_TOKEN, baseRequest.Token));
        cookie.add(new Param(COOKIE_UID, baseRequest.Uid));
        return cookie;
    }

    /**
     * 执行回调
     * @param callBack
     */
    protected void callBack(CallBack callBack) {
        // Sends the callback's own param with no extra fields.
        callBack(callBack, null);
    }

    /**
     * 执行回调
     * @param callBack
     */
    protected void callBack(CallBack callBack, HashMap<String, Object> plusParam) {
        // Sends a callback to the page. A null callBack does nothing. Otherwise the callback param
        // is turned into a map by serializing it to JSON and reading it back, plusParam is merged
        // in, and the map is serialized again. For example, param {"a":1} and plusParam
        // {"location":{...}} call method('{"a":1,"location":{...}}').
        if (callBack != null) {
            ObjectMapper mapper = new ObjectMapper();
            String param = "";
            HashMap<String, Object> map = null;
            try {
                // A null param, or one whose toString is empty, skips the conversion, so the map
                // starts empty and holds only plusParam entries.
                if (callBack.getParam() != null && isNotNil(callBack.getParam().toString())) {
                    String json = mapper.writeValueAsString(callBack.getParam());
                    map = mapper.readValue(json, HashMap.class);
                }
                if (map == null) {
                    map = new HashMap<String, Object>();
                }
                if (plusParam != null) {
                    // putAll lets plusParam entries replace callback param entries that have the
                    // same key.
                    map.putAll(plusParam);
                }
                param = mapper.writeValueAsString(map);
            } catch (Exception e) {
                if (callBack.getParam() != null) {
                    param = callBack.getParam().toString();
                }
            }
            // The log line shows the text before escaping, so it can differ from what is actually
            // run.
            LogUtils.showI("javascript:" + callBack.getMethod() + "('" + param + "');");
            // 转义后放入单引号JS字符串
            String escapedParam = param.replace("\\", "\\\\").replace("'", "\\'");
            // The page function receives one string argument holding JSON, not an object, so the
            // page must parse it.
            webView.loadUrl("javascript:" + callBack.getMethod() + "('" + escapedParam + "');");
        }
    }

    /**
     * 获取当前经纬度
     */
    protected void getCurrentLocation(final String jsonParam) {
        // jsonParam is the callback description. The Handler has no explicit Looper, so it binds
        // to the current thread's looper; getLocation posts this call to webView, so the handler
        // runs on the UI thread.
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
                            // Only MSG_LOCATION_FINISH is handled. The page then gets its callback
                            // param with a "location" field holding LocationUtils.getLocation();
                            // other messages are dropped.
                            switch (msg.what) {
                                case LocationUtils.MSG_LOCATION_FINISH:
                                    MyLocation location = LocationUtils.getLocation();
                                    HashMap<String, Object> plusParam = new HashMap<String, Object>();
                                    plusParam.put("location", location);
                                    callBack(callBack, plusParam);
                                    break;
                            }
                        }

                    };
                    // The location result reaches the page only through mHandler; if parsing
                    // fails, the stack trace is printed and nothing is sent back.
                    new LocationUtils(getActivity(), mHandler).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 使用H5控制器
     */
    protected void startActivity(String jsonParam) {
        // Handles openWin. Each field is read in its own try block, so a missing "id", "title" or
        // "param" leaves id null, title "" or paramNode null; asText on a missing node throws, and
        // the throw is caught. If the text is not JSON, navNode stays null and nothing opens.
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
        if (navNode != null) {
            if (isNotNil(id)) {
                // Only the listed ids do anything; any other id falls to the default branch and is
                // ignored.
                switch (id) {
                    case "SignIn":
                        // path() yields a missing node rather than null, so an absent signType
                        // reads as 0. Only 1, 2 and 3 start sign-in, mapped to REQUEST_SIGN_IN,
                        // REQUEST_SIGN_OUT and REQUEST_SIGN_OUTSIDE; for example, signType 2
                        // starts it for REQUEST_SIGN_OUT.
                        int signType = paramNode == null ? 0 : paramNode.path("signType").asInt();
                        if (signType == 1 || signType == 2 || signType == 3) {
                            SignInActivity_.intent(getActivity()).signType(signType).startForResult(signType == 1 ? SignInActivity.REQUEST_SIGN_IN : (signType == 2 ? SignInActivity.REQUEST_SIGN_OUT : SignInActivity.REQUEST_SIGN_OUTSIDE));
                        }
                        break;
                    case "SwitchCompany":
                        // The switch screen opens only when the stored company count is above 1;
                        // otherwise a toast is shown.
                        if (loginPrefs.currentCompanyCount().get() > 1) {
                            ChangeMyTenantActivity_.intent(this).isJoinActivity(false).title(title).start();
                        } else {
                            showToast("您仅关联了该家公司，无法切换");
                        }
                        break;
                    case "BindMobile":
                        // BindMobile and UpdatePassword open the same activity and differ only in
                        // the accountFragmentFlag value, 1 or 3.
                        AccountSettingActivity_.intent(this).accountFragmentFlag(1).start();
                        break;
                    case "UpdatePassword":
                        AccountSettingActivity_.intent(this).accountFragmentFlag(3).start();
                        break;
                    case "Feedback":
                        FeedbackActivity_.intent(this).start();
                        break;
                    case "Home":
                        MainActivityV2_.intent(getActivity()).start();
                        break;
                    // Opens the main activity with tab index 3 selected, while Home opens it with
                    // no index.
                    case "Discovery":
                        //打开发现页
                        MainActivityV2_.intent(getActivity()).currentTabIndex(3).start();
                        break;
                    // Native chat needs param.topic, param.userName and a local member. nickName
                    // is read only as a check: if it is missing, asText throws. Any exception, a
                    // null paramNode included, switches to opening param.url as an H5 page. If
                    // that also fails, nothing opens.
                    case "App":
                        //跳转原生聊天界面
                        try {
                            String remoteDisplayName = paramNode.get("topic").asText();
                            String remoteUserName = paramNode.get("userName").asText();
                            paramNode.get("nickName").asText();
                            Member localMember = MyApplication.getInstance().getLocalMember();
                            ChatActivity_.intent(getActivity()).localUserName(localMember.UserName).remoteUserName(remoteUserName).remoteDisplayName(remoteDisplayName).start();
                        } catch (Exception e) {
                            try {
                                //跳转H5聊天界面
                                e.printStackTrace();
                                String url = paramNode.get("url").asText();
                                // The url goes through callH5Activity, so an http url opens
                                // directly and any other string goes through the JSON or
                                // offline-path rules.
                                callH5Activity(url);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                LogUtils.showI("openWin:id为空，啥都不干");
            }
        }
    }

    protected void callH5Activity(String jsonParam) {
        if (isNotNil(jsonParam)) {
            if (jsonParam.startsWith("http")) {
                H5NewActivityV3_.intent(getActivity()).url(jsonParam).start();
            } else {
                JsonNode rootNode = Utils.readTree(jsonParam);
                if (rootNode != null) {
                    String html = null;
                    // noBar defaults to true, so JSON without noToolbar opens the activity without
                    // a title bar.
                    boolean noBar = true;
                    String barTitle = null;
                    String shareItem = null;
                    try {
                        html = rootNode.get("html").asText();
                        // A relative html value is resolved inside the offline resource directory;
                        // if html is missing, the exception leaves it null and nothing opens.
                        if (!html.startsWith("http")) {
                            html = "file:///" + OffResUpdater.RES_WEB_PATH + html;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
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
                        // shareItem is passed on as the node's raw JSON text, not asText, so an
                        // object keeps its structure.
                        shareItem = rootNode.get("shareItem").toString();
                    } catch (Exception e) {
                        LogUtils.showI("没有shareItem");
                    }
                    if (isNotNil(html)) {
                        // The titled activity is reached only when noBar is false, so it always
                        // receives noToolbar false.
                        if (noBar) {
                            H5NewActivityV3NoTitle_.intent(getActivity()).url(html).start();
                        } else {
                            H5NewActivityV3_.intent(getActivity()).url(html).noToolbar(noBar).barTitle(barTitle).shareItem(shareItem).start();
                        }
                    }
                } else {
                    H5NewActivityV3_.intent(getActivity()).url("file:///" + OffResUpdater.RES_WEB_PATH + jsonParam).start();
                }
            }
        }
    }

    /**
     * 原生http请求
     * @param jsonParam
     */
    protected void callRequest(String jsonParam) {
        // Handles sendRequest. "method" is required, or the call returns silently. "param" becomes
        // the POST parameter map, and "callback" is optional: a null callback makes callBack a
        // no-op, so the request is still sent.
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
        // The Handler binds to the calling thread's looper; sendRequest posts this method to
        // webView, so the response is handled on the UI thread.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A null map from Response.getResponse sends nothing back to the page.
                HashMap<String, Object> map = (HashMap<String, Object>) Response.getInstance().getResponse(msg, getActivity());
                if (map != null) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    String result = Utils.writeValueAsString(map);
                    // The response is round-tripped through JSON so the page sees it as a plain
                    // map nested under "result" beside the callback's own param.
                    hashMap.put("result", Utils.readValue(result, HashMap.class));
                    callBack(callBack, hashMap);
                }
            }

        };
        Comm.getInstance().sendHttpPost(method, paramMap, null, handler);
    }

    /**
     * 初始化title bar和tool bar
     */
    public void initTitleBar(final String jsonParam) {
        // Posted to webView so it runs on the UI thread after the current work. Every view it
        // changes belongs to the host activity, which must be a MainActivityV2, or the casts
        // throw. The JSON has the titleMap shape: sections back, left, middle, more and right,
        // each with hidden, title, icon and actions or callback.
        webView.post(new Runnable() {

            @Override
            public void run() {
                JsonNode rootNode = Utils.readTree(jsonParam);
                if (rootNode != null) {
                    // An absent "back" section leaves the back button as it was. Showing it hides
                    // the left button, because the two share the left slot.
                    JsonNode backNode = rootNode.get("back");
                    if (backNode != null) {
                        JsonNode hiddenNode = backNode.get("hidden");
                        if (hiddenNode != null && hiddenNode.asBoolean()) {
                            LogUtils.showI("隐藏返回按钮");
                            ((MainActivityV2) getActivity()).btnBack.setVisibility(View.GONE);
                        } else {
                            LogUtils.showI("显示返回按钮");
                            ((MainActivityV2) getActivity()).btnBack.setVisibility(View.VISIBLE);
                            ((MainActivityV2) getActivity()).btnLeft.setVisibility(View.GONE);
                            setTitleOnClick(((MainActivityV2) getActivity()).btnBack, backNode, RelativeLayout.ALIGN_PARENT_LEFT);
                        }
                    }
                    // The left section is applied only while the back button is GONE, whether this
                    // call or an earlier one hid it; otherwise "left" is ignored.
                    if (((MainActivityV2) getActivity()).btnBack.getVisibility() == View.GONE) {
                        LogUtils.showI("返回按钮隐藏，获取左按钮");
                        JsonNode leftNode = rootNode.get("left");
                        if (leftNode != null) {
                            JsonNode hiddenNode = leftNode.get("hidden");
                            if (hiddenNode != null && hiddenNode.asBoolean()) {
                                LogUtils.showI("隐藏左按钮");
                                ((MainActivityV2) getActivity()).btnLeft.setVisibility(View.GONE);
                            } else {
                                LogUtils.showI("显示左按钮");
                                JsonNode titleNode = leftNode.get("title");
                                JsonNode iconNode = leftNode.get("icon");
                                // A present title node makes the text visible, but an empty value
                                // keeps the previous text. An absent node hides the text.
                                if (titleNode != null) {
                                    ((MainActivityV2) getActivity()).txtLeft.setVisibility(View.VISIBLE);
                                    if (isNotNil(titleNode.asText())) {
                                        ((MainActivityV2) getActivity()).txtLeft.setText(titleNode.asText());
                                    }
                                } else {
                                    ((MainActivityV2) getActivity()).txtLeft.setVisibility(View.GONE);
                                }
                                if (iconNode != null) {
                                    ((MainActivityV2) getActivity()).imgLeft.setVisibility(View.VISIBLE);
                                    if (isNotNil(iconNode.asText())) {
                                        ((MainActivityV2) getActivity()).imgLeft.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
                                    }
                                } else {
                                    ((MainActivityV2) getActivity()).imgLeft.setVisibility(View.GONE);
                                }
                                setTitleOnClick(((MainActivityV2) getActivity()).btnLeft, leftNode, RelativeLayout.ALIGN_PARENT_LEFT);
                            }
                        }
                    }
                    // The middle title is tied to CENTER_IN_PARENT, which setTitleOnClick uses to
                    // restyle the title and its arrow.
                    JsonNode middleNode = rootNode.get("middle");
                    if (middleNode != null) {
                        JsonNode hiddenNode = middleNode.get("hidden");
                        if (hiddenNode != null && hiddenNode.asBoolean()) {
                            LogUtils.showI("隐藏中间标题");
                            ((MainActivityV2) getActivity()).lltTitle.setVisibility(View.GONE);
                        } else {
                            LogUtils.showI("显示中间标题");
                            ((MainActivityV2) getActivity()).lltTitle.setVisibility(View.VISIBLE);
                            JsonNode titleNode = middleNode.get("title");
                            if (titleNode != null && isNotNil(titleNode.asText())) {
                                ((MainActivityV2) getActivity()).txtTitle.setText(titleNode.asText());
                            }
                            setTitleOnClick(((MainActivityV2) getActivity()).lltTitle, middleNode, RelativeLayout.CENTER_IN_PARENT);
                        }
                    }
                    // The more and right sections follow the same rules as left: hidden wins;
                    // otherwise title and icon are each shown, kept or hidden by whether their
                    // node exists.
                    JsonNode moreNode = rootNode.get("more");
                    if (moreNode != null) {
                        JsonNode hiddenNode = moreNode.get("hidden");
                        if (hiddenNode != null && hiddenNode.asBoolean()) {
                            LogUtils.showI("隐藏右按钮");
                            ((MainActivityV2) getActivity()).btnMore.setVisibility(View.GONE);
                        } else {
                            ((MainActivityV2) getActivity()).btnMore.setVisibility(View.VISIBLE);
                            LogUtils.showI("显示右按钮");
                            JsonNode iconNode = moreNode.get("icon");
                            JsonNode titleNode = moreNode.get("title");
                            if (titleNode != null) {
                                ((MainActivityV2) getActivity()).txtMore.setVisibility(View.VISIBLE);
                                if (isNotNil(titleNode.asText())) {
                                    ((MainActivityV2) getActivity()).txtMore.setText(titleNode.asText());
                                }
                            } else {
                                ((MainActivityV2) getActivity()).txtMore.setVisibility(View.GONE);
                            }
                            if (iconNode != null) {
                                ((MainActivityV2) getActivity()).imgMore.setVisibility(View.VISIBLE);
                                if (isNotNil(iconNode.asText())) {
                                    ((MainActivityV2) getActivity()).imgMore.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
                                }
                            } else {
                                ((MainActivityV2) getActivity()).imgMore.setVisibility(View.GONE);
                            }
                            setTitleOnClick(((MainActivityV2) getActivity()).btnMore, moreNode, RelativeLayout.ALIGN_PARENT_RIGHT);
                        }
                    }
                    JsonNode rightNode = rootNode.get("right");
                    if (rightNode != null) {
                        JsonNode hiddenNode = rightNode.get("hidden");
                        if (hiddenNode != null && hiddenNode.asBoolean()) {
                            LogUtils.showI("隐藏右按钮");
                            ((MainActivityV2) getActivity()).btnRight.setVisibility(View.GONE);
                        } else {
                            ((MainActivityV2) getActivity()).btnRight.setVisibility(View.VISIBLE);
                            LogUtils.showI("显示右按钮");
                            JsonNode iconNode = rightNode.get("icon");
                            JsonNode titleNode = rightNode.get("title");
                            if (titleNode != null) {
                                ((MainActivityV2) getActivity()).txtRight.setVisibility(View.VISIBLE);
                                if (isNotNil(titleNode.asText())) {
                                    ((MainActivityV2) getActivity()).txtRight.setText(titleNode.asText());
                                }
                            } else {
                                ((MainActivityV2) getActivity()).txtRight.setVisibility(View.GONE);
                            }
                            if (iconNode != null) {
                                ((MainActivityV2) getActivity()).imgRight.setVisibility(View.VISIBLE);
                                if (isNotNil(iconNode.asText())) {
                                    ((MainActivityV2) getActivity()).imgRight.setImageDrawable(getStateBg(getDrawable(iconNode.asText())));
                                }
                            } else {
                                ((MainActivityV2) getActivity()).imgRight.setVisibility(View.GONE);
                            }
                            setTitleOnClick(((MainActivityV2) getActivity()).btnRight, rightNode, RelativeLayout.ALIGN_PARENT_RIGHT);
                        }
                    }
                }
                // Asks the activity to rebuild its options panel menu after the bar changes.
                getActivity().getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
            }
        });
    }

    /**
     * 根据名称获取按钮标签或图标
     */
    protected String getItemByName(String param, String itemName) {
        // If param parses as JSON, the text of its itemName field is returned; for example,
        // '{"title":"Save"}' with "title" gives "Save". Plain text, or JSON without the field (get
        // returns null and asText throws), returns param unchanged.
        String btnTitle = param;
        try {
            JsonNode rootNode = Utils.readTree(param);
            if (rootNode != null) {
                btnTitle = rootNode.get(itemName).asText();
            }
        } catch (Exception e1) {
            LogUtils.showI("非json参数，使用原参数数据");
        }
        return btnTitle;
    }

    /**
     * 获取资源包drawable
     */
    protected Drawable getDrawable(String resourceName) {
        // Tries three sources in order on a worker thread: the offline image directory, an apk
        // drawable looked up by name through IDHelper, then resourceName opened as a URL. The
        // calling thread waits for the worker and uses R.drawable.pictures_no if all three fail.
        LogUtils.showI("开始获取资源-" + resourceName);
        // A synchronized map holds the done flag so the worker's write of 0 is seen by the waiting
        // thread.
        final Map<String, Integer> loadMap = Collections.synchronizedMap(new HashMap<String, Integer>());
        loadMap.put("load", 1);
        final List<Drawable> drawables = new ArrayList<Drawable>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    //先从www目录获取
                    LogUtils.showI("尝试从www目录获取");
                    String imgPath = OffResUpdater.RES_WEB_IMG_PATH + resourceName;
                    // ".png" is added only when missing; "add" becomes RES_WEB_IMG_PATH +
                    // "add.png", and "add.png" is used as is.
                    if (!imgPath.endsWith(".png")) {
                        imgPath = imgPath + ".png";
                    }
                    InputStream is = new FileInputStream(imgPath);
                    drawables.add(Drawable.createFromResourceStream(getResources(), null, is, null));
                    is.close();
                    LogUtils.showI("从www目录获取成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        //再从apk资源包获取
                        LogUtils.showI("尝试从apk资源包获取");
                        drawables.add(getResources().getDrawable(IDHelper.getDrawable(getActivity(), resourceName)));
                        LogUtils.showI("从apk资源包获取成功");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        try {
                            //从服务器获取
                            LogUtils.showI("尝试从服务器获取");
                            InputStream is = new URL(resourceName).openStream();
                            drawables.add(Drawable.createFromResourceStream(getResources(), null, is, null));
                            is.close();
                            LogUtils.showI("从服务器获取成功");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                // Reached on every path because each source's exception is caught, so the waiting
                // loop always ends.
                loadMap.put("load", 0);
            }
        }).start();
        // Spins until the worker finishes; the drawables list is read only after the flag changes.
        while (loadMap.get("load") == 1) {
        }
        Drawable drawable = null;
        if (drawables.size() > 0) {
            drawable = drawables.get(0);
        } else {
            LogUtils.showI("获取资源" + resourceName + "失败");
            drawable = getResources().getDrawable(R.drawable.pictures_no);
        }
        return drawable;
    }

    /**
     * 给button绑定单击事件：actions菜单或callback回调
     */
    protected void setTitleOnClick(View view, final JsonNode parentNode, final int gravity) {
        // "actions" takes precedence: when present, "callback" is never read, even if the actions
        // list turns out empty, and then the view is left unchanged. With neither key, only the
        // middle title is reset to white text, no arrow and not clickable; other views keep any
        // earlier listener.
        final JsonNode actionsNode = parentNode.get("actions");
        if (actionsNode != null) {
            List<Action> actions = getActionsByNode(actionsNode);
            if (actions.size() > 0) {
                LogUtils.showI("发现actions节点，设置actions菜单");
                // Only the middle title gets the clickable text colour plus the down arrow,
                // showing that it opens a menu.
                if (isMiddleNode(gravity)) {
                    ((MainActivityV2) getActivity()).txtTitle.setTextColor(getResources().getColorStateList(R.drawable.clickable_bg_title_blue_txt));
                    ((MainActivityV2) getActivity()).imgTitle.setVisibility(View.VISIBLE);
                    ((MainActivityV2) getActivity()).imgTitle.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.title_arrow_down)));
                    ((MainActivityV2) getActivity()).lltTitle.setClickable(true);
                }
                setTitleOnClickActions(view, actions, gravity);
            }
        } else {
            JsonNode callbackNode = parentNode.get("callback");
            if (callbackNode != null) {
                CallBack callBack = getCallbackByNode(callbackNode);
                if (callBack != null) {
                    LogUtils.showI("发现callBack节点，设置callBack回调");
                    if (isMiddleNode(gravity)) {
                        ((MainActivityV2) getActivity()).txtTitle.setTextColor(getResources().getColorStateList(R.drawable.clickable_bg_title_blue_txt));
                        ((MainActivityV2) getActivity()).imgTitle.setVisibility(View.GONE);
                        ((MainActivityV2) getActivity()).lltTitle.setClickable(true);
                    }
                    setTitleOnClickCallback(view, callBack);
                }
            } else {
                if (isMiddleNode(gravity)) {
                    ((MainActivityV2) getActivity()).txtTitle.setTextColor(getResources().getColor(R.color.white));
                    ((MainActivityV2) getActivity()).imgTitle.setVisibility(View.GONE);
                    ((MainActivityV2) getActivity()).lltTitle.setClickable(false);
                }
            }
        }
    }

    /**
     * 获取callback节点
     * @param callbackNode
     * @return
     */
    protected CallBack getCallbackByNode(JsonNode callbackNode) {
        // Returns null when the node is null or parsing throws; setTitleOnClick then leaves the
        // view without a new listener.
        if (callbackNode != null) {
            try {
                return Utils.readValue(callbackNode.toString(), CallBack.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取Actions节点
     * @param actionsNode
     * @return
     */
    protected List<Action> getActionsByNode(JsonNode actionsNode) {
        // elements() walks array items (or object values) in order. A parse failure ends the loop,
        // and the actions read before it are kept.
        List<Action> actions = new ArrayList<>();
        try {
            if (actionsNode != null) {
                Iterator<JsonNode> elements = actionsNode.elements();
                while (elements.hasNext()) {
                    Action action = Utils.readValue(elements.next().toString(), Action.class);
                    actions.add(action);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actions;
    }

    /**
     * 设置按钮单击事件
     * @param view
     * @param callBack
     */
    protected void setTitleOnClickCallback(View view, final CallBack callBack) {
        // The listener holds the parsed CallBack, so each click sends the same method and param.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callBack(callBack);
            }
        });
    }

    /**
     * The popup from the most recent click; each click replaces it with a new
     * PopupWindowSelectTop.
     */
    protected BasePopupWindow mPopupWindow;

    /**
     * 设置按钮multi-choice选择事件
     * @param view
     * @param actions
     * @param gravity
     */
    protected void setTitleOnClickActions(View view, final List<Action> actions, final int gravity) {
        // Icons are loaded on each click through the blocking getDrawable, one per action. The
        // list is built in action order, so a popup position indexes the same action.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<PopupSelectItem> list = new ArrayList<>();
                for (Action action : actions) {
                    Drawable icon = getDrawable(action.getIcon());
                    String name = action.getText();
                    list.add(new PopupSelectItem(icon, name));
                }
                mPopupWindow = new PopupWindowSelectTop(getActivity(), list, gravity);
                ((PopupWindowSelectTop) mPopupWindow).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Sends the chosen action's callback, then closes the popup and turns the
                        // middle arrow back down.
                        callBack(actions.get(position).getCallback());
                        ((PopupWindowSelectTop) mPopupWindow).dismiss();
                        if (isMiddleNode(gravity)) {
                            setTitleImg(R.drawable.title_arrow_down);
                        }
                    }
                });
                // The popup is shown with a freshly inflated layout passed to show; for the middle
                // title, the arrow points up while it is open.
                mPopupWindow.show(inflateView(R.layout.activity_html5_new_v2));
                if (isMiddleNode(gravity)) {
                    setTitleImg(R.drawable.title_arrow_up);
                }
            }
        });
    }

    /**
     * initTitleBar passes CENTER_IN_PARENT only for the middle title, so this gravity identifies
     * it.
     */
    protected boolean isMiddleNode(int gravity) {
        return gravity == RelativeLayout.CENTER_IN_PARENT;
    }

    /**
     * 自定义底部分割条标签
     * @param jsonParam
     */
    protected void setBadge(String jsonParam) {
        // Both start at the same fixed value, which is passed on unchanged for any field not read.
        // If index parses but number is missing, the parsed index goes out with the initial
        // number.
        int index = 0xFFFFFF00;
        int number = 0xFFFFFF00;
        try {
            JsonNode rootNode = Utils.readTree(jsonParam);
            index = rootNode.get("index").asInt();
            number = rootNode.get("number").asInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainActivityV2) getActivity()).setTabBadge(index, number);
    }

    /**
     * 获取程序基础服务路径
     * @param jsonParam
     */
    protected void getHost(String jsonParam) {
        // The callback gets "address" from HostPath.getHost() and a fixed "port" of "80".
        if (isNotNil(jsonParam)) {
            CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
            HashMap<String, Object> plusParam = new HashMap<String, Object>();
            plusParam.put("address", HostPath.getHost());
            plusParam.put("port", "80");
            callBack(callBack, plusParam);
        }
    }

    /**
     * 获取程序基础参数
     * @param jsonParam
     */
    protected void getBaseRequest(String jsonParam) {
        // Every field of the cached base request is flattened into the extras first; serverIP,
        // yopPort, appPort and tenantId are then added and replace any same-named field.
        if (isNotNil(jsonParam)) {
            CallBack callBack = Utils.readValue(jsonParam, CallBack.class);
            HashMap<String, Object> plusParam = new HashMap<String, Object>();
            BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
            plusParam.putAll(Utils.readValue(Utils.writeValueAsString(baseRequest), HashMap.class));
            plusParam.put("serverIP", HostPath.getBaseRequestServerIp());
            plusParam.put("yopPort", HostPath.getBaseRequestYopPort());
            plusParam.put("appPort", HostPath.getBaseRequestAppPort());
            plusParam.put("tenantId", loginPrefs.currentCompanyId().get());
            callBack(callBack, plusParam);
        }
    }

    /**
     * True until onPageFinished clears it. It keeps reloadWebview from reloading, and it limits
     * initTitleBar to the first finished page.
     */
    protected boolean isFirstLoad = true;

    /**
     * 初始化下拉刷新
     */
    protected void initSwipeLayout() {
        // The same colour four times, so the spinner never changes colour.
        swipeLayout.setColorSchemeResources(R.color.common_blue_normal, R.color.common_blue_normal, R.color.common_blue_normal, R.color.common_blue_normal);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Sets the flag so onProgressChanged hides the spinner when the script's load
                // reaches 100. If the page never called setHeader, only the flag changes and
                // nothing reloads.
                isPullToRefresh = true;
                if (isNotNil(pullToRefreshScript)) {
                    LogUtils.showI("执行下拉刷新脚本:" + pullToRefreshScript);
                    webView.loadUrl("javascript:" + pullToRefreshScript);
                }
            }
        });
    }

    /* ==========================   START:H5接口   ========================== */

    protected final class JavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        public JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Bridge methods run on a thread owned by WebView, not the UI thread, so most of them post
         * their work to webView. That delays the work and makes it run in call order.
         */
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
        public void openWin(final String jsonParam) {
            LogUtils.showI("openWin():" + jsonParam);
            webView.post(new Runnable() {

                @Override
                public void run() {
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

        /**
         * Only records the raw JSON in the host's titleJsonMap under this fragment's tabIndex;
         * nothing is redrawn here.
         */
        @JavascriptInterface
        public void setToolBarItems(final String jsonParam) {
            LogUtils.showI("setToolBarItems():" + jsonParam);
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("save:" + tabIndex + "-" + jsonParam);
                    ((MainActivityV2) getActivity()).titleJsonMap.put(tabIndex, jsonParam);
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

        /**
         * Posted because the re-login path runs on the UI thread like the other bridge actions.
         */
        @JavascriptInterface
        public void logout() {
            LogUtils.showI("logout()");
            webView.post(new Runnable() {

                @Override
                public void run() {
                    MyApplication.getInstance().onReLogin();
                }
            });
        }

        @JavascriptInterface
        public void setTabBadge(final String jsonParam) {
            LogUtils.showI("setTabBadge():" + jsonParam);
            webView.post(new Runnable() {

                @Override
                public void run() {
                    setBadge(jsonParam);
                }
            });
        }

        /**
        * 获取服务器地址
        * @param jsonParam
        */
        @JavascriptInterface
        public void getServerAddress(final String jsonParam) {
            LogUtils.showI("getServerAddress():" + jsonParam);
            webView.post(new Runnable() {

                @Override
                public void run() {
                    getHost(jsonParam);
                }
            });
        }

        @JavascriptInterface
        public void baseRequest(final String jsonParam) {
            LogUtils.showI("baseRequest():" + jsonParam);
            webView.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Any exception while building the reply is discarded, so the page gets no
                        // callback and no error.
                        getBaseRequest(jsonParam);
                    } catch (Exception e) {
                    }
                }
            });
        }

        /**
         * Stored directly on the bridge thread; onRefresh later runs it on the UI thread.
         */
        @JavascriptInterface
        public void setHeader(final String javascript) {
            LogUtils.showI("setHeader():" + javascript);
            pullToRefreshScript = javascript;
        }

        /**
         * Only stored here. canSwipeRefreshChildScrollUp parses it for tab 4, where "true" in any
         * letter case means the page is at its top.
         */
        @JavascriptInterface
        public void setScrollTop(final String isTop) {
            LogUtils.showI("setScrollTop():" + isTop);
            isH5ScrollTop = isTop;
        }

        /**
         * 设置后退标题栏按钮
         * @param isHidden
         */
        @JavascriptInterface
        public void setBackButtonHidden(final String isHidden) {
            // Boolean.parseBoolean maps anything but "true", in any case, to false. The value only
            // goes into titleMap; onPageFinished applies it later for tabs 0 and 4.
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setBackButtonHidden():" + isHidden);
                    setTitleMap("back", "hidden", Boolean.parseBoolean(isHidden));
                }
            });
        }

        @JavascriptInterface
        public void setBackButtonTitle(final String txtName) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setBackButtonTitle():" + txtName);
                    // Titles accept plain text or JSON carrying a "title" field; images use a
                    // "name" field instead.
                    setTitleMap("back", "title", getItemByName(txtName, "title"));
                }
            });
        }

        @JavascriptInterface
        public void setBackButtonImage(final String imgName) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setBackButtonImage():" + imgName);
                    setTitleMap("back", "icon", getItemByName(imgName, "name"));
                }
            });
        }

        @JavascriptInterface
        public void setBackButtonCallback(final String jsonParam) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setBackButtonCallback():" + jsonParam);
                    // The callback is kept as a map so titleMap serializes it in the shape
                    // getCallbackByNode reads back.
                    setTitleMap("back", "callback", Utils.readValue(jsonParam, HashMap.class));
                }
            });
        }

        /**
         * 设置左按钮
         */
        @JavascriptInterface
        public void setLeftButtonHidden(final String isHidden) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setLeftButtonHidden():" + isHidden);
                    setTitleMap("left", "hidden", Boolean.parseBoolean(isHidden));
                }
            });
        }

        @JavascriptInterface
        public void setLeftButtonTitle(final String txtName) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setLeftButtonTitle():" + txtName);
                    setTitleMap("left", "title", getItemByName(txtName, "title"));
                }
            });
        }

        @JavascriptInterface
        public void setLeftButtonImage(final String imgName) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setLeftButtonImage():" + imgName);
                    setTitleMap("left", "icon", getItemByName(imgName, "name"));
                }
            });
        }

        @JavascriptInterface
        public void setLeftButtonCallback(final String jsonParam) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setLeftButtonCallback():" + jsonParam);
                    setTitleMap("left", "callback", Utils.readValue(jsonParam, HashMap.class));
                }
            });
        }

        /**
         * 设置右按钮
         */
        @JavascriptInterface
        public void setRightButtonHidden(final String isHidden) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setRightButtonHidden():" + isHidden);
                    setTitleMap("right", "hidden", Boolean.parseBoolean(isHidden));
                }
            });
        }

        @JavascriptInterface
        public void setRightButtonTitle(final String txtName) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setRightButtonTitle():" + txtName);
                    setTitleMap("right", "title", getItemByName(txtName, "title"));
                }
            });
        }

        @JavascriptInterface
        public void setRightButtonImage(final String imgName) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setRightButtonImage():" + imgName);
                    setTitleMap("right", "icon", getItemByName(imgName, "name"));
                }
            });
        }

        @JavascriptInterface
        public void setRightButtonCallback(final String jsonParam) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setRightButtonCallback():" + jsonParam);
                    setTitleMap("right", "callback", Utils.readValue(jsonParam, HashMap.class));
                }
            });
        }

        /**
         * 设置更多按钮
         */
        @JavascriptInterface
        public void setMoreButtonHidden(final String isHidden) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setMoreButtonHidden():" + isHidden);
                    setTitleMap("more", "hidden", Boolean.parseBoolean(isHidden));
                }
            });
        }

        @JavascriptInterface
        public void setMoreButtonTitle(final String txtName) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setMoreButtonTitle():" + txtName);
                    setTitleMap("more", "title", getItemByName(txtName, "title"));
                }
            });
        }

        @JavascriptInterface
        public void setMoreButtonImage(final String imgName) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setMoreButtonImage():" + imgName);
                    setTitleMap("more", "icon", getItemByName(imgName, "name"));
                }
            });
        }

        @JavascriptInterface
        public void setMoreButtonCallback(final String jsonParam) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setMoreButtonCallback():" + jsonParam);
                    setTitleMap("more", "callback", Utils.readValue(jsonParam, HashMap.class));
                }
            });
        }

        /**
         * 设置标题按钮
         */
        @JavascriptInterface
        public void setTitleButtonHidden(final String isHidden) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setTitleButtonHidden():" + isHidden);
                    setTitleMap("middle", "hidden", Boolean.parseBoolean(isHidden));
                }
            });
        }

        /**
         * The page must call this exact spelling, because the bridge exposes methods under their
         * Java names.
         */
        @JavascriptInterface
        public void seTitleButtonTitle(final String txtName) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("seTitleButtonTitle():" + txtName);
                    setTitleMap("middle", "title", getItemByName(txtName, "title"));
                }
            });
        }

        @JavascriptInterface
        public void setTitleButtonAccessoryStatus(final String imgName) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setTitleButtonAccessoryStatus():" + imgName);
                    // Stores the image name as the middle item's "icon"; initTitleBar's middle
                    // section reads only hidden, title and the actions or callback keys.
                    setTitleMap("middle", "icon", getItemByName(imgName, "name"));
                }
            });
        }

        @JavascriptInterface
        public void setTitleButtonCallback(final String jsonParam) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("setTitleButtonCallback():" + jsonParam);
                    setTitleMap("middle", "callback", Utils.readValue(jsonParam, HashMap.class));
                }
            });
        }

        /**
         * 版本检测更新
         */
        @JavascriptInterface
        public void checkUpdate() {
            ((MainActivityV2) getActivity()).checkUpdate();
        }

        /**
         * 获取版本信息
         * @param jsonParam
         */
        @JavascriptInterface
        public void getVersionInfo(final String jsonParam) {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("getVersionInfo():" + jsonParam);
                    // The reply is sent from the UI thread through callBack, like the other
                    // replies.
                    getAppVersionInfo(jsonParam);
                }
            });
        }

        @JavascriptInterface
        public void clearCaches() {
            webView.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.showI("clearH5Caches()");
                    // Only opens the confirmation dialog; the deletion starts when the user
                    // confirms.
                    clearH5Caches();
                }
            });
        }

        @JavascriptInterface
        public void pageFinished() {
            // Only logs; no native state changes.
            LogUtils.showI("页面加载完成");
        }
    }

    /**
     * Adds "version" with "name" and "code" from Utils to the callback's param; a parse failure
     * prints the stack trace and sends nothing.
     */
    private void getAppVersionInfo(String jsonParam) {
        if (isNotNil(jsonParam)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                CallBack callBack = mapper.readValue(jsonParam, CallBack.class);
                if (callBack != null) {
                    LogUtils.showI("callback.method=" + callBack.getMethod());
                    LogUtils.showI("callback.param=" + callBack.getParam());
                    HashMap<String, Object> versionInfo = new HashMap<String, Object>();
                    versionInfo.put("name", Utils.getVersionName(getActivity()));
                    versionInfo.put("code", Utils.getVersionCode(getActivity()));
                    HashMap<String, Object> plusParam = new HashMap<String, Object>();
                    plusParam.put("version", versionInfo);
                    callBack(callBack, plusParam);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* ==========================   END:H5接口   ========================== */

    protected class MyWebViewClient extends WebViewClient {

        // 本应用的页面在当前WebView内打开，其他页面交给系统浏览器，不接触JS接口
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Whatever openOutsidePage returns is passed to WebView: true stops this WebView from
            // loading the url itself.
            return H5NewActivityV3.openOutsidePage(getActivity(), url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.showI("onPageStarted():" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each activity class keeps its script in a static field. The script runs on the next
            // finished page and is then cleared so it runs only once.
            if (isNotNil(H5NewActivityV3.navBackScript)) {
                LogUtils.showI("执行navBack脚本:" + H5NewActivityV3.navBackScript);
                webView.loadUrl("javascript:" + H5NewActivityV3.navBackScript);
                H5NewActivityV3.navBackScript = null;
            }
            if (isNotNil(H5NewActivityV3NoTitle.navBackScript)) {
                LogUtils.showI("执行navBack脚本:" + H5NewActivityV3NoTitle.navBackScript);
                webView.loadUrl("javascript:" + H5NewActivityV3NoTitle.navBackScript);
                H5NewActivityV3NoTitle.navBackScript = null;
            }
            try {
                // Tabs 0 and 4 publish titleMap as JSON to the host on every finished page, but
                // apply it to the bar only on the first one, and only while their tab is the
                // current one. Tab 3 just clears isFirstLoad.
                if (tabIndex == 0 || tabIndex == 4) {
                    if (titleMap != null && titleMap.size() > 0) {
                        LogUtils.showMap(titleMap);
                        ((MainActivityV2) getActivity()).titleJsonMap.put(tabIndex, Utils.writeValueAsString(titleMap));
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            if (((MainActivityV2) getActivity()).getCurrentTabIndex() == tabIndex) {
                                initTitleBar(Utils.writeValueAsString(titleMap));
                            }
                        }
                    }
                } else if (tabIndex == 3) {
                    isFirstLoad = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPageFinished(view, url);
        }

        /**
         * 替换web缓存
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = null;
            // Starts from the default response and replaces it with a cached file only for js, css
            // and png suffixes.
            if (Build.VERSION.SDK_INT >= 11) {
                response = super.shouldInterceptRequest(view, url);
                // This overload tests the prefix without first checking that MATCH_DOMAIN is
                // non-empty, unlike the WebResourceRequest overload and onLoadResource.
                if (isNotNil(url) && url.startsWith(MATCH_DOMAIN)) {
                    String suffix = getSuffix(url);
                    if (isNotNil(suffix)) {
                        switch (suffix) {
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

        //sdk5.0拦截资源请求
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            // Only the path of the request url is matched and hashed here, so the host and query
            // do not enter the cache file name.
            String url = request.getUrl().getPath();
            if (isNotNil(url) && isNotNil(MATCH_DOMAIN) && url.startsWith(MATCH_DOMAIN)) {
                String suffix = getSuffix(url);
                if (isNotNil(suffix)) {
                    switch (suffix) {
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
            return response;
        }

        /**
         * 预缓存web文件
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            // Only js, css and png urls with the domain prefix are downloaded. The download starts
            // even when a cached file exists; what happens to an existing file is up to
            // YopUtils.downloadFile.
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

    protected class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells WebView the page's alert is handled here. The dialog cannot be
            // cancelled, so its OK button is the only way to release the JsResult.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // OK confirms and cancel cancels, so the page's confirm() returns true or false.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
            // The spinner is shown during loading only when a pull-to-refresh or
            // reloadWebview(true) set the flag; at 100 it is hidden and the flag cleared.
            if (newProgress == 100) {
                if (isPullToRefresh) {
                    swipeLayout.setRefreshing(false);
                    isPullToRefresh = false;
                }
            } else {
                if (!swipeLayout.isRefreshing() && isPullToRefresh) {
                    swipeLayout.setRefreshing(true);
                }
            }
        }
    }

    /**
     * doInBackground only returns false, so the work is done in onPreExecute and onPostExecute,
     * both on the UI thread, with the second one running after a pass through the executor.
     */
    protected class WebViewTask extends AsyncTask<Void, Void, Boolean> {

        CookieManager cookieManager;
        WebViewClient webViewClient = null;
        WebChromeClient webChromeClient = null;

        public WebViewTask() {
        }

        public WebViewTask(WebViewClient webViewClient, WebChromeClient webChromeClient) {
            this.webViewClient = webViewClient;
            this.webChromeClient = webChromeClient;
        }

        @Override
        protected void onPreExecute() {
            CookieSyncManager.createInstance(webView.getContext());
            cookieManager = CookieManager.getInstance();
            // All stored cookies are removed before onPostExecute writes the current login
            // cookies.
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // the page may be gone before the task ends (a message sub-tab replaced at once)
            if (!isAdded()) {
                return;
            }
            WebSettings webSet = webView.getSettings();
            // Together with clearCache(true) below, pages and resources always come from the
            // network or the shouldInterceptRequest replacements.
            webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSet.setSupportZoom(false);
            webSet.setJavaScriptEnabled(true);
            webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // A null client passed to initWebview selects the default class.
            webView.setWebViewClient(webViewClient != null ? webViewClient : new MyWebViewClient());
            webView.setWebChromeClient(webChromeClient != null ? webChromeClient : new MyWebChromeClient());
            // The bridge is added only if the first url is an app page; otherwise page script has
            // no native methods.
            if (H5NewActivityV3.isAppPage(url)) {
                webView.addJavascriptInterface(new JavaScriptInterface(getActivity()), BRIDGE);
            }
            webView.clearCache(true);
            // 离线包页面不需要跨域访问，关闭file协议的跨域访问
            if (Build.VERSION.SDK_INT >= 16) {
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            } else {
                // 低版本通过反射关闭file协议跨域访问
                try {
                    // On these versions the setter is looked up by name; any failure only prints a
                    // stack trace, and the page still loads.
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
            // Rebuilt on each run from fresh base cookies, so cookie entries are appended once per
            // run.
            appCookie = getBaseCookie();
            if (cookie != null && cookie.size() > 0) {
                appCookie.addAll(cookie);
            }
            if (appCookie != null && appCookie.size() > 0) {
                for (Param param : appCookie) {
                    // Each cookie is written as "name=value" for the host from HostPath.getHost();
                    // sync() pushes them to storage before the page loads.
                    cookieManager.setCookie(HostPath.getHost(), param.getName() + "=" + param.getValue());
                    LogUtils.showI("添加cookie：" + param.getName());
                }
                CookieSyncManager.getInstance().sync();
            }
            // Loading comes last so the first request already carries the login cookies; an empty
            // url leaves the WebView blank.
            if (isNotNil(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void returnFront(MyControl control, HashMap<String, Object> param) {
        // Forwards popup results to the page through the control's callback, with param merged
        // into the callback param.
        callBack(control.getCallback(), param);
    }

    @Override
    public void setTitleImg(int imgResId) {
        ((MainActivityV2) getActivity()).setTitleImg(imgResId);
    }

    /**
     * Script from setHeader, run on each pull-to-refresh; null means a pull only sets
     * isPullToRefresh.
     */
    protected String pullToRefreshScript = null;

    /**
     * Raw text from setScrollTop, read only for tab 4.
     */
    protected String isH5ScrollTop = null;

    /**
     * Set by a pull or reloadWebview(true) and cleared by onProgressChanged at 100; it decides
     * whether the spinner shows during a load.
     */
    protected boolean isPullToRefresh = false;

    /**
     * 清除H5缓存
     */
    private void clearH5Caches() {
        // Created on the UI thread, since clearCaches posts this method, so the toast appears
        // there after the worker thread finishes.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                showToast("缓存清除完毕");
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确认清除缓存？");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Deletes everything under CACHE_PATH; the toast is sent only if no
                            // exception is thrown.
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

            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returning false lets the swipe layout start a refresh. Tabs 0 and 3 allow it when the
     * WebView's scrollY is 0. Tab 4 allows it when the page reported "true" through setScrollTop.
     * Every other tab returns true, so pull-to-refresh never starts there.
     */
    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        boolean canSwipeRefresh = true;
        //主页面-滚动条位置判断
        if (tabIndex == 0 || tabIndex == 3) {
            if (webView.getScrollY() == 0) {
                canSwipeRefresh = false;
            }
        } else if (tabIndex == 4) {
            //H5页面是否已滚动到顶部
            boolean isH5SwipeTop = false;
            try {
                // Boolean.parseBoolean does not throw, and null gives false, so a page that never
                // called setScrollTop blocks the refresh on tab 4.
                isH5SwipeTop = Boolean.parseBoolean(isH5ScrollTop);
            } catch (Exception e) {
            }
            if (isH5SwipeTop) {
                canSwipeRefresh = false;
            }
        }
        return canSwipeRefresh;
    }
}
