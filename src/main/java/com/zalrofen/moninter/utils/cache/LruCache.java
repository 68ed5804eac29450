/*
 * A LinkedHashMap kept in access order that evicts its eldest entry once the size goes past
 * capacity; the single-key operations are synchronized.
 */
package com.zalrofen.moninter.utils.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache holding at most capacity entries; adding one more drops the least recently used.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {

	private final int capacity;

	public LruCache(int capacity) {
		// Access order, so get moves an entry to the most recently used end.
		super(capacity + 1, 0.75f, true);
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each put. With capacity 2, putting a and b, reading a, then putting c
		// drops b, the least recently used.
		return size() > capacity;
	}

	// Images are read and written from worker threads as well as the UI thread.

	@Override
	public synchronized V get(Object key) {
		// Locked even for reads, because in access order a get relinks the entry, and two unlocked
		// gets could corrupt the map.
		return super.get(key);
	}

	@Override
	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	@Override
	public synchronized V remove(Object key) {
		return super.remove(key);
	}

	public synchronized void clearCache() {
		clear();
	}
}
