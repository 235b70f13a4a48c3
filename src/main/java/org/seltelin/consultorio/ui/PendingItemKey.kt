package org.seltelin.consultorio.ui

// Maps a lazy list index to the key of the item at that index.
class PendingItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Index must fall within items; key is called with the element at that index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
