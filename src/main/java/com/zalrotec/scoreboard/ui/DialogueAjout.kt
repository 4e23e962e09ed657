/*
 * Shows a dialog that keeps the typed code and the last error as remembered state. The Ajouter
 * button, the field's last lambda and the scanner result all go through one local add function,
 * which hands the code to Table.ajouterALaFile. While the user types, the code is also looked up
 * to show the matching player's name.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalrotec.scoreboard.jeu.Table

// Dialog that asks for a player code, offers a scanner and shows the matching player name or an error.
@Composable
fun DialogueAjout(onFermer: () -> Unit) {
    var code by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }

    // A null result from ajouterALaFile closes the dialog; any other string stays in err and is
    // shown in red under the field until the next attempt.
    fun ajouter(brut: String) {
        err = Table.ajouterALaFile(brut)
        if (err == null) onFermer()
    }

    // A scanned value goes straight to ajouter, so the text field is not updated with it.
    val scanner = rememberScanner { ajouter(it) }

    AlertDialog(
        onDismissRequest = onFermer,
        containerColor = C.surface,
        confirmButton = { TextButton(onClick = { ajouter(code) }) { Text("Ajouter") } },
        dismissButton = { TextButton(onClick = onFermer) { Text("Annuler") } },
        title = { Text("Ajouter un joueur") },
        text = {
            Column {
                Text("Code du joueur (vide = joueur anonyme).", color = C.ink3)
                Espace(10.dp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ChampCode(code, { code = it }, "Code joueur", modifier = Modifier.weight(1f)) { ajouter(code) }
                    Spacer(Modifier.width(8.dp))
                    BoutonContour("Scanner", onClick = scanner, couleur = C.gold)
                }
                // takeUnless hides the check mark for a blank code, even if joueurParCode returns
                // a player for it.
                val connu = Table.joueurParCode(code)?.takeUnless { code.isBlank() }
                if (connu != null) {
                    Text("✓ ${connu.nom}", color = C.greenLight, modifier = Modifier.padding(top = 6.dp))
                }
                err?.let { Text(it, color = C.red, modifier = Modifier.padding(top = 8.dp)) }
            }
        }
    )
}
