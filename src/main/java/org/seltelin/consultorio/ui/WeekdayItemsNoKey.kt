package org.seltelin.consultorio.ui

/** Chave/tipo padrao: nenhum. */
object WeekdayItemsNoKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, whatever the argument, including null.
     */
    override fun invoke(item: Any?) = null
}
