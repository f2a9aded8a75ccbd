/*
 * Base for the okhttp helpers: it turns a url and parameter map into an OkHttp Request, runs it
 * blocking or queued through OkHttpUtil, and parses a text reply into a map. The request-sending
 * methods pick a getRequest overload by whether a file map was given. getRequestBuilder supplies
 * the url, an optional POST body and any pending cookies. Cookies are an instance field that one
 * request consumes, so all users of a singleton subclass share them.
 */
package com.rallato.srig.custom.comm.okhttp;

import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpBase
{
    /**
     * Cookies for the next request only: getRequestBuilder sends them and then clears this field,
     * so setCookieMap must be called again before each request that needs them.
     */
    protected HashMap<String, String> cookieMap = null;

    /**
     * 设置cookie
     *
     * @param cookieMap
     */
    public void setCookieMap(HashMap<String, String> cookieMap)
    {
        this.cookieMap = cookieMap;
    }

    /**
     * 获取网络请求响应
     *
     * @param url
     * @param paramMap
     * @param fileMap
     * @return
     * @throws Exception
     */
    public Response getResponse(String url, HashMap<String, String> paramMap, HashMap<String, String> fileMap) throws Exception
    {
        // A non-null fileMap selects the three-argument getRequest, otherwise the two-argument
        // one; execute then blocks the calling thread until the response arrives.
        Request request = null;
        if (fileMap != null)
        {
            request = getRequest(url, paramMap, fileMap);// 如果往服务端提交了文件，则改用form表单形式提交
        } else
        {
            request = getRequest(url, paramMap);
        }
        Response response = OkHttpUtil.execute(request);
        return response;
    }

    /**
     * 获取网络请求响应
     *
     * @param url
     * @param json
     * @return
     * @throws Exception
     */
    public Response getResponse(String url, String json) throws Exception
    {
        Request request = null;
        request = getRequest(url, json);
        Response response = OkHttpUtil.execute(request);
        return response;
    }

    /**
     * 获取网络请求响应String
     *
     * @param url
     * @param paramMap
     * @param fileMap
     * @return
     * @throws Exception
     */
    public String getResponseString(String url, HashMap<String, String> paramMap, HashMap<String, String> fileMap) throws Exception
    {
        Response response = getResponse(url, paramMap, fileMap);
        // isSuccessful covers 2xx codes. Any other status is not thrown but returned as text
        // starting with "Unexpected code ", which HttpGet then passes to getMapFromJson like any
        // other body.
        if (response.isSuccessful())
        {
            // The body can be read only once, so it is kept in a local before it is logged and
            // returned.
            String string = response.body().string();
            LogUtils.showI("服务端响应:" + string);
            return string;
        } else
        {
            return "Unexpected code " + response;
        }
    }

    /**
     * 获取网络请求响应String
     *
     * @param url
     * @param paramMap
     * @return
     * @throws Exception
     */
    public String getResponseString(String url, HashMap<String, String> paramMap) throws Exception
    {
        return getResponseString(url, paramMap, null);
    }

    /**
     * 获取网络请求响应String
     *
     * @param url
     * @return
     * @throws Exception
     */
    public String getResponseString(String url) throws Exception
    {
        return getResponseString(url, null, null);
    }

    /**
     * 获取网络请求响应String
     *
     * @param url
     * @param json
     * @return
     * @throws Exception
     */
    public String getResponseString(String url, String json) throws Exception
    {
        Response response = getResponse(url, json);
        if (response.isSuccessful())
        {
            String string = response.body().string();
            LogUtils.showI("服务端响应:" + string);
            return string;
        } else
        {
            return "Unexpected code " + response;
        }
    }

    /**
     * 获取网络请求响应,用回调的方式返回
     *
     * @param url
     * @param paramMap
     * @param fileMap
     * @param responseCallback
     * @throws Exception
     */
    public void getResponseWithCallback(String url, HashMap<String, String> paramMap, HashMap<String, String> fileMap, Callback responseCallback) throws Exception
    {
        // Same request selection as getResponse, but enqueue returns at once and the callback runs
        // later on an OkHttp worker thread, not on the caller's thread.
        Request request = null;
        if (fileMap != null)
        {
            request = getRequest(url, paramMap, fileMap);// 如果往服务端提交了文件，则改用form表单形式提交
        } else
        {
            request = getRequest(url, paramMap);
        }
        OkHttpUtil.enqueue(request, responseCallback);
    }

    /**
     * 获取网络请求响应,用回调的方式返回
     *
     * @param url
     * @param paramMap
     * @param responseCallback
     * @throws Exception
     */
    public void getResponseWithCallback(String url, HashMap<String, String> paramMap, Callback responseCallback) throws Exception
    {
        getResponseWithCallback(url, paramMap, null, responseCallback);
    }

    /**
     * 获取网络请求,响应数据不作处理
     *
     * @param url
     * @param paramMap
     * @param fileMap
     * @throws Exception
     */
    public void getResponseWithoutResponse(String url, HashMap<String, String> paramMap, HashMap<String, String> fileMap) throws Exception
    {
        Request request = null;
        if (fileMap != null)
        {
            request = getRequest(url, paramMap, fileMap);// 如果往服务端提交了文件，则改用form表单形式提交
        } else
        {
            request = getRequest(url, paramMap);
        }
        // Enqueued with a callback that ignores both the outcome and the body.
        OkHttpUtil.enqueue(request);
    }

    /**
     * 获取网络请求,响应数据不作处理
     *
     * @param url
     * @param paramMap
     * @throws Exception
     */
    public void getResponseWithoutResponse(String url, HashMap<String, String> paramMap) throws Exception
    {
        getResponseWithoutResponse(url, paramMap, null);
    }

    /**
     * 通过网络请求链接，请求参数Map，和上传的文件集合，获取请求的Request
     *
     * @param url
     * @param paramMap
     * @param fileMap
     * @return
     */
    public Request getRequest(String url, HashMap<String, String> paramMap, HashMap<String, String> fileMap)
    {
        // fileMap is not used here: this form delegates to the two-argument getRequest, which
        // HttpGet overrides to build a GET with a query string.
        Request request = getRequest(url, paramMap);
        return request;

    }

    /**
     * 通过网络请求链接，请求参数Map，获取请求的Request
     *
     * @param url
     * @param paramMap
     * @return
     */
    public Request getRequest(String url, HashMap<String, String> paramMap)
    {
        // Delegates to the three-argument form with no files; HttpGet replaces this method to
        // build its actual request.
        Request request = getRequest(url, paramMap, null);
        return request;
    }

    /**
     * 通过网络请求链接，请求参数Map，获取请求的Request
     *
     * @param url
     * @param json
     * @return
     */
    public Request getRequest(String url, String json)
    {
        return null;
    }

    /**
     * 根据返回字符串获取对应的map类型值
     *
     * @param jsonStr   服务器返回字符串
     * @param returnMap 返回的map值
     * @return 转换是否成功
     */
    protected boolean getMapFromJson(String jsonStr, HashMap<String, Object> returnMap)
    {
        // A null result from Utils.readValue counts as a failed conversion and leaves returnMap
        // untouched. Otherwise every parsed entry is merged into returnMap, overwriting equal
        // keys.
        HashMap<String, Object> map = (HashMap<String, Object>) Utils.readValue(jsonStr, HashMap.class);
        if (map == null)
        {
            return false;
        } else
        {
            LogUtils.showMap(returnMap);
            returnMap.putAll(map);
            return true;
        }
    }

    /**
     * 根据保存cookie的Map获取cookie字符串
     *
     * @param cookieMap
     * @return
     */
    protected String getCookieStrFromMap(HashMap<String, String> cookieMap)
    {
        StringBuilder builder = new StringBuilder();
        // Joins entries as key=value separated by ';' with no trailing separator, e.g. {a=1, b=2}
        // gives "a=1;b=2" in HashMap iteration order. cookieMap must be non-null.
        Iterator<Map.Entry<String, String>> iterator = cookieMap.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, String> next = iterator.next();
            builder.append(next.getKey() + "=" + next.getValue());
            if (iterator.hasNext())
            {
                builder.append(";");
            }
        }
        return builder.toString();
    }

    /**
     * 获取一个设置好请求链接的RequestBuilder,这里可以设置cookie
     *
     * @param url
     * @param requestBody
     * @return
     */
    protected Request.Builder getRequestBuilder(String url, RequestBody requestBody)
    {
        Request.Builder requestBuilder = new Request.Builder();
        // An empty or null url leaves the builder without a url.
        if (!TextUtils.isEmpty(url))
        {
            requestBuilder = requestBuilder.url(url);
        }

        // A body makes this a POST; without one the builder keeps OkHttp's default GET.
        if (requestBody != null)
        {
            requestBuilder = requestBuilder.post(requestBody);
        }
        if (cookieMap != null && cookieMap.size() > 0)
        {
            // The cookie header and a text/html Content-Type are added only when cookies are
            // pending.
            requestBuilder = requestBuilder.addHeader("cookie", getCookieStrFromMap(cookieMap)).header("Content-Type", "text/html; charset=utf-8");
            // Clearing the field makes cookies one-shot: the next request built on this shared
            // instance goes without them.
            cookieMap = null;
        }
        return requestBuilder;
    }
}
