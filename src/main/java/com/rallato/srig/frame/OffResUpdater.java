package com.rallato.srig.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.activity.WelcomeActivity;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.YopOptions;
import com.rallato.srig.custom.comm.okhttp.HttpGet;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class OffResUpdater {

    /**
     * Null until doUpdate creates it; init, initRes, getCurrentResVersion and the download thread
     * all dereference it, so doUpdate must run before any of them.
     */
    private LaunchPrefs_ launchPrefs;
    private static OffResUpdater mInstance;
    private String url;
    private String verify;
    private String version;
    private static Context mContext;


    /**
     * All paths stay null until getInstance calls initResPaths. They are all derived from the
     * app-private "res" directory, for example root/web/www, root/web/www_tmp and
     * root/web/www_old.
     */
    private static String RES_ROOT = null;
    private static String ZIP_PATH = null;
    private static String RES_ZIP_NAME = null;
    private static String RES_ASSETS_PATH = null; // assets里面，压缩包的地址
    private static String RES_ABS_PATH = null; // 更新包的本地下载目录
    private static String RES_TMP_PATH = null; // assets压缩包复制到本地的目录

    public static String RES_WEB_PATH = null;
    public static String RES_WEB_IMG_PATH = null;
    private static String RES_WEB_PATH_TMP = null;
    private static String RES_WEB_PATH_OLD = null;

    /**
     * resNeedUpdate is set by the version check, and the two volatile flags are written by the
     * download thread so that polling threads see the change. Both become true when verification
     * fails; when the welcome wait times out, neither is set.
     */
    public static boolean resNeedUpdate = false;
    public static volatile boolean resDownloadComplete = false;
    public static volatile boolean resUpdateComplete = false;


    private static void initResPaths() {
        LogUtils.showI("OffResUpdater===initResPaths()，初始化本地资源地址变量");
        RES_ZIP_NAME = "www.zip";
        RES_ASSETS_PATH = "zip/" + RES_ZIP_NAME;
        RES_ROOT = mContext.getDir("res", Context.MODE_PRIVATE).getAbsolutePath();
        // The prefix is empty, so ZIP_PATH is just "/zip" and RES_ABS_PATH becomes root + "/zip".
        ZIP_PATH = "" + "/zip";
        RES_ABS_PATH = RES_ROOT + ZIP_PATH;
        RES_TMP_PATH = RES_ROOT + "/assets";
        RES_WEB_PATH = RES_ROOT + "/web" + "/www";
        RES_WEB_IMG_PATH = RES_WEB_PATH + "/img/";
        RES_WEB_PATH_TMP = RES_WEB_PATH + "_tmp";
        RES_WEB_PATH_OLD = RES_WEB_PATH + "_old";
    }


    /**
     * 获取实例
     */
    public static OffResUpdater getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OffResUpdater();
        }
        // The context of the latest caller is used, so no finished activity is kept.
        mContext = context;
        // Paths are recomputed on every call from whichever context was passed last.
        initResPaths();
        return mInstance;
    }

    /**
     * 开始检测更新
     */
    public void doUpdate() {
        launchPrefs = new LaunchPrefs_(mContext);
        init();
    }


    /**
     * 首次运行时：解压资源、写入标记
     * 非首次运行时：版本升级则重新解压资源并清理缓存；存在更新标记时替换资源并重置标记
     */
    private void init() {
        // In mode 0 the asset bundle is re-extracted on every launch, so a first launch in mode 0
        // extracts it twice.
        if (LaunchConf.LAUNCH_MODE == 0) {
            initRes();
        }

        LogUtils.showI("launchPres.updateFlag().exists():" + launchPrefs.updateFlag().exists());
        LogUtils.showI("launchPres.versionCode().exists():" + launchPrefs.versionCode().exists());

        // 第一次运行
        if (!launchPrefs.updateFlag().exists()) {
            initRes();
            LogUtils.showI("OffResUpdater===首次运行");
            // Writing false here makes the read after this block return false, so nothing is
            // swapped on a first run.
            launchPrefs.updateFlag().put(false);
            LogUtils.showI("OffResUpdater===设置更新标记为false（执行更新检测）");

            launchPrefs.versionCode().put(Utils.getVersionCode(mContext));
            LogUtils.showI("OffResUpdater===设置当前版本号：" + Utils.getVersionCode(mContext));

            launchPrefs.showGuide().put(true);
            LogUtils.showI("OffResUpdater===设置需要显示向导");

            launchPrefs.isNewVersion().put(false);
            LogUtils.showI("OffResUpdater===设置非更新");
            GuideImageUtils.loadGuideImage();
        } else {
            // 非首次运行
            LogUtils.showI("OffResUpdater===非首次运行");
            // Only a strictly higher installed version code triggers re-extraction; an equal or
            // lower code skips it.
            if (Utils.getVersionCode(mContext) > launchPrefs.versionCode().get()) {
                initRes();
                // 删除缓存
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            YopUtils.deleteAllFilesOfDir(new File(YopOptions.CACHE_PATH));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                LogUtils.showI("OffResUpdater===版本已更新");
                // Stored here so the next launch does not unpack again and wipe the cache.
                launchPrefs.versionCode().put(Utils.getVersionCode(mContext));
                launchPrefs.showGuide().put(true);
                LogUtils.showI("OffResUpdater===设置需要显示向导");

                launchPrefs.isNewVersion().put(true);
                LogUtils.showI("OffResUpdater===设置是更新");
                GuideImageUtils.loadGuideImage();
            } else {
                LogUtils.showI("OffResUpdater===未更新版本，不显示向导");
            }
        }

        // True only when an earlier launch verified and unzipped a download but left the swap for
        // later; the rename happens here and the flag is cleared.
        boolean updateFlag = launchPrefs.updateFlag().get();
        LogUtils.showI("updateFlag:" + updateFlag);
        if (updateFlag) {
            // 已更新资源包：替换更新资源，更新标记置false
            LogUtils.showI("更新包已下载完毕，替换更新资源");
            updateRes();
            launchPrefs.updateFlag().put(false);
        } else {
            LogUtils.showI("检测www离线包更新");
            LogUtils.showI("【示例OA】还去检查yop的离线包更新……暂时注掉吧");
        }
    }


    /**
     * 将asset中的压缩包拷贝并解压出来，记录资源版本号
     */
    private void initRes() {
        try {
            File file = new File(RES_TMP_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }

            // The target zip is deleted and recreated so the copy starts from an empty file.
            File zipFile = new File(RES_TMP_PATH, RES_ZIP_NAME);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }

            // 将资源文件放到tmp文件夹
            if (YopUtils.copy(mContext, new BufferedInputStream(mContext.getAssets().open(RES_ASSETS_PATH)),
                    new BufferedOutputStream(new FileOutputStream(new File(RES_TMP_PATH, RES_ZIP_NAME))))) {
                // 资源文件解压到www文件夹
                LogUtils.showI("assets资源包复制成功，开始解压");
                YopUtils.unzip(new File(RES_TMP_PATH, RES_ZIP_NAME), RES_WEB_PATH, null);
                LogUtils.showI("assets资源包解压完成");

                // The version comes from the "version" file inside the unpacked tree and is stored
                // as a string, then parsed by getCurrentResVersion.
                launchPrefs.resVersion().put(YopUtils.readToString(RES_WEB_PATH + "/version"));
                LogUtils.showI("当前资源包版本号：" + launchPrefs.resVersion().get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void updateRes() {
        LogUtils.showI("重命名资源文件夹");
        // The live folder is moved to _old first so the www name is free before _tmp is renamed
        // onto it.
        YopUtils.renameFile(RES_WEB_PATH, RES_WEB_PATH_OLD);
        YopUtils.renameFile(RES_WEB_PATH_TMP, RES_WEB_PATH);
    }


    /**
     * 检查更新资源
     */
    private void checkResZipVersion() {
        // The no-argument Handler binds to the calling thread's Looper, so this method needs a
        // Looper thread. handleMessage then runs there and sets url, verify and version, which the
        // download thread reads later.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    String result = msg.obj.toString();
                    if (!TextUtils.isEmpty(result)) {
                        JsonNode rootNode = Utils.readTree(result);
                        // A missing key makes get return null, and the resulting exception is
                        // caught below.
                        url = rootNode.get("url").asText();
                        verify = rootNode.get("verify").asText();
                        version = rootNode.get("version").asText();
                        LogUtils.showI("www包服务端版本号：" + version);

                        int currentVersion = getCurrentResVersion();
                        LogUtils.showI("www包本地版本号：" + currentVersion);
                        // Example: stored "5" and server "7" starts the download. An unparsable
                        // stored value gives -1 and skips it, and a non-numeric server version
                        // throws and is caught.
                        if (currentVersion != -1 && Integer.valueOf(version) > currentVersion) {
                            LogUtils.showI("www包需要更新");
                            resNeedUpdate = true;
                            doResDownloadProc();
                        } else {
                            LogUtils.showI("www包无需更新");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        resNeedUpdate = false;

        new Thread(new Runnable() {

            @Override
            public void run() {

                String result = null;
                String resUrl = null;
                // Mode 1 selects the first endpoint; every other mode uses the second.
                if (LaunchConf.LAUNCH_MODE == 1) {
                    resUrl = "http://203.0.113.10/down.myapp.com/version.txt";
                } else {
                    resUrl = "http://203.0.113.20/android_res/version.txt";
                }
                try {
                    result = HttpGet.getInstance().getResponseString(resUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On an empty or failed response no message is sent, so the handler never runs and
                // resNeedUpdate stays false.
                if (!TextUtils.isEmpty(result)) {
                    Message msg = new Message();
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }


    /**
     * 获取当前资源版本号，出现异常则返回-1
     */
    private int getCurrentResVersion() {
        // -1 is returned when the stored value is null or not an integer.
        int resVersion = -1;
        try {
            resVersion = Integer.valueOf(launchPrefs.resVersion().get());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resVersion;
    }


    private void doResDownloadProc() {
        // Both flags are reset before the thread starts, so pollers see a fresh "not done" state.
        resDownloadComplete = false;
        resUpdateComplete = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteOldResZip();
                LogUtils.showI("开始下载文件:" + url);
                YopUtils.downloadFile(RES_ABS_PATH, RES_ZIP_NAME, url);

                // LAUNCH_MODE为0时额外等待3秒
                if (LaunchConf.LAUNCH_MODE == 0) {
                    try {
                        // In mode 0 the thread waits three seconds before polling the download
                        // flag.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 等待下载完成
                while (!YopUtils.downloadComplete) ;
                if (verifyPatch()) {
                    YopUtils.unzip(new File(RES_ABS_PATH, RES_ZIP_NAME), RES_WEB_PATH_TMP, null);
                    LogUtils.showI("资源包解压完成");
                    // The flag and version are persisted before any swap, so if the swap is
                    // deferred the next init performs it.
                    launchPrefs.updateFlag().put(true);
                    LogUtils.showI("设置更新标记为true");
                    launchPrefs.resVersion().put(version);
                    LogUtils.showI("保存资源包版本号");

                    // The flag is read from WelcomeActivity, and whether the download finished
                    // inside the welcome wait decides between an immediate swap and a deferred
                    // one.
                    if (!WelcomeActivity.isResWaitTimeOut) {
                        // 已在规定时间内完成下载
                        resDownloadComplete = true;
                        LogUtils.showI("更新包已下载完毕，替换更新资源");
                        updateRes();
                        // The flag is cleared after the immediate swap so the next launch does not
                        // rename the folders again.
                        launchPrefs.updateFlag().put(false);
                        resUpdateComplete = true;
                    } else {
                        // 启动页等待超时，更新资源将在下次启动时生效
                        LogUtils.showI("更新包已下载完毕，启动页等待超时，更新资源将在下次启动时生效");
                    }
                } else {
                    LogUtils.showI("更新包下载出错，下次启动时重新检测更新");
                    // Both flags are set on failure so waiters continue with the existing
                    // resources; updateFlag stays unset, so nothing is swapped later.
                    resDownloadComplete = true;
                    resUpdateComplete = true;
                }
            }
        }).start();
    }


    /**
     * 删除旧版本更新包
     */
    private void deleteOldResZip() {

        // Creates the download directory if needed and removes any earlier zip so downloadFile
        // writes a new file.
        File filePath = new File(RES_ABS_PATH);
        if (!filePath.exists()) {
            LogUtils.showI("创建文件夹:" + RES_ABS_PATH);
            filePath.mkdirs();
        }

        File file = new File(filePath, RES_ZIP_NAME);
        if (file.exists()) {
            LogUtils.showI("删除文件:" + file.getAbsolutePath());
            file.delete();
        }
    }


    /**
     * 验证更新包
     */
    private boolean verifyPatch() {
        boolean result = false;
        String verifyCurrent = YopUtils.getMd5ByFile(new File(RES_ABS_PATH, RES_ZIP_NAME));
        LogUtils.showI("verifyCurrent:" + verifyCurrent + ",verify:" + verify);
        // An empty expected checksum always fails. The comparison is case-sensitive, so the server
        // string must match getMd5ByFile's output exactly, letter case included.
        if (TextUtils.isEmpty(verify) || !verify.equals(verifyCurrent)) {
            LogUtils.showI("资源包校验出错");
        } else {
            LogUtils.showI("资源包校验通过");
            result = true;
        }
        return result;
    }

}
