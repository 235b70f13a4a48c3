package org.seltelin.consultorio.ui

import org.seltelin.consultorio.data.Appt

/** Maps an index to the `key` of `items[index]`. */
class ItemKey(
    private val key: Function1<Appt, Any>,
    private val items: List<Appt>
) : Function1<Int, Any> {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = key(items.get(index))
}
