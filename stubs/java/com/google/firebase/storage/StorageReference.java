// Stand-in for Firebase Storage's StorageReference (Firebase is not served): a path in the bucket
// folder of FirebaseStorage. The work is done when the call returns; its listeners run on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    /** Without leading or trailing slash; empty for the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, joined);
    }

    public String getName() { return path.substring(path.lastIndexOf('/') + 1); }

    public String getPath() { return "/" + path; }

    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(copy(file(), destination, new FileDownloadTask.TaskSnapshot()));
    }

    public UploadTask putFile(Uri uri) {
        // Only a Uri with a file path reaches a file here. Firebase also uploads from content
        // Uris.
        return new UploadTask(copy(new File(uri.getPath()), file(), new UploadTask.TaskSnapshot()));
    }

    public StreamDownloadTask getStream() {
        Task<StreamDownloadTask.TaskSnapshot> task;
        try {
            task = Tasks.forResult(new StreamDownloadTask.TaskSnapshot(new FileInputStream(file())));
        } catch (IOException e) {
            task = Tasks.forException(notFound());
        }
        return new StreamDownloadTask(task);
    }

    public Task<Void> delete() {
        return file().isFile() && file().delete() ? Tasks.forResult(null) : Tasks.forException(notFound());
    }

    /** The files directly under this path. */
    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        File[] files = file().listFiles(File::isFile);
        // Subfolders are not listed as prefixes, as Firebase would list them.
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) items.add(child(f.getName()));
        }
        return Tasks.forResult(new ListResult(items));
    }

    @Override public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override public int hashCode() { return path.hashCode(); }

    private File file() { return new File(storage.root, path); }

    /**
     * This is a plain FirebaseException. Firebase gives a StorageException whose code marks the
     * object as not found.
     */
    private FirebaseException notFound() { return new FirebaseException("Object does not exist at location."); }

    private <T> Task<T> copy(File from, File to, T snapshot) {
        if (!from.isFile()) return Tasks.forException(notFound());
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(snapshot);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
