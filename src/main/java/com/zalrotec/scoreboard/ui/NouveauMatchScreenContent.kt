/*
 * Builds the new-match screen body: a faint, oversized watermark centred behind a scrollable
 * column that holds the match card. The caller owns all the state, and this composable writes only
 * the three codes and the error message. Editing any code clears the error, and the card's submit
 * action checks the trimmed codes before passing them to Table.demarrer.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalrotec.scoreboard.jeu.Table

@Composable
private fun BoxWithConstraintsScope.NouveauMatchScreenContent(
    echelle: Echelle,
    scanner1: () -> Unit,
    scanner2: () -> Unit,
    exigerServeur: Boolean,
    scannerServeur: () -> Unit,
    annonce: State<String>,
    code1: MutableState<String>,
    erreur: MutableState<String>,
    code2: MutableState<String>,
    codeServeur: MutableState<String>
) {
    // The compact flag is true only when the box is shorter than 430 dp: a 400 dp box gives true
    // and a 480 dp box gives false. The card receives it to pick its layout.
    val compact = maxHeight < 430.dp
    // Filigrane
    Text(
        "Snookix",
        modifier = Modifier.align(Alignment.Center),
        fontSize = echelle.t(190),
        fontStyle = FontStyle.Italic,
        fontWeight = FontWeight.Black,
        color = C.green.copy(alpha = 0.06f),
        softWrap = false,
        maxLines = 1
    )
    // Because heightIn comes after verticalScroll, the column is at least as tall as the box, so
    // Arrangement.Center centres a card that fits, and a taller card scrolls instead.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .heightIn(min = maxHeight)
            .padding(vertical = echelle.d(10)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The trailing lambda is the submit action.
        CarteNouveauMatch(
            echelle, compact, annonce.value,
            code1.value, { code1.value = it; erreur.value = "" }, scanner1,
            code2.value, { code2.value = it; erreur.value = "" }, scanner2,
            exigerServeur, codeServeur.value, { codeServeur.value = it; erreur.value = "" }, scannerServeur,
            erreur.value
        ) {
            // Only these trimmed copies are checked and passed on, so the stored fields keep the
            // text as typed.
            val c1 = code1.value.trim()
            val c2 = code2.value.trim()
            val cs = codeServeur.value.trim()
            // Checks run in order and only the first failure is shown; an empty string means no
            // error. The server code is checked only when exigerServeur is set. Codes are compared
            // ignoring case, so "ab" and "AB " count as the same code. A valid form starts the match,
            // and a refusal from Table.demarrer is shown the same way.
            erreur.value = when {
                c1.isEmpty() -> "Veuillez saisir le code du Joueur 1."
                c2.isEmpty() -> "Veuillez saisir le code du Joueur 2."
                exigerServeur && cs.isEmpty() -> "Veuillez saisir le code du Serveur."
                c1.equals(c2, ignoreCase = true) -> "Les deux joueurs ne peuvent pas avoir le même code."
                else -> Table.demarrer(c1, c2, cs) ?: ""
            }
        }
    }
}
