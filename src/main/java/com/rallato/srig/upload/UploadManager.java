package com.rallato.srig.upload;

/**
 * 上传管理（MyApplication.getUploadManager 的类型）
 */
public class UploadManager {

}
