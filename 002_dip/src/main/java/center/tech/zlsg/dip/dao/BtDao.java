/*
 * Reads and writes the data behind the bt endpoints: game database locations and server addresses
 * by world id, player rows from a per-world game database, and recharge orders in
 * t_mokylin_recharge. getGameDbInfo supplies the host, port and name that getPlayerList needs to
 * reach one world's database. findByOrderId, insertOrder and updateOrder together track an order
 * by its orderid.
 */
package center.tech.zlsg.dip.dao;

import center.tech.zlsg.common.dao.BaseDao;
import center.tech.zlsg.common.dao.DataSourceCached;
import center.tech.zlsg.common.model.ResultException;
import center.tech.zlsg.common.util.Utils;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Component;

@Component
public class BtDao extends BaseDao {

	@Autowired
	@Qualifier("userJdbcTemplate")
	JdbcTemplate userJdbcTemplate;
	@Autowired
	@Qualifier("userJdbcTemplate")
	JdbcTemplate gameJdbcTemplate;

	@Autowired
	@Qualifier("rechargeJdbcTemplate")
	JdbcTemplate rechargeJdbcTemplate;

	@Value("${GAME_RDS_USER:root}")
	private String GAME_RDS_USER;

	@Value("${GAME_RDS_PWD:root}")
	private String GAME_RDS_PWD;

	/**
	 * Returns the first matching row, or null when sid has no entry in t_game_db.
	 */
	public Map<String, Object> getGameDbInfo(String sid) {
		String sql = "SELECT world_id, db_host, db_port,db_name FROM `t_game_db` WHERE `world_id`=?";
		List<Map<String, Object>> list = userJdbcTemplate.queryForList(sql, sid);
		return list.isEmpty() ? null : list.get(0);
	}

	public List getPlayerList(String dbHost, String dbName, String dbPort, String sid, String uid) {
		String sql = "SELECT PlayerID as playerId,PlayerName as playerName FROM `T_Player` WHERE ServerID=? AND AccountName =?";
		// This local template is built from the caller's host, port and name plus the configured
		// game credentials, and it hides the field of the same name; a non-numeric dbPort throws
		// NumberFormatException from Integer.parseInt.
		JdbcTemplate gameJdbcTemplate = DataSourceCached.jdbcTemplate(null, dbHost, Integer.parseInt(dbPort), dbName,
				GAME_RDS_USER, GAME_RDS_PWD);
		if (gameJdbcTemplate == null) {
			throw new ResultException("数据库连接异常", -1);
		}
		return gameJdbcTemplate.queryForList(sql, sid, uid);
	}

	public Map<String,Object> getGameInfo(String sid) {
		// Column names come from sqlSelect in BaseDao; like getGameDbInfo, this returns the first
		// row or null.
		String sql = sqlSelect(new String[] {"world_id", "net_host", "net_port" }) + " from `t_pay` where `world_id`=?";
		List<Map<String, Object>> list = gameJdbcTemplate.queryForList(sql, sid);
		return list.isEmpty() ? null: list.get(0);
	}

	public boolean findByOrderId(String orderId) {
		String sql = "SELECT COUNT(1) FROM `t_mokylin_recharge` WHERE `orderid` = ?";
		Integer count = rechargeJdbcTemplate.queryForObject(sql, Integer.class, orderId);
		// True when at least one row has this orderid; a null count is treated as no match.
		return count != null && count > 0;
	}

	public boolean insertOrder(String sid, String orderId, String uname, String playerId, String cash, String money, String free, String time, String sign, String channel) {
		String sql = sqlInsert("t_mokylin_recharge",
				new String[] {"serverId", "orderid", "uname", "playerId", "cash", "money", "free", "time", "sign", "channel","charge_time"});
		// Parameters are bound in the same order as the column array above, and the eleventh,
		// charge_time, comes from Utils.currentSecondL() instead of the request.
		return rechargeJdbcTemplate.update(sql, ps -> {
			int i = 1;
			ps.setString(i++, sid);
			ps.setString(i++, orderId);
			ps.setString(i++, uname);
			ps.setString(i++, playerId);
			ps.setString(i++, cash);
			ps.setString(i++, money);
			ps.setString(i++, free);
			ps.setString(i++, time);
			ps.setString(i++, sign);
			ps.setString(i++, channel);
			ps.setLong(i, Utils.currentSecondL());
		}) > 0;
	}

	public boolean updateOrder(String result, String orderId) {
		String sql = sqlUpdate("t_mokylin_recharge", new String[] {"result" })
				+ "WHERE `orderid`=?";
		// Returns true only if some row with this orderid was affected, so an unknown orderid
		// yields false.
		return rechargeJdbcTemplate.update(sql, ps -> {
			ps.setString(1, result);
			ps.setString(2, orderId);
		}) > 0;
	}

	/**
	 * Builds a MySQL template without a connection pool for one game database, using the given
	 * host, port and name with the configured credentials.
	 */
	private JdbcTemplate create(String dbHost, String dbName, String dbPort) {
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
		dataSource.setUrl("jdbc:mysql://"+dbHost+":"+dbPort+"/"+dbName+"?useSSL=false&useUnicode=true&characterEncoding=utf-8&serverTimezone=Asia/Shanghai");
		dataSource.setUsername(GAME_RDS_USER);
		dataSource.setPassword(GAME_RDS_PWD);
		return new JdbcTemplate(dataSource);
	}
}
