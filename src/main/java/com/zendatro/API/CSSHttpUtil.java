/*
 * Wraps blocking HTTP calls in static methods that each build a fresh client, send one request and
 * return the status code and body as strings. Three methods use the Apache DefaultHttpClient and
 * the two raw-URL methods use HttpURLConnection, all with 8000 ms connect and read timeouts. The
 * POST helpers turn either an a=1&b=2 string or a HashMap into a UTF-8 url-encoded form body
 * through postBody. The header-map POST installs handleRedirect first, so a 302 comes back to the
 * caller with its Location instead of being followed. I/O and protocol failures are caught and
 * reported through the returned values, with -1 as the status, rather than thrown.
 */
package com.zendatro.API;

import android.util.Log;

import com.zendatro.oauth.MiscUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class CSSHttpUtil {

	/**
	 * 与服务器交互,采用HttpPost方式,post参数进服务端,不跟随重定向
	 * 
	 * @param url
	 *            发送到服务器的地址
	 * @param requestData
	 *            请求头
	 * @param contentType
	 *            内容类型请求头,[0]为名称,[1]为值
	 * @param queryParam
	 *            形如 a=1&b=2 的参数
	 * @return 返回一个长度为2的数组,str[0]为HTTP状态码(出错时为-1),str[1]为服务器下发的数据或302时的跳转地址
	 */
	@SuppressWarnings("deprecation")
	public static String[]  httpPost(String url, TreeMap<String, String> requestData,String[] contentType, String queryParam) {
		// Slot 0 gets the status code and slot 1 gets the body, the 302 Location or null; slot 1
		// stays null after a caught exception because nothing sets it on that path.
		String[] str;
        Log.e("request url", url);
		str = new String[2];
		// A new client on every call, so no cookies or pooled connections carry over between
		// requests.
		HttpClient mHttpClient = new DefaultHttpClient();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), 8000);
		HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), 8000);
		HttpPost httpRequest = new HttpPost(url);
		if (contentType != null) {
			// When contentType is non-null it must hold at least two elements: the header name at
			// index 0 and its value at index 1.
			httpRequest.setHeader(contentType[0], contentType[1]);
		}
		// These headers are set after the content type, and setHeader replaces a header of the
		// same name, so a Content-Type key in requestData wins over contentType.
		if (requestData != null) {
			for (String key : requestData.keySet()) {
				httpRequest.setHeader(key, requestData.get(key));
			}
		}
		// Must run before execute: it makes the client return a 3xx response as is, which lets the
		// 302 branch below read Location.
		CSSHttpUtil.handleRedirect(mHttpClient);
		try {
			// A null or empty queryParam leaves the request without an entity.
			CSSHttpUtil.postBody(queryParam, httpRequest);
			HttpResponse response = mHttpClient.execute(httpRequest);
			str[0] = String.valueOf(response.getStatusLine().getStatusCode());
			// Only a 200 reads the body as UTF-8; a 302 yields {"302", Location value}, and any
			// other code leaves slot 1 null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				str[1] = EntityUtils.toString(response.getEntity(), "utf-8");
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY){
				String location =response.getHeaders("Location")[0].getValue();
				str[1] = location;
			}else{
				str[1] = null;
			}
			// Shutting down the connection manager releases this client's sockets; it runs only
			// when no exception was thrown.
			if (mHttpClient != null && mHttpClient.getConnectionManager() != null) {
				mHttpClient.getConnectionManager().shutdown();
			}
			Log.e("str ", str[0]+" "+str[1]);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// -1 marks a transport or protocol failure and cannot clash with a real HTTP code.
			str[0] = String.valueOf(-1);
		} catch (IOException e) {
			e.printStackTrace();
			str[0] = String.valueOf(-1);
		}
		return str;
	}
	/**
	 * Result markers for callers; the POST overloads put CONTROL_FAIL in slot 1 on error.
	 */
	protected final static String CONTROL_SUCCESS = "success";
	protected final static String CONTROL_FAIL = "fail";
	/**
	 * 与服务器交互,采用HttpGet方式,get参数进服务端
	 * 
	 * @param url
	 *            发送到服务器的地址
	 * @param map
	 *            查询参数
	 * @param requestData
	 *            请求头
	 * @return 返回一个长度为2的数组,str[0]为HTTP状态码(出错时为-1),状态码为200时str[1]为服务器下发的数据
	 */
	public static String[] httpGet(String url, HashMap<String, String> map,TreeMap<String, String> requestData) {
		Log.e(url+"", map+"");
		String[] strResp = new String[2];
		HttpClient mHttpClient = new DefaultHttpClient();
		// The joined string is appended after '?' only when it is non-null and non-empty, so an
		// empty map requests the bare url.
		String queryParam = MiscUtil.joinString(map, true);
		HttpGet request;
		try {
			if (queryParam != null && !queryParam.equals("")) {
				request = new HttpGet(url + "?" + queryParam);
			} else {
				request = new HttpGet(url);
			}
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), 8000);
			HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), 8000);
			// Set before requestData, so an entry with the same name in requestData replaces it.
			request.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if (requestData != null) {
				for (String key : requestData.keySet()) {
					request.setHeader(key, requestData.get(key));
				}
			}
			HttpResponse response = mHttpClient.execute(request);
				strResp[0] = String.valueOf(response.getStatusLine()
						.getStatusCode());
			// The body is read only for 200; any other code leaves slot 1 null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResp[1] = EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every Exception lands here, including an invalid URI rejected by the HttpGet
			// constructor, so the caller sees -1 rather than a crash.
			strResp[0] = String.valueOf(-1);
		}
		return strResp;
	}
	

	/**
	 * 与服务器交互,采用HttpPost方式,post参数进服务端
	 * 
	 * @param url
	 *            发送到服务器的地址
	 * @param map
	 *            携带参数
	 * @param requestData
	 *            请求头
	 * @return 返回一个长度为2的数组,str[0]为HTTP状态码,str[1]为服务器下发的数据,出错时分别为-1和fail
	 */
	@SuppressWarnings("deprecation")
	public static String[] httpPost(String url, HashMap<String, String> map,TreeMap<String, String> requestData) {
		Log.e("httpPost ", url+" "+map);
		String[] str = new String[2];
		try {
			HttpClient mHttpClient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(url);
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), 8000);
			HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), 8000);
			// 设置Header
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			// The default form content type can be replaced by a same-named entry in requestData.
			if (requestData != null) {
				for (String key : requestData.keySet()) {
					httpRequest.setHeader(key, requestData.get(key));
				}
			}
			// Each map entry becomes one form field, sent in HashMap iteration order rather than
			// insertion order.
			CSSHttpUtil.postBody(map, httpRequest);
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			str[0] = String.valueOf(httpResponse.getStatusLine()
					.getStatusCode());
			// Unlike the header-map overload, the body is read for any status code, so error pages
			// also come back in slot 1.
			str[1] = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			if (mHttpClient != null && mHttpClient.getConnectionManager() != null) {
				mHttpClient.getConnectionManager().shutdown();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			str[0] = String.valueOf(-1);
			// Setting both -1 and CONTROL_FAIL lets callers test either slot for failure.
			str[1] = CONTROL_FAIL;
		} catch (IOException e) {
			e.printStackTrace();
			str[0] = String.valueOf(-1);
			str[1] = CONTROL_FAIL;
		}
		return str;
	}
	
	/**
	 * 以GET方式下载数据
	 * 
	 * @param urlPath
	 * @return 状态码为200时返回下载的数据,否则返回null
	 */
	protected static byte[] httpGet(String urlPath) {
		Log.e("",  urlPath);
		URL url = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		// Stays null unless a 200 body is read in full, so null means a non-200 code or an I/O
		// failure.
		byte[] buffer = null;
		try {
			url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setRequestMethod("GET");
			conn.connect();
			int responseCode = conn.getResponseCode();
			Log.e("responseCode ", responseCode + "  responseCode  ");
			if (responseCode == 200) {
				in = conn.getInputStream();
				conn.getContentLength();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The stream is copied in chunks of up to 1024 bytes, and len is how many each
				// read filled; for example, a 2500-byte body might take reads of 1024, 1024 and
				// 452.
				byte[] data = new byte[1024];
				int len = -1;
				while ((len = in.read(data)) != -1) {
					bos.write(data, 0, len);
				}
				bos.close();
				in.close();
				conn.disconnect();
				// An empty 200 body yields a zero-length array, not null.
				buffer = bos.toByteArray();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	/**
	 * 以POST方式发送字节数据
	 * 
	 * @param urlPath
	 * @param bitmap
	 * @return s[0]为HTTP状态码,s[1]为服务器返回的内容
	 */
	@SuppressWarnings("resource")
	protected static String[] httpPost(String urlPath, byte[] bitmap) {
		Log.e("", urlPath+" "+bitmap);
		URL url = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream os = null;
		String[] s = new String[2];
		try {
			url = new URL(urlPath);
			conn = (HttpURLConnection) url.openConnection();
			// 设置连接超时时间
			conn.setConnectTimeout(8000);
			// 设置读取超时时间
			conn.setReadTimeout(8000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Content-Length is taken from the array before connect, so bitmap must be non-null.
			conn.setRequestProperty("Content-Length", String.valueOf(bitmap.length));
			conn.connect();
			// The body has to be written and closed before getResponseCode, which completes the
			// exchange.
			os = conn.getOutputStream();
			os.write(bitmap);
			os.close();
			int responseCode = conn.getResponseCode();
			s[0] = String.valueOf(responseCode);
			Log.e("responseCode ", responseCode + "  responseCode");
			BufferedReader reader = null;
			// Non-200 replies are read from the error stream so the server's error text still
			// reaches s[1].
			if (responseCode == 200) {
				in = conn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in));
			} else {
				reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
			}
			StringBuffer result = new StringBuffer();
			String line = null;
			// readLine drops line terminators, so a multi-line reply is joined without separators;
			// for example, "a\nb" becomes "ab".
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			s[1] = result.toString();
			conn.disconnect();
		} catch (MalformedURLException e) {
			// On a failure here, s[0] may already hold the code and s[1] stays null; neither slot
			// is set to -1.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Splits on both & and =, then pairs each even-indexed token with the next one; for example,
	 * "a=1&b=2" gives [a,1,b,2] and the fields (a,1) and (b,2).
	 */
	private static void postBody(String queryParam, HttpPost httpRequest) throws UnsupportedEncodingException {
		if (queryParam != null && !queryParam.equals("")) {
			String[] queryPara = queryParam.split("(&|=)");
			LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			for (int i = 0; i < queryPara.length; i++) {
				// A trailing key with no value token is skipped: "a=1&b" and "a=1&b=" both split
				// to [a,1,b], so only (a,1) is sent. A value that contains & or = yields extra
				// tokens and shifts every pair after it.
				if (i % 2 == 0 && i < queryPara.length - 1) {
					params.add(new BasicNameValuePair(queryPara[i],  queryPara[i + 1]));
				}
				
			}
			// The tokens are url-encoded again as UTF-8, so an already percent-encoded value such
			// as %20 is sent as %2520.
			httpRequest.setEntity(new UrlEncodedFormEntity(params,  "utf-8"));
		}
	}

	/**
	 * A null map leaves the request without a body, while an empty map sets an empty form entity.
	 */
	private static void postBody(HashMap<String, String> queryParam, HttpPost httpRequest) throws UnsupportedEncodingException {
		if (queryParam != null) {
			LinkedList<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			Iterator<Entry<String, String>> entryIter = queryParam.entrySet().iterator();
			while (entryIter.hasNext()) {
				Entry<String, String> entryS = entryIter.next();
				params.add(new BasicNameValuePair(entryS.getKey(), entryS.getValue()));
				// The value is logged only for the key fs; every entry is added to the form either
				// way.
				if (entryS.getKey().equals("fs")) {
					Log.e("String", new String(entryS.getValue()+" entry value"));
				}
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params,  "utf-8"));
		}
	}
	
	/**
	 * Installs a handler that never asks to follow, so execute hands back the 3xx response itself
	 * and getLocationURI is never needed. The cast requires the client to be a DefaultHttpClient.
	 */
	private static void handleRedirect(HttpClient mHttpClient){
		RedirectHandler handler = new RedirectHandler() {  
			@Override  
			public boolean isRedirectRequested(HttpResponse response,  
			HttpContext context) {  
			return false;  
			}  

			@Override  
			public URI getLocationURI(HttpResponse response,  
			HttpContext context) throws ProtocolException {  
			return null;  
			}  
			};  

		((DefaultHttpClient) mHttpClient).setRedirectHandler(handler);  

	}
}
