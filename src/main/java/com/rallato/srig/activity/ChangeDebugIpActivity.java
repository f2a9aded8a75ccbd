/*
 * Lets the user store a debug server IP and port in DebugPrefs_, revert to the default address, or
 * clear the WebView offline cache. Saving writes both the remembered ip/port and
 * currentIp/currentPort, while reverting blanks only the current pair. Both then restart the app
 * through SplashActivity and finish. Cache clearing deletes files on a worker thread and reports
 * through a Handler.
 */
package com.rallato.srig.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.srig.R;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.frame.YopUtils;
import com.rallato.srig.preference.DebugPrefs_;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_change_debug_ip)
public class ChangeDebugIpActivity extends BaseActivity {

	@Pref
	DebugPrefs_ debugPrefs;

	@ViewById
	TextView edtDebugIp;
	@ViewById
	TextView edtDebugPort;
	@ViewById
	Button btnDebugDefault;

	@AfterViews
	void afterViews() {
		initTitle("\u66f4\u6539\u8c03\u8bd5\u5730\u5740");
		// Stored values refill the fields, and the default button is shown only when isNotNil
		// accepts the ip and port pair.
		String ip = debugPrefs.ip().get();
		String port = debugPrefs.port().get();
		if (isNotNil(ip))
			edtDebugIp.setText(ip);
		if (isNotNil(port))
			edtDebugPort.setText(port);
		btnDebugDefault.setVisibility(isNotNil(new String[] { ip, port }) ? View.VISIBLE : View.GONE);
	}

	@Click(R.id.btnDebugStart)
	void onBtnDebugStartClicked(View v) {
		String ipaddress = getText(edtDebugIp);
		String port = getText(edtDebugPort);
		if (!isNotNil(ipaddress)) {
			showToast("\u8bf7\u586b\u5199\u8c03\u8bd5IP\u5730\u5740");
			return;
		} else if (!CommonMethod.regexMatches(
				ipaddress,
				"\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b")) {
			showToast("\u8bf7\u586b\u5199\u5408\u6cd5\u7684IP\u5730\u5740");
			return;
		} else if (!isNotNil(port)) {
			showToast("\u8bf7\u586b\u5199\u8c03\u8bd5\u7aef\u53e3\u53f7");
			return;
		} else if (!CommonMethod.regexMatches(port,
				"^([1-9]\\d{0,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$")) {
			showToast("\u8bf7\u586b\u5199\u5408\u6cd5\u7684\u7aef\u53e3\u53f7");
			return;
		}
		debugPrefs.ip().put(ipaddress);
		debugPrefs.port().put(port);
		debugPrefs.currentIp().put(ipaddress);
		debugPrefs.currentPort().put(port);
		showToast("\u8c03\u8bd5\u5730\u5740\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_LONG);
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	@Click(R.id.btnDebugDefault)
	void onBtnDebugDefaultClicked(View v) {
		// Only the current pair is blanked; ip and port stay, so the fields are refilled next
		// time.
		debugPrefs.currentIp().put("");
		debugPrefs.currentPort().put("");
		showToast("\u8c03\u8bd5\u5730\u5740\u5df2\u6062\u590d\u4e3a\u4eff\u771f\u73af\u5883", Toast.LENGTH_LONG);
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	@Click(R.id.btnClearCache)
	void onBtnClearCacheClicked(View view) {
		// Created in the click handler, which runs on the UI thread, so handleMessage runs there
		// too and can show the toast.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				showToast("WebView\u79bb\u7ebf\u7f13\u5b58\u6e05\u9664\u5b8c\u6bd5");
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File f = new File(YopUtils.getExtrasDir() + "/RallaTo" + "/WebCache/files");
					YopUtils.deleteAllFilesOfDir(f);
					// Sent only after deletion returns; an exception skips the toast and is just
					// printed.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
