// Stand-in for Cloud Firestore's Query, CollectionReference and QuerySnapshot (com.google.firebase:firebase-firestore):
// queries over the in-process store of FirebaseFirestore.kt, with equality and range filters, ordering and limit.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val max: Long = Long.MAX_VALUE,
) {
    enum class Direction { ASCENDING, DESCENDING }

    private fun with(filter: ((Map<String, Any?>) -> Boolean)? = null, order: Pair<String, Direction>? = null, limit: Long = max) =
        Query(db, path, filters + listOfNotNull(filter), orders + listOfNotNull(order), limit)

    fun whereEqualTo(field: String, value: Any?): Query {
        val v = FirebaseFirestore.value(value, null, Timestamp.now())
        return with({ it.containsKey(field) && FirebaseFirestore.same(it[field], v) })
    }

    fun whereGreaterThanOrEqualTo(field: String, value: Any): Query = range(field, value) { it >= 0 }

    fun whereLessThanOrEqualTo(field: String, value: Any): Query = range(field, value) { it <= 0 }

    // A range filter matches only values of the bound's own type, as in Firestore.
    private fun range(field: String, value: Any, test: (Int) -> Boolean): Query {
        val v = FirebaseFirestore.value(value, null, Timestamp.now())
        return with({ it.containsKey(field) && FirebaseFirestore.rank(it[field]) == FirebaseFirestore.rank(v) && test(FirebaseFirestore.order(it[field], v)) })
    }

    /** Documents lacking the field are left out, as in Firestore. */
    fun orderBy(field: String, direction: Direction): Query = with(order = field to direction)

    fun limit(limit: Long): Query = with(limit = limit)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(db.query(this))

    /** Fires at once with the current result, then after every write that changes it. */
    fun addSnapshotListener(listener: (QuerySnapshot?, FirebaseFirestoreException?) -> Unit): ListenerRegistration = db.listen(this, listener)

    /** The documents of this collection (not of sub-collections) that pass, in order; called with the store's lock held. */
    internal fun select(docs: Map<String, Map<String, Any?>>): List<DocumentSnapshot> {
        val prefix = "$path/"
        val cmp = Comparator<Map.Entry<String, Map<String, Any?>>> { a, b ->
            for ((f, dir) in orders) {
                val c = FirebaseFirestore.order(a.value[f], b.value[f])
                if (c != 0) return@Comparator if (dir == Direction.DESCENDING) -c else c
            }
            a.key.compareTo(b.key).let { if (orders.lastOrNull()?.second == Direction.DESCENDING) -it else it }
        }
        return docs.entries
            .filter { (k, d) -> k.startsWith(prefix) && k.indexOf('/', prefix.length) < 0 && filters.all { it(d) } && orders.all { d.containsKey(it.first) } }
            .sortedWith(cmp)
            .take(max.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
            .map { DocumentSnapshot(it.key.substring(prefix.length), it.value) }
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(documentPath: String) = DocumentReference(db, "$path/$documentPath")

    /** Writes a new document under a generated 20-character id. */
    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val ref = document(FirebaseFirestore.newId())
        ref.set(data)
        return Tasks.forResult(ref)
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
