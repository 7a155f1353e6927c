package com.bravilin.wifecoins;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen's lasting Firebase value listeners by name. Each name keeps one listener, so a repeated
 * sync replaces the one it added before, and removeAll ends them all when the screen goes.
 */
public class ValueListeners {
    private final Map<String, Runnable> removers = new HashMap<>();

    /**
     * Adds listener to ref under name, in place of the listener that name had before.
     */
    public void listen(String name, final DatabaseReference ref, ValueEventListener listener) {
        Runnable previous = removers.remove(name);
        if (previous != null) {
            previous.run();
        }
        final ValueEventListener added = ref.addValueEventListener(listener);
        removers.put(name, () -> ref.removeEventListener(added));
    }

    public void removeAll() {
        for (Runnable remover : removers.values()) {
            remover.run();
        }
        removers.clear();
    }
}
