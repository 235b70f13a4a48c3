package org.seltelin.consultorio.ui

/** Chave/tipo padrao: nenhum. */
object DateItemsNoKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no item gets its own key or type.
     */
    override fun invoke(item: Any?) = null
}
