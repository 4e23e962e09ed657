package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalrotec.scoreboard.jeu.Partie

// ---------- Dialogue de validation ----------

@Composable
private fun DialogueFin(
    partie: Partie,
    prochain: String?,
    onFermer: () -> Unit,
    onTerminer: (Int) -> Unit,
) {
    // Aucun point marqué : le match ne sera pas enregistré.
    val nonJoue = !partie.joue
    // An unplayed 0–0 does not count as a tie, so it never asks who stays.
    val egalite = partie.score1 == partie.score2 && !nonJoue
    // En cas d'égalité avec un prochain joueur, on demande qui reste sur la table.
    val choixReprise = egalite && prochain != null
    // When a tie needs a choice there is no confirm button, so the match can only end through the
    // two player buttons below.
    AlertDialog(
        onDismissRequest = onFermer,
        confirmButton = {
            if (!choixReprise) {
                // Passes 0 when no player has to be picked; remembering it by onTerminer keeps the
                // same lambda until onTerminer changes.
                val terminer = remember(onTerminer) { { onTerminer(0) } }
                TextButton(onClick = terminer) {
                    Text("Envoyer les scores", color = C.ink)
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onFermer) { Text("Reprendre la table") }
        },
        title = { Text("Fin du match") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    "${partie.j1.nom} ${partie.score1} \u2013 ${partie.score2} ${partie.j2.nom}",
                    color = C.ink,
                    fontWeight = FontWeight.Bold,
                )
                Espace(8.dp)
                // Order matters: an unplayed match wins over every other case, and a tie with a
                // next player wins over the plain next-player text.
                val detail = when {
                    nonJoue -> "Aucun point marqu\u00e9 : ce match ne sera pas enregistr\u00e9."
                    choixReprise -> "\u00c9galit\u00e9 \u2014 qui reste sur la table contre $prochain ?"
                    prochain != null ->
                        "Le match est enregistr\u00e9, puis le gagnant affronte $prochain."
                    else -> "Le match est enregistr\u00e9 (envoy\u00e9 au site d\u00e8s que possible)."
                }
                Text(detail, color = C.ink2)
                if (choixReprise) {
                    Espace(12.dp)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // 1 and 2 name the player who stays on the table, matching j1 and j2.
                        val victoire1 = remember(onTerminer) { { onTerminer(1) } }
                        BoutonPlein(
                            partie.j1.nom ?: "Joueur 1",
                            Modifier.weight(1f),
                            onClick = victoire1,
                        )
                        val victoire2 = remember(onTerminer) { { onTerminer(2) } }
                        BoutonPlein(
                            partie.j2.nom ?: "Joueur 2",
                            Modifier.weight(1f),
                            onClick = victoire2,
                        )
                    }
                }
            }
        },
        containerColor = C.surface,
    )
}
