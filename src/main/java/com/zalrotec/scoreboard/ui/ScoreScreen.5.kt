package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalrotec.scoreboard.jeu.Partie

@Composable
private fun Billes(
    e: Echelle,
    p: Partie,
    onBille: (Int) -> Unit
) {
    val espaceBilles = e.d(16)
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(espaceBilles, Alignment.CenterHorizontally)
    ) {
        // Values 1 to 7 cover red through black; each value is both the label and the argument
        // passed to onBille.
        for (v in 1..7) {
            val active = p.billeActive(v)
            val taille = e.d(80)
            // Inactive balls stay in place but are dimmed to 28% opacity, and clickable is
            // disabled for them, so taps do nothing.
            val modifier = Modifier.alpha(if (active) 1f else 0.28f)
            // Keyed on onBille and v so each ball keeps the same click lambda across
            // recompositions, instead of handing clickable a new one every time.
            val clic = remember(onBille, v) { { onBille(v) } }
            // Ball 1 stands for the reds and shows how many are left
            Bille(
                v,
                taille,
                modifier.clickable(enabled = active, onClick = clic),
                if (v == 1) p.rouges.toString() else v.toString()
            )
        }
    }
}

@Composable
private fun BoutonAction(
    e: Echelle,
    texte: String,
    couleur: Color,
    modifier: Modifier = Modifier,
    plein: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(e.d(46, 34)),
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (plein) couleur.copy(alpha = 0.22f) else Color.Transparent,
            contentColor = couleur,
            disabledContentColor = couleur.copy(alpha = 0.35f)
        ),
        border = BorderStroke(1.dp, couleur.copy(alpha = if (enabled) 0.85f else 0.30f)),
        contentPadding = PaddingValues(horizontal = e.d(18), vertical = 0.dp)
    ) {
        Text(
            text = texte,
            fontSize = e.t(15),
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1
        )
    }
}
