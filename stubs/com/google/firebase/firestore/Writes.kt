// Stand-in for Cloud Firestore's WriteBatch, FieldValue, SetOptions, ListenerRegistration and
// FirebaseFirestoreException (com.google.firebase:firebase-firestore), used with FirebaseFirestore.kt.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException

class WriteBatch internal constructor(private val db: FirebaseFirestore) {
    private val writes = ArrayList<FirebaseFirestore.Write>()

    fun set(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        apply { writes += FirebaseFirestore.Write(documentRef.path, data) }

    internal fun commit(): Task<Void> = db.commit(writes)
}

/** Sentinels resolved when the write applies. */
abstract class FieldValue internal constructor() {
    internal object ServerTimestamp : FieldValue()
    internal class ArrayRemove(val elements: List<Any?>) : FieldValue()

    companion object {
        @JvmStatic fun serverTimestamp(): FieldValue = ServerTimestamp

        /** Removes every element equal to one of these from the stored array (an absent field becomes []). */
        @JvmStatic fun arrayRemove(vararg elements: Any?): FieldValue = ArrayRemove(elements.toList())
    }
}

class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()
        @JvmStatic fun merge() = MERGE
    }
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code { NOT_FOUND }
}
