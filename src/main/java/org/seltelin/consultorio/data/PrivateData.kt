package org.seltelin.consultorio.data

/** Datos privados del perfil (professionalPrivate/{profileId}); los campos ausentes llegan como "". */
data class PrivateData(
    val whatsapp: String,
    val callLink: String,
    val callPlatform: String,
    val feedToken: String,
    val icsUrl: String,
)
