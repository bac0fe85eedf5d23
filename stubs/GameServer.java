// Stand-in for a world's game server, which belongs to the game and not to this service.
// It answers the GET /recharge that BtService.recharge sends: it credits `money` to `playerId`
// (in memory) and answers with the order id and the player's new total.
// Run: java stubs/GameServer.java PORT
import com.sun.net.httpserver.HttpServer;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
	public static void main(String[] args) throws Exception {
		Map<String, BigDecimal> totals = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/recharge", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			BigDecimal total = totals.merge(query.get("playerId"), new BigDecimal(query.get("money")), BigDecimal::add);
			byte[] body = String.format("orderid=%s&playerId=%s&total=%s", query.get("orderid"),
					query.get("playerId"), total).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
