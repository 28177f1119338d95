/*
 * Both public calls build an HTTP request from name/value pairs and pass it to one shared path
 * that sends it with UTF-8 content and 10-second connect and read timeouts, mapping a 200 answer
 * with a non-blank body to clazz through Y9JacksonUtil; any other status, a blank body or an
 * exception gives null.
 */
package net.garvolor.util;

import java.util.List;

import net.garvolor.y9.Y9Context;
import net.garvolor.y9.json.Y9JacksonUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * @ClassName SoaUtil
 * @Description 调用SOA服务注册中心
 */
public class SoaUtil {
	// SOA服务注册中心地址
	public static String soaBaseURL = "";
	static {
		// Read once when the class loads; a later change to the property is not seen unless this
		// field is reassigned.
		soaBaseURL = Y9Context.getProperty("y9.common.soaBaseURL");
	}

	/**
	 * GET，参数放在查询串中；返回的JSON读为clazz，失败时为null
	 */
	public static <T> T getCallRemoteService(String url, List<NameValuePair> params, Class<T> clazz) {
		GetMethod method = new GetMethod(url);
		method.setQueryString(withoutNulls(params));
		return call(method, clazz);
	}

	/**
	 * POST，参数放在表单中；返回的JSON读为clazz，失败时为null
	 */
	public static <T> T postCallRemoteService(String url, List<NameValuePair> params, Class<T> clazz) {
		PostMethod method = new PostMethod(url);
		method.setRequestBody(withoutNulls(params));
		return call(method, clazz);
	}

	/**
	 * Null values are sent as empty strings, so a null argument still goes out as name=; a null
	 * list throws NullPointerException.
	 */
	private static NameValuePair[] withoutNulls(List<NameValuePair> params) {
		NameValuePair[] pairs = new NameValuePair[params.size()];
		for (int i = 0; i < pairs.length; i++) {
			String value = params.get(i).getValue();
			pairs[i] = new NameValuePair(params.get(i).getName(), value == null ? "" : value);
		}
		return pairs;
	}

	private static <T> T call(HttpMethodBase method, Class<T> clazz) {
		HttpClient client = new HttpClient();
		client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		client.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
		client.getHttpConnectionManager().getParams().setSoTimeout(10000);
		try {
			int httpCode = client.executeMethod(method);
			byte[] body = method.getResponseBody();
			String response = body == null ? "" : new String(body, "UTF-8");
			if (httpCode != HttpStatus.SC_OK || response.trim().isEmpty()) {
				return null;
			}
			return Y9JacksonUtil.readValue(response, clazz);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return and exceptions, so the
			// connection is always released.
			method.releaseConnection();
		}
	}
}
