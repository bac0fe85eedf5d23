/*
 * Builds and verifies MD5 request signatures over key/value parameters. Every path ends in the
 * TreeMap overload of sign, which walks keys in sorted order and drops blank keys, blank values
 * and the signature key itself. It joins the trimmed, URL-encoded pairs with &, appends &secret
 * and hashes the result. The checkSign variants rebuild the signature from a map, a servlet
 * request or a bean's properties and compare it with the received one. checkTime separately limits
 * how far the signing time may be from server time.
 */
package center.tech.zlsg.common.crypto;

import center.tech.zlsg.common.http.HttpUtils;
import center.tech.zlsg.common.util.Utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.cglib.beans.BeanMap;

/**
 * 签名算法
 *
 */
public class StringSign {
	public static String sign(Map<String, String> params, String secret, String signName) {
		return sign(params, secret, signName, false);
	}

	public static String sign(Map<String, String> params, String secret, String signName,
			boolean print) {
		if (params == null) {
			return "";
		}
		// The copy has static type TreeMap, so the TreeMap overload is chosen rather than this one
		// again, and the caller's map is left untouched.
		return sign(new TreeMap<String, String>(params), secret, signName, print);
	}

	public static void sign(Map<String, String> params, String secret, boolean print) {
		if (params == null || StringUtils.isBlank(secret)) {
			return;
		}
		final String _signTimeName = "sign_time";// 签名时间
		final String _signName = "sign";
		// An existing sign_time is kept; a new one is added before signing so it is part of the
		// digest.
		if (!params.containsKey(_signTimeName)) {
			long time = Utils.currentSecondL();
			params.put(_signTimeName, String.valueOf(time));
		}
		params.put(_signName, sign(params, secret, _signName, print));
	}

	/**
	 * 签名
	 * 
	 * @param params
	 * @param secret
	 * @param signName
	 *            生成的签名名称如sign，从map中去除
	 * @return
	 */
	public static String sign(TreeMap<String, String> params, String secret, String signName,
			boolean print) {
		if (params == null) {
			return "";
		}
		StringBuilder _signString = new StringBuilder();
		// Example: {b=2, a=' x y ', sign=old} with signName sign and secret k becomes a=x+y&b=2&k,
		// since the value is trimmed and URLEncoder turns the inner space into +.
		for (Map.Entry<String, String> _entry : params.entrySet()) {
			String _key = StringUtils.trim(_entry.getKey());
			String _val = StringUtils.trim(_entry.getValue());
			if (StringUtils.isBlank(_key)) {
				continue;
			}
			if (signName != null && signName.equals(_key)) {
				continue;
			}
			if (StringUtils.isBlank(_val)) {
				continue;
			}
			if (_signString.length() > 0) {
				_signString.append("&");
			}
			try {
				_signString.append(String.format("%s=%s", _key,
						URLEncoder.encode(StringUtils.trimToEmpty(_val), "utf-8")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 只打印参数部分，不输出密钥
		if (print) {
			System.out.println("md5Hex:" + _signString);
		}
		if (StringUtils.isNotBlank(secret)) {
			_signString.append("&");
			_signString.append(secret);
		}
		return DigestUtils.md5Hex(_signString.toString());
	}

	/**
	 * 检测签名时间（以服务器时间为准）
	 * 
	 * @param request
	 * @param timeName
	 *            参数名称
	 * @param range
	 *            签名时间与服务器时间的有效期范围（秒）
	 * @return
	 */
	public static boolean checkTime(HttpServletRequest request, String timeName, Long range) {
		if (request == null || StringUtils.isBlank(timeName) || range == null || range < 0) {
			return true;
		}
		String _time = request.getParameter(timeName);
		System.out.println("checkTime:" + _time);
		if (StringUtils.isBlank(_time)) {
			return false;
		}
		Long _signTime = Utils.valueOfLong(_time);
		if (_signTime == null) {
			return false;
		}
		Long _currTime = Utils.currentSecondL();
		// Accepted when now - range <= signTime < now + range: with range 300 and now 1000, times
		// 700 through 1299 pass, while 699 and 1300 fail.
		if (_signTime + range < _currTime) {
			return false;
		}
		return _signTime - range < _currTime;
	}

	public static boolean checkSign(Map<String, String> params, String secret, String signName) {
		if (params == null || params.isEmpty()) {
			return false;
		}
		String sign = params.get(signName);
		if (sign == null) {
			return false;
		}
		String mdSign = sign(params, secret, signName);
		if (signEquals(mdSign, sign)) {
			return true;
		}
		return false;
	}

	/**
	 * The argument order here is signName then secret, the reverse of the Map overload of
	 * checkSign.
	 */
	public static boolean checkSign(HttpServletRequest request, String signName, String secret) {
		return checkSign(request, signName, secret, false);
	}

	/**
	 * 签名验证
	 * 
	 * @param request
	 */
	public static boolean checkSign(HttpServletRequest request, String signName, String secret,
			boolean print) {
		if (request == null || StringUtils.isBlank(signName)) {
			return true;
		}
		String _signStr = request.getParameter(signName);
		if (_signStr == null) {
			return false;
		}
		Map<String, String> _params = HttpUtils.getParameterMap(request);
		String _sign = sign(_params, secret, signName, print);
		if (print) {
			System.out.println("buildSign:" + _sign);
		}
		return signEquals(_signStr, _sign);
	}

	public static <T> boolean checkSign(T obj, String signStr, String signName, String secret,
			boolean print) {
		if (obj == null || StringUtils.isBlank(signName)) {
			return true;
		}
		if (StringUtils.isBlank(signStr)) {
			return false;
		}
		TreeMap<String, String> _params = new TreeMap<String, String>();
		// Bean properties become parameters by name; null values stay null and are later skipped
		// as blank, like empty ones.
		Map beanMap = BeanMap.create(obj);
		for (Object _key : beanMap.keySet()) {
			Object _val = beanMap.get(_key);
			_params.put(_key.toString(), _val == null ? null : _val.toString());
		}
		String _sign = sign(_params, secret, signName, print);
		if (print) {
			System.out.println("buildSign:" + _sign);
		}
		return signEquals(signStr, _sign);
	}

	private static boolean signEquals(String a, String b) {
		if (a == null || b == null) {
			return false;
		}
		// MessageDigest.isEqual compares the whole byte arrays without stopping at the first
		// difference; the comparison is case-sensitive, so an uppercase hex signature never
		// matches md5Hex's lowercase output.
		return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8),
				b.getBytes(StandardCharsets.UTF_8));
	}
}
