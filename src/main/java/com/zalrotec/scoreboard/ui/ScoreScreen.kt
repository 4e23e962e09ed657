/*
 * Draws the live scoreboard of a two-player game from a Partie, with the waiting queue read from
 * Store.file. Game actions such as pocketing a ball, a foul, free ball, undo and changing turn
 * each get a new Partie from a Partie method and pass it to jouer, which publishes it through
 * Store.setPartie. Ending, abandoning, queue additions and player swaps go instead through Table,
 * whose error strings are shown inside the dialog that made the call. ScreenScreen holds only view
 * state (dialog flags, the toast message and the clock tick), and each dialog clears its flag
 * before it acts.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.jeu.Partie
import com.zalrotec.scoreboard.jeu.Table
import kotlinx.coroutines.delay

@Composable
fun ScoreScreen(partie: Partie) {
    // One flag per dialog; the dialogs are composed after the main layout, so whichever flags are
    // true draw on top of the board.
    var showFaute by remember { mutableStateOf(false) }
    var showFin by remember { mutableStateOf(false) }
    var showAjout by remember { mutableStateOf(false) }
    var showChanger by remember { mutableStateOf(false) }
    var showAbandon by remember { mutableStateOf(false) }
    // Keyed on partie.debutMillis, so a game with a new start time recreates this state from
    // partie.message, while later changes to partie.message within the same game are not picked up
    // here.
    var message by remember(partie.debutMillis) { mutableStateOf(partie.message) }
    // Only the one-second loop below writes this value, and each write recomposes the screen so
    // the clock text advances.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The queue drives the side panel and supplies the name of the next player offered in the end
    // and change dialogs.
    val file by Store.file.collectAsState()

    // Refreshes the clock every second
    LaunchedEffect(Unit) {
        // The loop runs for as long as ScoreScreen stays in composition; leaving the screen
        // cancels the coroutine inside delay.
        while (true) {
            delay(1000)
            now = System.currentTimeMillis()
        }
    }
    // Hides the message after four seconds
    LaunchedEffect(message) {
        // Each new non-null message restarts this effect and so restarts the four-second wait;
        // clearing it to null relaunches the effect, which then does nothing.
        if (message != null) {
            delay(4000)
            message = null
        }
    }

    // coerceAtLeast(0) keeps the clock at zero when debutMillis is later than now. Example: 125 s
    // gives "02:05", and 3725 s crosses 3600 and gives "1:02:05".
    val secondes = ((now - partie.debutMillis) / 1000).coerceAtLeast(0)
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
        // e is computed from this box's current constraints and is passed to every child, so all
        // the sizes below are taken from it rather than fixed.
        val e = echelle(maxWidth, maxHeight)

        Row(
            Modifier
                .fillMaxSize()
                .padding(e.d(12, 8)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The panel gets the queue list, and its trailing lambda only opens the add-to-queue
            // dialog.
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
                // The abandon callback only opens the confirmation dialog; Table.abandonner runs
                // from that dialog's OK button.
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
                        // Both cards take weight 1f around the fixed-width centre column, so they
                        // split the remaining width equally.
                        CarteJoueur(
                            e, partie, 1,
                            Modifier
                                .weight(1f)
                                .fillMaxHeight(),
                            JouerSiNonActif1(partie)
                        )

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
                                .fillMaxHeight(),
                            JouerSiNonActif2(partie)
                        )
                    }

                    // Drawn after the Row inside the same Box, so the toast overlays the cards,
                    // anchored at the bottom centre.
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

                // The ball row reports the tapped value (1 to 7) through the callback object built
                // from the current partie.
                Billes(e, partie, EmpocherBille(partie))
                Spacer(Modifier.height(e.d(10)))

                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(Modifier.weight(1f))

                    Row(horizontalArrangement = Arrangement.spacedBy(e.d(12))) {
                        BoutonAction(e, "⚠  FAUTE", C.red) { showFaute = true }
                        // Drawn filled while partie.freeBall is true; each tap publishes the
                        // toggled state.
                        BoutonAction(
                            e, "☆  Free", C.blue,
                            plein = partie.freeBall
                        ) { jouer(partie.basculerFreeBall()) }
                        // Disabled on an empty history, so this button never calls annuler() with
                        // nothing to undo.
                        BoutonAction(
                            e, "↺  Undo", C.ink,
                            enabled = partie.historique.isNotEmpty()
                        ) { jouer(partie.annuler()) }
                        // Each action button sends the Partie returned by its method straight to
                        // jouer, and the board redraws from the published state.
                        BoutonAction(e, "⇆  Tour", C.ink) { jouer(partie.changerJoueur()) }
                    }

                    Spacer(Modifier.weight(1f))

                    // Opens the swap dialog; the actual change goes through Table.changerJoueur.
                    BoutonAction(e, "👥 Changer joueur", C.gold) { showChanger = true }
                }
            }
        }
    }

    if (showFaute) {
        // The dialog passes the chosen ball value of 4 to 7, which becomes the foul points given
        // to partie.faute.
        DialogueFaute({ showFaute = false }) { points ->
            showFaute = false
            jouer(partie.faute(points))
        }
    }
    if (showFin) {
        // Null when the queue is empty or its first entry has no name; DialogueFin then never
        // offers the tie choice.
        val suivant = file.firstOrNull()?.nom
        DialogueFin(
            partie,
            suivant,
            { showFin = false },
            {
                showFin = false
                // it is 0 when no winner has to be picked, or 1 or 2 when a tied match asks who
                // stays on the table.
                Table.terminer(it)
            }
        )
    }
    if (showAjout) {
        DialogueAjout { showAjout = false }
    }
    if (showChanger) {
        // Same queue-head lookup as for the end dialog; with null the swap dialog hides its queue
        // button.
        val suivant = file.firstOrNull()?.nom
        DialogueChanger(partie, suivant) { showChanger = false }
    }
    if (showAbandon) {
        // Both buttons clear the flag, but only OK calls Table.abandonner.
        AlertDialog(
            onDismissRequest = { showAbandon = false },
            confirmButton = { TextButton({ showAbandon = false; Table.abandonner() }) { Text("OK") } },
            dismissButton = { TextButton({ showAbandon = false }) { Text("Annuler") } },
            title = { Text("Abandon") },
            text = { Text("Abandonner la partie ?") },
            containerColor = C.surface
        )
    }
}

/** Une carte joueur : nom, code, score géant, et la série de billes en cours. */
@Composable
private fun CarteJoueur(e: Echelle, p: Partie, numero: Int, modifier: Modifier, onClick: () -> Unit) {
    // Every field is chosen by numero == 1, so any other value reads player 2's data.
    val actif      = p.actif == numero
    val joueur     = if (numero == 1) p.j1 else p.j2
    val score      = if (numero == 1) p.score1 else p.score2
    val breakCours = if (numero == 1) p.break1 else p.break2
    val serie      = if (numero == 1) p.log1 else p.log2
    val record     = p.record(numero)

    val forme = RoundedCornerShape(e.d(22, 16))
    val hBadge = e.d(24, 20)            // badge « À JOUER » engagé sur le bord haut

    // Le badge déborde hors de la carte (vers le haut). On réserve donc une zone
    // au-dessus de la carte égale à la demi-hauteur du badge : le badge s’y place
    // sans masquer le nom/score.
    Box(modifier = modifier.padding(top = hBadge / 2), contentAlignment = Alignment.TopStart) {
        // ── Carte ───────────────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (actif) Modifier.shadow(e.d(18), forme,
                        ambientColor = C.green, spotColor = C.green) else Modifier
                )
                .background(if (actif)
                    Brush.verticalGradient(listOf(Color(0xFF173C2A), Color(0xFF10271C)))
                else Brush.verticalGradient(listOf(Color(0xFF14211A), Color(0xFF101A15))),
                    forme)
                .border(if (actif) 2.dp else 1.dp,
                    if (actif) C.green.copy(alpha = 0.8f) else C.border, forme)
                .clickable(onClick = onClick)
                .padding(horizontal = e.d(20, 12), vertical = e.d(12, 8)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // On se dégage du badge posé au-dessus de la carte.
            Spacer(Modifier.height(hBadge / 2 + e.d(2)))

            // Nom
            Text(joueur.nom ?: "Joueur", color = if (actif) C.ink else C.ink2,
                fontSize = e.t(28), fontWeight = FontWeight.ExtraBold,
                lineHeight = e.t(32),
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Ligne de code + record (petit gris) — sous le nom
            listOfNotNull(
                joueur.code?.takeIf { it != "GUEST" },
                if (joueur.hb > 0) "record ${joueur.hb}" else null
            ).takeIf { it.isNotEmpty() }?.let {
                // Shows whichever of the two parts exist, joined by " · "; for example code "AB12"
                // with hb 45 gives "AB12 · record 45". A "GUEST" code and an hb of 0 are dropped,
                // and with both dropped the line is skipped.
                Text(it.joinToString(" · "), color = C.ink3, fontSize = e.t(13))
            }

            // Score géant : adapté à toute la hauteur restante de la carte (après
            // nom/code/série/marges).
            BoxWithConstraints(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                val ds = LocalDensity.current
                // Three-digit scores get a lower cap and a narrower width share below, so the
                // extra digit still fits on one line.
                val cap = if (score >= 100) 115f * e.k else 150f * e.k   // borne haute
                // sp = dp × fontScale : on divise pour que le score géant soit
                // dimensionné en dp, quelle que soit l’échelle de police.
                val sz = (minOf(cap, maxHeight.value * 0.92f, maxWidth.value * if (score >= 100) 0.55f else 0.80f)) / ds.fontScale
                // sz is the smallest of the cap, 92 % of the available height and a share of the
                // width. Example: with a cap above 184, a box of 200 × 300 dp and a score of 57
                // gives min(184, 240) = 184, and at fontScale 1.15 that becomes 160 sp. lineHeight
                // equals sz so the line box matches the glyphs.
                Text(score.toString(), color = if (actif) C.gold else Color(0xFFCFD6D2),
                    fontSize = sz.sp,
                    fontWeight = FontWeight.Black, lineHeight = sz.sp,
                    maxLines = 1, softWrap = false)
            }
            // Série de billes en cours — TOUJOURS affichée (toujours le même gabarit)
            Row(
                modifier = Modifier.fillMaxWidth().height(e.d(44, 28))
                    .background(Color.Black.copy(alpha = 0.25f), RoundedCornerShape(e.d(12)))
                    .padding(horizontal = e.d(12), vertical = 0.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both branches sit inside the same fixed-height row, so the card layout stays the
                // same when a break starts or ends.
                if (serie.isEmpty()) {
                    Text("Aucune bille dans ce break", color = C.ink2, fontSize = e.t(14),
                        fontWeight = FontWeight.SemiBold)
                } else {
                    // The break total turns gold and gains the record tag when p.record(numero) is
                    // true.
                    Text("Break $breakCours", color = if (record) C.gold else C.ink,
                        fontSize = e.t(15), fontWeight = FontWeight.ExtraBold)
                    if (record) Text("  🔥 RECORD", color = C.gold, fontSize = e.t(12),
                        fontWeight = FontWeight.ExtraBold)
                    Spacer(Modifier.width(e.d(10)))
                    Row(horizontalArrangement = Arrangement.spacedBy(e.d(3)),
                        verticalAlignment = Alignment.Top) {
                        // Capping at 16 bounds the row's width however long the break gets; older
                        // balls are dropped from the display only.
                        serie.takeLast(16).forEach { Bille(it, e.d(18)) }   // les 16 plus récentes
                    }
                }
            }
        }

        // ── Badge « À JOUER » engagé sur le bord supérieur ──────
        if (actif) {
            // Aligned to the top of the outer Box's content area, which begins at the card's top
            // edge, and then lifted by half its height so it straddles that edge inside the
            // reserved padding.
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = -hBadge / 2)
                    .height(hBadge)
                    .background(C.gold, RoundedCornerShape(50))
                    .border(2.dp, C.bg, RoundedCornerShape(50))      // halo couleur fond
                    .padding(horizontal = e.d(14, 10), vertical = 0.dp),
                contentAlignment = Alignment.Center
            ) {
                // lineHeight equals the font size and maxLines is 1, so the label stays centred
                // inside the fixed badge height.
                Text("À JOUER", color = Color(0xFF1A1405), fontSize = e.t(12),
                    fontWeight = FontWeight.ExtraBold, letterSpacing = e.t(1),
                    lineHeight = e.t(12),
                    maxLines = 1)
            }
        }
    }
}

