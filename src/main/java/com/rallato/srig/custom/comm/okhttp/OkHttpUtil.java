/*
 * Routes every request through one static OkHttpClient, either blocking on the calling thread with
 * execute or queued on the client's worker threads with enqueue. All calls share its connection
 * pool and settings.
 */
package com.rallato.srig.custom.comm.okhttp;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Okhttp帮助类
 */
public class OkHttpUtil 
{
	private static final OkHttpClient okHttpClient=new OkHttpClient();
	private static final int TIME_OUT=60;//网络连接最大超时时间

    /**
     * Only the connect timeout is set, to 60 seconds; read and write timeouts keep the client's
     * defaults.
     */
    static
    {
        okHttpClient.setConnectTimeout(TIME_OUT, TimeUnit.SECONDS);
    }

    /**
     * 同步请求
     * 
     * @param request
     * @return 服务器响应
     */
    public static Response execute(Request request) throws IOException
    {
        return okHttpClient.newCall(request).execute();
    }

    /**
     * 异步请求，带回调
     * 
     * @param request
     * @param responseCallback
     */
    public static void enqueue(Request request, Callback responseCallback)
    {
        okHttpClient.newCall(request).enqueue(responseCallback);
    }

    /**
     * 异步请求，不带回调，只请求
     * 
     * @param request
     */
    public static void enqueue(Request request)
    {
        // Fire-and-forget: both callbacks are empty, so failures and the response are discarded.
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onResponse(Response response) throws IOException
            {
            }

            @Override
            public void onFailure(Request request, IOException e)
            {
            }
        });
    }
}
