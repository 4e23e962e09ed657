package com.zalrotec.scoreboard.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Palette. */
object C {
    /**
     * The leading FF is the alpha byte, so every palette colour is fully opaque.
     */
    val bg = Color(0xFF070C0A)
    val surface = Color(0xFF111A15)
    val surface2 = Color(0xFF18241D)
    val border = Color(0xFF26352C)
    val ink = Color(0xFFF2F6F3)
    val ink2 = Color(0xFFC6D1CA)
    val ink3 = Color(0xFF8B9C92)
    val green = Color(0xFF189356)
    val greenLight = Color(0xFF45CC89)
    val greenDeep = Color(0xFF0B4F2E)
    val gold = Color(0xFFE6C072)
    val red = Color(0xFFEB7178)
    val blue = Color(0xFF78B1F0)
    /** Tapis de billard : dégradé vert. */
    val feutre: Brush = Brush.linearGradient(listOf(Color(0xFF13894F), Color(0xFF08422A)))

    /** Couleur d'une bille de snooker d'après sa valeur (1 à 6, noire sinon). */
    fun bille(valeur: Int): Color = when (valeur) {
        // Only 1 to 6 get their own colour. Zero, negatives and anything above 6 all render black,
        // so 7 gives black.
        1 -> Color(0xFFC62828)   // rouge
        2 -> Color(0xFFF2C94C)   // jaune
        3 -> Color(0xFF1E8E4E)   // vert
        4 -> Color(0xFF7A4E24)   // brun
        5 -> Color(0xFF2258C4)   // bleu
        6 -> Color(0xFFE88FAE)   // rose
        else -> Color(0xFF111111) // noire
    }
}