/** Colonne centrale du match : chrono, VS, écart, reste et indicateur de free ball. */
@Composable
private fun Centre(echelle: Echelle, partie: Partie, chrono: String, modifier: Modifier) {
    // SpaceEvenly spreads the groups over the full column height, and the optional free-ball tag
    // joins that spacing when present.
    Column(
        modifier = modifier.padding(horizontal = echelle.d(12), vertical = echelle.d(10)),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Etiq(echelle, "TEMPS")
            Text(
                chrono, color = Color.White,
                fontSize = echelle.t(42), fontWeight = FontWeight.Black,
                lineHeight = echelle.t(46), maxLines = 1,
            )
        }
        Box(
            Modifier
                .size(echelle.d(46))
                .border(1.dp, C.border, CircleShape)
                .background(C.surface, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text("VS", color = C.ink2, fontSize = echelle.t(14), fontWeight = FontWeight.ExtraBold)
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Etiq(echelle, "ÉCART")
            // The value is partie.ecart formatted as is; both boxes fill the column width and so
            // match.
            Encadre(echelle, "Diff: ${partie.ecart}", C.gold)
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Etiq(echelle, "RESTE")
            Encadre(echelle, "${partie.reste}", Color.White)
        }
        // Repeats the filled state of the Free button, next to the clock where it is easier to
        // see.
        if (partie.freeBall) {
            Text(
                "FREE BALL",
                color = C.blue, fontSize = echelle.t(12), fontWeight = FontWeight.ExtraBold,
                modifier = Modifier
                    .background(C.blue.copy(alpha = .15f), RoundedCornerShape(50))
                    .padding(horizontal = echelle.d(10), vertical = echelle.d(3)),
            )
        }
    }
}

