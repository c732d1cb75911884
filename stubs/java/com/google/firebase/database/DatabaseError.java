// Stand-in for the Realtime Database's error (Firebase is not served).
package com.google.firebase.database;

public class DatabaseError {}
