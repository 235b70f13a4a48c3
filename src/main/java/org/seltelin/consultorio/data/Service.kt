/*
 * Describes a service with a nullable price and an online flag.
 */
package org.seltelin.consultorio.data

data class Service(val name: String, val price: Long?, val online: Boolean)
