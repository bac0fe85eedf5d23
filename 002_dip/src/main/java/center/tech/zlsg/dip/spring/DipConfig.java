/*
 * Adds SecurityInterceptor to the MVC chain and defines three JdbcTemplate beans. Each bean reads
 * its own url, username and password properties and gets its own DataSource. The one marked
 * primary is what an unnamed JdbcTemplate injection receives; the other two must be selected by
 * bean name.
 */
package center.tech.zlsg.dip.spring;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 签名拦截器注册及数据库连接
 */
@Configuration
public class DipConfig implements WebMvcConfigurer {

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Registered without path patterns, so it runs before every mapped handler.
		registry.addInterceptor(new SecurityInterceptor());
	}

	// 区服列表库(t_world_dip)，BaseDao默认使用
	@Bean
	@Primary
	public JdbcTemplate jdbcTemplate(@Value("${jdbc.main.url}") String url,
			@Value("${jdbc.main.username}") String user, @Value("${jdbc.main.password}") String pwd) {
		// Because this bean is primary, a JdbcTemplate injected by type alone, as in the tests,
		// resolves here.
		return create(url, user, pwd);
	}

	// 区服配置库(t_game_db, t_pay)
	@Bean
	public JdbcTemplate userJdbcTemplate(@Value("${jdbc.user.url}") String url,
			@Value("${jdbc.user.username}") String user, @Value("${jdbc.user.password}") String pwd) {
		return create(url, user, pwd);
	}

	// 充值订单库(t_mokylin_recharge)
	@Bean
	public JdbcTemplate rechargeJdbcTemplate(@Value("${jdbc.recharge.url}") String url,
			@Value("${jdbc.recharge.username}") String user, @Value("${jdbc.recharge.password}") String pwd) {
		return create(url, user, pwd);
	}

	private static JdbcTemplate create(String url, String user, String pwd) {
		// Every call builds a fresh DataSource, so the three beans never share a pool.
		// DataSourceBuilder picks the pool implementation found on the classpath.
		return new JdbcTemplate(DataSourceBuilder.create().url(url).username(user).password(pwd).build());
	}
}
