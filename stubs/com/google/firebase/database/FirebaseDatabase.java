// Stand-in for the Firebase Realtime Database client: keeps its data in the running process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Entry point to the in-process database, which every instance shares. A node is a String leaf
 * or a sorted map of children, or null when missing. Nodes are never changed once stored: a
 * write copies the maps along its path, so a snapshot can keep the node it was given.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    static Object root;
    /** Paths and listeners added with addValueEventListener and not removed yet. */
    private static final List<SimpleEntry<String, ValueEventListener>> watchers = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Part of FirebaseAuth.resetBackend(): empties the tree and drops the value listeners. */
    public static void clearData() {
        root = null;
        watchers.clear();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** The node at the '/'-separated path below node, or null. */
    static Object get(Object node, String path) {
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Stores value (null removes) at path and tells every value listener whose node changed. */
    static void write(String path, Object value) {
        Object before = root;
        root = put(root, path.split("/"), 0, value);
        for (SimpleEntry<String, ValueEventListener> watcher : new ArrayList<>(watchers)) {
            Object node = get(root, watcher.getKey());
            if (!Objects.equals(get(before, watcher.getKey()), node)) {
                deliver(watcher.getValue(), node);
            }
        }
    }

    static void watch(String path, ValueEventListener listener) {
        watchers.add(new SimpleEntry<>(path, listener));
        deliver(listener, get(root, path));
    }

    static void unwatch(String path, ValueEventListener listener) {
        watchers.remove(new SimpleEntry<>(path, listener));
    }

    /** Hands the listener a snapshot of node on the main looper, unless it is removed by then. */
    static void deliver(final ValueEventListener listener, final Object node) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (watchers.stream().anyMatch(watcher -> watcher.getValue() == listener)) {
                listener.onDataChange(new DataSnapshot(node));
            }
        });
    }

    /** A copy of node with value at keys[i..]; maps left empty are dropped. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        while (i < keys.length && keys[i].isEmpty()) {
            i++;
        }
        if (i == keys.length) {
            return value;
        }
        if (value == null && !(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }
}
