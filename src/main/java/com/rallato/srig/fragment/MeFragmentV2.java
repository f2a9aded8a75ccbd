/*
 * Shows the personal tab (tab index 4) by setting up the inherited web view and loading
 * /discovery/mine under the host from HostPath.getYopHost().
 */
package com.rallato.srig.fragment;

import com.rallato.srig.R;
import com.rallato.srig.conf.option.HostPath;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 功能：个人
 */
@EFragment(R.layout.fragment_webview)
public class MeFragmentV2 extends BaseWebviewFragment {

	@AfterViews
	void afterViews() {

		tabIndex = 4;
		
		initWebview();
		
		url = HostPath.getYopHost() + "/discovery/mine";
		webView.loadUrl(url);
	}

}
