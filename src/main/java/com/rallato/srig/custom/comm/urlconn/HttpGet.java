/*
 * Performs a blocking HTTP GET and parses the reply body as a JSON object into a caller-supplied
 * map. The public getRequestResult appends URL-encoded query parameters. The private overload then
 * fetches the body with sendHttpGetRequest and hands it to Jackson. RESULT_SUCCESS is returned
 * only when that parse succeeds. Errors are printed and become RESULT_FAIL or a null body rather
 * than being thrown.
 */
package com.rallato.srig.custom.comm.urlconn;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallato.srig.custom.comm.model.Param;
import com.rallato.srig.custom.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class HttpGet {
    private static HttpGet instance=null;
    public static HttpGet getInstance() throws IOException {
        if(instance==null) {
            instance=new HttpGet();
        }
        return instance;
    }


    public final static int RESULT_SUCCESS = 1;
    public final static int RESULT_FAIL=0;
    public int getRequestResult(String actionUrl, List<Param> paramList, HashMap<String, Object> returnMap) {
        int result=RESULT_FAIL;
        try {
            String url=actionUrl;
            // A null or empty list leaves the URL unchanged; getParamStr always starts with '?',
            // so actionUrl must not already carry a query string.
            if(paramList!=null&&paramList.size()>0) {
                url=url+getParamStr(paramList);
            }
            result= getRequestResult(url, returnMap);

        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_FAIL;
        }
        return result;
    }

    private int getRequestResult(String actionUrl,HashMap<String, Object> returnMap) {
        String resposeStr=sendHttpGetRequest(actionUrl);
        if(getMapFromJson(resposeStr, returnMap)) {
            return RESULT_SUCCESS;
        }
        return RESULT_FAIL;
    }

    /**
     * Builds '?n1=v1&n2=v2', with '?' before the first pair and '&' before the rest. Only values
     * are UTF-8 encoded, so [(version, "1.0 b")] gives '?version=1.0+b'. A null value makes
     * URLEncoder throw, which the caller turns into RESULT_FAIL.
     */
    private String getParamStr(List<Param> paramsList) throws Exception{
        StringBuilder paramsStr = new StringBuilder();
        int index=0;
        for (Param param : paramsList) {
            if (0==index) {
                paramsStr.append("?");
            }else{
                paramsStr.append("&");
            }
            paramsStr.append(param.getName());
            paramsStr.append("=");
            paramsStr.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            index++;
        }
        return  paramsStr.toString();
    }

    public String sendHttpGetRequest(String actionUrl){
        URL url = null;
        URLConnection urlconn;
        String responseStr = null;
        String rdata = null;
        try {
            LogUtils.showI("HttpGet请求服务端:"+actionUrl);
            responseStr = null;
            url = new URL(actionUrl);
            urlconn = url.openConnection();
            // The body is read with the platform default charset, line by line.
            BufferedReader br = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
            rdata = br.readLine();
            if (rdata != null) {
                // Each line is URL-decoded as GBK and lines are joined with no separator. For
                // example, "a%2Bb" becomes "a+b", while a raw '+' becomes a space.
                responseStr = URLDecoder.decode(rdata, "gbk");
            }
            // When the body is empty, the loop never runs and responseStr stays null.
            while ((rdata = br.readLine()) != null) {
                responseStr = responseStr + URLDecoder.decode(rdata, "gbk");
            }
        }catch (Exception e) {
            // On an exception the method returns null, or the lines read before the failure.
            e.printStackTrace();
        }
        LogUtils.showI("HttpGet服务端响应:"+responseStr);
        return responseStr;
    }

    /**
     * Merges the parsed object into returnMap, overwriting equal keys. A null body, a JSON array
     * or malformed text throws inside the try and returns false. "{}" returns true and adds
     * nothing.
     */
    private boolean getMapFromJson(String jsonStr,HashMap<String, Object> returnMap) {
        boolean flag=false;
        ObjectMapper mapper = new ObjectMapper();
        try {
            returnMap.putAll( mapper.readValue(jsonStr,HashMap.class));
            flag=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
