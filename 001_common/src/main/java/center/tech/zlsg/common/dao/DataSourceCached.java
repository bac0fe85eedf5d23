/*
 * Caches one Druid connection pool per database, keyed by an MD5 hex of source code, host, port,
 * database name and user, and returns a new JdbcTemplate over that pool on each request. The
 * static jdbcTemplate methods lock the singleton, then find or build the pool through
 * getCachedObj, returning null when required inputs are blank or the pool failed to start. Caching
 * a new pool starts a timer that calls runExpire every 5 seconds; each entry expires 300
 * Utils.currentSecond() units after it was created, and expiry closes and removes it. close and
 * cancelTimer stop that timer but leave cached pools open.
 */
package center.tech.zlsg.common.dao;

import center.tech.zlsg.common.crypto.CryptoMD5;
import center.tech.zlsg.common.util.ForEach;
import center.tech.zlsg.common.util.Utils;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 非高并发数据源集合
 * 每个数据库连接可同时状态不超过20条
 */
public class DataSourceCached {
    private static final Logger log = LoggerFactory.getLogger(DataSourceCached.class);

    /**
     * Entries are added under the singleton's lock and removed by runExpire, which holds the same
     * lock.
     */
    private final Map<String, CachedObj> m_mapDataSource;
    /**
     * Null until the first pool is cached, and set back to null by cancelTimer.
     */
    private Timer m_runTimer;

    /**
     * The numeric codes go into the cache key; valueOf(short) maps an unmatched code to UnKnow.
     */
    protected enum Source {
        Mysql(0),
        Oracle(1),
        UnKnow(-1),
        ;

        private int value;

        private Source(int value) {
            this.value = value;
        }

        public static Source valueOf(short code) {
            for (Source item : Source.values()) {
                if (item.value == code) {
                    return item;
                }
            }
            return UnKnow;
        }
    }


    /**
     * The holder class creates the singleton on first use, with thread safety given by class
     * initialization.
     */
    private static class SingletonInstance {
        private static final DataSourceCached instance = new DataSourceCached();
    }

    /**
     * Stops only the expiry timer; no expiry runs again until another pool is created and restarts
     * it.
     */
    public static void close() {
        SingletonInstance.instance.cancelTimer();
    }

    /**
     * 获取数据库连接[默认MySql]
     *
     * @return
     */
    public static JdbcTemplate jdbcTemplate(String name, String host, Integer port, String dbName, String dbUser, String dbPwd) {
        return jdbcTemplate(Source.Mysql, name, host, port, dbName, dbUser, dbPwd);
    }

    /**
     * 获取数据库连接
     *
     * @return
     */
    public static JdbcTemplate jdbcTemplate(Source source, String name, String host, Integer port, String dbName, String dbUser, String dbPwd) {
        // Lookup-or-create and runExpire share this monitor, so two callers cannot both build a
        // pool for one key, and no entry is closed during a lookup.
        synchronized (SingletonInstance.instance) {
            CachedObj cachedObj = SingletonInstance.instance.getCachedObj(source, name, host, port, dbName, dbUser, dbPwd);
            if (cachedObj == null) {
                return null;
            }
            // Each call returns a new template over the shared pool, or null if the pool is not
            // initialized.
            return cachedObj.jdbcTemplate();
        }
    }

    private DataSourceCached() {
        this.m_mapDataSource = new ConcurrentHashMap<>();
    }

    class CachedObj {
        long lastTime;
        DruidDataSource dataSource;

        CachedObj(DruidDataSource dataSource) {
            this.dataSource = dataSource;
            // The expiry point is fixed at creation and later use does not move it.
            this.lastTime = Utils.currentSecond() + 300;
        }

        public synchronized JdbcTemplate jdbcTemplate() {
            if (dataSource != null && dataSource.isInited()) {
                JdbcTemplate jdbcTemplate = new JdbcTemplate();
                jdbcTemplate.setDataSource(dataSource);
                return jdbcTemplate;
            }
            return null;
        }

        /**
         * Closes the pool as a side effect once due. Created at 1000, lastTime is 1300: a call at
         * 1299 returns false, and a call at 1300 closes the pool and returns true so runExpire
         * removes it.
         */
        public boolean expired(long currTime) {
            if (currTime < lastTime) {
                return false;
            }

            // Locking this CachedObj keeps close from overlapping with jdbcTemplate() building a
            // template.
            synchronized (this) {
                if (null != dataSource) {
                    dataSource.close();
                }
            }
            return true;
        }
    }

