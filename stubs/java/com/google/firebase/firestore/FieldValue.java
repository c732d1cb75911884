// Stand-in for Cloud Firestore's FieldValue (Firebase is not served): a change that the store
// applies to the field's stored value.
package com.google.firebase.firestore;

public class FieldValue {
    private final long increment;

    private FieldValue(long increment) { this.increment = increment; }

    public static FieldValue increment(long l) { return new FieldValue(l); }

    /** A number grows by the increment; anything else becomes the increment. */
    Object applyTo(Object old) {
        if (old instanceof Double) return (Double) old + increment;
        if (old instanceof Long) return (Long) old + increment;
        return increment;
    }
}
