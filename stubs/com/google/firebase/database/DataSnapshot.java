// Stand-in for the Firebase Realtime Database client: keeps its data in the running process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A node of the tree as it was when the snapshot was taken; null when the node is missing. */
public class DataSnapshot {

    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.get(node, path) != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.get(node, path));
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    /** The children in the sorted order of their keys. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Object child : ((Map<?, ?>) node).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    /** The leaf value, or null when missing; a node with children cannot become a value. */
    public <T> T getValue(Class<T> valueType) {
        if (node instanceof Map) {
            throw new DatabaseException("A node with children cannot be read as " + valueType.getName());
        }
        return valueType.cast(node);
    }
}
