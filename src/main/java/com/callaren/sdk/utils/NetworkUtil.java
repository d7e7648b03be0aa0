/*
 * Sends form requests over HttpURLConnection and returns the response body as a string, where an
 * empty string stands for any failure. doRequest picks a path by the request method, and the POST
 * path repeats single attempts until one returns a non-empty body or the attempt count runs out.
 * Each attempt encodes the parameters as multipart or as URL-encoded form data, depending on the
 * URL's prefix. It writes the body and then hands the connection to getResponse, which reads the
 * body only on status 200. Exceptions are printed and swallowed, so callers see them only as an
 * empty result.
 */
package com.callaren.sdk.utils;

import android.text.TextUtils;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.request.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
	/**
	 * Pieces of the multipart encoding; boundary must be the same value that goes into the
	 * Content-Type header, or the server cannot split the parts.
	 */
	private static String newLine = "\r\n", boundary = "******", twoHyphens = "--";
	
	/**
	 * 执行请求
	 */
	public static String doRequest(RequestData request) {
		return doRequest(request, 1);
	}

	/**
	 * tryCount is an upper bound on attempts, so with 0 or less the POST loop never runs and ""
	 * comes back. A method other than POST or GET also yields "".
	 */
	public static String doRequest(RequestData request, int tryCount) {
		String responseContent = "";
		String method = request.getRequestMethod();
		if ("POST".equals(method)) {
			responseContent = doPostRequest(request, tryCount);
		} else if ("GET".equals(method)) {
			responseContent = doGetRequest(request, tryCount);
		}
		return responseContent;
	}
	
	private static String doPostRequest(RequestData request, int tryCount) {
		String responseContent = "";
		// Example: with tryCount 3, if the first attempt times out and returns "" and the second
		// returns a body, the loop stops after two attempts.
		for (int i = 0; i < tryCount; i++) {
			responseContent = doPostRequest(request);
			if (!TextUtils.isEmpty(responseContent)) {
				break;
			}
		}
		return responseContent;
	}
	
	private static String doGetRequest(RequestData request, int tryCount) {
		return null;
	}
	
	/**
	 * 执行Post请求
	 */
	private static String doPostRequest(RequestData request) {
		String responseContent = "";

		OutputStream outputStream = null;
		DataOutputStream dataOutputStream = null;
		HttpURLConnection connection = null;
		try {
			String requestUrl = request.getRequestUrl();
			String requestParams = request.getRequestParams();
			
			MrLogger.d("requestUrl : " + requestUrl);
			MrLogger.d("requestParams : " + requestParams);
			
			connection = (HttpURLConnection) new URL(requestUrl).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(MrConstants.TIME_OUT);
			connection.setReadTimeout(MrConstants.TIME_OUT);
			connection.setRequestMethod("POST");
			
			// Only URLs with this fixed prefix get a multipart body; every other URL gets the raw
			// parameter string as URL-encoded form data.
			if (requestUrl.startsWith("https://api.253.com")) {
				connection.setUseCaches(false);
				connection.setRequestProperty("Connection", "Keep-alive");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				outputStream = connection.getOutputStream();
				dataOutputStream = new DataOutputStream(outputStream);
				
				String encode = "UTF-8";
				StringBuilder sb = new StringBuilder();
				// requestParams is expected as "k1=v1&k2=v2", and the limit of 2 keeps any further
				// '=' inside the value. A pair without '=' leaves keyValue with one element, so
				// keyValue[1] throws; the outer catch turns that into an empty result for this
				// attempt.
				String[] params = requestParams.split("&");
				for (String param : params) {
					String[] keyValue = param.split("=", 2);
					sb.append(twoHyphens).append(boundary).append(newLine);
			        sb.append("Content-Disposition: form-data; name=\"")
			          .append(keyValue[0]).append("\"").append(newLine);
			        sb.append("Content-Type: text/plain; charset=")
			          .append(encode).append(newLine)
			          .append(newLine);
			        sb.append(keyValue[1]).append(newLine);
				}
				// The closing delimiter, the boundary with two hyphens on each side, ends the
				// multipart body.
				sb.append(twoHyphens).append(boundary).append(twoHyphens).append(newLine);
				dataOutputStream.write(sb.toString().getBytes());
			} else {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				outputStream = connection.getOutputStream();
				dataOutputStream = new DataOutputStream(outputStream);
				dataOutputStream.write(requestParams.getBytes());
			}
			dataOutputStream.flush();

			// Asking for the response code here completes the request, so the body must already be
			// written and flushed.
			responseContent = getResponse(connection);
			
			MrLogger.d("response : " + responseContent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on exception alike, so every attempt releases its connection and
			// the next retry opens a fresh one.
			IoUtil.closeStream(outputStream);
			IoUtil.closeStream(dataOutputStream);
			
			if (connection != null) {
				connection.disconnect();
			}
		}

		return responseContent;
	}
	
	/**
	 * Returns "" for any status other than 200 or on a read error; bodies of non-200 responses are
	 * never read.
	 */
	private static String getResponse(HttpURLConnection connection) {
		
		String responseContent = "";
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		try {
			int responseCode = connection.getResponseCode();
			
			MrLogger.d("HttpURLConnection responseCode : " + responseCode);
			
			if (responseCode == 200) {
				inputStream = connection.getInputStream();
				outputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, len);
				}
				// Decodes as UTF-8 whatever charset the response declares.
				responseContent = new String(outputStream.toByteArray(), "utf-8");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtil.closeStream(inputStream);
			IoUtil.closeStream(outputStream);
		}
		return responseContent;
	}
}
