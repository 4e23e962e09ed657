package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalrotec.scoreboard.jeu.Partie

/** Colonne centrale du match : chrono, VS, écart, reste et indicateur de free ball. */
@Composable
private fun Centre(echelle: Echelle, partie: Partie, chrono: String, modifier: Modifier) {
    // SpaceEvenly spreads the gaps over however many children are present, so showing or hiding
    // the free-ball badge shifts the spacing of the other groups.
    Column(
        modifier = modifier.padding(horizontal = echelle.d(12), vertical = echelle.d(10)),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Etiq(echelle, "TEMPS")
            // A single line keeps a long time string from wrapping and pushing the groups below it
            // down.
            Text(
                chrono, color = Color.White,
                fontSize = echelle.t(42), fontWeight = FontWeight.Black,
                lineHeight = echelle.t(46), maxLines = 1,
            )
        }
        // The 1.dp border is not passed through echelle, so it stays the same width at every
        // scale.
        Box(
            Modifier
                .size(echelle.d(46))
                .border(1.dp, C.Border, CircleShape)
                .background(C.Surface, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text("VS", color = C.Ink2, fontSize = echelle.t(14), fontWeight = FontWeight.ExtraBold)
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Etiq(echelle, "ÉCART")
            Encadre(echelle, "Diff: ${partie.ecart}", C.Gold)
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Etiq(echelle, "RESTE")
            Encadre(echelle, "${partie.reste}", Color.White)
        }
        if (partie.freeBall) {
            Text(
                "FREE BALL",
                color = C.Blue, fontSize = echelle.t(12), fontWeight = FontWeight.ExtraBold,
                modifier = Modifier
                    .background(C.Blue.copy(alpha = .15f), RoundedCornerShape(50))
                    .padding(horizontal = echelle.d(10), vertical = echelle.d(3)),
            )
        }
    }
}
