/*
 * Request and outbound HTTP helpers. getParameterMap collapses a servlet request's multi-valued
 * parameters to one value per name. get sends a GET whose query is built from a map and returns
 * the reply body decoded as UTF-8.
 */
package center.tech.zlsg.common.http;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Consts;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	/**
	 * 请求参数，每个参数取第一个值
	 */
	public static Map<String, String> getParameterMap(HttpServletRequest request) {
		Map<String, String> params = new HashMap<>();
		for (Map.Entry<String, String[]> _entry : request.getParameterMap().entrySet()) {
			String[] _vals = _entry.getValue();
			// A name whose value array is null or empty stays in the map with a null value rather
			// than being dropped.
			params.put(_entry.getKey(), _vals == null || _vals.length == 0 ? null : _vals[0]);
		}
		return params;
	}

	/**
	 * GET请求，参数拼接到url后，返回响应内容
	 */
	public static String get(String url, Map<String, String> params) throws Exception {
		URIBuilder builder = new URIBuilder(url);
		// URIBuilder appends and encodes each entry; a null params map throws before any request
		// is made.
		params.forEach(builder::addParameter);
		// Each call opens its own client and closes both client and response on return or
		// exception; the body is returned whatever the status code.
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(new HttpGet(builder.build()))) {
			return EntityUtils.toString(response.getEntity(), Consts.UTF_8);
		}
	}
}
