package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrotec.scoreboard.jeu.Table

/** Dialogue pour ajouter une ou plusieurs nouvelles billes en fin de file. */
@Composable
private fun DialogueAjout(
    onFermer: () -> Unit,
    onAjoute: () -> Unit
) {
    // Kept across recompositions only while the dialog is shown, so it reopens empty.
    val saisie = remember { mutableStateOf("") }
    val erreur = remember { mutableStateOf<String?>(null) }

    // Ajoute la saisie à la file ; ne ferme que si la table n'a renvoyé aucune erreur.
    fun ajouter(texte: String) {
        // The table returns null when the input is accepted. Otherwise it returns the message to
        // show, and the dialog stays open.
        erreur.value = Table.ajouterALaFile(texte)
        // Only a successful add calls onAjoute. After a failed add the typed text is kept so it
        // can be corrected.
        if (erreur.value == null) onAjoute()
    }

    AlertDialog(
        onDismissRequest = onFermer,
        confirmButton = {
            TextButton(onClick = { ajouter(saisie.value) }) { Text("AJOUTER") }
        },
        dismissButton = { TextButton(onClick = onFermer) { Text("FERMER") } },
        title = { Text("Ajouter des billes à la file") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Any edit clears the error so it never describes text that has since changed.
                OutlinedTextField(
                    value = saisie.value,
                    onValueChange = { saisie.value = it; erreur.value = null },
                    singleLine = true,
                    label = { Text("Une ou plusieurs séries (puis virgules)") },
                    placeholder = { Text("ex. 24,25 ou 7") }
                )
                erreur.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Text(
                    "Les billes s'ajoutent en fin de file, dans l'ordre indiqué, en gardant " +
                        "les déjà jouées. Maximum 15 billes par série.",
                    color = C.or,
                    fontSize = 12.sp
                )
            }
        },
        containerColor = C.surface,
        titleContentColor = C.or,
        textContentColor = Color.White
    )
}

/** Choix de la faute : une bille de 4 à 7 points. */
@Composable
private fun DialogueFaute(onFermer: () -> Unit, onChoix: (Int) -> Unit) {
    // There is no confirm button. Tapping a ball both chooses and confirms, passing 4, 5, 6 or 7
    // to onChoix.
    AlertDialog(
        onDismissRequest = onFermer,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onFermer) { Text("RETOUR") } },
        title = { Text("Faute ?") },
        text = {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                (4..7).forEach { bille ->
                    Bille(bille, 58.dp, Modifier.clickable { onChoix(bille) }, bille.toString())
                }
            }
        },
        containerColor = C.surface
    )
}
