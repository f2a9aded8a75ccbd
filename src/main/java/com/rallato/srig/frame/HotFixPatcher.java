/*
 * Loads dex jars into the app's class loader at startup and keeps a downloaded patch jar up to
 * date. doPatch must run first: it creates the preferences object, copies the hack jar out of
 * assets into the private dex directory if it is absent, and hands it to HotFixUtils.patch. It
 * then asks the server, through Request, whether a newer patch exists than the stored
 * patchVersion. The answer arrives in a Handler. On "update", a background thread deletes the old
 * jar, downloads the new one through YopUtils and checks its MD5; only after that does it store
 * the version and load the jar. Otherwise the existing jar is loaded. The paths and the context
 * are static and are set by getInstance.
 */
package com.rallato.srig.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class HotFixPatcher {
	
	/**
	 * These path values are null until getInstance calls initResPaths, and every other method
	 * reads them.
	 */
	private static String HACK_NAME = null;
	private static String HACK_ASSETS = null;
	private static String HACK_CLASS_NAME = null;
	
	private static String PATCH_NAME = null;
	private static String PATCH_DIR = null;
	
	/**
	 * Filled from the server response in checkPatch and read later by the download thread.
	 */
	private String url;
	private String verify;
	private String version;
	
	private static HotFixPatcher mInstance;
	private static Context mContext;
	
	private LaunchPrefs_ launchPrefs;
	
	/**
	 * Needs mContext, so it works only after getInstance has stored a context; getDir creates the
	 * private dex directory if it does not exist.
	 */
	private static void initResPaths() {
		HACK_NAME = "yop_hack_dex.jar";
		HACK_ASSETS = "jar/" + HACK_NAME;
		HACK_CLASS_NAME = "com.rallato.srig.hotfix.HotFixHack";
		
		PATCH_NAME = "yop_patch_dex.jar";
		PATCH_DIR = mContext.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
	}
	
	/**
	 * 单例
	 */
	public static HotFixPatcher getInstance(Context context) {
		// Only the first caller's context is kept and later ones are ignored, although the paths
		// are recomputed from that first context on each call.
		if (mInstance == null) {
			mInstance = new HotFixPatcher();
			mContext = context;
		}

		initResPaths();

		return mInstance;
	}
	
	/**
	 * 初始化
	 */
	public void doPatch() {
		// Created here, so checkPatch must not run before doPatch, or launchPrefs would still be
		// null.
		launchPrefs = new LaunchPrefs_(mContext);
		
		//加载hack包
		loadHackDex();
		//检测补丁包版本
		checkPatch();
	}
	
	/**
	 * 检测补丁包版本
	 */
	public void checkPatch() {
		// The no-argument Handler binds to the calling thread's Looper, so checkPatch must be
		// called from a thread that has one. The request sends the stored patchVersion, which is
		// "1" until a patch has passed verification.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				//处理检测补丁包版本返回结果
				//检测补丁包版本返回结果数据格式：{"result":"update", "url":"下载地址", "verify":"md5验证码", "version":"版本号"}
				HashMap<String, Object> response = Response.getInstance().getResponse(msg, mContext);
				if (response != null) {
					// The response must contain result, and on update also url, verify and
					// version, since each is read with toString.
					if ("update".equals(response.get("result").toString())) {
						//有更新
						url = response.get("url").toString();
						verify = response.get("verify").toString();
						version = response.get("version").toString();
						
						//执行补丁
						try {
							doPatchProc();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						//无更新
						LogUtils.showI("补丁包无更新");
						
						//加载补丁包
						loadPatchDex();
					}
				}
			}
		};
		
		//检测补丁包版本
		Request.getInstance().checkPatchVersion(launchPrefs.patchVersion().get(), handler);
	}
	
	/**
	 * 执行补丁
	 */
	private void doPatchProc() throws Exception {
		//后台新启动线程下载和安装补丁包
		new Thread(new Runnable() {
			@Override
			public void run() {
				//删除旧的补丁包
				deleteOldPatch();
				
				//下载并保存补丁包
				LogUtils.showI("开始下载文件:" + url);
				// Writes to PATCH_DIR/PATCH_NAME, the same path that verifyPatch hashes and
				// loadPatchDex loads; completion is signalled through the static
				// YopUtils.downloadComplete flag, which the following loop polls.
				YopUtils.downloadFile(PATCH_DIR, PATCH_NAME, url);
				
				//等待下载完成
				while(!YopUtils.downloadComplete) {}
				
				//校验文件
				if (verifyPatch()) {
					//校验通过，记录新的版本号
					launchPrefs.patchVersion().put(version);
					LogUtils.showI("保存补丁版本号");
					
					//加载补丁包
					loadPatchDex();
				}
			}
		}).start();
	}
	
	/**
	 * 删除旧的补丁包
	 */
	private void deleteOldPatch() {
		File filePath = new File(PATCH_DIR);
		if (filePath.isDirectory() && !filePath.exists()) {
			LogUtils.showI("创建文件夹:" + PATCH_DIR);
			filePath.mkdirs();
		}
		// Removing the old jar before downloading means that a failed download or check leaves no
		// patch jar to be loaded.
		File file = new File(filePath, PATCH_NAME);
		if (file.exists()) {
			LogUtils.showI("删除文件:" + file.getAbsolutePath());
			file.delete();
		}
	}
	
	/**
	 * 校验补丁包
	 */
	private boolean verifyPatch() {
		boolean flag = false;
		
		File unZipFile = new File(PATCH_DIR, PATCH_NAME);
		String verifyCurrent = YopUtils.getMd5ByFile(unZipFile);
		LogUtils.showI("verifyCurrent:" + verifyCurrent 
				+ ",verify:" + verify);
		
		// Compares the MD5 that YopUtils computes for the downloaded file with the server's verify
		// value; an empty or missing verify value fails, so the version is not stored and the jar
		// is not loaded.
		if (!TextUtils.isEmpty(verify) 
				&& verify.equals(verifyCurrent)) {
			LogUtils.showI("补丁包校验通过");
			flag = true;
		} else {
			LogUtils.showI("补丁包校验出错");
		}
		
		return flag;
	}
	
	/**
	 * 加载hack包
	 */
	private void loadHackDex() {
		try {
			//Assets目录中的资源文件，无法直接作为文件进行操作，因为它并不是系统中真实存在的文件，
			//它是被压缩到APK文件中的一个资源，所以，要从assets中读文件内容，首先要将它解压出来。
			File hackDexPath = new File(PATCH_DIR, HACK_NAME);
			LogUtils.showI("hack包路径：" + hackDexPath);
			if (!hackDexPath.exists()) {
				if (YopUtils.copy(
						mContext, 
						new BufferedInputStream(mContext.getAssets().open(HACK_ASSETS)), 
						new BufferedOutputStream(new FileOutputStream(hackDexPath)))) {
					LogUtils.showI("拷贝文件assets/" + HACK_ASSETS + "到" + hackDexPath.getAbsolutePath() + "成功");
				}
			}
			HotFixUtils.patch(mContext, hackDexPath.getAbsolutePath(), HACK_CLASS_NAME);
			LogUtils.showI("hack包加载完成");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//测试加载HotFixHack类
		try {  
            // Asks the app's class loader for the hack class after patching; a failure is only
            // printed, so startup continues.
            mContext.getClassLoader().loadClass(HACK_CLASS_NAME);   
        } catch (ClassNotFoundException e) {  
        	e.printStackTrace();  
        }
	}
	
	/**
	 * 加载补丁包
	 */
	private void loadPatchDex() {
		File patchDexFile = new File(PATCH_DIR, PATCH_NAME);
		if (patchDexFile.exists()) {
			LogUtils.showI("patch包路径：" + patchDexFile.getAbsolutePath());
			// Reached on the main thread when there is no update, and on the download thread after
			// a verified download.
			HotFixUtils.patch(mContext, patchDexFile.getAbsolutePath(), HACK_CLASS_NAME);
			LogUtils.showI("patch包加载完成");
		} else {
			LogUtils.showI("无patch包");
		}
	}
}
