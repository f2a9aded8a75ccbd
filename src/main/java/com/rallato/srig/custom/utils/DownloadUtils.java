/*
 * Downloads files over URLConnection on background threads, one per URL, into a folder on external
 * storage. Three maps share the URL as key: fileMap holds the MyPreview whose size, path and
 * progress the worker fills in, threadMap holds the worker, and stopMap holds its stop flag;
 * downloadFile clears all three when it ends. Progress goes to mHandler as codes 0 (start), 1
 * (chunk), 2 (done) and -1 (error). mHandler is either a caller's handler or progressHandler,
 * which drives a dialog and then reports DOWNLOAD_COMPLETE or DOWNLOAD_ERROR to the caller's
 * handler.
 */
package com.rallato.srig.custom.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.domain.MyPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadUtils {
    /**
     * These codes go to the caller's handler and differ from the 0, 1, 2 and -1 codes on mHandler,
     * so 2 means error here but completion there.
     */
    public static final int DOWNLOAD_COMPLETE = 1;
    public static final int DOWNLOAD_ERROR = 2;
    /**
     * Evaluated once, when the class loads.
     */
    public static final String RALLATO_DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/RallaTo/Download/";
    // Download Thread Map
    private Map<String, Thread> threadMap = Collections.synchronizedMap(new LinkedHashMap<String, Thread>());
    // Download File Map
    private Map<String, MyPreview> fileMap = Collections.synchronizedMap(new LinkedHashMap<String, MyPreview>());
    // Download Stop Map
    private Map<String, Boolean> stopMap = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>());
    // handler from activity
    private Handler mHandler = null;
    // instance
    private static DownloadUtils mInstance;
    /**
     * Static and replaced on every getInstance call, so the dialog and the error toast use
     * whichever context asked last.
     */
    private static Context mContext;
    // 显示下载进度的custom dialog
    private ProgressBar pb;
    private TextView pbtv;
    private AlertDialog downloadDialog;
    private MyPreview dlFile = null;
    /**
     * Created with the singleton, so it runs on the looper of the thread that first calls
     * getInstance; the dialog updates need that to be the UI thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (paramMessage.what) {
                    case 0://下载启动（更新进度，下载大小，文件大小）
                        dlFile = (MyPreview) paramMessage.obj;
                        //设置进度条与下载文件总长度同步
                        pb.setMax(dlFile.fileSize);
                    // Reached directly or by falling through from case 0, which has no break, so
                    // the start message sets the maximum and also draws the first value.
                    case 1://下载中（更新进度，下载大小，文件大小）
                        dlFile = (MyPreview) paramMessage.obj;
                        pb.setProgress(dlFile.downloadSize);
                        // The long multiply keeps big files from overflowing int (30,000,000 × 100
                        // exceeds it). Example: 1,024 of 4,096 bytes gives 102,400 / 4,096 = 25.
                        // fileSize is above zero because downloadFile rejects other sizes.
                        int result = (int) ((long) dlFile.downloadSize * 100 / dlFile.fileSize);
                        pbtv.setText(result + "%");
                        break;
                    case 2://下载完毕（关闭进度框，回传文件路径）
                        dlFile = (MyPreview) paramMessage.obj;
                        downloadDialog.dismiss();
                        Message message = new Message();
                        message.what = DOWNLOAD_COMPLETE;
                        message.obj = dlFile.filePath;
                        callbackHandler.sendMessage(message);
                        break;
                    // Case -1 is the last case, so the missing break has no effect. The callback
                    // receives DOWNLOAD_ERROR.
                    case -1://下载错误（关闭进度框，提示失败）

                        downloadDialog.dismiss();
                        String s = "下载失败";
                        if (mContext instanceof BaseActivity) {
                            ((BaseActivity)mContext).showToast(s);
                        } else {
                            Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                        }
                        callbackHandler.sendEmptyMessage(DOWNLOAD_ERROR);
                }
            }
            super.handleMessage(paramMessage);
        }
    };
    /**
     * Receives DOWNLOAD_COMPLETE with the file path or DOWNLOAD_ERROR; only downloadByProgress
     * sets it.
     */
    private Handler callbackHandler;

    public static DownloadUtils getInstance(Context context) {

        // The instance is created once and shared, but the context is swapped on every call.
        mContext = context;
        if (mInstance == null) {
            mInstance = new DownloadUtils();
        }
        return mInstance;
    }

    /**
     * download启动
     *
     * @param f
     * @param fileName
     * @param h
     */
    public void download(MyPreview f, String fileName, Handler h) {

        // downloadFile writes size, path and progress into the URL's fileMap entry and fails
        // without one, so this overload registers the preview first.
        fileMap.put(f.getDownloadUrl(), f);
        download(f.getDownloadUrl(), fileName, h);
    }

    /**
     * download启动
     *
     * @param url
     * @param fileName
     * @param h
     */
    public void download(String url, String fileName, Handler h) {

        // mHandler is one shared field read at every send, so setting it here also redirects
        // messages from downloads already running.
        mHandler = h;
        download(url, RALLATO_DOWNLOAD_DIR, fileName);
    }

    /**
     * download启动
     *
     * @param url
     * @param path
     * @param fileName
     */
    public void download(final String url, final String path, final String fileName) {

        // Starting a URL that is already registered replaces its thread entry and resets its flag
        // to false; both threads then write the same fileMap entry.
        try {
            //创建下载线程，加入线程表
            Thread downloadThread = new Thread() {
                @Override
                public void run() {

                    downloadFile(url, path, fileName);
                }
            };
            //加入表
            threadMap.put(url, downloadThread);
            stopMap.put(url, false);
            //启动下载
            downloadThread.start();
        } catch (Exception e) {
            // If creating or starting the thread throws, mHandler gets code -1 and the URL's
            // entries are dropped.
            mHandler.sendEmptyMessage(-1);
            fileMap.remove(url);
            threadMap.remove(url);
            stopMap.remove(url);

        }
    }

    /**
     * 获取下载线程实例
     *
     * @param downloadUrl 下载地址
     * @return
     */
    public Thread getThred(String downloadUrl) {

        return threadMap.get(downloadUrl);
    }

    /**
     * 获取下载文件实例
     *
     * @param downloadUrl 下载地址
     * @return
     */
    public MyPreview getFile(String downloadUrl) {

        // Returns the live object the worker updates, or null once the download has ended.
        return fileMap.get(downloadUrl);
    }

    /**
     * 设置下载线程的停止变量
     *
     * @param url 下载地址
     */
    public void stopDownload(String url) {

        try {
            //获取该下载地址所对应线程、文件的实例
            MyPreview df = fileMap.get(url);
            final Thread t = threadMap.get(url);
            //检查并停止下载（停止变量设置成true，线程打断,释放系统资源）
            if (df != null && t != null && t.isAlive()) {
                //设置下载中止flag
                stopMap.put(url, true);
                // The worker sees the flag only after its next chunk is written; join then blocks
                // the caller until the worker has closed its streams and left.
                t.interrupt();
                // After the loop breaks on a stop, downloadFile sends no message 2 but removes its
                // own map entries. The remove calls below then find nothing left to remove.
                t.join();
                // df was fetched before the worker removed its entry, so its path is still at hand
                // for deleting the partial file.
                File f = new File(df.filePath);
                if (f.exists()) {
                    f.delete();
                    LogUtils.showI("下载取消，删除未完成的文件：" + df.filePath);
                }
                //删除表内地址对应的下载地址
                fileMap.remove(url);
                threadMap.remove(url);
                stopMap.remove(url);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setmHandler(Handler mHandler) {

        this.mHandler = mHandler;
    }

    /**
     * 下载进度放进成员变量
     *
     * @param downloadUrl
     * @param path
     * @param fileName
     * @description 该方法由download()方法创建的线程调用
     */
    private void downloadFile(final String downloadUrl, final String path,
                              String fileName) {

        // The path is expected to end with a separator, because it is joined to the file name
        // directly, as RALLATO_DOWNLOAD_DIR does.
        String fullPath = path + fileName;
        // Any exception here, including the two thrown checks, ends in the catch that sends -1 and
        // clears the URL's entries.
        try {
            URL myURL = new URL(downloadUrl);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            // getContentLength returns -1 when the server sends no length; that case is rejected
            // below because progress needs a total.
            int fileSize = conn.getContentLength();
            LogUtils.showI("文件大小：" + fileSize);

            if (fileSize <= 0) {//无法获知文件大小时中止下载

                throw new RuntimeException("无法获知文件大小 ");
            }
            if (is == null) {//输入流为空，无法继续

                throw new RuntimeException("stream is null");
            }
            //把下载文件大小放进实例
            this.fileMap.get(downloadUrl).fileSize = fileSize;

            //把文件的全路径也记住
            this.fileMap.get(downloadUrl).filePath = fullPath;
            //发送消息(告知handler下载启动（更新进度，下载大小，文件大小）)
            Message msg0 = new Message();
            msg0.what = 0;
            msg0.obj = fileMap.get(downloadUrl);
            mHandler.sendMessage(msg0);
            //创建存储文件夹
            File staticFile = new File(path);
            if (!staticFile.exists()) {
                // mkdirs also creates missing parent folders; if it fails, opening the output
                // stream throws and the catch reports -1.
                staticFile.mkdirs();
            }
            //创建文件
            File realFile = new File(path + fileName);
            if (!realFile.exists()) {
                realFile.createNewFile();
            }
            //写入到文件中，存入硬盘
            FileOutputStream fos = new FileOutputStream(path + fileName, false);
            int numread;
            int donwloadSize = 0;
            // At most 1,024 bytes per read, so a 4,096-byte file produces at least four progress
            // messages.
            byte buf[] = new byte[1024];
            //循环读取数据，直到读完文件
            while ((numread = is.read(buf)) != -1) {
                fos.write(buf, 0, numread);
                donwloadSize += numread;
                //更新实例的进度数据
                fileMap.get(downloadUrl).downloadSize = donwloadSize;

                //发送消息（下载中（更新进度，下载大小，文件大小））
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.obj = fileMap.get(downloadUrl);
                // Every message carries the same MyPreview, so a receiver may see a downloadSize
                // newer than the one at send time.
                mHandler.sendMessage(msg1);

                //检查是否有下载中止请求
                if (stopMap.get(downloadUrl)) {

                    // Checked after the chunk is written, so at most one more chunk reaches the
                    // file after a stop request.
                    break;
                }
            }
            //关闭流
            is.close();
            fos.close();
            //发送消息（下载完毕（更新进度，下载大小，文件大小，文件名，清除map））
            Message msg2 = new Message();
            msg2.what = 2;
            msg2.obj = fileMap.get(downloadUrl);
            // A stopped download is not reported as complete: stopDownload deletes its file.
            if (!stopMap.get(downloadUrl)) {
                mHandler.sendMessage(msg2);
            }
            //删除表内地址对应的下载地址
            fileMap.remove(downloadUrl);
            threadMap.remove(downloadUrl);
            stopMap.remove(downloadUrl);

        } catch (Exception e) {
            e.printStackTrace();
            //发送消息（下载错误），并清除表内对应项

            mHandler.sendMessage(mHandler.obtainMessage(-1, fileMap.get(downloadUrl)));
            // obj is null when the URL was never registered; progressHandler's -1 case does not
            // read it.
            fileMap.remove(downloadUrl);
            threadMap.remove(downloadUrl);
            stopMap.remove(downloadUrl);
        }
    }

    /**
     * 仅用于获取文件大小
     *
     * @param url
     * @return
     * @throws Exception
     */
    public int getFileLength(String url) throws Exception {
        // Stays -1 when the connection fails or the server sends no length.
        int fileSize = -1;
        try {
            URL myURL = new URL(url);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            fileSize = conn.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return fileSize;
    }

    /**
     * 显示自定义进度条下载
     *
     * @param downloadUrl
     * @param fileName
     * @param handler
     */
    public void downloadByProgress(final String downloadUrl, final String fileName, Handler handler) {

        // From here until mHandler is set again, messages from every running download go to the
        // dialog handler.
        mHandler = progressHandler;
        callbackHandler = handler;
        MyPreview preview = new MyPreview();
        preview.setDownloadUrl(downloadUrl);
        fileMap.put(preview.getDownloadUrl(), preview);

        try {
            // The dialog, and with it pb and pbtv, is built before the thread starts, so the first
            // progress message finds the views set.
            downloadDialog = initDownloadBuilder().create();
            downloadDialog.show();
            Thread downloadThread = new Thread() {
                @Override
                public void run() {

                    downloadFile(downloadUrl, RALLATO_DOWNLOAD_DIR, fileName);
                }
            };

            threadMap.put(downloadUrl, downloadThread);
            stopMap.put(downloadUrl, false);

            downloadThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the dialog or thread setup throws, the caller gets DOWNLOAD_ERROR directly.
            callbackHandler.sendEmptyMessage(DOWNLOAD_ERROR);
        }
    }

    /**
     * 初始化应用下载Dialog
     */
    private AlertDialog.Builder initDownloadBuilder() {

        AlertDialog.Builder downloadBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater factory = LayoutInflater.from(mContext);
        // The layout must contain download_pb and download_pb_txt; those views are kept in fields
        // for progressHandler.
        final View view = factory.inflate(R.layout.download_progress_bar, null);
        //进度条及数字文字
        pb = (ProgressBar) view.findViewById(R.id.download_pb);
        pbtv = (TextView) view.findViewById(R.id.download_pb_txt);
        downloadBuilder.setTitle("请稍侯");
        downloadBuilder.setView(view);
        // Not cancelable, so only progressHandler's done or error case closes the dialog.
        downloadBuilder.setCancelable(false);
        return downloadBuilder;
    }
}
