/*
 * Calls Repo directly, with only the StandIns rule and no activity, to check profile lookup and
 * the live appointments list.
 */
package org.seltelin.consultorio

import com.google.firebase.Timestamp
import java.time.Instant
import java.time.temporal.ChronoUnit.DAYS
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import org.seltelin.consultorio.data.Appt
import org.seltelin.consultorio.data.Repo
import standin.Seed

/** The data rules the screens rest on, through Repo and the Firestore stand-in. */
@RunWith(AppTestRunner::class)
class RepoTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun findProfileIsNullWithoutAnOwnerOrItsProfile() = runBlocking<Unit> {
        assertEquals(Seed.PROFILE_ID, Repo.findProfile(Seed.PRO_UID)?.id)
        // An account the seed gives no profile gets null.
        assertNull(Repo.findProfile(Seed.PENDING_UID))
        db.collection("professionalProfiles").document(Seed.PROFILE_ID).delete()
        // With the profile document deleted, the professional's own lookup also yields null.
        assertNull(Repo.findProfile(Seed.PRO_UID))
    }

    @Test
    fun appointmentsFlowIsSortedByStartAndFollowsWrites() {
        val got = ArrayList<List<Appt>>()
        // The Unconfined dispatcher starts collecting at once on this thread; each emitted list is
        // appended to got.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { Repo.appointments(Seed.PROFILE_ID).collect { got += it } }
        ShadowLooper.idleMainLooper()
        val first = got.last()
        assertEquals(7, first.size)
        assertEquals(first.sortedBy { it.start }.map { it.id }, first.map { it.id })

        db.collection("appointments").document("citaVieja01").set(mapOf("profileId" to Seed.PROFILE_ID,
            "patientName" to "Rosa Vega", "status" to "completed", "startAt" to Timestamp(Date.from(Instant.now().minus(20, DAYS)))))
        db.collection("appointments").document(Seed.APPT_PENDING).update("status", "cancelled")
        ShadowLooper.idleMainLooper()
        val now = got.last()
        // Started 20 days ago, the new appointment sorts before every seeded one, and the
        // cancelled one stays in the list in its old place.
        assertEquals(listOf("citaVieja01") + first.map { it.id }, now.map { it.id })
        assertEquals("cancelled", now.first { it.id == Seed.APPT_PENDING }.status)
        job.cancel()
    }
}
