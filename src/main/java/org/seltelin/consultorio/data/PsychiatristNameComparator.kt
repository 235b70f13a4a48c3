/*
 * Orders psychiatrists by name, using compareValues on the name field.
 */
package org.seltelin.consultorio.data

class PsychiatristNameComparator : Comparator<Psychiatrist> {
    override fun compare(a: Psychiatrist, b: Psychiatrist): Int = compareValues(a.name, b.name)
}
