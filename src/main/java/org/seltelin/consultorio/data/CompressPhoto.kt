package org.seltelin.consultorio.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reduce la foto a 512 px por lado como máximo y la devuelve como JPEG en base64, con su tipo MIME. */
suspend fun compressPhoto(ctx: Context, uri: Uri): Pair<String, String> = withContext(Dispatchers.IO) {
    val src = ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        ?: throw IllegalStateException("No se pudo leer la imagen.")
    val scale = minOf(1f, 512f / maxOf(src.width, src.height))
    val img = Bitmap.createScaledBitmap(src, maxOf(1, (src.width * scale).toInt()), maxOf(1, (src.height * scale).toInt()), true)
    val out = ByteArrayOutputStream()
    img.compress(Bitmap.CompressFormat.JPEG, 85, out)
    Base64.getEncoder().encodeToString(out.toByteArray()) to "image/jpeg"
}
