package org.seltelin.consultorio.ui

// Content type factory that gives every item no content type.
object NoContentType : Function1<Any?, Nothing?> {
    /**
     * The item is ignored, so every element, null included, maps to null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
