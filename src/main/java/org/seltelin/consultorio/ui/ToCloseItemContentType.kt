package org.seltelin.consultorio.ui

// Maps a lazy list index to the content type of the item at that index.
class ToCloseItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws; contentType receives the item itself, not its index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
