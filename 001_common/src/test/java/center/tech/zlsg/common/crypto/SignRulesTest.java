/*
 * Unit checks of the two request rules. signed() builds a small parameter map and signs it.
 * Verification must succeed only with the same key and unchanged values. UNumberUtil.range must
 * accept times inside a 300-second window around now.
 */
package center.tech.zlsg.common.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import center.tech.zlsg.common.util.UNumberUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules that BaseCtl.checkSign applies to every request: the sign of StringSign and the time
 * window of UNumberUtil.range.
 */
class SignRulesTest {

	private static Map<String, String> signed(String key) {
		Map<String, String> params = new HashMap<>();
		params.put("appid", "1001");
		params.put("time", "1700000000");
		params.put("uname", "张 三&");
		params.put("sign", StringSign.sign(params, key, "sign"));
		return params;
	}

	@Test
	void signMatchesOnlyTheSameValuesAndKey() {
		assertTrue(StringSign.checkSign(signed("key"), "key", "sign"));
		// Pins the exact signed text: the pairs other than sign, values form-encoded (space as +,
		// & as %26) and joined by &, followed by &key, then MD5 hex.
		assertEquals(CryptoMD5.hex("appid=1001&time=1700000000&uname=%E5%BC%A0+%E4%B8%89%26&key"),
				signed("key").get("sign"));

		assertFalse(StringSign.checkSign(signed("other"), "key", "sign"));
		Map<String, String> changed = signed("key");
		changed.put("uname", "李四");
		assertFalse(StringSign.checkSign(changed, "key", "sign"));
		Map<String, String> unsigned = signed("key");
		unsigned.remove("sign");
		assertFalse(StringSign.checkSign(unsigned, "key", "sign"));
		assertFalse(StringSign.checkSign(new Object(), " ", "sign", "key", false));

		Map<String, String> blank = signed("key");
		blank.put("channel", " ");
		// The channel value of a single space was added after signing, yet the check still passes,
		// so such a value takes no part in the signed text.
		assertTrue(StringSign.checkSign(blank, "key", "sign"));
	}

	@Test
	void timeWindowIsThreeHundredSecondsEachWay() {
		long now = 1700000000L;
		// With now = 1700000000: 1699999701 (299 before) passes and 1699999700 (300 before) fails,
		// while 300 after passes and 301 after fails. The lower edge is therefore exclusive, the
		// upper inclusive, and a null time fails.
		assertTrue(UNumberUtil.range(now - 299, 300L, now));
		assertTrue(UNumberUtil.range(now + 300, 300L, now));
		assertFalse(UNumberUtil.range(now - 300, 300L, now));
		assertFalse(UNumberUtil.range(now + 301, 300L, now));
		assertFalse(UNumberUtil.range(null, 300L, now));
	}
}
