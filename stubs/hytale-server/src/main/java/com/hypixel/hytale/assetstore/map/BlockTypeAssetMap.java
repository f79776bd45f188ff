// Stand-in for the Hytale server API (not the real server): block types by numeric id, with the keys each asset pack owns.
package com.hypixel.hytale.assetstore.map;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BlockTypeAssetMap<K, T> {
    private final List<T> byIndex = new CopyOnWriteArrayList<>();
    private final Map<K, Integer> indexByKey = new ConcurrentHashMap<>();
    private final Map<String, Set<K>> keysByPack = new ConcurrentHashMap<>();

    public T getAsset(int index) {
        return index >= 0 && index < byIndex.size() ? byIndex.get(index) : null;
    }

    public Set<K> getKeysForPack(String packName) {
        return keysByPack.get(packName);
    }

    public Integer getIndex(K key) {
        return indexByKey.get(key);
    }

    /** Adds the asset under the next id, owned by the pack (none when null), and returns its id. */
    public synchronized int register(K key, T asset, String packName) {
        byIndex.add(asset);
        indexByKey.put(key, byIndex.size() - 1);
        if (packName != null) {
            keysByPack.computeIfAbsent(packName, p -> ConcurrentHashMap.newKeySet()).add(key);
        }
        return byIndex.size() - 1;
    }
}
