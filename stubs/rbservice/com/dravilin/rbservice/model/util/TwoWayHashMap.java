package com.dravilin.rbservice.model.util;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A HashMap that also finds the key of a value. Values are taken to be unique; where two keys hold
 * the same value, getKey() answers the one put last.
 */
public class TwoWayHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private HashMap<V, K> keysByValue = new HashMap<V, K>();

	@Override
	public V put(K key, V value) {
		V old = super.put(key, value);
		if (old != null && Objects.equals(key, this.keysByValue.get(old))) {
			this.keysByValue.remove(old);
		}
		this.keysByValue.put(value, key);
		return old;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public V remove(Object key) {
		V old = super.remove(key);
		if (old != null && Objects.equals(key, this.keysByValue.get(old))) {
			this.keysByValue.remove(old);
		}
		return old;
	}

	@Override
	public void clear() {
		super.clear();
		this.keysByValue.clear();
	}

	/** The key that holds the value, or null. */
	public K getKey(Object value) {
		return this.keysByValue.get(value);
	}
}
