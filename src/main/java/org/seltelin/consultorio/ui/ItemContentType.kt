package org.seltelin.consultorio.ui

import org.seltelin.consultorio.data.Appt

/** Maps an index to the `contentType` of `items[index]`. */
class ItemContentType(
    private val contentType: Function1<Appt, Any?>,
    private val items: List<Appt>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws IndexOutOfBoundsException; null is allowed.
     */
    override fun invoke(index: Int) = contentType(items.get(index))
}
