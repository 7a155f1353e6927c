// Stand-in for the Firebase Realtime Database client: keeps its data in the running process.
package com.google.firebase.database;

/** A '/'-separated path in the shared tree; "" is the root. */
public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference("");
    }

    /** Replaces the node with the value (the app stores Strings); null removes it. */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, value);
    }

    public void removeValue() {
        FirebaseDatabase.write(path, null);
    }

    /**
     * Answers once, on the main looper, with the node as it is then: like the client's local view,
     * it includes the writes made after the request.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(
                () -> listener.onDataChange(new DataSnapshot(FirebaseDatabase.get(FirebaseDatabase.root, path))));
    }

    /** Answers with the node as it is now, then after every change at or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.watch(path, listener);
        return listener;
    }

    /** Stops a listener added here with addValueEventListener; it gets no answer after this. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unwatch(path, listener);
    }
}
