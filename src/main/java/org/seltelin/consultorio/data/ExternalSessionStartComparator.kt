/*
 * Orders external sessions by ascending start, using compareValues on start.
 */
package org.seltelin.consultorio.data

class ExternalSessionStartComparator : Comparator<ExternalSession> {
    override fun compare(a: ExternalSession, b: ExternalSession): Int = compareValues(a.start, b.start)
}
