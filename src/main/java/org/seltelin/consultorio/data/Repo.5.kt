package org.seltelin.consultorio.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import java.time.Instant
import java.util.Date
import kotlinx.coroutines.tasks.await

object Repo {

    // ---- Horario ocupado + bloqueos manuales ------------------------

    /** Lee el doc de professionalBusy como [Busy]; vacío si el doc no existe. */
    suspend fun loadBusy(profileId: String): Busy {
        val d = db.collection("professionalBusy").document(profileId).get().await()
        if (!d.exists()) return Busy()
        fun long(v: Any?) = (v as? Number)?.toLong()
        val blocks = (d.get("blocks") as? List<*>)?.mapNotNull { long(it) } ?: emptyList()
        val manual = (d.get("manual") as? List<*>)?.mapNotNull { e ->
            val m = e as? Map<*, *> ?: return@mapNotNull null
            // Entries without a numeric start or end are skipped; a missing label becomes "".
            ManualBlock(long(m["start"]) ?: return@mapNotNull null, long(m["end"]) ?: return@mapNotNull null, m["label"] as? String ?: "")
        } ?: emptyList()
        val weekly = (d.get("weekly") as? List<*>)?.mapNotNull { e ->
            val m = e as? Map<*, *> ?: return@mapNotNull null
            WeeklyBlock((m["day"] as? Number)?.toInt() ?: return@mapNotNull null, m["start"] as? String ?: return@mapNotNull null, m["end"] as? String ?: return@mapNotNull null)
        } ?: emptyList()
        val syncedAt = d.getTimestamp("syncedAt")?.toDate()?.toInstant()
        return Busy(blocks, manual, weekly, syncedAt)
    }

    /** Reemplaza los bloqueos manuales. Tope de 100, solo futuros. */
    suspend fun saveManual(profileId: String, manual: List<ManualBlock>) {
        val cur = loadBusy(profileId)
        // Every other field comes from the current document because writeBusy rewrites all of it.
        writeBusy(profileId, cur.blocks, manual, false, cur.syncedAt, cur.weekly)
    }

    /** Reemplaza los horarios fijos semanales. Tope 150. */
    suspend fun saveWeekly(profileId: String, weekly: List<WeeklyBlock>) {
        val cur = loadBusy(profileId)
        writeBusy(profileId, cur.blocks, cur.manual, false, cur.syncedAt, weekly)
    }

    /** Reescribe el doc completo de professionalBusy. Con [synced] = true, syncedAt
     *  toma la hora del servidor; si no, se conserva [keepSynced] cuando lo hay.
     *  Sin [weekly], se mantienen los horarios semanales guardados (vacío si la
     *  lectura falla). */
    private suspend fun writeBusy(
        profileId: String, blocks: List<Long>, manual: List<ManualBlock>,
        synced: Boolean, keepSynced: Instant?, weekly: List<WeeklyBlock>? = null,
    ) {
        // A failed read here yields an empty list, which overwrites the saved weekly schedule.
        val w = weekly ?: runCatching { loadBusy(profileId).weekly }.getOrDefault(emptyList())
        val data = mutableMapOf<String, Any>(
            "weekly" to w.take(150).map { mapOf("day" to it.day.toLong(), "start" to it.start, "end" to it.end) },
            "blocks" to blocks.take(1200),
            "manual" to manual.filter { it.end > System.currentTimeMillis() }.take(100)
                .map { mapOf("start" to it.start, "end" to it.end, "label" to it.label.take(60)) },
            "updatedAt" to FieldValue.serverTimestamp(),
        )
        // With synced false and no keepSynced, syncedAt is not written and the stored value is
        // lost.
        when {
            synced -> data["syncedAt"] = FieldValue.serverTimestamp()
            keepSynced != null -> data["syncedAt"] = Timestamp(Date.from(keepSynced))
        }
        // set() without merge replaces the whole document, so any field left out of data is
        // removed, including syncedAt.
        db.collection("professionalBusy").document(profileId).set(data).await()
    }

}
