// Stand-in for the Firebase Storage client: keeps its files in the running process.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/** Entry point to the in-process file store, which every instance shares. */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    /** Stored bytes by '/'-separated path. */
    static final Map<String, byte[]> files = new HashMap<>();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Part of FirebaseAuth.resetBackend(): forgets every stored file. */
    public static void clearFiles() {
        files.clear();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
