// Stand-in for Firebase Storage's download as a stream (Firebase is not served), as FirebaseUI's
// Glide loader (firebase-ui-storage) reads a StorageReference.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.InputStream;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {
    /**
     * Firebase's snapshot also reports bytes transferred and the total byte count; this one holds
     * only the stream.
     */
    public static class TaskSnapshot {
        private final InputStream stream;

        TaskSnapshot(InputStream stream) { this.stream = stream; }

        public InputStream getStream() { return stream; }
    }

    StreamDownloadTask(Task<TaskSnapshot> task) { super(task); }
}
