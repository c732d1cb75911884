// Stand-in for Firebase Storage's download to a file (Firebase is not served).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    public static class TaskSnapshot {}

    FileDownloadTask(Task<TaskSnapshot> task) { super(task); }
}