// Small bold label.
@Composable
private fun Etiq(echelle: Echelle, texte: String) {
    // letterSpacing widens the small caps labels above each value.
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
    // padding comes before height, so the 4 dp gap sits above the 42 dp box and stays uncoloured,
    // for a total height of 46 dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = echelle.d(4))
            .height(echelle.d(42))
            .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(echelle.d(10)))
            .border(1.dp, C.border, RoundedCornerShape(echelle.d(10))),
        contentAlignment = Alignment.Center
    ) {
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

/**
 * Seven balls, valued 1 to 7, always drawn in that order and centred as a group.
 */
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
        for (v in 1..7) {
            // An inactive ball is drawn at 28 % opacity and its clickable is disabled, so it can
            // never report its value.
            val active = p.billeActive(v)
            val taille = e.d(80)
            val modifier = Modifier.alpha(if (active) 1f else 0.28f)
            // Remembered per (onBille, v), so the same click lambda is reused across
            // recompositions until the callback changes.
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
    // plein fills the container with the button colour at 22 % alpha. When disabled, the border
    // drops to 30 % and the content to 35 %, so Undo fades visibly when there is no history.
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

/** Dialogue pour ajouter une ou plusieurs nouvelles billes en fin de file. */
@Composable
private fun DialogueAjout(
    onFermer: () -> Unit,
    onAjoute: () -> Unit
) {
    // Both values live only while the dialog is composed, so reopening it starts with an empty
    // field and no error.
    val saisie = remember { mutableStateOf("") }
    val erreur = remember { mutableStateOf<String?>(null) }

    // Ajoute la saisie à la file ; ne ferme que si la table n'a renvoyé aucune erreur.
    fun ajouter(texte: String) {
        erreur.value = Table.ajouterALaFile(texte)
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
                // Any keystroke clears the previous error, so a stale message never stays under
                // newly edited text.
                OutlinedTextField(
                    value = saisie.value,
                    onValueChange = { saisie.value = it; erreur.value = null },
                    singleLine = true,
                    label = { Text("Une ou plusieurs séries (puis virgules)") },
                    placeholder = { Text("ex. 24,25 ou 7") }
                )
                // Shows the string returned by Table.ajouterALaFile; the dialog stays open while
                // it is non-null.
                erreur.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Text(
                    "Les billes s'ajoutent en fin de file, dans l'ordre indiqué, en gardant " +
                        "les déjà jouées. Maximum 15 billes par série.",
                    color = C.gold,
                    fontSize = 12.sp
                )
            }
        },
        containerColor = C.surface,
        titleContentColor = C.gold,
        textContentColor = Color.White
    )
}

