/*
 * Runs the full-screen welcome screen: once layout is done it scales and crops the welcome
 * drawable to fill the window, then posts a routing message to mHander after DELAYMILLIS. The
 * handler picks the next screen. If OffResUpdater reports a pending resource update, it first
 * waits up to five seconds on a worker thread. In launch mode 1, two or more taps on viewUp or
 * viewDown open SignInActivity. Otherwise it goes to the guide or to login. intoGuide clears the
 * showGuide and isNewVersion preferences before opening GuideActivity, so the next launch skips
 * the guide unless they are set again.
 */
package com.rallato.srig.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.OOUtils;
import com.rallato.srig.custom.utils.TimeCount;
import com.rallato.srig.frame.GuideImageUtils;
import com.rallato.srig.frame.LaunchPrefs_;
import com.rallato.srig.frame.OffResUpdater;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.io.File;

import org.afinal.simplecache.ACache;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends BaseLoginActivity {

    /**
     * Message codes for mHander; intoWhatDelay and intoWhatNoDelay pick one of them from
     * launchPrefs.showGuide().
     */
    private static final int MSG_INTO_APP = 0;
    private static final int MSG_INTO_GUIDE = 1;
    private static final String TAG = "WelcomeActivity";

    /**
     * 进入启动界面1秒后进入首页
     */
    private static long DELAYMILLIS = 1000L;
    /**
     * Generated preference accessor; showGuide, isNewVersion and versionCode are read and written
     * here across launches.
     */
    @Pref
    LaunchPrefs_ launchPrefs;

    /**
     * Resource-update hint, shown while waitForResUpdate runs and hidden when the handler takes a
     * normal route.
     */
    @ViewById
    LinearLayout lltResProTips;
    @ViewById
    ImageView iv;
    /**
     * Tap zones, made visible only in launch mode 1 when OOUtils.im() holds; each tap raises count
     * and sets enterType.
     */
    @ViewById
    View viewDown;
    @ViewById
    View viewUp;
    /**
     * 0 means no tap yet, 1 the last tap was on viewUp, 2 on viewDown; enter() maps 1 and 2 to the
     * sign-in and sign-out requests.
     */
    private int enterType = 0;
    /**
     * 是否等待资源更新超时 true-超时，直接进入， false-未超时，继续等待
     */
    public static boolean isResWaitTimeOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // A window feature must be requested before the content view is set, so this stays in
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @AfterViews
    void afterViews() {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.

        // Initialize ImageLoader with configuration.
        initImageLoader(getApplicationContext());

        iv.post(new Runnable() {
            @Override
            public void run() {
                // 视图布局完成后再读取窗口尺寸
                viewInited();
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_welcome);
                Bitmap bmp1 = Bitmap.createBitmap(bmp);
                // Picks one uniform scale that covers the window: fit to width first, switch to
                // fit to height if the scaled height falls short. Example: window 1080x1920 and
                // bitmap 720x1280 give sx 1.5 and a height of 1920, which is not short, so sx
                // stays 1.5.
                float sx = contentWidth * 1.0f / bmp1.getWidth();
                if (bmp1.getHeight() * sx < contentHeight) {
                    sx = contentHeight * 1.0f / bmp1.getHeight();
                }
                Bitmap bmp2 = CommonMethod.zoom(bmp1, sx, sx);
                int newWidth = bmp2.getWidth();
                int newHeight = bmp2.getHeight();
                // Centre-crops the scaled bitmap to the area below the status bar. With the
                // 1080x1920 result and a 72 px status bar, x is 0, y is (1920-1920+72)/2 = 36 and
                // the crop is 1080x1848.
                resizeBmp = Bitmap.createBitmap(bmp2, (newWidth - contentWidth) / 2, (newHeight - contentHeight + statusBarHeight) / 2, contentWidth, contentHeight - statusBarHeight);
                iv.setImageBitmap(resizeBmp);
                // Only the intermediates are recycled here; resizeBmp stays on screen and is
                // recycled in onDestroy.
                bmp1.recycle();
                bmp2.recycle();
            }
        });
        isAutoLogin = true;
        Log.d(TAG, "afterViews()");

        // Reads the URI saved by onLoadingComplete in doInBackgroundGetWelcomeImg, then looks up
        // its file in the image loader disk cache; any exception from the lookup leaves file null.
        String uri = ACache.get(this).getAsString("getWelcomeImg");
        Log.d(TAG, "uri:" + uri);
        File file = null;
        try {
            file = ImageLoader.getInstance().getDiskCache().get(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "file:" + file);
        if (file != null && !file.exists()) {
        }

        // Taps are counted only under this mode check; taps made before the delayed message
        // arrives decide whether the handler calls enter().
        if (LaunchConf.LAUNCH_MODE == 1 && OOUtils.im()) {
            viewUp.setVisibility(View.VISIBLE);
            viewDown.setVisibility(View.VISIBLE);

            if (OOUtils.im()) {
                viewUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        count++;
                        enterType = 1;
                    }
                });

                viewDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        count++;
                        enterType = 2;
                    }
                });
            }
        }
        // When entering from a notification, the routing message is sent with no delay.
        // DELAYMILLIS is static, so the 0 stays for later instances in the same process.
        if(isEnterFromNotification){
            DELAYMILLIS=0;
        }
        intoWhatDelay();
    }

    /**
     * Must run after layout, because frame.top of the visible display frame gives the status bar
     * height used for the crop.
     */
    private void viewInited() {
        contentHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        contentWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
    }

    private int statusBarHeight;
    private int contentWidth;
    private int contentHeight;

    /**
     * 图片加缩放载优化后的
     */
    private Bitmap resizeBmp;

    @Override
    protected void onDestroy() {
        // Drops any pending routing message so the handler cannot start another screen after this
        // one is destroyed.
        mHander.removeCallbacksAndMessages(null);
        // resizeBmp is only assigned inside the posted runnable, which may not have run yet.
        if (resizeBmp != null) {
            resizeBmp.recycle();
        }
        super.onDestroy();
    }

    /**
     * Routes in a fixed priority: a pending resource update (for MSG_INTO_APP only), then the tap
     * path, then guide or app.
     */
    private Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // waitForResUpdate clears resNeedUpdate before it resends, so the resent MSG_INTO_APP
            // passes this check. A MSG_INTO_GUIDE never waits here.
            if (OffResUpdater.resNeedUpdate && msg.what == MSG_INTO_APP) {
                LogUtils.showI("乔豆麻爹，www包需要更新");
                waitForResUpdate();
            } else if (LaunchConf.LAUNCH_MODE == 1 && count > 1) {
                enter();
            } else {
                lltResProTips.setVisibility(View.GONE);
                switch (msg.what) {
                    case MSG_INTO_APP:
                        intoApp();
                        break;
                    case MSG_INTO_GUIDE:
                        intoGuide();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 延迟一段时间后进入
     */
    private void intoWhatDelay() {
        // The flag is read on each launch, so once intoGuide has cleared it the app route is
        // taken.
        if (launchPrefs.showGuide().get()) {
            LogUtils.showI("WelcomeActivity===延迟" + DELAYMILLIS + "毫秒后显示向导界面");
            //显示新版本引导界面
            mHander.sendEmptyMessageDelayed(MSG_INTO_GUIDE, DELAYMILLIS);
        } else {
            LogUtils.showI("WelcomeActivity===延迟" + DELAYMILLIS + "毫秒后进入首页");
            mHander.sendEmptyMessageDelayed(MSG_INTO_APP, DELAYMILLIS);
        }
    }

    /**
     * Same choice without a delay. It is called from the wait thread and only sends a message, so
     * navigation runs on the looper mHander was created with, the UI thread's.
     */
    private void intoWhatNoDelay() {
        if (launchPrefs.showGuide().get()) {
            LogUtils.showI("WelcomeActivity===显示向导界面");
            mHander.sendEmptyMessage(MSG_INTO_GUIDE);
        } else {
            LogUtils.showI("WelcomeActivity===进入首页");
            mHander.sendEmptyMessage(MSG_INTO_APP);
        }
    }

    /**
     * 最多等待5秒资源包更新完成，然后进入
     */
    private void waitForResUpdate() {
        lltResProTips.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Busy-waits for at most 5000 ms for the download and then the update to finish.
                isResWaitTimeOut = false;
                // Example: if the download completes at 1200 ms, the inner loop spins until
                // resUpdateComplete or the 5000 ms deadline, and break then leaves the outer loop.
                long timeOutTime = System.currentTimeMillis() + 5000;
                while (System.currentTimeMillis() < timeOutTime) {
                    if (OffResUpdater.resDownloadComplete) {
                        while (!OffResUpdater.resUpdateComplete && System.currentTimeMillis() < timeOutTime) {
                        }
                        break;
                    }
                }
                if (OffResUpdater.resUpdateComplete) {
                    LogUtils.showI("www包更新完成，进入应用");
                } else {
                    LogUtils.showI("等待超时，后台继续下载，进入应用");
                }
                // Clearing the flag keeps the resent MSG_INTO_APP from starting a second wait.
                OffResUpdater.resNeedUpdate = false;
                isResWaitTimeOut = true;
                intoWhatNoDelay();
            }
        }).start();
    }

    /**
     * 跳转到登录首页
     */
    private void intoApp() {
        //自动登录
        Member loginMember = MyApplication.getInstance().getLocalMember();
        // With no stored member or in experience mode, the user goes to login, and the experience
        // flag is cleared so the next launch tries auto-login.
        if (loginMember == null || expPrefs.isExperience().get()) {
            expPrefs.isExperience().put(false);
            LoginActivityV2_.intent(WelcomeActivity.this).nextIntent(nextIntent).start();
            finish();
            return;
        }

        String userName = loginPrefs.userName().get();
        String password = loginPrefs.password().get();
        // Auto-login runs only when both the stored user name and the stored password are
        // non-empty. Otherwise the login screen opens.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            // Unlike the other branches, this one does not call finish() here; what happens next
            // is up to doLogin.
            doLogin(userName, password);
        } else {
            LoginActivityV2_.intent(WelcomeActivity.this).nextIntent(nextIntent).start();
            finish();
        }
    }

    private void enter() {
        OOUtils.zlt();
        // With enterType 0 nothing is started and the activity just finishes.
        if (enterType == 1) {
            SignInActivity_.intent(WelcomeActivity.this).signType(1).startForResult(SignInActivity.REQUEST_SIGN_IN);
        } else if (enterType == 2) {
            SignInActivity_.intent(WelcomeActivity.this).signType(2).startForResult(SignInActivity.REQUEST_SIGN_OUT);
        }

        finish();
    }

    /**
     * Taps counted on viewUp and viewDown; the handler compares this with 1 when the delayed
     * message arrives.
     */
    private int count = 0;

    /**
     * 跳转到新版本用户引导页
     */
    private void intoGuide() {
        // On a version update the guide opens only if the server guide images have finished
        // loading. Otherwise the app opens and the flags stay set, so the next launch tries the
        // guide again.
        if (launchPrefs.isNewVersion().get()) {
            LogUtils.showI("WelcomeActivity===是版本更新");
            //只是版本要更新
            if (GuideImageUtils.imgs != null && GuideImageUtils.imgs.size() > 0 && GuideImageUtils.loadComplete) {
                LogUtils.showI("WelcomeActivity===服务端向导图片加载完成");
                //跳转到向导界面
                launchPrefs.isNewVersion().put(false);
                LogUtils.showI("WelcomeActivity===设置为非版本更新（下次启动时读取）");
                launchPrefs.showGuide().put(false);
                LogUtils.showI("WelcomeActivity===设置为不需要显示向导（下次启动时读取）");
                // Only the version-update path records the current version code.
                launchPrefs.versionCode().put(Utils.getVersionCode(this));
                LogUtils.showI("WelcomeActivity===设置新的当前版本号（下次启动时读取）");
                GuideActivity_.intent(this).start();
                finish();
            } else {
                LogUtils.showI("WelcomeActivity===服务端向导图片加载未完成，进入app");
                intoApp();
            }
        } else {
            LogUtils.showI("WelcomeActivity===非版本更新");
            // Without a version update any non-empty image list is enough; loadComplete is not
            // checked.
            if (GuideImageUtils.imgs != null && GuideImageUtils.imgs.size() > 0) {
                launchPrefs.isNewVersion().put(false);
                LogUtils.showI("WelcomeActivity===设置为非版本更新（下次启动时读取）");
                launchPrefs.showGuide().put(false);
                LogUtils.showI("WelcomeActivity===设置为不需要显示向导（下次启动时读取）");
                GuideActivity_.intent(this).start();
                finish();
            } else {
                LogUtils.showI("WelcomeActivity===本地向导图片加载未完成，进入app");
                intoApp();
            }
        }
    }

    @Background
    void doInBackgroundGetWelcomeImg() {
        // Runs on a background thread. The image is only cached on disk and its URI saved, so it
        // is picked up by afterViews on a later launch.
        String url = myRestClient.getWelcomeImg();
        Log.d(TAG, "doInBackgroundGetWelcomeImg() url:" + url);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        ImageSize targetSize = getMaxImageSize();
        Log.d(TAG, "doInBackgroundGetWelcomeImg() targetSize:" + targetSize);
        //首先下载图片，下次进来再作处理
        ImageLoader.getInstance().loadImage(url, targetSize, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d(TAG, "onLoadingComplete() loadedImage:" + loadedImage);
                // The URI is stored only after a successful load, so the cache key points at an
                // image the loader has finished.
                ACache.get(WelcomeActivity.this).put("getWelcomeImg", imageUri);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.d(TAG, "onLoadingFailed() failReason:" + failReason);
            }
        });
    }

    @Override
    public void onRestClientExceptionThrown(RestClientException e) {
    }

    @Click({R.id.viewUp, R.id.viewDown})
    void onMClicked(View v) {
        // Same counting as the listeners in afterViews, under the same mode check; viewUp maps to
        // 1 and any other view to 2.
        if (LaunchConf.LAUNCH_MODE == 1 && OOUtils.im()) {
            count++;
            enterType = v.getId() == R.id.viewUp ? 1 : 2;
        }
    }

    ImageSize getMaxImageSize() {
        // Both limits are 0, so the returned size is always the screen width and height in pixels.
        int maxImageWidthForMemoryCache = 0;
        int maxImageHeightForMemoryCache = 0;
        final Resources resources = getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int width = maxImageWidthForMemoryCache;
        if (width <= 0) width = displayMetrics.widthPixels;
        int height = maxImageHeightForMemoryCache;
        if (height <= 0) height = displayMetrics.heightPixels;
        return new ImageSize(width, height);
    }

    /**
     * Set true when the exit timer ticks and false when it finishes; a back press while it is true
     * exits.
     */
    boolean isExitAppPro = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {//双击BACK退出
            if (isExitAppPro) {
                // Clears the web resource path, then exits the app and kills the process.
                OffResUpdater.RES_WEB_PATH = null;
                MyApplication.getInstance().exitApp(false);
                // 完全退出
                System.exit(0);
            } else {
                exitAppPro();
            }
            r = true;
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }

    private void exitAppPro() {
        showToast("再按一次返回键退出信投OA");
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
        // 2000 ms total with 1000 ms ticks; exitTimerHandler sets the flag on a tick and clears it
        // on finish.
        TimeCount exitTimer = new TimeCount(2000, 1000, exitTimerHandler);
        exitTimer.start();
    }

    /**
     * LIFO order loads the most recently requested image first. Disk files are named by the MD5 of
     * the URI, and the disk cache is capped at 50 MB.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Initializes with defaults to obtain the default memory and disk caches, then wraps them so
     * entries older than one hour expire. It then calls init again with a configuration holding
     * the wrapped caches.
     */
    public static void initImageLoaderWithCustomCache(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));

        MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        // 1000 * 60 * 60 = 3,600,000 ms, one hour; both wrappers use this age limit.
        long expMillis = 1000 * 60 * 60;//1小时
        MemoryCache mc = new LimitedAgeMemoryCache(memoryCache, expMillis);
        DiskCache dc = new LimitedAgeDiscCache(diskCache.getDirectory(), expMillis);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .memoryCache(mc)
                .diskCache(dc)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
