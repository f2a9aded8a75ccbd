/*
 * Sends a POST with HttpURLConnection and reads the JSON reply into a map. getRequestResult calls
 * sendHttpPostRequest and then uses Jackson to read the whole reply as a HashMap, which it merges
 * into returnMap. Any exception, including a reply that is not a JSON object, gives RESULT_FAIL.
 * sendHttpPostRequest first builds the full body in memory, as a url-encoded form when there are
 * no files or as multipart otherwise, then writes it and decodes the reply as UTF-8.
 */
package com.rallato.srig.custom.comm.urlconn;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallato.srig.custom.comm.model.FormFile;
import com.rallato.srig.custom.comm.model.Param;
import com.rallato.srig.custom.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class HttpPost {
    private static HttpPost instance = null;
    public static HttpPost getInstance() {
        if (instance == null) {
            instance = new HttpPost();
        }
        return instance;
    }

    public final static int RESULT_SUCCESS = 1;
    public final static int RESULT_FAIL = 0;
    /**
     * This marker separates the multipart parts; the same constant is written into the
     * Content-Type header, so both always agree.
     */
    private static final String BOUNDARY = "----RallaToFormBoundary";

    /**
     * 发送post请求：无文件时为普通表单，有文件时为multipart表单
     */
    public int getRequestResult(String actionUrl, List<Param> params, List<FormFile> files, HashMap<String, Object> returnMap) {
        try {
            String responseStr = sendHttpPostRequest(actionUrl, params, files);
            // putAll overwrites keys that returnMap already has and keeps the rest. If readValue
            // throws, returnMap is left unchanged.
            returnMap.putAll(new ObjectMapper().readValue(responseStr, HashMap.class));
            return RESULT_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RESULT_FAIL;
    }

    public String sendHttpPostRequest(String actionUrl, List<Param> params, List<FormFile> files) throws Exception {
        LogUtils.showI("HttpPost请求服务端:" + actionUrl);
        HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        byte[] body;
        // Both a null file list and an empty one choose the url-encoded form.
        if (files == null || files.size() == 0) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder builder = new StringBuilder();
            if (params != null) {
                for (Param param : params) {
                    // A null value drops the whole pair, so neither its name nor an equals sign is
                    // written.
                    if (param.getValue() == null) {
                        continue;
                    }
                    // The separator goes only between written pairs; for example, a=1, b=null and
                    // c="x y" give a=1&c=x+y, since URLEncoder turns a space into a plus sign.
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append(URLEncoder.encode(param.getName(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            // A null or empty parameter list yields a zero-byte body.
            body = builder.toString().getBytes("UTF-8");
        } else {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (params != null) {
                for (Param param : params) {
                    if (param.getValue() == null) {
                        continue;
                    }
                    // Each field part is a boundary line, a Content-Disposition header, a blank
                    // line, the raw value and a CRLF; values are not url-encoded here.
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getName()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            for (FormFile file : files) {
                // The file part header carries the field name, the file name and the content type,
                // followed by the blank line that ends the headers.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
                        + "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType()
                        + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file.getFile());
                byte[] buffer = new byte[4096];
                int len;
                // The file is copied in 4096-byte chunks until read returns -1.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                // A CRLF ends the file data before the next boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary carries a trailing double dash, which marks the end of the
            // multipart body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            // The whole body, including the contents of every file, is held in memory before
            // anything is sent.
            body = bytes.toByteArray();
        }
        conn.getOutputStream().write(body);
        // getInputStream sends the request and waits for the reply. An error status makes it throw
        // an IOException, which getRequestResult turns into RESULT_FAIL.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            response.write(buffer, 0, len);
        }
        in.close();
        // The reply is decoded as UTF-8 whatever charset the server declares.
        String responseStr = response.toString("UTF-8");
        LogUtils.showI("HttpPost服务端响应:" + responseStr);
        return responseStr;
    }
}
