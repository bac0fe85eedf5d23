/*
 * Shared base for the controllers: it holds the app id and key read from configuration and checks
 * request signatures against them. adapterCheckSign collects the request parameters, hands them to
 * checkSign, and turns a rejected check into a JSON error response, so callers only need the
 * boolean result.
 */
package center.tech.zlsg.dip.ctl;

import center.tech.zlsg.common.crypto.StringSign;
import center.tech.zlsg.common.http.HttpUtils;
import center.tech.zlsg.common.model.ResultException;
import center.tech.zlsg.common.model.ResultMsg;
import center.tech.zlsg.common.util.UNumberUtil;
import center.tech.zlsg.common.util.Utils;

import com.alibaba.fastjson.JSON;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * 基本接口模板
 */
public class BaseCtl {
	private static final Logger log = LoggerFactory.getLogger(BaseCtl.class);

	@Value("${app.id:APP_ID}")
	private String app_id;
	@Value("${app.key:APP_KEY}")
	private String app_key;

	// 验证请求签名，失败时直接写出错误结果
	public boolean adapterCheckSign(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ResultMsg resultMsg = new ResultMsg();
		try {
			Map<String, String> req_data = HttpUtils.getParameterMap(request);
			// A null parameter map makes checkSign return false without throwing, so nothing is
			// written to the response in that case.
			if (!checkSign(req_data))
				return false;
		} catch (ResultException e) {
			resultMsg.setResult(e);
			response.setContentType("application/json;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			// The writer is closed once the JSON is written, so the caller should not write to
			// this response again.
			try (PrintWriter out = response.getWriter()) {
				out.write(JSON.toJSONString(resultMsg));
				out.flush();
			}
			return false;
		} catch (Exception e) {
			log.error("BaseCtl.checkSign():" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 签名校验：校验 appid、签名时间和签名
	 */
	public boolean checkSign(Map<String, String> params) throws ResultException {
		// Checks run in the order appid, time, signature, and each failure throws its own code
		// (-1, -2, -5), so only the first failing check is reported.
		if (null == params)
			return false;

		// appid判定
		if (!StringUtils.equals(app_id, params.get("appid")))
			throw new ResultException("AppID错误!", -1);

		// 判定时间撮
		Long time = Utils.valueOfLong(params.get("time"));
		// A null result from Utils.valueOfLong is rejected with the same code -2 as a time that
		// fails the range check.
		if (null == time)
			throw new ResultException("签名时间错误!", -2);
		if (!UNumberUtil.range(time, 300l, Utils.currentSecondL()))
			throw new ResultException("签名时间错误!", -2);

		// 签名处理
		if (!StringSign.checkSign(params, app_key, "sign"))
			throw new ResultException("签名错误!", -5);
		return true;
	}

}