/** Choix de la faute : une bille de 4 à 7 points. */
@Composable
private fun DialogueFaute(onFermer: () -> Unit, onChoix: (Int) -> Unit) {
    // No confirm button; a tap on a ball calls onChoix at once with its value, and the caller
    // closes the dialog before applying the foul.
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
    // A level score counts as a tie only when points were scored, so 0–0 is treated as an unplayed
    // match and not as a tie.
    val egalite = partie.score1 == partie.score2 && !nonJoue
    // En cas d'égalité avec un prochain joueur, on demande qui reste sur la table.
    val choixReprise = egalite && prochain != null
    AlertDialog(
        onDismissRequest = onFermer,
        confirmButton = {
            if (!choixReprise) {
                // Outside the tie choice, the single button ends with 0. This also applies to an
                // unplayed match, which only the detail text reports as unrecorded.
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
                // Order matters: nonJoue is tested first, then the tie. Example: 30–30 with "Max"
                // next in queue gives the tie question and two winner buttons, while 30–30 with an
                // empty queue falls through to the last message and the plain send button.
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
                        // Each button ends the match naming its player, 1 or 2, as the one who
                        // stays; the lambdas are remembered per onTerminer like the send button.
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

//── Dialogue « Changer de joueur » ──────────────────────────────────────
// Choix du joueur qui quitte ; l'entrant vient de la file ou d'un code
// saisi ou scanné, et le changement passe par Table.changerJoueur().
@Composable
private fun DialogueChanger(
    partie: Partie,
    prochain: String?,
    onFermer: () -> Unit,
) {
    // The leaving seat defaults to 1 and is only changed by the outline button of the other seat.
    var place by remember { mutableStateOf(1) }
    var code by remember { mutableStateOf("") }
    var erreur by remember { mutableStateOf<String?>(null) }
    // A scan result overwrites whatever is in the code field; it is not applied until the user
    // confirms.
    val scanner = rememberScanner { code = it }

    // Applique le changement pour la place choisie ; ferme le dialogue si
    // Table.changerJoueur() ne renvoie pas d'erreur.
    fun appliquer(reference: String?) {
        // A null reference takes the queue head; otherwise the trimmed code is used. On error the
        // message stays and the dialog remains open for another try.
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
                    val nom = (if (i == 1) partie.j1 else partie.j2).nom ?: "Joueur $i"
                    // The selected seat is drawn as a filled gold button with an empty click
                    // handler, so tapping it again changes nothing.
                    if (place == i) BoutonPlein(nom, Modifier.weight(1f), C.gold, Color(0xFF1A1405)) {}
                    else BoutonContour(nom, Modifier.weight(1f)) { place = i }
                }
            }
            // Shown only when points were scored, which matches DialogueFin's rule for recording.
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
                // Passes null, which is the only path here that asks Table for the queue head.
                BoutonPlein("Faire entrer $prochain (file)", Modifier.fillMaxWidth()) {
                    appliquer(null)
                }
                Espace(8.dp)
            }
            // Code saisi ou scanné ; vide = anonyme.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The field's last callback applies the trimmed code in the same way as Confirmer.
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
                // Always passes a string, even an empty one, so with an empty field Confirmer
                // follows the anonymous path and never takes from the queue.
                TextButton(onClick = {
                    appliquer(code.trim())
                }) { Text("Confirmer") }
            }
        }
    }
}

