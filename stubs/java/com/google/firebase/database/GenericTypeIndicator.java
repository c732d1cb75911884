// Stand-in for the Realtime Database's GenericTypeIndicator (Firebase is not served): names a generic value type.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {}
