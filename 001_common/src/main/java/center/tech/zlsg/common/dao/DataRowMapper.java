/*
 * Maps each JDBC result row onto a new instance of the configured entity class by matching
 * non-final field names to column labels. mapRow builds the instance through its no-argument
 * constructor, then rowMaperObj walks the fields that ClassInfoCache lists and picks a ResultSet
 * getter by the field's type name. For other types it falls back to a valueOf(String) declared on
 * the field type, then to a setX(String) method on the entity. Errors are logged, not rethrown, so
 * a row can come back null or only partly filled.
 */
package center.tech.zlsg.common.dao;

import center.tech.zlsg.common.classinfo.ClassInfoCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Jdbc数据转换实体类
 */
public class DataRowMapper<T> implements RowMapper<T> {

	protected final Logger LOGGER = LoggerFactory.getLogger(getClass());

	// 实体类
	protected Class<?> m_clazz;

	/**
	 * 实体类对象
	 * 
	 * @param targetClazz
	 */
	public DataRowMapper(Class<?> targetClazz) {
		m_clazz = targetClazz;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T mapRow(ResultSet rs, int rowNum) {
		T obj = null;
		try {
			if (null != m_clazz) {
				// Needs a declared no-argument constructor that can be called from here; otherwise
				// the error is logged and obj stays null.
				obj = (T) m_clazz.getDeclaredConstructor().newInstance();
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		try {
			// When obj is null, rowMaperObj fails on obj.getClass(), that failure is logged here,
			// and the row maps to null.
			rowMaperObj(obj, rs);
		} catch (Exception e) {
			LOGGER.error("实体类转换失败:" + e.getMessage(), e);
		}
		return obj;
	}

	/**
	 * 实体类转换
	 * 
	 * @param obj
	 * @param rs
	 * @throws Exception
	 */
	public void rowMaperObj(T obj, ResultSet rs) throws Exception {
		Collection<Field> declaredFields = ClassInfoCache.getAllFields(obj.getClass()).values();// 获取变量属性
		for (Field field : declaredFields) {
			if (Modifier.isFinal(field.getModifiers())) {// 跳过final属性
				continue;
			}

			int columnIndex = -1;
			try {
				// findColumn throws when no column has this label, so a field userName matches a
				// column labelled userName (labels are case-insensitive in JDBC) but not
				// user_name.
				columnIndex = rs.findColumn(field.getName());
			} catch (SQLException e) {
				// 结果集中没有该列
			}
			// No matching column leaves the field with whatever value the constructor gave it.
			if (columnIndex < 0) {
				continue;
			}
			field.setAccessible(true);// 强制获取属性
			// Type names are compared as strings, so primitives appear as "int" or "long" and
			// wrappers by their full names.
			String type = field.getType().getName();
			try {
				if (type.equals("java.lang.String")) {
					field.set(obj, rs.getString(columnIndex));
				} else if (type.equals("int") || type.equals("java.lang.Integer")) {
					field.set(obj, rs.getInt(columnIndex));
				} else if (type.equals("long") || type.equals("java.lang.Long")) {
					field.set(obj, rs.getLong(columnIndex));
				} else if (type.equals("boolean") || type.equals("java.lang.Boolean")) {
					field.set(obj, rs.getBoolean(columnIndex));
				} else if (type.equals("double") || type.equals("java.lang.Double")) {
					field.set(obj, rs.getDouble(columnIndex));
				} else if (type.equals("java.math.BigDecimal")) {
					field.set(obj, rs.getBigDecimal(columnIndex));
				} else if (type.equals("java.util.Date")) {
					// A java.util.Date field receives a Timestamp, which is a Date subclass and
					// keeps the time of day.
					field.set(obj, rs.getTimestamp(columnIndex));
				} else if (type.equals("java.sql.Date")) {
					field.set(obj, rs.getDate(columnIndex));
				} else if (type.equals("java.sql.Timestamp")) {
					field.set(obj, rs.getTimestamp(columnIndex));
				} else if (type.equals("org.joda.time.DateTime")) {
					Timestamp time = rs.getTimestamp(columnIndex);
					field.set(obj, null == time ? null : new DateTime(time));
				} else {
					// Other types are read as text. An enum field gets its constant through the
					// enum's static valueOf, so the text "Mysql" gives Mysql, while unknown text
					// makes valueOf throw and falls through to the setter.
					String valStr = rs.getString(columnIndex);
					Object valObj = valueOfObject(field.getType(), obj, valStr);
					if (null != valObj) {
						field.set(obj, valObj);
					} else {
						// The setter result is ignored; without a matching setX(String) the field
						// keeps its previous value.
						setOfObject(field, obj, valStr);
					}
				}
				// A wrapper such as Integer keeps SQL NULL as null rather than the getter's 0 or false.
				if (type.startsWith("java.lang.") && rs.wasNull()) {
					field.set(obj, null);
				}
			} catch (SQLException e) {
				// An SQLException only skips this field and the loop goes on, while reflection
				// errors from field.set leave the method and abort the rest of the row.
				LOGGER.debug(e.getMessage(), e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks only for valueOf(String) declared on clazz itself and invokes it with the entity as
	 * receiver, which a static method ignores; any failure, or a null result, gives null.
	 */
	private Object valueOfObject(Class<?> clazz, Object obj, String value) throws Exception {
		if (null == clazz || null == obj) {
			return null;
		}

		try {
			Method method = clazz.getDeclaredMethod("valueOf", String.class);
			if (null == method) {
				return null;
			}
			method.setAccessible(true);
			return method.invoke(obj, value);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds the setter name by upper-casing the first letter, so field status gives
	 * setStatus(String), looked up on the entity's own class; true only when the call succeeded.
	 */
	private boolean setOfObject(Field field, Object obj, String value) throws Exception {
		if (null == field || null == obj) {
			return false;
		}

		String name = field.getName();
		StringBuilder methodName = new StringBuilder("set");
		methodName.append(name.substring(0, 1).toUpperCase());
		methodName.append(name.substring(1));

		try {
			Method method = obj.getClass().getDeclaredMethod(methodName.toString(), String.class);
			if (null == method) {
				return false;
			}
			method.setAccessible(true);
			method.invoke(obj, value);
			return true;
		} catch (Exception err) {
			// 无此方法或调用失败
		}
		return false;
	}

}
