package org.seltelin.consultorio.ui

// Maps a lazy list index to the content type of the item at that index.
class PendingItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Index must fall within items; contentType is called with the element at that index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
