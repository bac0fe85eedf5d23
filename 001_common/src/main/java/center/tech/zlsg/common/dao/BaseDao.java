/*
 * SQL text builders and JDBC helpers for backtick-quoted table and column names. The static
 * methods wrap each identifier through markStrig, directly or via fieldName, and emit SELECT,
 * INSERT and UPDATE fragments with ? placeholders. The where-clause helpers append " AND ..."
 * conditions to a caller's StringBuilder and push each bound value onto a caller's list in the
 * same order, so the list can be passed straight to JdbcTemplate. Instance methods use the
 * JdbcTemplate for table metadata and cloning, and the setX helpers bind nullable values onto a
 * PreparedStatement.
 */
package center.tech.zlsg.common.dao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * sql及jdbc基类
 *
 *
 */
public class BaseDao {
    private static final Logger log = LoggerFactory.getLogger(BaseDao.class);
    /**
     * Filled by Spring injection or setJdbc; tableExists and createLikeTable return false while it
     * is null, but tables and getFields call it directly.
     */
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    public void setJdbc(JdbcTemplate jdbc) {
        jdbcTemplate = jdbc;
    }

    /**
     * 插入重复提交的值
     *
     * @param e
     * @return
     */
    public static boolean isDuplicateKey(DataAccessException e) {
        // True only when the wrapped cause is an SQLException whose vendor error code is exactly
        // 1062; a null exception, another cause type or any other code gives false.
        if (e == null) {
            return false;
        }
        Object cause = e.getCause();
        if (cause != null && cause instanceof SQLException) {
            SQLException sqlExce = (SQLException) cause;
            int errorCode = sqlExce.getErrorCode();
            if (errorCode == 1062) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static String sqlSelect(String... fields) {
        // A null or zero-length array gives SELECT * without reaching the list version.
        if (null == fields || fields.length <= 0) {
            return "SELECT *";
        }
        return sqlSelect(Arrays.asList(fields));

    }

    public static String sqlSelect(Set<String> fields) {
        if (null == fields || fields.isEmpty()) {
            return "SELECT *";
        }
        // The column order follows the set's iteration order.
        return sqlSelect(new ArrayList<String>(fields));
    }

    public static String sqlSelect(List<String> fields) {
        if (null == fields) {
            return "SELECT *";
        }
        StringBuilder strFields = new StringBuilder();
        // Each name is trimmed, blanks are skipped and the rest quoted: [id, ' name ', ''] gives
        // "SELECT `id`,`name` " with a trailing space, while the SELECT * results carry none.
        for (String _field : fields) {
            _field = StringUtils.trim(_field);
            if (StringUtils.isEmpty(_field)) {
                continue;
            }

            if (strFields.length() > 0) {
                strFields.append(",");
            }
            strFields.append(markStrig(_field));
        }
        if (strFields.length() <= 0) {
            return "SELECT *";
        }
        return String.format("SELECT %s ", strFields.toString());

    }

    public static String sqlUpdate(String tableName, String... fields) {
        // No columns means no statement, so null is returned rather than an UPDATE with an empty
        // SET.
        if (null == fields || fields.length <= 0) {
            return null;
        }
        return sqlUpdate(tableName, Arrays.asList(fields));
    }

    /**
     * Builds only the SET part with no WHERE: (user, name, age) gives UPDATE `user` SET
     * `name`=?,`age`=?, so values for a WHERE appended by the caller are bound after the SET
     * values.
     */
    public static String sqlUpdate(String tableName, List<String> fields) {
        tableName = StringUtils.trim(tableName);
        if (StringUtils.isEmpty(tableName) || null == fields) {
            return null;
        }
        StringBuilder strFields = new StringBuilder();
        for (String _field : fields) {
            _field = StringUtils.trim(_field);
            if (StringUtils.isEmpty(_field)) {
                continue;
            }
            if (strFields.length() > 0) {
                strFields.append(",");
            }
            strFields.append(markStrig(_field));
            strFields.append("=?");
        }
        if (strFields.length() <= 0) {
            return null;
        }
        return String.format("UPDATE %s SET %s", markStrig(tableName), strFields.toString());
    }

    public static String sqlInsert(String tableName, String... fields) {
        if (null == fields || fields.length <= 0) {
            return null;
        }
        return sqlInsert(tableName, Arrays.asList(fields));
    }

    /**
     * One ? is written per kept column, so strValues and strFields grow together: (user, a, '', b)
     * gives INSERT INTO `user` (`a`,`b`) VALUES (?,?); a blank table name, a null list or an
     * all-blank list gives null.
     */
    public static String sqlInsert(String tableName, List<String> fields) {
        tableName = StringUtils.trim(tableName);
        if (StringUtils.isEmpty(tableName) || null == fields) {
            return null;
        }

        StringBuilder strFields = new StringBuilder();
        StringBuilder strValues = new StringBuilder();
        for (String _field : fields) {
            _field = StringUtils.trim(_field);
            if (StringUtils.isEmpty(_field)) {
                continue;
            }
            if (strFields.length() > 0) {
                strFields.append(",");
            }
            strFields.append(markStrig(_field));
            if (strValues.length() > 0) {
                strValues.append(",");
            }
            strValues.append("?");
        }
        if (strFields.length() <= 0) {
            return null;
        }
        return String.format("INSERT INTO %s (%s) VALUES (%s)", markStrig(tableName),
                strFields.toString(), strValues.toString());
    }

    public static void fieldBetween(StringBuilder where, List<Object> params, String field,
            Object min, Object max) {
        fieldBetween(where, params, null, field, min, max);
    }

    /**
     * Each bound is optional and added only when non-null: for age with min 18 and max null, the
     * clause gains " AND `age`>=?" and params gains 18. A blank field name adds nothing, not even
     * the values.
     */
    public static void fieldBetween(StringBuilder where, List<Object> params, String table,
            String field, Object min, Object max) {
        if (null == min && null == max) {
            return;
        }
        String _field = fieldName(table, field);
        if (StringUtils.isEmpty(_field)) {
            return;
        }
        if (null != min) {
            params.add(min);
            where.append(String.format(" AND %s>=?", _field));
        }
        if (null != max) {
            params.add(max);
            where.append(String.format(" AND %s<=?", _field));
        }
    }

    public static void fieldValue(StringBuilder where, List<Object> params, String field,
            Object val) {
        fieldValue(where, params, null, field, val);
    }

    /**
     * Only null is skipped here. A String argument reaches the String overload at compile time,
     * which also skips the empty string, but a String passed as Object comes here and "" is bound.
     */
    public static void fieldValue(StringBuilder where, List<Object> params, String table,
            String field, Object val) {
        if (null == val) {
            return;
        }
        params.add(val);
        where.append(String.format(" AND %s=?", fieldName(table, field)));
    }

    public static void fieldValue(StringBuilder where, List<Object> params, String field,
            String val) {
        fieldValue(where, params, null, field, val);
    }

    public static void fieldValue(StringBuilder where, List<Object> params, String table,
            String field, String val) {
        if (StringUtils.isEmpty(val)) {
            return;
        }
        params.add(val);
        where.append(String.format(" AND %s=?", fieldName(table, field)));
    }

    public static void fieldAdd(StringBuilder where, List<Object> params, String field, Long val) {
        fieldAdd(where, params, null, field, val);
    }

    /**
     * Adds a bit test instead of equality: val 6 (binary 110) appends " AND `flags` & ?", which
     * matches rows whose flags share the 2 or 4 bit since the AND is then nonzero; null or 0 adds
     * nothing.
     */
    public static void fieldAdd(StringBuilder where, List<Object> params, String table,
            String field, Long val) {
        if (null == val || 0 == val) {
            return;
        }
        params.add(val);
        where.append(String.format(" AND %s & ?", fieldName(table, field)));
    }

    public static void likeValue(StringBuilder where, String field, String val) {
        likeValue(where, null, field, val);
    }

    /**
     * The value goes into the SQL text itself, so no params list is taken. It is wrapped in % on
     * both sides (%% is a literal % in format), and % or _ inside val keep their wildcard meaning.
     * Example: name with ab'c gives " AND `name` LIKE '%ab''c%'".
     */
    public static void likeValue(StringBuilder where, String table, String field, String val) {
        if (StringUtils.isEmpty(val)) {
            return;
        }
        // 转义反斜杠和单引号，防止拼接进SQL字面量时被注入
        String _val = val.replace("\\", "\\\\").replace("'", "''");
        where.append(String.format(" AND %s LIKE '%%%s%%'", fieldName(table, field), _val));
    }

    /**
     * Returns null for a blank field, otherwise for example ORDER BY `u`.`id` ASC.
     */
    public static StringBuilder sbOrderField(String table, String field, String order) {
        if (StringUtils.isEmpty(field)) {
            return null;
        }
        StringBuilder str = new StringBuilder("ORDER BY ");
        orderField(str, table, field, order);
        return str;
    }

    /**
     * Only DESC, in any letter case, yields DESC; null or any other order gives ASC. The caller
     * adds commas when chaining several fields.
     */
    public static boolean orderField(StringBuilder str, String table, String field, String order) {
        if (StringUtils.isEmpty(field)) {
            return false;
        }
        str.append(fieldName(table, field));
        str.append(String.format(" %s",
                StringUtils.equalsAnyIgnoreCase("DESC", order) ? "DESC" : "ASC"));
        return true;
    }

    /**
     * Returns an empty string for a blank field so callers can test it with isEmpty; (u, id) gives
     * `u`.`id`, and a blank table gives just `id`.
     */
    public static String fieldName(String table, String field) {
        String _field = markStrig(field);
        if (StringUtils.isEmpty(_field)) {
            return "";
        }
        if (StringUtils.isNotEmpty(table)) {
            return String.format("%s.%s", markStrig(table), _field);
        }
        return _field;
    }

    public static StringBuilder fieldAppend(StringBuilder fields, String... field) {
        return fieldAppends(fields, null, field);
    }

    public static StringBuilder fieldAppends(StringBuilder fields, String table, String... field) {
        return fieldAppends(fields, table, Arrays.asList(field));
    }

    /**
     * A null builder is returned as null; blank names are skipped and commas go only between kept
     * names.
     */
    public static StringBuilder fieldAppends(StringBuilder fields, String table, List<String> field) {
        if (null != fields) {
            for (String _f : field) {
                String _field = fieldName(table, _f);
                if (StringUtils.isNotEmpty(_field)) {
                    if (fields.length() > 0) {
                        fields.append(",");
                    }
                    fields.append(_field);
                }
            }
        }
        return fields;
    }

    /**
     * Adds a backtick only on a side that lacks one, so `a` stays `a` and a becomes `a`; blank
     * input gives null, which fieldName turns into an empty string.
     */
    public static String markStrig(String str) {
        str = StringUtils.trim(str);
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (!str.startsWith("`")) {
            sb.append("`");
        }
        sb.append(str);
        if (!str.endsWith("`")) {
            sb.append("`");
        }
        return sb.toString();
    }

    /**
     * 判断表是否存在
     *
     * @param tableName
     * @return
     */
    public boolean tableExists(String tableName) {
        if (jdbcTemplate == null)
            return false;
        tableName = StringUtils.trim(tableName);
        if (StringUtils.isEmpty(tableName))
            return false;
        Connection conn = null;
        ResultSet tabs = null;
        try {
            conn = jdbcTemplate.getDataSource().getConnection();
            DatabaseMetaData dbMetaData = conn.getMetaData();
            String[] types = {"TABLE"};
            tabs = dbMetaData.getTables(null, null, markStrig(tableName), types);
            if (tabs.next()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error(String.format("BaseDao.tableExists(%s) error:", tableName) + e.getMessage(),
                    e);
        } finally {
            try {
                if (tabs != null) {
                    tabs.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    public List<String> tables() {
        // SHOW TABLES returns one column per row, read here as a list of names.
        return jdbcTemplate.queryForList("SHOW TABLES", String.class);
    }

    public Set<String> getFields(String table) {
        if (StringUtils.isEmpty(table)) {
            return null;
        }
        // LIMIT 0 returns no rows, but the result metadata still lists every column; the table
        // name is placed between backticks exactly as given.
        String sql = String.format("SELECT * FROM `%s` LIMIT 0", table);
        // The one-argument lambda that returns a value acts as a ResultSetExtractor, called once
        // with the whole result; the returned set keeps no column order.
        return jdbcTemplate.query(sql, (resultSet) -> {
            Set<String> fields = new HashSet<String>();
            ResultSetMetaData md = resultSet.getMetaData();
            int count = md.getColumnCount();
            for (int i = 1; i <= count; i++) {
                fields.add(md.getColumnName(i));
            }
            return fields;
        });
    }

    /**
     * 创建一个相同结构的表
     *
     * @param tableName    已存在的表名
     * @param newTableName 新表名
     * @return
     */
    public boolean createLikeTable(String tableName, String newTableName) {
        if (jdbcTemplate == null)
            return false;
        tableName = StringUtils.trim(tableName);
        newTableName = StringUtils.trim(newTableName);
        if (StringUtils.isEmpty(newTableName) || StringUtils.isEmpty(tableName)) {
            return false;
        }
        // IF NOT EXISTS makes this return true even when the new table is already there; CREATE
        // TABLE ... LIKE copies the structure, not the rows, and a failing execute throws instead
        // of returning false.
        String sql = String.format("CREATE TABLE IF NOT EXISTS `%s` LIKE `%s`", newTableName, tableName);
        jdbcTemplate.execute(sql);
        return true;
    }

    public void setString(int index, PreparedStatement ps, String val) throws SQLException {
        // Null and whitespace-only strings are bound as the empty string; others are trimmed.
        ps.setString(index, StringUtils.trimToEmpty(val));
    }

    /**
     * The overloads with a default bind that default when the boxed value is null; those without
     * one pass the value to setObject with an explicit SQL type instead.
     */
    public void setInt(int index, PreparedStatement ps, Integer x, int d) throws SQLException {
        ps.setInt(index, x == null ? d : x);
    }

    public void setInt(int index, PreparedStatement ps, Integer x) throws SQLException {
        ps.setObject(index, x, Types.INTEGER);
    }

    public void setLong(int index, PreparedStatement ps, Long x, long d) throws SQLException {
        ps.setLong(index, x == null ? d : x);
    }

    public void setLong(int index, PreparedStatement ps, Long x) throws SQLException {
        ps.setObject(index, x, Types.BIGINT);
    }

    public void setFloat(int index, PreparedStatement ps, Float x, float d) throws SQLException {
        ps.setFloat(index, x == null ? d : x);
    }

    public void setFloat(int index, PreparedStatement ps, Float x) throws SQLException {
        ps.setObject(index, x, Types.FLOAT);
    }

    public void setDouble(int index, PreparedStatement ps, Double x, double d) throws SQLException {
        ps.setDouble(index, x == null ? d : x);
    }

    public void setDouble(int index, PreparedStatement ps, Double x) throws SQLException {
        ps.setObject(index, x, Types.DOUBLE);
    }

    public void setBigDecimal(int index, PreparedStatement ps, BigDecimal x) throws SQLException {
        ps.setObject(index, x, Types.DECIMAL);
    }

    public void setBigDecimal(int index, PreparedStatement ps, BigDecimal x, double d)
            throws SQLException {
        // BigDecimal.valueOf(d) goes through Double.toString, so a default of 0.1 is bound as 0.1
        // rather than its exact binary expansion.
        ps.setBigDecimal(index, x == null ? BigDecimal.valueOf(d) : x);
    }

    public void setDate(int index, PreparedStatement ps, Date x) throws SQLException {
        ps.setObject(index, x, Types.DATE);
    }

    public void setTimestamp(int index, PreparedStatement ps, Timestamp x) throws SQLException {
        ps.setObject(index, x, Types.TIMESTAMP);
    }

}
