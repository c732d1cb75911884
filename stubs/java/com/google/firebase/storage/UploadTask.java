// Stand-in for Firebase Storage's upload (Firebase is not served).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    /**
     * Empty here; Firebase's snapshot reports bytes transferred, the total and the uploaded file's
     * metadata.
     */
    public static class TaskSnapshot {}

    UploadTask(Task<TaskSnapshot> task) { super(task); }
}
