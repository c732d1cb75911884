// Stand-in for the Realtime Database's snapshot (Firebase is not served): a node's value as it was.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) { this.value = value; }

    /**
     * The value is only cast to the type. Firebase would also turn a stored map into an instance
     * of the class.
     */
    public <T> T getValue(Class<T> type) { return type.cast(value); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) { return (T) value; }
}
