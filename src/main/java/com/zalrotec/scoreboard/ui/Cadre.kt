/*
 * Draws the scoreboard's shared screen chrome: a bounded scale factor, three icons painted on a
 * Canvas, pill labels, a connection status pill, the top bar and the side panel listing the
 * waiting queue. Callers compute one Echelle with echelle and pass it to every other function
 * here, which take their dimensions and text sizes from it instead of fixed values. BarreHaut and
 * PastilleEtat read Store, Sync and Table through collectAsState or direct calls, so they
 * recompose when those flows change. PanneauLateral only renders the list it is given and renders
 * each row through LigneFile. Adding to the queue is left to the caller through onAjouter, while
 * removal goes straight to Table.retirerDeFile.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrotec.scoreboard.data.EntreeFile
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.data.Sync
import com.zalrotec.scoreboard.jeu.Table
import kotlinx.coroutines.launch
import kotlin.math.min

/** Facteur d'échelle borné, calculé depuis la place disponible (référence 1040 × 580). */
@Composable
fun echelle(largeur: Dp, hauteur: Dp): Echelle {
    // Taking the smaller of the two ratios keeps a 1040 × 580 layout inside both dimensions. For
    // example, 520 × 580 gives min(0.5, 1.0) = 0.5, 2080 × 1160 gives 2.0, which is clamped to
    // 1.6, and 300 × 200 gives min(0.288, 0.345) = 0.288, which is raised to 0.40.
    val s = min(largeur.value / 1040f, hauteur.value / 580f).coerceIn(0.40f, 1.6f)
    // The user's system font scale is read from the current composition, and this read is why the
    // function must be @Composable.
    val fontScale = LocalDensity.current.fontScale
    return Echelle(s, fontScale)
}

/** Icône "table" : 3x3 de carrés aux coins arrondis. */
@Composable
fun IconeTable(taille: Dp, couleur: Color) {
    Canvas(Modifier.size(taille)) {
        // The icon is split into a 3 × 3 grid of cells u on the smaller side. Each square fills
        // 74% of its cell and is centred by the offset (u - c) / 2. For a 30 px canvas, u = 10, c
        // = 7.4 and the offset is 1.3.
        val u = size.minDimension / 3f
        val c = u * 0.74f
        for (i in 0 until 3) for (j in 0 until 3) {
            val off = (u - c) / 2
            drawRoundRect(
                couleur, Offset(i * u + off, j * u + off), Size(c, c),
                CornerRadius(0.25f * c),
            )
        }
    }
}

/** Icône QR vectorielle (motif reconnaissable). */
@Composable
fun IconeQr(taille: Dp, couleur: Color) {
    Canvas(Modifier.size(taille)) {
        // The icon uses a 7 × 7 module grid, where m is one module and s is the outline stroke
        // width (0.7 module).
        val m = size.minDimension / 7f
        val s = m * 0.7f
        fun coin(cx: Float, cy: Float) {
            // A Stroke is centred on the path, so shifting by s / 2 and shrinking by s puts the
            // outer edge exactly on the 3 × 3 module block that starts at (cx, cy).
            drawRect(
                couleur, Offset(cx * m + s / 2, cy * m + s / 2),
                Size(3 * m - s, 3 * m - s), style = Stroke(s),
            )
            // The solid centre square sits one module in, so it is centred inside the 3-module
            // outline.
            drawRect(couleur, Offset((cx + 1) * m, (cy + 1) * m), Size(m, m))
        }
        // Three corner blocks at modules 0 and 4 fill the top-left, top-right and bottom-left of
        // the grid, because 4 + 3 = 7 reaches the far edge.
        coin(0f, 0f)
        coin(4f, 0f)
        coin(0f, 4f)
        // These five single modules form an X in the remaining bottom-right 3 × 3 area.
        listOf(4 to 4, 6 to 4, 5 to 5, 4 to 6, 6 to 6).forEach { (i, j) ->
            drawRect(couleur, Offset(i * m, j * m), Size(m, m))
        }
    }
}

