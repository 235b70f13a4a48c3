/*
 * Builds the app's line-art icons as Compose ImageVectors on a 24×24 viewport. Each public
 * property hands one or more SVG path strings plus a list of (x, y, radius) dots to the private
 * icon builder. The builder strokes every path in black at a fixed width with round caps and
 * joins, then fills each dot with a positive radius as a solid black circle. Properties are lazy,
 * so a vector is built on first read and the same instance is returned afterwards.
 */
package org.seltelin.consultorio.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Catálogo de iconos vectoriales de trazo propio (24×24, trazo redondo, grosor uniforme).
 */
object AnxIcons {

    /** Construye un icono a partir de rutas SVG de trazo y puntos opcionales. */
    private fun icon(
        name: String,
        strokes: List<String>,
        dots: List<Triple<Float, Float, Float>>,
    ): ImageVector = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).apply {
        // Coordinates in every path string are in viewport units, so values fall between 0 and 24
        // whatever size the icon is drawn at. All strokes share the same 1.75 width, caps and
        // joins, which keeps line weight uniform across the catalogue.
        strokes.forEach { d ->
            addPath(
                pathData = addPathNodes(d),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.75f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        // Los puntos con radio 0 no se dibujan; el resto se rellena como un círculo de dos arcos.
        dots.filter { it.third > 0f }.forEach { (cx, cy, r) ->
            addPath(
                pathData = addPathNodes(
                    "M${cx - r} ${cy}a$r $r 0 1 0 ${2 * r} 0a$r $r 0 1 0 ${-2 * r} " +
                        "0Z",
                ),
                fill = SolidColor(Color.Black),
            )
        }
    }.build()

    /**
     * The default lazy mode is synchronized, so concurrent first reads still build the vector only
     * once.
     */
    val resumen: ImageVector by lazy {
        icon("resumen", listOf("M4.5 4.5h6v6h-6z", "M13.5 4.5h6v6h-6z", "M4.5 13.5h6v6h-6z"), listOf(Triple(16.5f, 16.5f, 3f)))
    }
    /**
     * A radius of 0 is dropped by the dot filter, so this icon is made of its two strokes only.
     * The same holds for agenda, salir, unirse and persona.
     */
    val chat: ImageVector by lazy {
        icon("chat", listOf("M20 11.5a8 8 0 0 1-11.6 7.1L4 20l1.3-3.9A8 8 0 1 1 20 11.5Z", "M8.5 11.5h7"), listOf(Triple(16.5f, 11.5f, 0f)))
    }
    /**
     * The second bubble path stays open and stops short of the first bubble, so the two outlines
     * do not cross.
     */
    val foros: ImageVector by lazy {
        icon(
            "foros",
            listOf(
                "M15 9.5a6 6 0 0 1-8.7 5.3L3 16l1-2.9A6 6 0 1 1 15 9.5Z",
                "M17.6 8.6A6 6 0 0 1 19.9 18L21 21l-3.3-1.2a6 6 0 0 1-6.9-.9",
            ),
            listOf(Triple(9f, 9.5f, 1.3f)),
        )
    }
    /**
     * The bubble outline is the same string as in chat but copied, not shared, so editing one
     * leaves the other unchanged. The dot at y 15.9 sits under the curve's end at y 12.9.
     */
    val pregunta: ImageVector by lazy {
        icon(
            "pregunta",
            listOf(
                "M20 11.5a8 8 0 0 1-11.6 7.1L4 20l1.3-3.9A8 8 0 1 1 20 11.5Z",
                "M9.8 9.3a2.3 2.3 0 1 1 3.2 2.1c-.7.3-1 .8-1 1.5",
            ),
            listOf(Triple(12f, 15.9f, 1.2f)),
        )
    }
    val especialista: ImageVector by lazy {
        icon(
            "especialista",
            listOf(
                "M5 3v4.5a4.5 4.5 0 0 0 9 0V3",
                "M9.5 12v2.5a5 5 0 0 0 10 0V13",
            ),
            listOf(Triple(19.5f, 11f, 1.9f)),
        )
    }
    val causas: ImageVector by lazy {
        icon("causas", listOf("M4 10v4a1 1 0 0 0 1 1h2l8 4V5L7 9H5a1 1 0 0 0-1 1Z", "M8 15l1 4.5"), listOf(Triple(19f, 12f, 1.5f)))
    }
    val recursos: ImageVector by lazy {
        icon("recursos", listOf("M12 6.5C10 5 7 4.5 4 5v13c3-.5 6 0 8 1.5", "M12 6.5C14 5 17 4.5 20 5v13c-3-.5-6 0-8 1.5V6.5"), listOf(Triple(17f, 9f, 1.2f)))
    }
    val buscar: ImageVector by lazy {
        icon("buscar", listOf("M15.5 10.5a5 5 0 1 1-10 0 5 5 0 0 1 10 0Z", "M14.2 14.2l4.3 4.3"), listOf(Triple(19.2f, 19.2f, 1.7f)))
    }
    /**
     * Four strokes draw the card frame, the head circle, the shoulders and two text lines, and one
     * small dot marks the corner.
     */
    val perfilPro: ImageVector by lazy {
        icon(
            "perfilPro",
            listOf("M3.5 7A1.5 1.5 0 0 1 5 5.5h14A1.5 1.5 0 0 1 20.5 7v10a1.5 1.5 0 0 1-1.5 1.5H5A1.5 1.5 0 0 1 3.5 17Z", "M10.5 10.5a2 2 0 1 1-4 0 2 2 0 0 1 4 0Z", "M5.5 16c.5-1.6 1.6-2.5 3-2.5s2.5.9 3 2.5", "M14 10h4M14 13.5h2.5"),
            listOf(Triple(18f, 16f, 1f)),
        )
    }
    /**
     * Worked dot path: with centre (12, 15.6) and radius 1.3, the builder emits M10.7 15.6, then
     * an arc 2.6 right and an arc 2.6 back. Together the two half circles close a full disc,
     * although the Float text may carry extra digits such as 10.700001.
     */
    val admin: ImageVector by lazy {
        icon(
            "admin",
            listOf("M12 3l7 3v5c0 4.5-3 8.3-7 10-4-1.7-7-5.5-7-10V6l7-3Z", "M12 8.5v4"),
            listOf(Triple(12f, 15.6f, 1.3f)),
        )
    }

    /**
     * Reuses the shield outline from admin as a separate literal string.
     */
    val plan: ImageVector by lazy {
        icon("plan", listOf("M12 3l7 3v5c0 4.5-3 8.3-7 10-4-1.7-7-5.5-7-10V6l7-3Z", "M9 12l2.2 2.2L15 10.4"), listOf(Triple(15.8f, 9.6f, 1.3f)))
    }
    /**
     * This is the only icon with several dots: four discs of radius 1.7 are arranged in an arc
     * above the single body shape.
     */
    val companero: ImageVector by lazy {
        icon(
            "companero",
            listOf(
                "M7.5 16.2c0-2.6 2-4.7 4.5-4.7s4.5 2.1 4.5 4.7c0 2-1.7 3.3-4.5 3.3s-4.5-1.3-4.5-3.3Z",
            ),
            listOf(Triple(5.6f, 10.6f, 1.7f), Triple(9.4f, 6.6f, 1.7f), Triple(14.6f, 6.6f, 1.7f), Triple(18.4f, 10.6f, 1.7f)),
        )
    }
    val afinidad: ImageVector by lazy {
        icon("afinidad", listOf("M14 12a5 5 0 1 1-10 0 5 5 0 0 1 10 0Z", "M20 12a5 5 0 1 1-10 0 5 5 0 0 1 10 0Z"), listOf(Triple(12f, 12f, 1.6f)))
    }
    val peticion: ImageVector by lazy {
        icon("peticion", listOf("M3 15.5c2 0 2.3-7.5 5-7.5s1.6 9.5 4.2 9.5 2.4-6.5 4.6-6.5c1.3 0 1.4 2.6 2.7 2.6"), listOf(Triple(20.6f, 13.6f, 1.7f)))
    }
    val chequeo: ImageVector by lazy {
        icon("chequeo", listOf("M2.5 12h4l2.5-6 4 12 2.5-6h2"), listOf(Triple(20.3f, 12f, 1.8f)))
    }
    val temas: ImageVector by lazy {
        icon("temas", listOf("M5 19c0-8 5-13 14-14-.5 9-6 14-14 14Z", "M5 19c2.5-3.5 5-6 8.5-8.5"), listOf(Triple(14.6f, 10f, 1.3f)))
    }
    val enciclopedia: ImageVector by lazy {
        icon("enciclopedia", listOf("M5 4h3v16H5z", "M10 4h3v16h-3z", "M15.2 5.4l2.8-.8 3.6 14.6-2.8.8z"), listOf(Triple(6.5f, 16.5f, 1f)))
    }
    val programa: ImageVector by lazy {
        icon(
            "programa",
            listOf("M4 9h16v4H4z", "M5.5 13v7h13v-7", "M12 9v11", "M12 9c-1.5-3-5-3.5-5-1.5S10 9 12 9Zm0 0c1.5-3 5-3.5 5-1.5S14 9 12 9Z"),
            listOf(Triple(12f, 9f, 1.4f)),
        )
    }
    val calendario: ImageVector by lazy {
        icon("calendario", listOf("M4 6.5A1.5 1.5 0 0 1 5.5 5h13A1.5 1.5 0 0 1 20 6.5v12a1.5 1.5 0 0 1-1.5 1.5h-13A1.5 1.5 0 0 1 4 18.5Z", "M4 10h16", "M8 3v4M16 3v4"), listOf(Triple(15.5f, 15f, 1.6f)))
    }
    /**
     * Copies the calendario frame and rings, then adds a tick mark in place of that icon's dot.
     */
    val agenda: ImageVector by lazy {
        icon("agenda", listOf("M4 6.5A1.5 1.5 0 0 1 5.5 5h13A1.5 1.5 0 0 1 20 6.5v12a1.5 1.5 0 0 1-1.5 1.5h-13A1.5 1.5 0 0 1 4 18.5Z", "M4 10h16", "M8 3v4M16 3v4", "M9 14.8l2 2 3.6-3.6"), listOf(Triple(17f, 3.5f, 0f)))
    }
    val clinicas: ImageVector by lazy {
        icon("clinicas", listOf("M4 20V8l8-4 8 4v12", "M3 20h18", "M10 20v-5h4v5", "M8.5 10.5h2M13.5 10.5h2"), listOf(Triple(13.2f, 17.8f, 0.9f)))
    }
    /**
     * Each line leaves a gap where a dot sits. On the top row, the stroke ends at x 13 and its
     * round cap reaches 13.875. The dot of radius 2 at x 16 spans 14 to 18, and the next stroke
     * starts at 19, so a small space stays visible on both sides.
     */
    val ajustes: ImageVector by lazy {
        icon("ajustes", listOf("M4 7h9", "M4 17h5", "M17 17h3", "M19 7h1"), listOf(Triple(16f, 7f, 2f), Triple(13f, 17f, 2f)))
    }

    val telefono: ImageVector by lazy {
        icon("telefono", listOf("M7 3.5A1.5 1.5 0 0 1 8.5 2h7A1.5 1.5 0 0 1 17 3.5v17a1.5 1.5 0 0 1-1.5 1.5h-7A1.5 1.5 0 0 1 7 20.5Z", "M10.5 5h3"), listOf(Triple(12f, 18.5f, 1.3f)))
    }
    /**
     * Uses the same gap layout as ajustes across three rows, with one radius 2 dot placed between
     * each pair of segments.
     */
    val preferencias: ImageVector by lazy {
        icon("preferencias", listOf("M4 6h10", "M18 6h2", "M4 12h4", "M12 12h8", "M4 18h12", "M20 18h0"), listOf(Triple(16f, 6f, 2f), Triple(10f, 12f, 2f), Triple(18f, 18f, 2f)))
    }

    val medicinas: ImageVector by lazy {
        icon("medicinas", listOf("M10.6 4.6a4 4 0 0 1 5.7 5.7l-6 6a4 4 0 0 1-5.7-5.7Z", "M7.6 7.6l5.7 5.7"), listOf(Triple(15.5f, 6.8f, 1.1f)))
    }

    /**
     * The baseline ends at x 16, so the dot at 19 with radius 1.6 starts at 17.4 and does not
     * touch the line's 0.875 cap.
     */
    val descargar: ImageVector by lazy {
        icon("descargar", listOf("M12 4v10", "M8 10.5l4 4 4-4", "M5 19h11"), listOf(Triple(19f, 19f, 1.6f)))
    }
    /**
     * The spokes run from the outer circle to the inner one, and a dot of radius 1 fills the
     * centre of the inner circle.
     */
    val ayuda: ImageVector by lazy {
        icon("ayuda", listOf("M20 12a8 8 0 1 1-16 0 8 8 0 0 1 16 0Z", "M15 12a3 3 0 1 1-6 0 3 3 0 0 1 6 0Z", "M6.3 6.3l3.6 3.6M14.1 14.1l3.6 3.6M17.7 6.3l-3.6 3.6M9.9 14.1l-3.6 3.6"), listOf(Triple(12f, 12f, 1f)))
    }
    val salir: ImageVector by lazy {
        icon("salir", listOf("M14 4H6.5A1.5 1.5 0 0 0 5 5.5v13A1.5 1.5 0 0 0 6.5 20H14", "M10 12h9", "M16 8.5l3.5 3.5-3.5 3.5"), listOf(Triple(19.5f, 12f, 0f)))
    }

    /**
     * The hands meet at the centre, and the dot sits past the end of the short hand.
     */
    val reloj: ImageVector by lazy {
        icon("reloj", listOf("M20 12a8 8 0 1 1-16 0 8 8 0 0 1 16 0Z", "M12 7.5V12l3 2"), listOf(Triple(15.8f, 14.5f, 1.4f)))
    }
    val unirse: ImageVector by lazy {
        icon("unirse", listOf("M13 8a3.5 3.5 0 1 1-7 0 3.5 3.5 0 0 1 7 0Z", "M3 20c.8-3.6 3.2-6 6.5-6 1.6 0 3 .5 4.1 1.5", "M19 13v6M16 16h6"), listOf(Triple(19f, 7.5f, 0f)))
    }
    /**
     * Unlike unirse, the body curve is symmetric and there is no plus sign, but both pass a
     * zero-radius dot that is never drawn.
     */
    val persona: ImageVector by lazy {
        icon("persona", listOf("M15.5 8a3.5 3.5 0 1 1-7 0 3.5 3.5 0 0 1 7 0Z", "M5 20c.8-3.6 3.6-6 7-6s6.2 2.4 7 6"), listOf(Triple(18.5f, 5f, 0f)))
    }
}