// ---------- Actions des petites classes de rappel (AbandonOuvrir, EmpocherBille, AjoutConfirmer…) ----------

// Publishes the new state of the game
internal fun jouer(p: Partie) {
    // Every game action on this screen ends here, so Store.file and Store's game state are the
    // only places this file writes shared state.
    Store.setPartie(p)
}

/**
 * Forwards to jouer without change.
 */
internal fun scoreScreenJouer(p: Partie) = jouer(p)

/**
 * This setter and the next two write a dialog flag held in a MutableState owned by the caller.
 */
internal fun scoreScreenSetAbandon(abandon: MutableState<Boolean>, v: Boolean) { abandon.value = v }

internal fun scoreScreenSetAjout(ajout: MutableState<Boolean>, v: Boolean) { ajout.value = v }

internal fun scoreScreenSetFin(fin: MutableState<Boolean>, v: Boolean) { fin.value = v }

/**
 * The code-field setter and reader for the add dialog work on a caller-owned MutableState.
 */
internal fun dialogueAjoutSetCode(code: MutableState<String>, v: String) { code.value = v }

internal fun dialogueAjoutCode(code: MutableState<String>): String = code.value

// Ajoute à la file ; le dialogue reste ouvert avec le message d'erreur
internal fun dialogueAjoutAjouter(onFermer: () -> Unit, erreur: MutableState<String>, code: String) {
    // Closes only when Table.ajouterALaFile returns null; otherwise the returned message is stored
    // and the dialog stays open.
    val e = Table.ajouterALaFile(code)
    if (e == null) onFermer() else erreur.value = e
}

internal fun dialogueChangerSetCode(code: MutableState<String>, v: String) { code.value = v }

/**
 * Selects the leaving seat in a nullable state, where null is read as seat 1 when the change is
 * applied.
 */
internal fun dialogueChangerSetPlace(place: MutableState<Int?>, n: Int) { place.value = n }

/**
 * Returns the current code text untrimmed; trimming is left to the caller.
 */
internal fun dialogueChangerCode(code: MutableState<String>): String = code.value

// Change le joueur de la place choisie (1 par défaut) ; le dialogue reste ouvert avec l'erreur
internal fun dialogueChangerAppliquer(onFermer: () -> Unit, place: MutableState<Int?>, erreur: MutableState<String>, code: String?) {
    // With no seat chosen, seat 1 leaves, matching DialogueChanger's default. A null code lets
    // Table pick the queue head, and a returned error is kept so the dialog stays open.
    val e = Table.changerJoueur(place.value ?: 1, code)
    if (e == null) onFermer() else erreur.value = e
}