    private CachedObj getCachedObj(Source source, String name, String host, Integer port, String dbName, String dbUser, String dbPwd) {
        if (null == source) {
            return null;
        }
        // Blank values become null; the password may stay null, but host, database and user are
        // required.
        host = StringUtils.trimToNull(host);
        dbName = StringUtils.trimToNull(dbName);
        dbUser = StringUtils.trimToNull(dbUser);
        dbPwd = StringUtils.trimToNull(dbPwd);
        if (port == null) {
            port = 3306;
        }
        if (StringUtils.isAnyEmpty(host, dbName, dbUser)) {
            return null;
        }

        // Parts are joined without separators; Mysql, "db1", 3306, "app", "root" gives
        // "0db13306approot" before hashing. The password and name are not part of the key, so a
        // later call with a different password gets the pool built by the first call.
        StringBuilder sbKey = new StringBuilder();
        sbKey.append(source.value);
        sbKey.append(host);
        sbKey.append(port);
        sbKey.append(dbName);
        sbKey.append(dbUser);

        String key = CryptoMD5.hex(sbKey.toString());
        // 从缓存中取出数据源对象
        CachedObj cachedObj = this.m_mapDataSource.get(key);
        if (null != cachedObj) {
            return cachedObj;
        }

        //缓存中没有相应的对象,新建对象
        try {
            DruidDataSource dataSource = getDataSource(source, name, host, port, dbName, dbUser, dbPwd);
            if (null != dataSource) {
                cachedObj = new CachedObj(dataSource);
                this.m_mapDataSource.put(key, cachedObj); //创建成功添加到缓存
                // The timer starts only after a pool is actually cached.
                startTimer();//启动监视器
            }
        } catch (Exception e) {
            // A failure while building is printed and the method returns null with nothing cached,
            // so the next call tries again.
            e.printStackTrace();
        }
        return cachedObj;
    }

    private DruidDataSource getDataSource(Source source, String name, String host, Integer port, String dbName, String dbUser, String dbPwd) throws Exception {
        //新建数据源对象
        host = StringUtils.trimToNull(host);
        dbName = StringUtils.trimToNull(dbName);
        if (port == null) {
            port = 3306;
        }
        if (StringUtils.isAnyEmpty(host, dbName, dbUser)) {
            return null;
        }

        // Oracle gets a thin URL, whose driver Druid takes from the URL; every other source a MySQL URL.
        String dbUrl = source == Source.Oracle ? String.format("jdbc:oracle:thin:@//%s:%d/%s", host, port, dbName)
                : String.format("jdbc:mysql://%s:%d/%s?useUnicode=true&useSSL=false&characterEncoding=utf-8&serverTimezone=Asia/Shanghai",
                host, port, dbName);

        name = StringUtils.trimToNull(name);
        DruidDataSource dataSource = new DruidDataSource();
        // UnKnow also gets the MySQL URL but no explicit driver class.
        if (source == Source.Mysql) {
            // 配置driverClassName
            dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
        }
        dataSource.setName(name);
        dataSource.setUrl(dbUrl);// 配置JDBC
        dataSource.setUsername(dbUser);
        dataSource.setPassword(dbPwd);
        // At least one idle connection and at most 20 active; a borrow waits up to 10 seconds.
        dataSource.setInitialSize(1);
        dataSource.setMinIdle(1);
        dataSource.setMaxActive(20);
        dataSource.setRemoveAbandonedTimeout(180);
        dataSource.setMaxWait(10000);// 配置获取连接等待超时的时间(10秒)
        dataSource.setTimeBetweenEvictionRunsMillis(10000);// 配置间隔多久才进行一次检测，检测需要关闭的空闲连接 单位是毫秒
        dataSource.setMinEvictableIdleTimeMillis(300000);// 配置一个连接在池中最小生存的时间，单位是毫秒
        if (source == Source.Mysql) {
            dataSource.setValidationQuery("SELECT NOW()");
        }
        dataSource.setTestWhileIdle(true);
        dataSource.setTestOnBorrow(true);
        dataSource.setTestOnReturn(false);

        // 打开PSCache，并且指定每个连接上PSCache的大小
        if (source == Source.Oracle) {
            dataSource.setPoolPreparedStatements(true);
            dataSource.setMaxPoolPreparedStatementPerConnectionSize(20);
        }

        // 配置监控统计拦截的filters
		dataSource.setFilters("stat");
        try {
            // If init fails, the pool is logged, closed and not returned, so nothing is cached for
            // this key.
            dataSource.init();
            return dataSource;
        } catch (Exception e) {
            log.error("error DataSourceCached.getDataSource()", e);
            dataSource.close();
        }
        return null;
    }

    /**
     * runExpire runs every 5 s, starting 5 s after the first pool is cached. While m_runTimer is
     * set, later calls do nothing.
     */
    public void startTimer() {
        if (this.m_runTimer != null) {
            return;
        }

        // new Timer() runs on a non-daemon thread, which keeps running until cancelTimer is
        // called.
        this.m_runTimer = new Timer();
        this.m_runTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runExpire();
            }
        }, 5 * 1000, 5 * 1000);
    }

    @PreDestroy
    public void cancelTimer() {
        if (this.m_runTimer == null) {
            return;
        }
        // A cancelled Timer cannot be rescheduled, so clearing the field lets startTimer create a
        // new one.
        this.m_runTimer.cancel();
        this.m_runTimer = null;
    }

    void runExpire() {
        runExpire(Utils.currentSecond());
    }

    /**
     * Holds the same monitor as jdbcTemplate; null entries and expired entries, whose pools
     * expired() has just closed, are removed through the iterator.
     */
    synchronized void runExpire(long currTime) {
        ForEach.map(m_mapDataSource, (ite, s, cachedObj) -> {
            if (null == cachedObj || cachedObj.expired(currTime)) {
                ite.remove();
            }
        });
    }
}
