/*
 * Base for the preview screens, sharing title setup, a download-then-open flow for files and a
 * slide-out exit animation. initTitle picks the title from the MyPreview extra and passes it to
 * the inherited title setter. For a picture that has a download URL, it also shows the inherited
 * more button as an open-file action. That action opens a local copy in the download directory if
 * one exists, and otherwise asks whether to download. downloadAlert starts the download through
 * the shared DownloadUtils and opens the saved file when the handler reports completion, while
 * openAlert offers to open an already saved path.
 */
package com.rallato.srig.custom.model;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.domain.MyPreview;
import com.rallato.srig.custom.utils.DownloadUtils;
import com.rallato.srig.custom.utils.OpenFileUtils;

import java.io.File;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 预览基类.
 */
@EActivity
public class BasePreviewActivity extends BaseActivity {
	
	/** 文档的名称. */
	protected String docName;
	
	/** 文档的文件名. */
	protected String fileName;
	
	/** 文档的后缀. */
	protected String docSuffix;
	
	/** The myPreview. */
	@Extra
	MyPreview myPreview;
	
	/** The rlt loading. */
	@ViewById
	RelativeLayout rltLoading;
	
	/** The utils. */
	DownloadUtils dlUtils=DownloadUtils.getInstance(this);

	/**
	 * 初始化标题.
	 *
	 * @param defaultTitle the default title
	 * @param myPreview the my preview
	 */
	protected void initTitle(String defaultTitle, final MyPreview myPreview) {
		// Default title is kept when the type is not native and the document name is empty, or
		// when parsing below throws.
		String title = defaultTitle;
		if ("native".equals(myPreview.getType())) {
			title = myPreview.getDocName();
		} else if (isNotNil(myPreview.getDocName())) {
			try {
				docName = myPreview.getDocName();
				// fileName is the text before the first dot and docSuffix starts at the last dot.
				// For example, "quarterly.report.pdf" gives "quarterly" and ".pdf", and nine
				// characters exceed eight, so the title becomes "quarterl···.pdf". A name without
				// a dot makes substring throw, which is caught below and shows a toast.
				fileName = docName.substring(0,
						myPreview.getDocName().indexOf("."));
				docSuffix = docName.substring(
						docName.lastIndexOf("."), docName.length());
				if (fileName.length() > 8) {
					title = fileName.substring(0, 8) + "···" + docSuffix;
				} else {
					title = docName;
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("预览文件读取失败");
			}
		}

		initTitle(title);
		
		// The open-file button is set up only for previews of type pic that carry a download URL.
		if("pic".equals(myPreview.getType())&&isNotNil(myPreview.getDownloadUrl())){
			imgMore.setVisibility(View.VISIBLE);
			imgMore.setImageDrawable(getStateBg(getResources().getDrawable(
					R.drawable.ic_open_file)));
			btnMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The local copy is looked for at the download directory string joined
					// directly with the document name, the same name passed to the downloader.
					File docFile=new File(DownloadUtils.RALLATO_DOWNLOAD_DIR+myPreview.getDocName());
					if(docFile.exists()){
						OpenFileUtils.openFile(BasePreviewActivity.this,docFile);
					}else{
						downloadAlert();
					}
				}
			});
		}
	}

	
	protected void downloadAlert(){
		// Asks for confirmation before downloading and shows the document name and size.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("使用其他方式打开");
		builder.setMessage("打开前需下载：\n"+myPreview.getDocName()+"("+myPreview.getSize()+")");
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				// Created on the click, so results are delivered on the main thread; DOWNLOAD_COMPLETE
				// carries the saved path in obj and DOWNLOAD_ERROR means the download failed.
				Handler handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if (msg.what==DownloadUtils.DOWNLOAD_COMPLETE) {
							String filePath=msg.obj.toString();
							OpenFileUtils.openFile(BasePreviewActivity.this,new File(filePath));
						}else if(msg.what==DownloadUtils.DOWNLOAD_ERROR){
							showToast("下载时出现异常");
						}
					}
				};
				// The download runs with progress and reports back through the handler built
				// above, which opens the file on success.
				dlUtils.downloadByProgress(myPreview.getDownloadUrl(),myPreview.getDocName() , handler);
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// do nothing
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Lets the user open a file already saved at filePath or just dismiss the dialog.
	 */
	protected void openAlert(final String filePath){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("下载成功");
		builder.setMessage("已保存至目录：\n"+filePath);
		builder.setCancelable(true);
		builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				OpenFileUtils.openFile(BasePreviewActivity.this,new File(filePath));
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// do nothing
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide-in-from-left and slide-out-to-right animation
		// replaces the default exit transition.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
