/*
 * Shows one document's icon and name, downloads it on demand, and opens or shares the local copy
 * once it exists. Each resume runs checkFile on a background thread to set isFileExist. That check
 * either reattaches to a download still running for the same URL or compares a finished file with
 * the server size. With no local file, the Open and Share buttons both start doDownload and stamp
 * myPreview.next, so the completion message can carry out the chosen action. downloadHandler takes
 * progress, failure and completion messages from dlUtils and keeps both buttons disabled while a
 * download runs.
 */
package com.rallato.srig.custom.model;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.custom.domain.MyControl;
import com.rallato.srig.custom.domain.MyPreview;
import com.rallato.srig.custom.utils.DownloadUtils;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.OpenFileUtils;
import com.rallato.srig.custom.utils.WIFIUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one downloadable document, downloads it on demand and then opens or shares it; the local
 * copy lives under DownloadUtils.RALLATO_DOWNLOAD_DIR plus the document name.
 */
@EActivity(R.layout.activity_document_view_v2)
public class DocumentViewActivityV2 extends BasePreviewActivity implements
		BasePopupWindow.IPopupWindowController {

	@ViewById
	ImageView imgDocIcon;
	@ViewById
	TextView txtDocName;
	@ViewById
	LinearLayout lltDownload;
	@ViewById
	TextView txtDownloadProgress;
	@ViewById
	ProgressBar pgbDownload;
	@ViewById
	LinearLayout lltDocumentView;
	@ViewById
	Button btnOpenOrDownload;
	@ViewById
	Button btnShare;

	/**
	 * Set by checkFileExist and cleared by checkFileIntact when a size mismatch deletes the file;
	 * the click handlers read it to choose between acting on the local copy and downloading.
	 */
	private boolean isFileExist = false;
	/**
	 * Changed only when the server size could be read; if that lookup fails, the previous value
	 * stays.
	 */
	private boolean isFileIntact = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so a download that finished or failed while the activity was
		// hidden shows up in isFileExist.
		checkFile();
	}

	/**
	 * Runs off the UI thread because checkFileIntact asks dlUtils for the server length. An
	 * existing file with a live thread is treated as still downloading, so the progress UI is
	 * reattached instead of size-checked. An existing file with no thread is compared with the
	 * server size and deleted on mismatch. A live thread with no file is stopped, so the next tap
	 * starts fresh.
	 */
	@Background
	void checkFile() {
		checkFileExist();
		if (isFileExist) {
			if (hasDownloadThread()) {
				restoreDownload();
			} else {
				checkFileIntact(true);
				afterCheckFile();
			}
		} else {
			if (hasDownloadThread()) {
				dlUtils.stopDownload(myPreview.getDownloadUrl());
			}
			afterCheckFile();
		}
	}

	@AfterViews
	void afterViews() {
		initTitle("文档预览", myPreview);
		showFileInfo();
	}

	/**
	 * docSuffix is matched exactly, case included, so ".PDF" or any unlisted suffix gets the
	 * generic icon.
	 */
	private void showFileInfo() {
		lltDownload.setVisibility(View.GONE);
		lltDocumentView.setVisibility(View.VISIBLE);

		txtDocName.setText(docName);
		switch (docSuffix) {
		case ".7z":
		case ".rar":
		case ".zip":
			imgDocIcon.setImageResource(R.drawable.accessory_file_ico_rar);
			break;
		case ".doc":
		case ".docx":
			imgDocIcon.setImageResource(R.drawable.accessory_file_ico_word);
			break;
		case ".xls":
		case ".xlsx":
		case ".csv":
			imgDocIcon.setImageResource(R.drawable.accessory_file_ico_execl);
			break;
		case ".ppt":
		case ".pptx":
			imgDocIcon.setImageResource(R.drawable.accessory_file_ico_ppt);
			break;
		case ".pdf":
			imgDocIcon.setImageResource(R.drawable.accessory_file_ico_pdf);
			break;
		case ".txt":
			imgDocIcon.setImageResource(R.drawable.accessory_file_ico_txt);
			break;
		default:
			imgDocIcon.setImageResource(R.drawable.accessory_file_ico_normal);
			break;
		}
	}

	@UiThread
	void restoreDownload() {
		// 下载控件赋初始值
		MyPreview file = dlUtils.getFile(myPreview.getDownloadUrl());
		if (file != null) {
			// 256 matches no case in afterDownload, so a reattached download finishes without
			// opening or sharing.
			file.next = 256;
			LogUtils.showI("当前文件下载正在进行：" + file.getDownloadUrl());
			btnOpenOrDownload.setClickable(false);
			btnShare.setClickable(false);
			lltDownload.setVisibility(View.VISIBLE);
			// This synthetic what=0 message fills fileSizeShow and the bar maximum before later
			// progress messages arrive.
			Message msg0 = new Message();
			msg0.what = 0;
			msg0.obj = file;
			downloadHandler.sendMessage(msg0);
			// From here on, dlUtils reports go to this activity's handler.
			dlUtils.setmHandler(downloadHandler);
		}
	}

	/**
	 * True only when dlUtils holds a thread for this URL and it is still alive; a finished thread
	 * counts as no download.
	 */
	private boolean hasDownloadThread() {
		Thread thread = dlUtils.getThred(myPreview.getDownloadUrl());
		if (thread != null) {
			if (thread.isAlive()) {
				return true;
			}
		} 
		return false;
	}

	/**
	 * 检查当前文件是否存在
	 */
	private void checkFileExist() {
		// 检查本地文件是否存在
		File localFile = new File(DownloadUtils.RALLATO_DOWNLOAD_DIR
				+ myPreview.getDocName());
		// Existence is tested by path alone, so a partial file also counts, which is why checkFile
		// also looks for a live thread.
		isFileExist = localFile.exists();
		LogUtils.showI("检查文件是否存在：" + isFileExist);
	}

	/**
	 * 检查当前文件是否完整
	 */
	void checkFileIntact(boolean needDelete) {
		File localFile = new File(DownloadUtils.RALLATO_DOWNLOAD_DIR
				+ myPreview.getDocName());

		// 检查服务器文件长度
		LogUtils.showI("本地文件大小：" + localFile.length());
		// -1 marks an unknown server size, whether getFileLength throws or returns -1 itself.
		int fileSize = -1;
		try {
			fileSize = dlUtils.getFileLength(myPreview.getDownloadUrl());
			LogUtils.showI("服务器文件大小：" + fileSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 检查本地文件与服务器文件长度是否一致
		if (fileSize == -1) {
			LogUtils.showI("获取服务器文件大小失败，文件完整性未知");
		} else {
			// With needDelete, a mismatch removes the local file and clears isFileExist, so the
			// next tap downloads again; without it, only isFileIntact changes.
			if (localFile.length() != fileSize) {
				isFileIntact = false;
				if (needDelete) {
					localFile.delete();
					LogUtils.showI("本地文件与服务端文件大小不符，删除本地文件");
					isFileExist = false;
				} else {
					LogUtils.showI("本地文件与服务端文件大小不符");
				}
			} else {
				isFileIntact = true;
				LogUtils.showI("本地文件与服务端文件大小一致，文件完整");
			}
		}
		LogUtils.showI("检查文件是否完整：" + isFileIntact);
	}

	@UiThread
	void afterCheckFile() {
	}

	@Click(R.id.btnOpenOrDownload)
	void onBtnOpenOrDownloadClicked(View v) {
		if (isFileExist) {
			//直接打开文件
			File localFile = new File(DownloadUtils.RALLATO_DOWNLOAD_DIR
					+ docName);
			OpenFileUtils.openFile(DocumentViewActivityV2.this, localFile);
		} else {
			// 257 makes afterDownload open the file once the download completes.
			myPreview.next = 257;
			doDownload();
		}
	}

	@Click(R.id.btnShare)
	void onBtnShareClicked(View v) {
		if (isFileExist) {
			// 上传到微信好友和QQ好友的页面
			showSharePopup();
		} else {
			// 258 makes afterDownload show the share popup once the download completes.
			myPreview.next = 258;
			doDownload();
		}
	}

	@Click(R.id.imgStop)
	void onImgStopClicked(View v) {
		dlUtils.stopDownload(myPreview.getDownloadUrl());
		// A stopped download sends no completion, so the buttons are restored here.
		btnOpenOrDownload.setClickable(true);
		btnShare.setClickable(true);
		lltDownload.setVisibility(View.GONE);
	}

	/**
	 * Acts only if checkFileExist found the file after completion; any next value other than 257
	 * or 258 does nothing.
	 */
	private void afterDownload(MyPreview myFile) {
		if (isFileExist) {
			switch (myFile.next) {
			case 257:
				// 直接打开文件
				File localFile = new File(DownloadUtils.RALLATO_DOWNLOAD_DIR
						+ docName);
				OpenFileUtils.openFile(DocumentViewActivityV2.this, localFile);
				break;
			case 258:
				// 上传到微信好友和QQ好友的页面
				showSharePopup();
				break;
			default:
				break;
			}
		}
	}

	// 判断网络环境，以提示用户是否继续下载
	private void doDownload() {
		// On Wi-Fi the download starts at once; otherwise the user confirms mobile data use first,
		// and cancelling leaves the buttons enabled. The buttons are disabled before
		// dlUtils.download so a second tap cannot start another download. The completion or
		// failure message, or the stop icon, enables them again.
		if (WIFIUtils.getInstance(DocumentViewActivityV2.this).isWifiOpen()) {
			btnOpenOrDownload.setClickable(false);
			btnShare.setClickable(false);
			dlUtils.download(myPreview, docName,
					downloadHandler);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("流量提醒")
					.setMessage("当前在非Wi-Fi环境，下载文件将消耗一定流量，是否继续？");
			builder.setCancelable(true);
			// 积极的
			builder.setPositiveButton("继续",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							btnOpenOrDownload.setClickable(false);
							btnShare.setClickable(false);
							dlUtils.download(
									myPreview, docName,
									downloadHandler);
						}
					});
			// 消极的
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Filled by the what=0 message; what=1 messages reuse fileSizeShow as the denominator, so a 0
	 * must arrive before any 1.
	 */
	private int fileSizeB = 0;
	private int downloadSizeB = 0;
	private String fileSizeShow = "";
	private DecimalFormat twoDecimals = new DecimalFormat("#.00");
	private MyPreview dlFile = null;

	/**
	 * FIle下载进度显示器
	 */
	private android.os.Handler downloadHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages for another URL are ignored, since the shared download utility may report
			// on other files.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:// 初始化进度条
					dlFile = (MyPreview) msg.obj;
					if (dlFile.getDownloadUrl().equals(
							myPreview.getDownloadUrl())) {
						// 文件大小
						fileSizeB = dlFile.fileSize;
						// Unit chosen by thresholds: 3,145,728 bytes gives 3072 KB, above 1024,
						// and 3 MB, not above 1024, so the label reads "3.00MB".
						float fileSizeKB = 1f * fileSizeB / 1024;
						float fileSizeMB = 1f * fileSizeB / 1024 / 1024;
						float fileSizeGB = 1f * fileSizeB / 1024 / 1024 / 1024;
						if (fileSizeKB > 1024) {
							if (fileSizeMB > 1024) {
								fileSizeShow = twoDecimals.format(fileSizeGB) + "GB";
							} else {
								fileSizeShow = twoDecimals.format(fileSizeMB) + "MB";
							}
						} else {
							fileSizeShow = twoDecimals.format(fileSizeKB) + "KB";
						}

						txtDownloadProgress.setText("下载中…"
								+ "(0KB/" + fileSizeShow + ")");
						// The maximum is the byte total, so each raw downloadSize from what=1 maps
						// straight onto the bar.
						pgbDownload.setMax(fileSizeB);
						pgbDownload.setProgress(0);
						lltDownload.setVisibility(View.VISIBLE);
					}
					break;
				case 1:// 刷新进度条
					dlFile = (MyPreview) msg.obj;
					if (dlFile.getDownloadUrl().equals(
							myPreview.getDownloadUrl())) {
						// 已下载大小
						downloadSizeB = dlFile.downloadSize;
						float downloadSizeKB = 1f * downloadSizeB / 1024;
						float downloadSizeMB = 1f * downloadSizeB / 1024 / 1024;
						float downloadSizeGB = 1f * downloadSizeB / 1024 / 1024 / 1024;
						String downloadSizeShow = "";
						if (downloadSizeKB > 1024) {
							if (downloadSizeMB > 1024) {
								downloadSizeShow = twoDecimals.format(downloadSizeGB)
										+ "GB";
							} else {
								downloadSizeShow = twoDecimals.format(downloadSizeMB)
										+ "MB";
							}
						} else {
							downloadSizeShow = twoDecimals.format(downloadSizeKB)
									+ "KB";
						}
						txtDownloadProgress.setText("下载中…" + "("
								+ downloadSizeShow + "/" + fileSizeShow + ")");
						pgbDownload.setProgress(downloadSizeB);
					}
					break;
				case -1:// 下载失败
					dlFile = (MyPreview) msg.obj;
					// A null payload is treated as this document; only a payload for another URL
					// is skipped.
					if (dlFile != null && !dlFile.getDownloadUrl().equals(myPreview.getDownloadUrl())) {
						break;
					}
					showToast("下载失败");
					// 删除文件
					File localFile = new File(DownloadUtils.RALLATO_DOWNLOAD_DIR
							+ myPreview.getDocName());
					// The partial file is removed, and checkFileExist then clears isFileExist, so
					// the next tap downloads from scratch.
					if (localFile.exists()) {
						localFile.delete();
					}
					// 检查文件是否存在
					checkFileExist();
					// 下载按钮还原为下载
					btnOpenOrDownload.setClickable(true);
					btnShare.setClickable(true);
					lltDownload.setVisibility(View.GONE);
					break;
				case 2:// 下载完毕
					dlFile = (MyPreview) msg.obj;
					if (!dlFile.getDownloadUrl().equals(myPreview.getDownloadUrl())) {
						break;
					}
					// 检查文件是否存在
					checkFileExist();
					// checkFileExist must run first, because afterDownload acts only when
					// isFileExist is true.
					afterDownload(dlFile);
					btnOpenOrDownload.setClickable(true);
					btnShare.setClickable(true);
					lltDownload.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};


	@Override
	public void setTitleImg(int flag) {

	}

	@Override
	public void returnFront(MyControl control, HashMap<String, Object> param) {

	}
	
	/**
	 * Positions 0 and 1 match the first two entries; position 2, the cancel entry, reaches
	 * default, so the popup is only dismissed.
	 */
	private void showSharePopup(){
		List<PopupSelectItem> list = new ArrayList<PopupSelectItem>();
		list.add(new PopupSelectItem(null, "发送给微信好友"));
		list.add(new PopupSelectItem(null, "发送给QQ好友"));
		list.add(new PopupSelectItem(null, "取消"));
		final PopupWindowSelectBottom mPopupWindow = new PopupWindowSelectBottom(
				DocumentViewActivityV2.this, list);
		mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPopupWindow.dismiss();
				File localFile = new File(DownloadUtils.RALLATO_DOWNLOAD_DIR
						+ myPreview.getDocName());
				String downloadPath =myPreview.getUrl();
				String shareTitle = myPreview.getDocName();
				Intent share;
				ComponentName comp;
				switch (position) {
				case 0:
					//分享给微信好友
					if (localFile.exists()) {
						// Each target is a fixed component inside the chat app, wrapped in a
						// chooser; the file goes as a file URI in EXTRA_STREAM with a wildcard
						// type. Nothing is sent if the local file is gone when an entry is tapped.
						share = new Intent(android.content.Intent.ACTION_SEND);
						comp = new ComponentName("com.tencent.mm",
								"com.tencent.mm.ui.tools.ShareImgUI");
						share.setComponent(comp);

						share.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(localFile));
						share.setType("*/*");
						startActivity(Intent.createChooser(share, "发送给微信好友"));
					}
					break;
				case 1:
					//分享给qq好友
					if (localFile.exists()) {
						share = new Intent(android.content.Intent.ACTION_SEND);
						comp = new ComponentName("com.tencent.mobileqq",
								"com.tencent.mobileqq.activity.JumpActivity");
						share.setComponent(comp);

						share.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(localFile));
						share.setType("*/*");
						startActivity(Intent.createChooser(share, "发送给QQ好友"));
					}
					break;

				default:
					break;
				}
			}
		});
		mPopupWindow.show(inflateView(R.layout.activity_document_view_v2));
	}
}
