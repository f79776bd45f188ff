// Stand-in for the Hytale server API (not the real server): assets by key.
package com.hypixel.hytale.assetstore.map;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultAssetMap<K, T> {
    private final Map<K, T> assets = new ConcurrentHashMap<>();

    public T getAsset(K key) {
        return assets.get(key);
    }

    public void register(K key, T asset) {
        assets.putIfAbsent(key, asset);
    }
}
