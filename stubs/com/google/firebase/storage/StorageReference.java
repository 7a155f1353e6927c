// Stand-in for the Firebase Storage client: keeps its files in the running process.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/** A '/'-separated path in the shared file store; "" is the root. */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference getRoot() {
        return new StorageReference("");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Stores the stream's bytes here, read when the task runs. */
    public UploadTask putStream(final InputStream stream) {
        return new UploadTask(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            FirebaseStorage.files.put(path, bytes.toByteArray());
            return new UploadTask.TaskSnapshot(path, bytes.size());
        });
    }

    /** Writes the bytes stored here to the file; fails when nothing is stored here. */
    public FileDownloadTask getFile(final File destination) {
        return new FileDownloadTask(() -> {
            byte[] bytes = stored();
            try (FileOutputStream out = new FileOutputStream(destination)) {
                out.write(bytes);
            }
            return new FileDownloadTask.TaskSnapshot();
        });
    }

    /** Removes the bytes stored here; fails when nothing is stored here. */
    public Task<Void> delete() {
        return new Task<>(() -> {
            stored();
            FirebaseStorage.files.remove(path);
            return null;
        });
    }

    private byte[] stored() throws FileNotFoundException {
        byte[] bytes = FirebaseStorage.files.get(path);
        if (bytes == null) {
            throw new FileNotFoundException("Nothing is stored at " + path);
        }
        return bytes;
    }
}
