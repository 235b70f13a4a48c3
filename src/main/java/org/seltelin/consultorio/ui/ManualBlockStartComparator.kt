/*
 * Orders ManualBlock values ascending by start; equal starts compare as zero.
 */
package org.seltelin.consultorio.ui

import org.seltelin.consultorio.data.ManualBlock

class ManualBlockStartComparator : Comparator<ManualBlock> {
    override fun compare(a: ManualBlock, b: ManualBlock) = a.start.compareTo(b.start)
}
