// Stand-in for the Firebase Storage client: keeps its files in the running process.
package com.google.firebase.storage;

/** Facts about a stored file. */
public class StorageMetadata {

    private final long sizeBytes;

    StorageMetadata(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
