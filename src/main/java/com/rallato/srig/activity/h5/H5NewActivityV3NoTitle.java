package com.rallato.srig.activity.h5;

import com.rallato.srig.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * The H5 page screen without a title bar: the default target of openH5, of notification links and
 * of the main screen's shortcuts.
 */
@EActivity(R.layout.activity_html5_new_v3_no_title)
public class H5NewActivityV3NoTitle extends H5NewActivityBaseV3NoTitle {

	/**
	 * Tints the status bar, then sets up the web view and loads the page in a background task.
	 */
	@Override
	@AfterViews
	void afterViews() {
		initTitle();
		new WebViewTask().execute();
	}

	/**
	 * The address of the page shown now, or the one being opened while nothing is shown yet.
	 */
	public String getCurrentUrl() {
		String currentUrl = webView.getUrl();
		return currentUrl != null ? currentUrl : url;
	}

	/** Reloads the page shown now. */
	public void refresh() {
		webView.reload();
	}
}
