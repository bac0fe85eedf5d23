/*
 * Maps each class to its fields, inherited ones included, built once by ClassUtil.getFields and
 * kept in a static concurrent map that every caller shares.
 */
package center.tech.zlsg.common.classinfo;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类字段缓存
 */
public class ClassInfoCache {
	private static final Map<Class<?>, Map<String, Field>> m_fields = new ConcurrentHashMap<>();

	/**
	 * 类的全部字段，含父类字段
	 */
	public static Map<String, Field> getAllFields(Class<?> clazz) {
		return m_fields.computeIfAbsent(clazz, c -> ClassUtil.getFields(c, true));
	}
}
