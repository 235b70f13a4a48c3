// Stand-in for Cloud Firestore's DocumentReference and DocumentSnapshot (com.google.firebase:firebase-firestore):
// reads and writes one document of the in-process store of FirebaseFirestore.kt.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

class DocumentReference internal constructor(private val db: FirebaseFirestore, internal val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(db, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(db.read(path))

    /** Replaces the whole document. */
    fun set(data: Map<String, Any?>): Task<Void> = db.commit(listOf(FirebaseFirestore.Write(path, data)))

    /** SetOptions.merge(): writes the given fields, keeps the others, creates the document if absent. */
    fun set(data: Map<String, Any?>, @Suppress("UNUSED_PARAMETER") options: SetOptions): Task<Void> =
        db.commit(listOf(FirebaseFirestore.Write(path, data, merge = true)))

    /** Fails with NOT_FOUND when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> = db.commit(listOf(FirebaseFirestore.Write(path, data, update = true)))

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    fun delete(): Task<Void> = db.commit(listOf(FirebaseFirestore.Write(path, null)))
}

/** data == null: the document does not exist, and every getter returns null. */
class DocumentSnapshot internal constructor(val id: String, internal val data: Map<String, Any?>?) {
    enum class ServerTimestampBehavior { ESTIMATE }

    fun exists() = data != null

    operator fun get(field: String): Any? = data?.get(field)

    fun getString(field: String) = typed<String>(field)

    fun getLong(field: String) = typed<Number>(field)?.toLong()

    fun getBoolean(field: String) = typed<Boolean>(field)

    fun getTimestamp(field: String) = typed<Timestamp>(field)

    /** Writes resolve server timestamps at once, so there is never a pending one to estimate. */
    fun getTimestamp(field: String, @Suppress("UNUSED_PARAMETER") behavior: ServerTimestampBehavior) = getTimestamp(field)

    // Like the real getters: a value of another type is an error, not null.
    private inline fun <reified T> typed(field: String): T? =
        get(field)?.let { it as? T ?: throw RuntimeException("Field '$field' is not a ${T::class.java.name}") }
}
