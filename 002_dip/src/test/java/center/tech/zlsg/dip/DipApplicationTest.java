/*
 * Endpoint tests run through MockMvc against the full Spring context, using the primary
 * JdbcTemplate to seed and inspect rows. Each test starts from emptied tables, inserts the rows it
 * needs, then calls an endpoint through call(). call() adds appid and the current time, applies
 * the test's pairs and signs with the configured key. Assertions read the JSON reply and, for
 * recharges, the stored order row.
 */
package center.tech.zlsg.dip;

import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import center.tech.zlsg.common.crypto.StringSign;
import center.tech.zlsg.common.dao.DataRowMapper;
import center.tech.zlsg.common.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The three jobs through the running service, against the MariaDB and the game-server stand-in
 * that services.sh starts.
 */
@SpringBootTest
@AutoConfigureMockMvc
class DipApplicationTest {

	@Autowired
	MockMvc mvc;
	@Autowired
	JdbcTemplate jdbc;
	@Value("${app.key}")
	String appKey;

	@BeforeEach
	void clean() {
		// Emptying all five tables first keeps ids and order ids from one test out of the next;
		// the player table is reached by its schema-qualified name.
		for (String table : new String[] { "t_world_dip", "t_game_db", "t_pay", "t_mokylin_recharge",
				"dip_game.T_Player" })
			jdbc.update("DELETE FROM " + table);
	}

	private ResultActions call(String path, String... pairs) throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("appid", "1001");
		// The live clock keeps the request inside the server's time window unless a test overrides
		// time.
		params.put("time", String.valueOf(Utils.currentSecondL()));
		for (int i = 0; i < pairs.length; i += 2)
			params.put(pairs[i], pairs[i + 1]);
		// Signing comes after the overrides, so a replaced appid or time still carries a valid
		// sign and only the rule under test fails.
		params.put("sign", StringSign.sign(params, appKey, "sign"));
		MockHttpServletRequestBuilder request = get(path);
		params.forEach((k, v) -> {
			// A pair given a null value is left out of the request, which is how a test drops
			// time.
			if (v != null)
				request.param(k, v);
		});
		return mvc.perform(request);
	}

	@Test
	void listsWorldsWithTheirAddress() throws Exception {
		// Rows go in out of id order, and the reply must list sid 1 first. A world with a remote
		// address gets domain r1:7001, while one with NULL there falls back to h2:7002. pid and
		// pname both come back as the appid 1001.
		jdbc.update("INSERT INTO t_world_dip VALUES (2, '二区', 'h2', NULL, '7002'), (1, '一区', 'h1', 'r1', '7001')");
		call("/dip").andExpect(jsonPath("$", hasSize(2)))
				.andExpect(jsonPath("$[0].sid").value("1")).andExpect(jsonPath("$[0].sname").value("一区"))
				.andExpect(jsonPath("$[0].domain").value("r1:7001")).andExpect(jsonPath("$[0].pid").value("1001"))
				.andExpect(jsonPath("$[0].pname").value("1001")).andExpect(jsonPath("$[0].net_host").doesNotExist())
				.andExpect(jsonPath("$[1].domain").value("h2:7002"));
	}

	public static class Stamped {
		public DateTime time;
	}

	@Test
	void rowMapperKeepsNullTimes() {
		assertNull(jdbc.query("SELECT NULL AS time", new DataRowMapper<Stamped>(Stamped.class)).get(0).time);
	}

	@Test
	void refusesBadlySignedRequests() throws Exception {
		jdbc.update("INSERT INTO t_world_dip VALUES (1, '一区', 'h1', NULL, '7001')");
		// Each request breaks one rule. The wrong appid gives -1 with its message, and a missing
		// time gives -2. A time 301 seconds old also gives -2, being outside the 300-second
		// window.
		call("/dip", "appid", "1002").andExpect(jsonPath("$.code").value(-1))
				.andExpect(jsonPath("$.msg").value("AppID错误!"));
		call("/dip", "time", null).andExpect(jsonPath("$.code").value(-2));
		call("/dip", "time", String.valueOf(Utils.currentSecondL() - 301)).andExpect(jsonPath("$.code").value(-2));
		// Built by hand because call() always adds a correct sign; a wrong one must give -5.
		mvc.perform(get("/dip").param("appid", "1001").param("time", String.valueOf(Utils.currentSecondL()))
				.param("sign", "0")).andExpect(jsonPath("$.code").value(-5));
	}

	@Test
	void listsAnAccountsCharactersFromItsWorldsGameDatabase() throws Exception {
		jdbc.update("INSERT INTO t_game_db VALUES (1, '127.0.0.1', 3306, 'dip_game')");
		jdbc.update("INSERT INTO dip_game.T_Player VALUES (11, '刀客', 1, 'alice'), (12, '法师', 1, 'alice'), "
				+ "(13, '弓手', 1, 'bob')");
		call("/bt/player_list.php", "serverId", "1", "uname", "alice").andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.data", hasSize(2))).andExpect(jsonPath("$.data[0].playerId").value(11))
				.andExpect(jsonPath("$.data[1].playerName").value("法师"));
		// World 9 has no game database row, so the service answers -2.
		call("/bt/player_list.php", "serverId", "9", "uname", "alice").andExpect(jsonPath("$.code").value(-2));
	}

	@Test
	void deliversARechargeOnceAndStoresTheAnswer() throws Exception {
		jdbc.update("INSERT INTO t_pay VALUES (1, '127.0.0.1', 18090)");
		// A fresh player id per run, because the game server keeps totals in memory for as long as
		// it runs.
		String player = String.valueOf(System.nanoTime());
		String answer = "orderid=o1&playerId=" + player + "&total=10";
		call("/bt/recharge.php", "serverId", "1", "orderid", "o1", "uname", "alice", "playerId", player, "money", "10")
				.andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.data").value(answer));
		// The stored result must equal the game server's reply word for word.
		assertEquals(answer, jdbc.queryForObject("SELECT result FROM t_mokylin_recharge WHERE orderid='o1'", String.class));

		// Repeating o1 is refused with -4 before any game call. The next order, o2 for 5, then
		// reports total 15, so o1 was credited exactly once.
		call("/bt/recharge.php", "serverId", "1", "orderid", "o1", "uname", "alice", "playerId", player, "money", "10")
				.andExpect(jsonPath("$.code").value(-4));
		call("/bt/recharge.php", "serverId", "1", "orderid", "o2", "uname", "alice", "playerId", player, "money", "5")
				.andExpect(jsonPath("$.data").value("orderid=o2&playerId=" + player + "&total=15"));
	}
}
