/*
 * Declares a plain enum of five named Art values, without behavior.
 */
package org.seltelin.consultorio.ui

enum class Art { Sofas, Community, Search, Breathe, Book }