/** Icône "badge/joueur" vectorielle (visage stylisé / étiquette nominative). */
@Composable
fun IconeBadge(taille: Dp, couleur: Color) {
    Canvas(Modifier.size(taille)) {
        // Proportions are taken from width and height separately. The canvas is square, so both
        // match, and the stroke width follows the width.
        val w = size.width; val h = size.height
        // Étiquette arrondie
        drawRoundRect(
            couleur, Offset(w * 0.18f, h * 0.06f), Size(w * 0.64f, h * 0.88f),
            CornerRadius(w * 0.10f), style = Stroke(w * 0.09f),
        )
        // A filled circle with radius 12% of the width is centred at 42% height, above a filled
        // rounded bar at 60–76% height, both inside the outlined tag.
        drawCircle(couleur, w * 0.12f, Offset(w * 0.50f, h * 0.42f))
        drawRoundRect(
            couleur, Offset(w * 0.32f, h * 0.60f), Size(w * 0.36f, h * 0.16f),
            CornerRadius(w * 0.08f),
        )
    }
}

/** Puce : pastille arrondie bordée, texte, avec icône optionnelle. */
@Composable
fun Puce(
    e: Echelle,
    texte: String,
    couleur: Color,
    bord: Color,
    icone: (@Composable (Dp) -> Unit)? = null,
) {
    // RoundedCornerShape(50) means 50% corners, which makes a full pill. The padding comes after
    // border and background, so it insets only the content.
    Row(
        Modifier
            .border(1.dp, bord, RoundedCornerShape(50))
            .background(C.surface, RoundedCornerShape(50))
            .padding(horizontal = e.d(14, 10), vertical = e.d(7, 5)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon slot receives the size it should draw at, and the spacer is added only when an
        // icon is present, so pills without an icon have no leading gap.
        if (icone != null) {
            icone(e.d(16, 13))
            Spacer(Modifier.width(e.d(7, 5)))
        }
        // The label is held to one line with an ellipsis, so a long hall or table name shortens
        // instead of making the pill taller.
        Text(texte, fontSize = e.t(15), fontWeight = FontWeight.Bold, color = couleur,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Pastille d'état : EN DIRECT (rouge), ENVOI… (bleu) ou HORS LIGNE (or). */
@Composable
fun PastilleEtat(e: Echelle) {
    val enLigne by Sync.enLigne.collectAsState()
    val attente by Store.attente.collectAsState()
    // Only pending entries of type "match" are counted for the offline label. Pending entries of
    // any type still trigger the sending state below.
    val enFile = attente.count { it.type == "match" }
    // Branch order decides priority, and offline always wins over sending. Offline with two match
    // entries and one other entry shows "HORS LIGNE · 2". Offline with only a non-match entry
    // shows "HORS LIGNE". Online with anything pending shows "ENVOI…". Online with nothing pending
    // shows "EN DIRECT".
    val (libelle, couleur) = when {
        !enLigne && enFile > 0 -> "HORS LIGNE · $enFile" to C.gold
        !enLigne -> "HORS LIGNE" to C.gold
        attente.isNotEmpty() -> "ENVOI…" to C.blue
        else -> "EN DIRECT" to C.red
    }
    // The background is the state colour at 14% alpha, with a solid dot of the same colour before
    // the label.
    Row(
        Modifier
            .background(couleur.copy(alpha = 0.14f), RoundedCornerShape(50))
            .padding(horizontal = e.d(12, 9), vertical = e.d(7, 5)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(e.d(7, 6)).background(couleur, CircleShape))
        Spacer(Modifier.width(e.d(7, 5)))
        Text(libelle, fontSize = e.t(12), fontWeight = FontWeight.ExtraBold,
            color = couleur, letterSpacing = e.t(1), maxLines = 1)
    }
}

/** Barre haute : bouton menu · contexte · pastille. */
@Composable
fun BarreHaut(e: Echelle, enMatch: Boolean, onAbandon: () -> Unit = {}, droite: @Composable () -> Unit) {
    // collectAsState makes the bar recompose when the hall data in Store changes, for example
    // after a refresh.
    val donnees by Store.donnees.collectAsState()
    // The open flag is remembered per composition, so it survives recompositions but resets if the
    // bar leaves the screen.
    var menuOuvert by remember { mutableStateOf(false) }
    // Coroutines launched in this scope are cancelled when BarreHaut leaves the composition.
    val scope = rememberCoroutineScope()

    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = e.d(52, 40)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Bouton menu à gauche
        Box {
            // The button and the DropdownMenu share the outer Box, so the menu opens anchored to
            // the button.
            Box(
                Modifier
                    .size(e.d(46, 38))
                    .background(C.surface, RoundedCornerShape(e.d(12, 10)))
                    .border(1.dp, C.border, RoundedCornerShape(e.d(12, 10)))
                    .clickable { menuOuvert = true },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Menu, "Menu", Modifier.size(e.d(24, 20)), tint = C.ink)
            }

            DropdownMenu(
                expanded = menuOuvert,
                onDismissRequest = { menuOuvert = false },
            ) {
                DropdownMenuItem(
                    text = { Text("Rafraîchir", fontSize = 13.sp) },
                    onClick = { scope.launch { Sync.synchroniser(true); menuOuvert = false } }
                )
                // During a match the destructive entry is "abandon match" and logout is not
                // offered. Outside a match it is logout.
                if (enMatch) {
                    DropdownMenuItem(
                        text = { Text("Abandonner le Match", fontSize = 13.sp, color = C.red) },
                        onClick = { onAbandon(); menuOuvert = false }
                    )
                } else {
                    // Store.deconnecter() is called directly on the click, and the menu is then
                    // closed.
                    DropdownMenuItem(
                        text = { Text("Déconnexion", fontSize = 13.sp, color = C.red) },
                        onClick = {
                            Store.deconnecter()
                            menuOuvert = false
                        }
                    )
                }
            }
        }

        // Together with the weighted Spacer further on, this splits the leftover width equally,
        // which centres the context pills between the menu button and the actions.
        Spacer(Modifier.weight(1f).padding(horizontal = e.d(4)))

        // Contexte centré
        Row(
            horizontalArrangement = Arrangement.spacedBy(e.d(8, 6)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The hall name falls back to "Salle" when the data, the hall or its name is null.
            val salle = donnees?.salle?.nom_salle ?: "Salle"
            Puce(e, salle, C.ink, C.border) { c ->
                Icon(Icons.Filled.Badge, null, Modifier.size(c), tint = C.ink2)
            }
            Puce(e, Table.getNom(), C.gold, C.gold.copy(alpha = 0.5f)) { c ->
                IconeTable(c, C.gold)
            }
            if (enMatch) {
                // The price pill is shown only when Table.prixActuel() returns a value, so a match
                // without a price shows just the hall and table.
                val p = Table.prixActuel()
                if (p != null) {
                    Puce(e, formatDH(p), C.greenLight, C.green.copy(alpha = 0.6f))
                }
            } else {
                // takeIf turns a blank city into null, so no empty location pill is drawn.
                val ville = donnees?.salle?.ville?.takeIf { it.isNotBlank() }
                if (ville != null) {
                    Puce(e, ville, C.ink, C.border) { c ->
                        Icon(Icons.Filled.LocationOn, null, Modifier.size(c), tint = C.ink2)
                    }
                }
            }
        }

        Spacer(Modifier.weight(1f))

        // Actions
        Row(
            horizontalArrangement = Arrangement.spacedBy(e.d(8, 6)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The status pill always comes before whatever the caller supplies in droite.
            PastilleEtat(e)
            droite()
        }
    }
}

/** Panneau latéral : en-tête VAINQUEUR, liste de la file
 *  (suppression possible, joueur 1 = prochain), bouton Ajouter. */
@Composable
fun PanneauLateral(
    e: Echelle,
    file: List<EntreeFile>,
    modifier: Modifier,
    onAjouter: () -> Unit,
) {
    // The same shape is reused for the gradient, the border and their corners, so they line up.
    val forme = RoundedCornerShape(e.d(22, 16))
    Column(
        modifier
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF1F2A1E),
                        Color(0xFF111A15),
                    )
                ),
                forme,
            )
            .border(1.dp, C.border, forme)
            .padding(e.d(14, 10)),
    ) {
        // En-tête VAINQUEUR
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(e.d(38, 30))
                    .background(C.gold.copy(alpha = 0.18f), RoundedCornerShape(e.d(10, 8))),
                contentAlignment = Alignment.Center,
            ) { Text("🏆", fontSize = e.t(17)) }
            Spacer(Modifier.width(e.d(10, 8)))
            Column(Modifier.weight(1f)) {
                Text("VAINQUEUR", fontSize = e.t(14), fontWeight = FontWeight.ExtraBold,
                    color = C.gold, letterSpacing = e.t(1.5), maxLines = 1)
                Text("Le gagnant reste", fontSize = e.t(12), color = C.ink3, maxLines = 1)
            }
            Box(
                Modifier
                    .size(e.d(28, 24))
                    .background(Color.Black.copy(0.45f), CircleShape)
                    .border(1.dp, C.border, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The badge shows the total number of entries in the list, including the next
                // player.
                Text("${file.size}", fontSize = e.t(13), fontWeight = FontWeight.ExtraBold, color = C.ink)
            }
        }
        Spacer(Modifier.height(e.d(12, 8)))
        Box(Modifier.fillMaxWidth().height(1.dp).background(C.border))
        Spacer(Modifier.height(e.d(10, 6)))

        // Liste de la file (scrollable)
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // An empty list shows a centred placeholder instead of an empty LazyColumn.
            if (file.isEmpty()) {
                Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("👥", fontSize = e.t(26), modifier = Modifier.alpha(0.6f))
                    Spacer(Modifier.height(e.d(10, 6)))
                    Text("Personne en attente", fontSize = e.t(14), color = C.ink2)
                }
            } else {
                // Each row gets its index so LigneFile can number it and highlight position 0 as
                // next.
                LazyColumn(verticalArrangement = Arrangement.spacedBy(e.d(8, 6))) {
                    itemsIndexed(file) { index, entree ->
                        LigneFile(e, index, entree)
                    }
                }
            }
        }
        Spacer(Modifier.height(e.d(10, 6)))
        // Content padding is removed so the label still fits when the button height shrinks to 36
        // at the smaller size.
        OutlinedButton(
            onClick = onAjouter,
            modifier = Modifier.fillMaxWidth().height(e.d(44, 36)),
            shape = RoundedCornerShape(e.d(14, 10)),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = C.gold.copy(alpha = 0.08f),
                contentColor = C.gold,
            ),
            border = BorderStroke(1.dp, C.gold.copy(alpha = 0.5f)),
            contentPadding = PaddingValues(0.dp),
        ) {
            Text("+  Ajouter", fontSize = e.t(15), fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Renders one queue entry. Index 0 is treated as the next player and is styled in gold (tinted
 * background, gold border, gold number disc), while the other rows get a dark background and the
 * normal border.
 */
@Composable
internal fun LigneFile(e: Echelle, index: Int, entree: EntreeFile) {
    val prochain = index == 0
    val forme = RoundedCornerShape(e.d(14, 10))
    Row(
        Modifier
            .fillMaxWidth()
            .background(
                if (prochain) C.gold.copy(alpha = 0.10f) else Color.Black.copy(0.22f),
                forme,
            )
            .border(1.dp, if (prochain) C.gold.copy(alpha = 0.55f) else C.border, forme)
            .padding(horizontal = e.d(10, 7), vertical = e.d(9, 6)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Numéro de position
        Box(
            Modifier
                .size(e.d(28, 22))
                .background(
                    if (prochain) C.gold else Color.Black.copy(0.35f),
                    CircleShape,
                )
                .border(1.dp, if (prochain) C.gold else C.border, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Positions are shown 1-based, so index 0 displays as 1.
            Text("${index + 1}", fontSize = e.t(13), fontWeight = FontWeight.ExtraBold,
                color = if (prochain) Color(0xFF1A1405) else C.ink2)
        }
        Spacer(Modifier.width(e.d(10, 7)))
        Column(Modifier.weight(1f)) {
            // A null name is shown as "Joueur".
            Text(entree.nom ?: "Joueur", fontSize = e.t(17), fontWeight = FontWeight.ExtraBold,
                color = C.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Sous-ligne : PROCHAIN · EN LIGNE · À ENVOYER (selon état)
            val infos = listOfNotNull(
                if (prochain) "PROCHAIN" else null,
                if (entree.en_ligne) "EN LIGNE" else null,
                if (entree.id == null) "À ENVOYER" else null,
            )
            // The sub-line appears only when at least one tag applies. For example, the first
            // entry, online and with a null id, shows "PROCHAIN · EN LIGNE · À ENVOYER".
            if (infos.isNotEmpty()) {
                Text(infos.joinToString(" · "), fontSize = e.t(10.5),
                    fontWeight = FontWeight.ExtraBold, color = C.gold,
                    letterSpacing = e.t(1), maxLines = 1)
            }
        }
        // Suppression de la file
        Box(
            Modifier
                .size(e.d(28, 24))
                .clickable { Table.retirerDeFile(entree) },
            contentAlignment = Alignment.Center,
        ) {
            // Tapping this 28-unit box calls Table.retirerDeFile(entree) at once, with no
            // confirmation. The row disappears only once the caller passes a list without it,
            // because this composable never changes the list itself.
            Icon(Icons.Filled.Close, "Retirer", Modifier.size(e.d(18, 15)), tint = C.red.copy(alpha = 0.85f))
        }
    }
}
