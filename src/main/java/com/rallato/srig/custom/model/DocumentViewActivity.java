/*
 * Previews a document in a WebView when the MyPreview extra marks it as previewable, and otherwise
 * shows a panel with the document's name and size. After the views are bound, the shared title
 * setup runs first and then one of the two branches is chosen. While a page loads, the document
 * area is hidden and the inherited loading overlay is shown. Callbacks from the custom
 * WebViewClient switch the document area and the overlay back when loading finishes.
 */
package com.rallato.srig.custom.model;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.custom.utils.LogUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 文档预览
 * 
 */
@EActivity(R.layout.activity_document_view)
public class DocumentViewActivity extends BasePreviewActivity {
	
	/** The wbv document view. */
	@ViewById
	WebView wbvDocumentView;

	/** The llt document view. */
	@ViewById
	LinearLayout lltDocumentView;
	
	/** The llt document no view. */
	@ViewById
	LinearLayout lltDocumentNoView;
	
	/** The txt doc name. */
	@ViewById
	TextView txtDocName;
	
	/** The txt doc size. */
	@ViewById
	TextView txtDocSize;
	

	/**
	 * After views.
	 */
	@AfterViews
	void afterViews() {
		// initTitle also sets up the open-file button for picture previews, so it runs before
		// either display branch.
		initTitle("文档预览", myPreview);
		if (myPreview.isIsPreview()) {
			loadDoc();
		} else {
			showNoPreiew();
		}
	}

	/**
	 * Show no preiew.
	 */
	private void showNoPreiew() {
		lltDocumentView.setVisibility(View.GONE);
		lltDocumentNoView.setVisibility(View.VISIBLE);
		txtDocName.setText(myPreview.getDocName());
		// Appending an empty string turns the size into text, which also avoids the int overload
		// of setText that would treat it as a resource id.
		txtDocSize.setText(myPreview.getSize() + "");
	}

	/**
	 * Load doc.
	 */
	private void loadDoc() {
		WebSettings webSet = wbvDocumentView.getSettings();
		webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSet.setSupportZoom(true);
		// JavaScript and zoom are enabled, and the cache mode is the platform default, so the
		// viewer page can render and be scaled.
		webSet.setJavaScriptEnabled(true);
		webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		wbvDocumentView.setWebViewClient(new MyWebViewClient());
		wbvDocumentView.setWebChromeClient(new MyWebChromeClient());

		// Loads the preview URL, not the download URL used by the base class.
		wbvDocumentView.loadUrl(myPreview.getUrl());
	}

	/**
	 * The Class MyWebChromeClient.
	 */
	private class MyWebChromeClient extends WebChromeClient {
	}

	/**
	 * The Class MyWebViewClient.
	 */
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Returning false lets the WebView follow the link itself, while the document area is
		 * hidden behind the loading overlay.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			lltDocumentView.setVisibility(View.GONE);
			rltLoading.setVisibility(View.VISIBLE);
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.showI("onPageStarted:" + url);
			lltDocumentView.setVisibility(View.GONE);
			rltLoading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Reveals the document and hides the overlay once the page completes, undoing what
			// onPageStarted set.
			lltDocumentView.setVisibility(View.VISIBLE);
			rltLoading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
	}

}
