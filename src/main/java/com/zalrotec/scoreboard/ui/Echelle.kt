package com.zalrotec.scoreboard.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Échelle d'affichage : `k` pour les dimensions et le texte, `policeSysteme` pour
 * compenser la taille de police du système.
 */
class Echelle(
    val k: Float,
    private val policeSysteme: Float,
) {
    /** Dimension mise à l'échelle par k, jamais sous `min`. */
    fun d(v: Number, min: Number = 0): Dp = maxOf(v.toFloat() * k, min.toFloat()).dp
    /** Texte mis à l'échelle par k, jamais sous min(v, 10,5), puis divisé par la
     *  police système. */
    fun t(v: Number): TextUnit {
        val b = v.toFloat()
        // With v=14 and k=0.5, max(7, 10.5) gives 10.5. Dividing by a policeSysteme of 1.5 then
        // gives 7 sp.
        val kt = maxOf(k * b, minOf(b, 10.5f))
        // policeSysteme must be nonzero, or the size becomes infinite.
        return (kt / policeSysteme).sp
    }
}
