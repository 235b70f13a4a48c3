package org.seltelin.consultorio.ui

/** Default `contentType` lambda of `items`: always null. */
object DefaultContentType : Function1<Any?, Nothing?> {
    /**
     * The argument is ignored; every item gets null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
