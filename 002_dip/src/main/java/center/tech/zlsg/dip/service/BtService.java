/*
 * Two operations keyed by world id, both failing with ResultException code -2 for an unknown
 * world. getPlayerList reads where that world's game database lives, then queries it for the
 * account's characters. recharge refuses a repeated order id with -4, stores the order, and
 * forwards it to the world's game server over HTTP. It then saves that server's reply on the order
 * and returns it.
 */
package center.tech.zlsg.dip.service;

import center.tech.zlsg.common.http.HttpUtils;
import center.tech.zlsg.common.model.ResultException;
import center.tech.zlsg.dip.dao.BtDao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class BtService {

	@Resource
	BtDao btDao;

	/**
	 * 查询玩家在区服游戏库中的角色
	 */
	public List getPlayerList(String serverId, String uname) {
		Map<String, Object> db = btDao.getGameDbInfo(serverId);
		if (null == db)
			throw new ResultException("区服不存在!", -2);
		// String.valueOf turns a missing column into the text "null" rather than a null argument.
		return btDao.getPlayerList(String.valueOf(db.get("db_host")), String.valueOf(db.get("db_name")),
				String.valueOf(db.get("db_port")), serverId, uname);
	}

	/**
	 * 记录订单，发送到区服游戏服，保存并返回游戏服的结果
	 */
	public String recharge(String appid, String serverId, String orderid, String uname, String playerId, String cash,
			String money, String free, String time, String sign, String channel) throws Exception {
		if (btDao.findByOrderId(orderid))
			throw new ResultException("订单重复!", -4);
		Map<String, Object> game = btDao.getGameInfo(serverId);
		if (null == game)
			throw new ResultException("区服不存在!", -2);
		// The order is stored before the game server is called. If the call throws, the row keeps
		// no result, and a retry with the same order id is refused with -4.
		btDao.insertOrder(serverId, orderid, uname, playerId, cash, money, free, time, sign, channel);

		Map<String, String> params = new LinkedHashMap<>();
		params.put("orderid", orderid);
		params.put("serverId", serverId);
		params.put("uname", uname);
		params.put("playerId", playerId);
		params.put("money", money);
		params.put("cash", cash);
		params.put("free", free);
		params.put("channel", channel);
		String result = HttpUtils.get(String.format("http://%s:%s/recharge", game.get("net_host"), game.get("net_port")),
				params);
		btDao.updateOrder(result, orderid);
		return result;
	}
}
