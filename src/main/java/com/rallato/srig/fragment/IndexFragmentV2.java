/*
 * Shows the home tab (tab index 0) by setting up the inherited web view and loading
 * home/index.html from the offline resource directory named by OffResUpdater.RES_WEB_PATH.
 */
package com.rallato.srig.fragment;

import com.rallato.srig.R;
import com.rallato.srig.frame.OffResUpdater;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 功能：项目主页
 */
@EFragment(R.layout.fragment_webview)
public class IndexFragmentV2 extends BaseWebviewFragment {

	@AfterViews
	void afterViews() {

		tabIndex = 0;
		
		initWebview();
		
		url = "file:///" + OffResUpdater.RES_WEB_PATH + "/home/index.html";
		webView.loadUrl(url);
	}

}
