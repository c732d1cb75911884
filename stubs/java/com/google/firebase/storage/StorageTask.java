// Stand-in for Firebase Storage's task (Firebase is not served): a Task whose work on the bucket
// folder is done when it is handed out, so there is nothing left to cancel.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public abstract class StorageTask<T> extends Task<T> {
    private final Task<T> task;

    StorageTask(Task<T> task) { this.task = task; }

    public boolean isInProgress() { return !task.isComplete(); }

    /**
     * Firebase's cancel tries to stop a running task and returns true if it was cancelled; this
     * one always returns false.
     */
    public boolean cancel() { return false; }

    @Override public StorageTask<T> addOnCompleteListener(OnCompleteListener<T> l) { task.addOnCompleteListener(l); return this; }
    @Override public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> l) { task.addOnSuccessListener(l); return this; }
    @Override public StorageTask<T> addOnSuccessListener(Activity a, OnSuccessListener<? super T> l) { task.addOnSuccessListener(a, l); return this; }
    @Override public StorageTask<T> addOnSuccessListener(Executor e, OnSuccessListener<? super T> l) { task.addOnSuccessListener(e, l); return this; }
    @Override public StorageTask<T> addOnFailureListener(OnFailureListener l) { task.addOnFailureListener(l); return this; }
    @Override public StorageTask<T> addOnFailureListener(Activity a, OnFailureListener l) { task.addOnFailureListener(a, l); return this; }
    @Override public StorageTask<T> addOnFailureListener(Executor e, OnFailureListener l) { task.addOnFailureListener(e, l); return this; }
    @Override public Exception getException() { return task.getException(); }
    @Override public T getResult() { return task.getResult(); }
    @Override public <X extends Throwable> T getResult(Class<X> c) throws X { return task.getResult(c); }
    @Override public boolean isCanceled() { return task.isCanceled(); }
    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
}
