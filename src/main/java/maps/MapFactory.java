package maps;

import java.util.HashMap;
import java.util.Map;

/**
 * Small maps for React Native's exported constants.
 */
public class MapFactory {
    public static <K, V> Map<K, V> singleEntry(K key, V value) {
        Map<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static <K, V> Map<K, V> threeEntries(K k1, V v1, K k2, V v2, K k3, V v3) {
        Map<K, V> map = singleEntry(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        return map;
    }
}
