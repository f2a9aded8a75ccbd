/*
 * Builds the common request parameters (uid, token, admin flag, external-contact-manager flag)
 * from values kept in the cache preferences. Each call returns a new BaseRequest.
 */
package com.rallato.srig.utils;

import android.content.Context;

import com.rallato.srig.preference.CachePrefs_;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

/**
 * 缓存数据帮助类
 */
public class CacheUtils {

    /**
     * 由登录后缓存的用户信息组装请求公共参数；未登录时各字段为空串
     */
    public static BaseRequest getBaseRequest(Context context) {
        // A new CachePrefs_ is made on each call, so the request holds the values stored at that
        // moment.
        CachePrefs_ cachePrefs = new CachePrefs_(context);
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.Uid = cachePrefs.uid().get();
        baseRequest.Token = cachePrefs.token().get();
        baseRequest.isAdmin = cachePrefs.isAdmin().get();
        baseRequest.isExternalContactManager = cachePrefs.isExternalContactManager().get();
        return baseRequest;
    }
}
