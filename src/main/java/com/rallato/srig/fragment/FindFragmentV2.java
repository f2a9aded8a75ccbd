/*
 * Loads the discovery page into the shared webview and, once views are ready, asks the server
 * whether a newer app version exists. The request runs in checkUpdateDoInBackground on a worker
 * thread, with the pre and post steps posted to the UI thread. isAutoUpdate starts true, so the
 * first check shows neither a progress dialog nor toasts; checks made after
 * checkUpdateOnPostExecute clears it show both. When an update exists, showUpdateAlert offers a
 * download through DownloadUtils. On completion it launches the package installer and exits the
 * app. A forced update also exits if the dialog closes without the download being chosen.
 */
package com.rallato.srig.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.utils.DownloadUtils;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.OOUtils;
import com.rallato.srig.rest.Appmsgsrv8094Proxy;
import com.rallato.srig.utils.CacheUtils;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Msg;
import com.zaldara.epic.yixin.data.dto.model.ObjectContentUpdate;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;
import com.zaldara.epic.yixin.data.dto.request.CheckUpdateRequest;
import com.zaldara.epic.yixin.data.dto.response.CheckUpdateResponse;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.web.client.RestClientException;

@EFragment(R.layout.fragment_webview)
public class FindFragmentV2 extends BaseWebviewFragment implements RestErrorHandler{
	public static boolean needRefresh = false;//是否需要刷新，为true时刷新

	/**
	 * True only until checkUpdateOnPostExecute runs, since every branch there clears it. It gates
	 * the progress dialog and toasts, so only non-automatic checks report to the user.
	 */
	boolean isAutoUpdate = true;
	/**
	 * Set when the download button is tapped. The dismiss listener reads it so that closing a
	 * forced-update dialog by downloading does not exit the app.
	 */
	private boolean isDoUpdate = false;

	@AfterViews
	void afterViews(){
        tabIndex = 3;
        
        // The webview is set up before the URL is loaded, so its settings apply to the first page.
        initWebview();
        url = HostPath.getYopHost() + "/discovery/index";
        webView.loadUrl(url);

        // Started after the page load begins, so the update check does not hold up the page.
        checkUpdate();
	}

    @Background
	void checkUpdateDoInBackground() {
        // Called from the worker thread, but @UiThread posts it to the UI thread, where the
        // progress dialog may appear.
        checkUpdateOnPreExecute();
		
		BaseRequest baseRequest = CacheUtils.getBaseRequest(getActivity());
		CheckUpdateRequest request = new CheckUpdateRequest();
		request.BaseRequest = baseRequest;
		request.VersionCode = Utils.getVersionCode(getActivity());
		request.VersionName = Utils.getVersionName(getActivity());
		
		LogUtils.showI("checkUpdateDoInBackground() request:" + request);
		Appmsgsrv8094 mIMInterfaceProxy = Appmsgsrv8094Proxy.create();
		// REST failures are routed to onRestClientExceptionThrown on this fragment instead of
		// being handled inside the proxy.
		mIMInterfaceProxy.setRestErrorHandler(this);
		CheckUpdateResponse response = mIMInterfaceProxy.checkUpdate(request);
		
		// Posted back to the UI thread with the response, which may be null.
		checkUpdateOnPostExecute(response);
	}
    
    @UiThread
    void checkUpdateOnPreExecute() {
        if (!isAutoUpdate) {
            showProgressDialog("提示", "检查更新");
        }
    }

    @UiThread
    void checkUpdateOnPostExecute(CheckUpdateResponse response) {
        LogUtils.showI("checkUpdateOnPostExecute() response:" + response);
    	dismissProgressDialog();
        // Branch order: a null response fails silently; a nonzero Ret is a server failure;
        // isUpdate shows the alert; anything else means the app is current. Toasts appear only
        // when the check was not automatic.
        if (response == null) {
            isAutoUpdate = false;
        } else if (response.BaseResponse.Ret != 0) {
            if (!isAutoUpdate) {
                showToast("检查更新失败");
            }
            isAutoUpdate = false;
        } else if (response.isUpdate) {
            showUpdateAlert(response.Msg);
            isAutoUpdate = false;
        } else {
            if (!isAutoUpdate) {
                showToast("您已经是最新版本！");
            }
            isAutoUpdate = false;
        }
    }
    
    @UiThread
    @Override
    public void onRestClientExceptionThrown(RestClientException e) {
        dismissProgressDialog();
        if (!isAutoUpdate) {
        	Toast.makeText(getActivity(), "未连接到网络，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    private void showUpdateAlert(Msg msg) {
		// Assumes the message content is an ObjectContentUpdate. Its forced flag, url and fileName
		// drive the rest of this method.
		final ObjectContentUpdate oc = (ObjectContentUpdate)msg.getObjectContentAsObjectContent();
        final boolean forced = oc.forced;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("更新").setMessage(msg.Content);
        // A forced update gets no cancel button and ignores outside touches. Any other dismissal,
        // such as the back key, reaches the dismiss listener, which exits the app.
        if (!forced) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        builder.setPositiveButton("下载安装", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	        	// Set before the dialog closes, so the dismiss listener sees it and does not exit
	        	// for a forced update.
	        	isDoUpdate = true;
	        	// Created on the UI thread inside the click. Only DOWNLOAD_COMPLETE is handled,
	        	// and its obj carries the downloaded file's path.
	        	Handler handler = new Handler() {
		            public void handleMessage(Message msg) {
		              switch (msg.what) {
		                case DownloadUtils.DOWNLOAD_COMPLETE:
		                  String filePath = msg.obj.toString();
		                  installApk(getActivity(), new File(filePath));
		                  // The app exits right after the installer is launched, so the install
		                  // proceeds with the app closed.
		                  MyApplication.getInstance().exitApp(false);
		                  break;
		              }
		            }
		          };
	        	DownloadUtils dlUtils = DownloadUtils.getInstance(getActivity());
	    		// Only the bare file name is passed on, so any directory part sent by the server
	    		// is dropped.
	    		dlUtils.downloadByProgress(oc.url, fileNameOf(oc.fileName), handler);
	          }
	        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (forced && !isDoUpdate) {
                    MyApplication.getInstance().exitApp(false);
                }
            }
        });
    	
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    public void checkUpdate(){
        // The check is skipped whenever OOUtils.im() returns true.
        if (!OOUtils.im()) {
        	checkUpdateDoInBackground();
        }
    }
    
    private static String fileNameOf(String fileName) {
        // A null name passes through unchanged. Example: "dl\\app.apk" becomes "dl/app.apk", then
        // File.getName gives "app.apk".
        if (fileName == null) {
            return null;
        }
        return new File(fileName.replace('\\', '/')).getName();
    }

    private void installApk(Context context, File apkfile) {  
        // The file URI with the package-archive MIME type opens the system installer. NEW_TASK
        // lets the passed context start the activity.
        Uri uri = Uri.fromFile(apkfile);  
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(uri, "application/vnd.android.package-archive");  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        context.startActivity(intent);  
    } 
}
