package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.jeu.Partie
import com.zalrotec.scoreboard.jeu.Table
import kotlinx.coroutines.delay

@Composable
fun ScoreScreen(partie: Partie) {
    var showFaute by remember { mutableStateOf(false) }
    var showFin by remember { mutableStateOf(false) }
    var showAjout by remember { mutableStateOf(false) }
    var showChanger by remember { mutableStateOf(false) }
    var showAbandon by remember { mutableStateOf(false) }
    // Keyed on the game's start time, so a new game shows its own message again even if the
    // previous one was hidden locally.
    var message by remember(partie.debutMillis) { mutableStateOf(partie.message) }
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    val file by Store.file.collectAsState()

    // Publishes the new state of the game
    fun jouer(p: Partie) {
        // The shown partie is never changed here; only the Partie returned by a move is stored,
        // and the screen changes when recomposed with it.
        Store.partie = p
    }

    // Refreshes the clock every second
    LaunchedEffect(Unit) {
        // The loop runs until the screen leaves composition, which cancels the effect.
        while (true) {
            delay(1000)
            now = System.currentTimeMillis()
        }
    }
    // Hides the message after four seconds
    LaunchedEffect(message) {
        if (message != null) {
            delay(4000)
            message = null
        }
    }

    // Clamped at zero so a clock reading earlier than the start never shows a negative time.
    val secondes = ((now - partie.debutMillis) / 1000).coerceAtLeast(0)
    // Hours appear only from one hour on: 3725 s shows "1:02:05", while 125 s shows "02:05".
    val horloge = if (secondes >= 3600) {
        "%d:%02d:%02d".format(secondes / 3600, (secondes / 60) % 60, secondes % 60)
    } else {
        "%02d:%02d".format(secondes / 60, secondes % 60)
    }

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(C.bg)
    ) {
        val e = echelle(maxWidth, maxHeight)

        Row(
            Modifier
                .fillMaxSize()
                .padding(e.d(12, 8)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            PanneauLateral(
                e,
                file,
                Modifier
                    .width(e.d(250, 170))
                    .fillMaxHeight()
            ) { showAjout = true }

            Spacer(Modifier.width(e.d(14, 10)))

            Column(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                BarreHaut(e, true, { showAbandon = true }) {
                    BoutonAction(e, "Fin", C.gold) { showFin = true }
                }
                Spacer(Modifier.height(e.d(10)))

                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                ) {
                    Row(
                        Modifier.fillMaxSize(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CarteJoueur(
                            e, partie, 1,
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        ) { jouer(partie.free()) }

                        Centre(
                            e, partie, horloge,
                            Modifier
                                .width(e.d(200))
                                .fillMaxHeight()
                        )

                        CarteJoueur(
                            e, partie, 2,
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                        ) { jouer(partie.free()) }
                    }

                    // Drawn after the cards inside the same Box, so it sits on top of them near
                    // the bottom.
                    message?.let {
                        Text(
                            it,
                            color = C.ink,
                            fontSize = e.t(16),
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(bottom = e.d(70))
                                .background(
                                    C.green.copy(alpha = 0.92f),
                                    RoundedCornerShape(50)
                                )
                                .padding(horizontal = e.d(18), vertical = e.d(8)),
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                Spacer(Modifier.height(e.d(10)))

                Billes(e, partie) { jouer(partie.faute(it)) }
                Spacer(Modifier.height(e.d(10)))

                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This spacer and the one after the group share the free width equally,
                    // centring the action buttons in the space left of the last button.
                    Spacer(Modifier.weight(1f))

                    Row(horizontalArrangement = Arrangement.spacedBy(e.d(12))) {
                        BoutonAction(e, "⚠  FAUTE", C.red) { showFaute = true }
                        BoutonAction(
                            e, "☆  Free", C.blue,
                            actif = partie.freeBall
                        ) { jouer(partie.free()) }
                        // Disabled on an empty history, so this button never calls undo() with
                        // nothing to undo.
                        BoutonAction(
                            e, "↺  Undo", C.ink,
                            enabled = partie.historique.isNotEmpty()
                        ) { jouer(partie.undo()) }
                        BoutonAction(e, "⇆  Tour", C.ink) { jouer(partie.tour()) }
                    }

                    Spacer(Modifier.weight(1f))

                    BoutonAction(e, "👥 Changer joueur", C.gold) { showChanger = true }
                }
            }
        }
    }

    if (showFaute) {
        DialogueFaute({ showFaute = false }) { idx ->
            showFaute = false
            jouer(partie.faute(idx))
        }
    }
    if (showFin) {
        // Null when the queue is empty.
        val suivant = file.firstOrNull()?.nom
        DialogueFin(
            partie,
            suivant,
            { showFin = false },
            {
                // The dialog is closed before the game is ended.
                showFin = false
                Table.terminer(it)
            }
        )
    }
    if (showAjout) {
        DialogueAjout { showAjout = false }
    }
    if (showChanger) {
        val suivant = file.firstOrNull()?.nom
        DialogueChanger(partie, suivant) { showChanger = false }
    }
    if (showAbandon) {
        AlertDialog(
            onDismissRequest = { showAbandon = false },
            confirmButton = { TextButton({ showAbandon = false }) { Text("OK") } },
            dismissButton = { TextButton({ showAbandon = false }) { Text("Annuler") } },
            title = { Text("Abandon") },
            text = { Text("Abandonner la partie ?") },
            containerColor = C.surface
        )
    }
}
