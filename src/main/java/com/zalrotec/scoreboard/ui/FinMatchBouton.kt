/*
 * Draws a rounded « FIN MATCH » label whose click runs a FinOuvrir, which passes fin and true to
 * scoreScreenSetFin. Callers go through the companion's Content, which wraps e and fin in a
 * FinMatchBouton and calls its private Rendu.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/** Bouton vert « FIN MATCH » ; un clic passe `fin` à vrai. */
internal class FinMatchBouton(
    private val e: Echelle,
    private val fin: MutableState<Boolean>,
) {
    /**
     * A new FinMatchBouton is built on every composition of Content; only the FinOuvrir inside
     * Rendu survives recompositions.
     */
    companion object { @Composable fun Content(e: Echelle, fin: MutableState<Boolean>) { FinMatchBouton(e, fin).Rendu() } }

    @Composable
    private fun Rendu() {
        // remember has no key, so the FinOuvrir keeps the fin from the first composition even if a
        // different state is passed later.
        val ouvrir = remember { FinOuvrir(fin) }
        // clickable comes before padding in the chain, so the click area covers the padded pill,
        // not just the text.
        Text(
            "\u2691 FIN MATCH",
            modifier = Modifier
                .background(C.green, RoundedCornerShape(50))
                .clickable(onClick = ouvrir)
                .padding(horizontal = e.d(16, 11), vertical = e.d(9, 7)),
            color = Color.White,
            fontSize = e.t(14),
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = e.t(0.5),
            maxLines = 1,
        )
    }
}
