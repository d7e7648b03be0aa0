/*
 * Sends HTTP GET and form-encoded POST requests with HttpURLConnection and returns the response
 * body as a string. buildParams turns a map into a query string and can add an MD5 signature over
 * the values. requestGet appends that query to the URL, while requestPost writes it, or a body the
 * caller supplies, as the request body. Both read a 200 response through streamToString and
 * swallow every exception, so callers get an empty string on failure instead of an exception.
 */
package com.callaren.sdk.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import com.callaren.sdk.config.MrConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class HttpUtil {
    /**
     * Pairs come out in the map's own iteration order, each value URL-encoded as UTF-8. A null
     * value makes URLEncoder throw, and buildParams passes that exception to its caller.
     */
    public static String buildParams(Map<String, String> params, boolean sign) throws Exception {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String key : params.keySet()) {
            if (i > 0) {
                builder.append("&");
            }
            builder.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key),
                    "utf-8")));
            i++;
        }
        // The signature ignores keys and URL encoding: raw values are joined in sorted key order,
        // so {b=2, a=1} signs the string "12", and sign=<md5 hex> is appended last.
        if (sign) {
            String sorcestr = "";
            ArrayList<String> keyList = new ArrayList<String>(params.keySet());
            Collections.sort(keyList);
            for (String key : keyList) {
                sorcestr += params.get(key);
            }
            String sign_md5 = MessageDigestHelper.MD5_DIGEST_HEX(sorcestr);
            // With an empty map i is 0, so no separator is written; MD5_DIGEST_HEX returns null
            // for the empty string, which String.format renders as "sign=null".
            if (i > 0) {
                builder.append("&");
            }
            builder.append(String.format("sign=%s", sign_md5));
        }
        return builder.toString();
    }

    /**
     * Returns "" when the request fails or the status is not 200. Only a connect timeout is set
     * here, so reads use the connection's default read timeout. If streamToString fails, it can
     * return null.
     */
    public static String requestGet(String actionUrl, Map<String, String> requestData) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            if (requestData != null && requestData.size() != 0) {
                String params = buildParams(requestData, false);
                // The query is always joined with "?", so actionUrl must not already carry a query
                // string.
                actionUrl += "?" + params;
            }
            URL url = new URL(actionUrl);
            conn = (HttpURLConnection) url.openConnection();
            //不使用缓存
            conn.setUseCaches(false);
            //设置连接超时为5秒
            conn.setConnectTimeout(5000);
            //设置请求类型为Get类型
            conn.setRequestMethod("GET");
            //启动连接
            conn.connect();
            //判断请求是否成功
            if (conn.getResponseCode() == 200) {
                //接受服务器返回的数据
                result = streamToString(conn.getInputStream());
                Log.e("xyzsdk", "Get方式请求成功，result--->" + result);
            } else {
                Log.e("xyzsdk", "Get方式请求失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //最后断开连接
            if (null != conn) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * requestData takes precedence over posData when both are given; with both null an empty body
     * is still posted. Returns "" on any failure or non-200 status.
     */
    public static String requestPost(String actionUrl, @Nullable Map<String, String> requestData, @Nullable String posData) {
        DataOutputStream dos = null;
        String response = "";
        OutputStream os = null;
        String strParams = "";
        URL url = null;
        HttpURLConnection httpURLConnection = null;
        try {
            url = new URL(actionUrl);
            // 连接网络
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // 设置允许接收输入流
            httpURLConnection.setDoInput(true);
            // 设置允许传递数据
            httpURLConnection.setDoOutput(true);
            //设置连接超时
            httpURLConnection.setConnectTimeout(MrConstants.TIME_OUT);
            //读取超时
            httpURLConnection.setReadTimeout(MrConstants.TIME_OUT);
            // 设置请求方式
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // 获得一个输出流，向服务器写数据
            os = httpURLConnection.getOutputStream();
            dos = new DataOutputStream(os);

            if (requestData != null) {
                strParams = buildParams(requestData, false);
            } else if (posData != null) {
                strParams = posData;
            }

            MrLogger.d("post data=" + strParams);

            // getBytes() with no argument encodes with the platform default charset.
            byte[] data = strParams.getBytes();
            dos.write(data);
            // flush
            dos.flush();
            // The status is read only after the body is flushed, because once the response is
            // requested the output stream can no longer be written.
            if (httpURLConnection.getResponseCode() == 200) {
                //接受服务器返回的数据
                response = streamToString(httpURLConnection.getInputStream());
                Log.d("xyzsdk", "Post方式请求成功，response--->" + response);
            } else {
                Log.d("xyzsdk", "Post方式请求失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeStream(os);
            IoUtil.closeStream(dos);
            if (null != httpURLConnection) {
                httpURLConnection.disconnect();
            }
        }
        return response;
    }

    /**
     * 将数据流转换成string字符串
     */
    private static String streamToString(InputStream is) {
        // Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with
        // the platform default charset. The stream is closed here only when reading succeeds.
        try {
            // 通过ByteArrayOutputStream把inputStream变为byte[]
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            baos.close();
            is.close();
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray);
        } catch (Exception e) {
            Log.e("xyzsdk", e.toString());
            // A read error yields null, so requestGet and requestPost can return null instead of
            // "".
            return null;
        }
    }
}
