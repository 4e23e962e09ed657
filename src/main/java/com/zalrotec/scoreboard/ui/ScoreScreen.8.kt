package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.zalrotec.scoreboard.jeu.Partie
import com.zalrotec.scoreboard.jeu.Table

//── Dialogue « Changer de joueur » ──────────────────────────────────────
// Choix du joueur qui quitte ; l'entrant vient de la file ou d'un code
// saisi ou scanné, et le changement passe par Table.changerJoueur().
@Composable
private fun DialogueChanger(
    partie: Partie,
    prochain: String?,
    onFermer: () -> Unit,
) {
    // Place of the leaving player, 1 or 2 only, with player 1 selected by default.
    var place by remember { mutableStateOf(1) }
    var code by remember { mutableStateOf("") }
    // Stays visible until the next attempt; changing the place or the code does not clear it.
    var erreur by remember { mutableStateOf<String?>(null) }
    // A scanned code only fills the field; it is applied by Confirm or by submitting the field.
    val scanner = rememberScanner { code = it }

    // Applique le changement pour la place choisie ; ferme le dialogue si
    // Table.changerJoueur() ne renvoie pas d'erreur.
    fun appliquer(reference: String?) {
        // The dialog stays open with the message while changerJoueur() returns an error.
        erreur = Table.changerJoueur(place, reference)
        if (erreur == null) onFermer()
    }

    Dialog(onDismissRequest = onFermer) {
        Column(Modifier.carte().padding(20.dp).verticalScroll(rememberScrollState())) {
            Text("Changer de joueur", color = C.ink, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
            Espace(10.dp)
            Text("Qui quitte la table ?", color = C.ink2)
            Espace(8.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                for (i in 1..2) {
                    // A player without a name is shown as "Joueur 1" or "Joueur 2".
                    val nom = (if (i == 1) partie.j1 else partie.j2).nom ?: "Joueur $i"
                    // The selected player's button does nothing when tapped again.
                    if (place == i) BoutonPlein(nom, Modifier.weight(1f), C.gold, Color(0xFF1A1405)) {}
                    else BoutonContour(nom, Modifier.weight(1f)) { place = i }
                }
            }
            // The current score is only shown when partie.joue is true.
            if (partie.joue) {
                Text(
                    "Le match actuel (${partie.score1} – ${partie.score2}) sera enregistré.",
                    modifier = Modifier.padding(top = 10.dp),
                    color = C.ink3, fontSize = 13.sp,
                )
            }

            Espace(10.dp)
            // Premier de la file : un appui suffit.
            if (prochain != null) {
                BoutonPlein("Faire entrer $prochain (file)", Modifier.fillMaxWidth()) {
                    // Null, unlike a trimmed code, means the incoming player is taken from the
                    // queue.
                    appliquer(null)
                }
                Espace(8.dp)
            }
            // Code saisi ou scanné ; vide = anonyme.
            Row(verticalAlignment = Alignment.CenterVertically) {
                ChampCode(
                    code, { code = it }, "Ou code (vide = anonyme)",
                    Modifier.weight(1f),
                ) { appliquer(code.trim()) }
                Spacer(Modifier.width(8.dp))
                BoutonContour("Scan", onClick = scanner)
            }
            erreur?.let { Text(it, modifier = Modifier.padding(top = 8.dp), color = C.red) }

            Espace(12.dp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                TextButton(onClick = onFermer) { Text("Fermer") }
                // Confirm applies the same trimmed code as submitting the field, so an empty field
                // means anonymous.
                TextButton(onClick = {
                    appliquer(code.trim())
                }) { Text("Confirmer") }
            }
        }
    }
}
