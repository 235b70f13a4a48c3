// Stand-in for Cloud Firestore's client (com.google.firebase:firebase-firestore, not served here): an in-process
// document store with the members the app calls. Documents live in memory under their full path; writes apply
// at once and complete their Task; query listeners are told on the main looper, as the real client does.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.security.SecureRandom
import java.util.Date

class FirebaseFirestore private constructor() {
    private val docs = HashMap<String, Map<String, Any?>>()  // "coll/id[/sub/id…]" -> fields
    private val watches = ArrayList<Watch>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    /** The batch's writes apply together, or none does. */
    fun runBatch(body: (WriteBatch) -> Unit): Task<Void> = WriteBatch(this).also(body).commit()

    /** data == null deletes; update needs an existing document; merge keeps fields not written. */
    internal class Write(val path: String, val data: Map<String, Any?>?, val merge: Boolean = false, val update: Boolean = false)

    internal fun commit(writes: List<Write>): Task<Void> = synchronized(this) {
        val now = Timestamp.now()
        val staged = LinkedHashMap<String, Map<String, Any?>?>()
        for (w in writes) {
            val old = if (w.path in staged) staged[w.path] else docs[w.path]
            staged[w.path] = when {
                w.data == null -> null
                w.update && old == null -> return Tasks.forException(FirebaseFirestoreException(
                    "NOT_FOUND: No document to update: ${w.path}", FirebaseFirestoreException.Code.NOT_FOUND))
                else -> fields(if (w.update || w.merge) old.orEmpty() else emptyMap(), w.data, now, w.merge)
            }
        }
        staged.forEach { (p, d) -> if (d == null) docs.remove(p) else docs[p] = d }
        watches.toList().forEach { it.check() }
        Tasks.forResult(null)
    }

    internal fun read(path: String) = synchronized(this) { DocumentSnapshot(path.substringAfterLast('/'), docs[path]) }

    internal fun query(q: Query) = synchronized(this) { QuerySnapshot(q.select(docs)) }

    internal fun listen(q: Query, listener: (QuerySnapshot?, FirebaseFirestoreException?) -> Unit): ListenerRegistration =
        synchronized(this) { Watch(q, listener).also { watches += it; it.check() } }

    /** Stand-in only: empties the store and drops every listener (used by standin.Seed). */
    internal fun reset() = synchronized(this) { docs.clear(); watches.clear() }

    private inner class Watch(val q: Query, val listener: (QuerySnapshot?, FirebaseFirestoreException?) -> Unit) : ListenerRegistration {
        private var last: List<Pair<String, Map<String, Any?>?>>? = null

        /** Called with the lock held: tells the listener when the query's result differs from the last one sent. */
        fun check() {
            val result = q.select(docs)
            val key = result.map { it.id to it.data }
            if (key == last) return
            last = key
            Handler(Looper.getMainLooper()).post {
                if (synchronized(this@FirebaseFirestore) { this in watches }) listener(QuerySnapshot(result), null)
            }
        }

        override fun remove() { synchronized(this@FirebaseFirestore) { watches.remove(this) } }
    }

    companion object {
        private val instance = FirebaseFirestore()
        private val random = SecureRandom()
        private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        @JvmStatic fun getInstance() = instance

        internal fun newId() = String(CharArray(20) { ID_CHARS[random.nextInt(ID_CHARS.length)] })

        /** Writes new over old field by field; deep (set with merge) also merges nested maps. */
        @Suppress("UNCHECKED_CAST")
        private fun fields(old: Map<String, Any?>, new: Map<String, Any?>, now: Timestamp, deep: Boolean): Map<String, Any?> {
            val out = LinkedHashMap(old)
            for ((k, v) in new) {
                val o = old[k]
                out[k] = if (deep && v is Map<*, *> && o is Map<*, *>) fields(o as Map<String, Any?>, v as Map<String, Any?>, now, true)
                else value(v, o, now)
            }
            return out
        }

        /** A value as Firestore stores and returns it; old is the field's current value (for arrayRemove). */
        internal fun value(v: Any?, old: Any?, now: Timestamp): Any? = when (v) {
            null, is String, is Boolean, is Long, is Double, is Timestamp -> v
            is Int, is Short, is Byte -> (v as Number).toLong()
            is Float -> v.toDouble()
            is Date -> Timestamp(v)
            is FieldValue.ServerTimestamp -> now
            is FieldValue.ArrayRemove -> v.elements.map { value(it, null, now) }
                .let { rm -> (old as? List<*>).orEmpty().filter { e -> rm.none { same(it, e) } } }
            is Map<*, *> -> v.entries.associate { (k, x) ->
                (k as? String ?: throw IllegalArgumentException("Map keys must be strings")) to value(x, null, now) }
            is List<*> -> v.map { value(it, null, now) }
            else -> throw IllegalArgumentException("Unsupported type: ${v.javaClass.name}")
        }

        internal fun same(a: Any?, b: Any?) =
            if (a is Number && b is Number && (a is Double || b is Double)) a.toDouble() == b.toDouble() else a == b

        internal fun rank(v: Any?) = when (v) {
            null -> 0; is Boolean -> 1; is Number -> 2; is Timestamp -> 3; is String -> 4; is List<*> -> 5; else -> 6
        }

        /** Firestore's value order: by type first (null, booleans, numbers, timestamps, strings, arrays, maps), then by value. */
        internal fun order(a: Any?, b: Any?): Int {
            val r = rank(a).compareTo(rank(b))
            if (r != 0) return r
            return when (a) {
                is Boolean -> a.compareTo(b as Boolean)
                is Number -> if (a is Long && b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
                is Timestamp -> a.compareTo(b as Timestamp)
                is String -> a.compareTo(b as String)
                is List<*> -> (b as List<*>).let { l -> a.zip(l).map { (x, y) -> order(x, y) }.firstOrNull { it != 0 } ?: a.size.compareTo(l.size) }
                else -> 0
            }
        }
    }
}
