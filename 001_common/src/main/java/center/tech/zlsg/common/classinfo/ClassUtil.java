/*
 * Reflection helpers that look up fields and methods across a class and its superclasses, and test
 * for primitive or wrapper types. getFields and getMethod both walk up the superclass chain and
 * stop at Object. Before returning them, they make the members they find through declared lookups
 * accessible.
 */
package center.tech.zlsg.common.classinfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes","unchecked"})
public class ClassUtil {
    /**
     * 获取类的声明字段
     * @param clazz
     * @param isContainSuper
     * @return
     */
    public static Map<String,Field> getFields(Class<?> clazz,boolean isContainSuper){
        Map<String,Field> res=new HashMap<>();
        if(Object.class.equals(clazz)){
            return res;
        }
        Field[] fields= clazz.getDeclaredFields();
        for(Field _f:fields){
            _f.setAccessible(true);
            res.put(_f.getName(), _f);
        }
        if(isContainSuper){
            Class<?> superClass=clazz.getSuperclass();
            Map<String,Field> superFields=getFields(superClass,isContainSuper);
            // putIfAbsent keeps the subclass field when a superclass declares the same name, so on
            // clashes the map holds the most derived field; Object's own fields are never
            // included.
            superFields.forEach(res::putIfAbsent);
        }
        return res;
    }

    /**
     * 判断是否是基本类型
     * @param clazz
     * @return
     */
    public static boolean isPrimitive(Class<?> clazz){
        boolean _base=clazz.isPrimitive();
        boolean _class=false;
        if(!_base){
            try{
                // Wrapper classes such as Integer expose a public static TYPE field holding their
                // primitive class, so Integer gives true; classes without it throw, the exception
                // is ignored and the result stays false.
                Class _typeClass=(Class)clazz.getField("TYPE").get(null);
                _class=_typeClass.isPrimitive();
            }catch(Exception e){}
        }
        return _base||_class;
    }

    /**
     * 获取方法
     * @param clazz 对象类
     * @param name 方法名
     * @param parameterTypes 参数类型
     * @return
     */
    public static Method getMethod(Class<?> clazz,String name,Class<?>...parameterTypes){
        if(clazz==null||Object.class.equals(clazz)){
            return null;
        }
        try{
            Method method;
            try{
                // This lookup sees only public methods but includes inherited ones, so a public
                // match anywhere up the chain returns at once without setAccessible.
                method=clazz.getMethod(name,parameterTypes);
            }catch(NoSuchMethodException e){
                method=null;
            }
            if(method!=null){
                return method;
            }
            //获取包含非public修饰的方法
            try{
                method=clazz.getDeclaredMethod(name,parameterTypes);
            }catch(NoSuchMethodException e){
                method=null;
            }
            if(method==null){
                // Neither lookup matched on this class, so the search repeats on the superclass
                // until it reaches Object or null, which return null.
                return getMethod(clazz.getSuperclass(),name,parameterTypes);
            }
            method.setAccessible(true);
            return method;
        }catch(Exception e){
            return null;
        }
    }
}
