package com.dravilin.util;

import java.util.HashMap;

/**
 * The cache of loaded resources (images) kept by RBResourceManager, keyed by resource name. A
 * name whose loading failed is kept with a null value, so it is not tried again.
 */
public class ResourceHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public ResourceHashMap(int initialCapacity) {
		super(initialCapacity);
	}
}
