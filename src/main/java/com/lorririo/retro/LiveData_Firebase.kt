/*
 * Exposes a Firebase database location as LiveData. The value listener is attached only while
 * there are active observers and is removed when they go away. Each snapshot is decoded with
 * either a Class or a GenericTypeIndicator, depending on which constructor was used.
 */
package com.lorririo.retro

import androidx.lifecycle.LiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener

internal class LiveData_Firebase<T> : LiveData<T> {
    private val reference: DatabaseReference
    /**
     * Exactly one of type and typeIndicator is non-null, set by the chosen constructor;
     * onDataChange relies on this to pick the decoder.
     */
    private val type: Class<T>?
    private val typeIndicator: GenericTypeIndicator<T>?

    constructor(
        reference: DatabaseReference,
        type: GenericTypeIndicator<T>
    ) {
        this.reference = reference
        this.type = null
        typeIndicator = type
    }

    constructor(
        reference: DatabaseReference,
        type: Class<T>
    ) {
        this.reference = reference
        this.type = type
        typeIndicator = null
    }

    private val listener = object : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            // Report the failure to observers as a null value
            value = null
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            value = if(type!=null) snapshot.getValue(type) else snapshot.getValue(typeIndicator!!)
        }
    }

    override fun onActive() {
        super.onActive()
        reference.addValueEventListener(listener)
    }

    override fun onInactive() {
        super.onInactive()
        reference.removeEventListener(listener)
    }

}
