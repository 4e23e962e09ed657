package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Small bold label.
@Composable
private fun Etiq(echelle: Echelle, texte: String) {
    Text(
        text = texte,
        fontSize = echelle.t(12),
        fontWeight = FontWeight.ExtraBold,
        color = C.ink3,
        letterSpacing = echelle.t(2)
    )
}

// Dark rounded box with a border that centres its text in the given colour.
@Composable
private fun Encadre(echelle: Echelle, texte: String, couleur: Color) {
    // Padding comes before height and background, so the top gap stays outside the drawn box and
    // the box keeps its full 42 height. Background and border share one corner radius so the
    // border follows the rounded edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = echelle.d(4))
            .height(echelle.d(42))
            .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(echelle.d(10)))
            .border(1.dp, C.border, RoundedCornerShape(echelle.d(10))),
        contentAlignment = Alignment.Center
    ) {
        // The box height is fixed, so the text is held to one line and clipped instead of wrapping
        // past it.
        Text(
            text = texte,
            color = couleur,
            fontSize = echelle.t(26),
            fontWeight = FontWeight.ExtraBold,
            lineHeight = echelle.t(28),
            maxLines = 1
        )
    }
}
