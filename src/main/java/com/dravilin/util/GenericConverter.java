/*
 * Copies maps and sets into new collections retyped to V, keeping insertion order only for linked
 * inputs.
 */
package com.dravilin.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GenericConverter<V> {

    /**
     * The (V) cast is erased and unchecked, so a wrong value type fails only later, where it is
     * read as V; non-linked maps, sorted ones included, become HashMaps.
     */
    @SuppressWarnings("unchecked")
    public <K,E> Map<K,V> castMap(Map<K,E> map) {
        Map<K,V> ret = null;
        if (map instanceof LinkedHashMap) {
            ret = new LinkedHashMap<K,V>();
        } else {
            ret = new HashMap<K,V>();
        }
        for (K key : map.keySet()) {
            ret.put(key, (V) map.get(key));
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    public <E> Set<V> castSet(Set<E> set) {
        Set<V> ret = null;
        if (set instanceof LinkedHashSet) {
            ret = new LinkedHashSet<V>();
        } else {
            ret = new HashSet<V>();
        }
        for (E element : set) {
            ret.add((V) element);
        }
        return ret;
    }

}
