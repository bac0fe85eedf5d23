/*
 * Runs a callback on every map entry with its key and value, or also with the live entry-set
 * iterator; a null map or callback does nothing.
 */
package center.tech.zlsg.common.util;

import java.util.Iterator;
import java.util.Map;

public class ForEach {

    public static <K,V> void map(Map<K, V> map, OnMapEach<K, V> each){
        if(null == map || null == each) return;
        for (Map.Entry<K, V> entry : map.entrySet()) {
            each.each(entry.getKey(), entry.getValue());
        }
    }

    public static <K,V> void map(Map<K, V> map, OnIteEach<K,V> each){
        if(null == map || null == each) return;
        Iterator<Map.Entry<K, V>> ite = map.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry<K,V> _entry = ite.next();
            // The callback may call ite.remove() to drop the current entry during the loop.
            each.each(ite, _entry.getKey(), _entry.getValue());
        }
    }

    public interface OnMapEach<K,V>{
        void each(K key, V val);
    }

    public interface OnIteEach<K,V>{
        void each(Iterator ite, K key, V val);
    }

}
