/*
 * Exposes two GET endpoints under bt that look up a player's characters and record a recharge,
 * each delegating to BtService. Both accept a request only when appid matches the configured
 * app.id ignoring case. Both wrap the outcome in a ResultMsg: code 1 with data on success, -1 for
 * a bad appid, the exception's own result for a ResultException, and -3 with the message for
 * anything else.
 */
package center.tech.zlsg.dip.ctl;

import center.tech.zlsg.common.model.ResultException;
import center.tech.zlsg.common.model.ResultMsg;
import center.tech.zlsg.dip.service.BtService;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("bt")
@CrossOrigin(origins = "*", maxAge = 3600)
public class BtCtl extends BaseCtl {
	private static final Logger log = LoggerFactory.getLogger(BtCtl.class);

	@Autowired
	private BtService btService;

	/**
	 * Compared case-insensitively with the incoming appid, unlike the exact match in
	 * BaseCtl.checkSign.
	 */
	@Value("${app.id}")
	String gid;

	/**
	 * 角色查询接口
	 * 
	 * @param request
	 * @return
	 */
	@GetMapping("player_list.php")
	public Object playerList(String appid, String serverId, String uname, HttpServletRequest request) {
		ResultMsg resultMsg = new ResultMsg();
		try {
			// A blank or absent appid falls to code -1 without touching the service.
			if (StringUtils.isNotBlank(appid) && appid.equalsIgnoreCase(gid)) {
				Object data = btService.getPlayerList(serverId, uname);
				resultMsg.setData(data);
				resultMsg.setCode(1);
			} else {
				resultMsg.setCode(-1);
			}
		} catch (ResultException e) {
			resultMsg.setResult(e);
		} catch (Exception e) {
			resultMsg.setCode(-3);
			resultMsg.setMsg(e.getMessage());
			// Logged with the stack trace, while the client sees only the message.
			log.error("/bt/player_list.php error:" + e.getMessage(), e);
		}
		return resultMsg;
	}

	/**
	 * 充值接口
	 *
	 * @return
	 */
	@GetMapping("recharge.php")
	public Object recharge(String appid, String serverId, String orderid, String uname, String playerId, String money,
			String cash, String free, String time, String sign, String channel, HttpServletRequest request) {
		ResultMsg resultMsg = new ResultMsg();
		try {
			if (StringUtils.isNotBlank(appid) && appid.equalsIgnoreCase(gid)) {
				// The sign and time values are passed through to the service; this method does not
				// call checkSign itself.
				Object data = btService.recharge(appid, serverId, orderid, uname, playerId, cash, money, free, time, sign,
						channel);
				resultMsg.setData(data);
				resultMsg.setCode(1);
			} else {
				resultMsg.setCode(-1);
			}
		} catch (ResultException e) {
			resultMsg.setResult(e);
		} catch (Exception e) {
			resultMsg.setCode(-3);
			resultMsg.setMsg(e.getMessage());
			log.error("/bt/recharge.php error:" + e.getMessage(), e);
		}
		return resultMsg;
	}
}
