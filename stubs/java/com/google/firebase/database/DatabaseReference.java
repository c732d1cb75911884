// Stand-in for the Realtime Database's reference (Firebase is not served): one node's value, which
// its listeners hear on the main thread when they are added. Nothing in the app reaches or writes a
// node, so it stays empty.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseReference {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<ValueEventListener> listeners = new CopyOnWriteArrayList<>();

    DatabaseReference() {}

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        DataSnapshot snapshot = new DataSnapshot(null);
        // Every listener hears one null value and nothing after that. Firebase also delivers each
        // later change to the node.
        mainThread.post(() -> { if (listeners.contains(listener)) listener.onDataChange(snapshot); });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) { listeners.remove(listener); }
}
