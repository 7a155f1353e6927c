// Stand-in for the Firebase Storage client: keeps its files in the running process.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

/** The upload started by StorageReference.putStream. */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask(Callable<TaskSnapshot> work) {
        super(work);
    }

    /** What a finished upload reports. */
    public static class TaskSnapshot {

        private final String path;
        private final long sizeBytes;

        TaskSnapshot(String path, long sizeBytes) {
            this.path = path;
            this.sizeBytes = sizeBytes;
        }

        /** An address naming the stored file; nothing serves it outside the process. */
        public Uri getDownloadUrl() {
            return new Uri.Builder().scheme("memory").path(path).build();
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(sizeBytes);
        }
    }
}
