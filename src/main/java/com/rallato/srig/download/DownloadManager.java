package com.rallato.srig.download;

/**
 * 下载管理（MyApplication.getDownloadManager 的类型）；文件下载由 custom.utils.DownloadUtils 完成
 */
public class DownloadManager {

}
