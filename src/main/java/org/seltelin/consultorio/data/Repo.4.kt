package org.seltelin.consultorio.data

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await
import java.security.SecureRandom
import java.util.Base64

object Repo {
    suspend fun loadProfile(profileId: String): Profile =
        db.collection("professionalProfiles").document(profileId).get().await().toProfile()

    suspend fun saveProfile(p: Profile) {
        // Até 10 serviços com nome; preço ausente vira 0.
        val cleanServices = p.services.filter { it.name.isNotBlank() }.take(10)
            .map { mapOf("name" to it.name.trim().take(80), "price" to (it.price ?: 0L), "online" to it.online) }
        // priceFrom é derivado: menor preço positivo entre os serviços.
        val consultationPrices = p.services.mapNotNull { it.price }.filter { it > 0 }
        // Prices [null, 0, 150, 90] give 90; with no positive price it is 0.
        val derivedPriceFrom = consultationPrices.minOrNull() ?: 0L
        // update() fails if the profile document does not exist. minNotice is clamped, e.g. 5
        // becomes 15.
        db.collection("professionalProfiles").document(p.id).update(mapOf(
            "displayName" to p.name.trim().take(140), "specialty" to p.specialty.trim().take(220),
            "area" to p.area.trim().take(180), "address" to p.address.trim().take(240),
            "modality" to p.modality.take(3), "bio" to p.bio.trim().take(1200),
            "topics" to p.topics.take(8),
            "services" to cleanServices, "priceFrom" to derivedPriceFrom,
            "acceptsBookings" to p.acceptsBookings,
            "schedule" to mapOf("days" to p.schedule.days.sorted(), "start" to p.schedule.start,
                "end" to p.schedule.end, "slotMinutes" to p.schedule.slotMinutes,
                "skip" to p.schedule.skip.take(40),
                "minNotice" to p.schedule.minNotice.coerceIn(15, 2880)),
            // Agendamento por telefone só vale com um telefone preenchido.
            "phone" to p.phone.trim().take(30),
            "acceptsPhoneBooking" to (p.acceptsPhoneBooking && p.phone.isNotBlank()),
            "paymentMethods" to p.paymentMethods.take(5), "paymentNotes" to p.paymentNotes.trim().take(200),
            "updatedAt" to FieldValue.serverTimestamp()
        )).await()
        // Mantém o feed de calendário em sincronia; falhas são ignoradas.
        runCatching { syncFeed(p.id) }
    }

    suspend fun loadPrivate(profileId: String): PrivateData {
        val d = db.collection("professionalPrivate").document(profileId).get().await()
        // Missing fields become empty strings, so a blank feedToken means no token yet.
        return PrivateData(d.getString("whatsapp").orEmpty(), d.getString("callLink").orEmpty(),
            d.getString("callPlatform").orEmpty(), d.getString("feedToken").orEmpty(),
            d.getString("icsUrl").orEmpty())
    }
    suspend fun savePrivate(profileId: String, values: Map<String, Any>) {
        // Merge keeps fields not in values and creates the document if absent.
        db.collection("professionalPrivate").document(profileId).set(
            values + ("updatedAt" to FieldValue.serverTimestamp()), SetOptions.merge()).await()
    }

    /**
     * Garante um token opaco para o feed de calendário. Com [rotate], gera um novo token e
     * apaga o feed associado ao token antigo. Retorna o token.
     */
    suspend fun ensureFeedToken(profileId: String, rotate: Boolean = false): String {
        val current = loadPrivate(profileId).feedToken
        if (current.isNotBlank() && !rotate) return current
        val bytes = ByteArray(24).also { SecureRandom().nextBytes(it) }
        // 24 random bytes give a 32-character URL-safe token without padding, usable as a document
        // id.
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        savePrivate(profileId, mapOf("feedToken" to token))
        runCatching { syncFeed(profileId) }
        val old = current
        // The old feed is deleted only after the new token is saved and synced, so a feed always
        // exists. A failed delete is ignored and may leave the old document behind.
        if (old.isNotBlank() && rotate) runCatching { db.collection("calendarFeeds").document(old).delete().await() }
        return token
    }

}
