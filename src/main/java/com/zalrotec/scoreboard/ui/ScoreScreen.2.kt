package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrotec.scoreboard.jeu.Partie

/** Une carte joueur : nom, code, score géant, et la série de billes en cours. */
@Composable
private fun CarteJoueur(e: Echelle, p: Partie, numero: Int, modifier: Modifier, onClick: () -> Unit) {
    val actif      = p.actif == numero
    // Any numero other than 1 selects player 2's data.
    val joueur     = if (numero == 1) p.j1 else p.j2
    val score      = if (numero == 1) p.score1 else p.score2
    val breakCours = if (numero == 1) p.break1 else p.break2
    val serie      = if (numero == 1) p.log1 else p.log2
    val record     = p.record(numero)

    val forme = RoundedCornerShape(e.d(22, 16))
    // The outer padding, the inner Spacer and the badge offset are all derived from this value.
    // Changing it keeps them consistent.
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
                // Shown only if something remains once a "GUEST" code and a zero record are
                // dropped. Both parts are joined with " · ".
                Text(it.joinToString(" · "), color = C.ink3, fontSize = e.t(13))
            }

            // Score géant : adapté à toute la hauteur restante de la carte (après
            // nom/code/série/marges).
            BoxWithConstraints(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Density is read only for fontScale. With fontScale 1.3, a 150 dp target becomes
                // about 115.4 sp, which still renders at 150 dp.
                val ds = LocalDensity.current
                // Three-digit scores are wider, so they get a lower cap and only 55% of the width
                // instead of 80%. For example, a 300 dp wide box allows 240 for "45" but only 165
                // for "120".
                val cap = if (score >= 100) 115f * e.k else 150f * e.k   // borne haute
                // sp = dp × fontScale : on divise pour que le score géant soit
                // dimensionné en dp, quelle que soit l’échelle de police.
                val sz = (minOf(cap, maxHeight.value * 0.92f, maxWidth.value * if (score >= 100) 0.55f else 0.80f)) / ds.fontScale
                // Line height equals the font size and wrapping is off, so the number never adds
                // line spacing or breaks across lines.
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
                // An empty series still fills the fixed-height row with a placeholder, so the
                // score area keeps the same size.
                if (serie.isEmpty()) {
                    Text("Aucune bille dans ce break", color = C.ink2, fontSize = e.t(14),
                        fontWeight = FontWeight.SemiBold)
                } else {
                    Text("Break $breakCours", color = if (record) C.gold else C.ink,
                        fontSize = e.t(15), fontWeight = FontWeight.ExtraBold)
                    if (record) Text("  🔥 RECORD", color = C.gold, fontSize = e.t(12),
                        fontWeight = FontWeight.ExtraBold)
                    Spacer(Modifier.width(e.d(10)))
                    Row(horizontalArrangement = Arrangement.spacedBy(e.d(3)),
                        verticalAlignment = Alignment.Top) {
                        // At most 16 balls fit. At 18 dp each plus 15 gaps of 3 dp, they need 333
                        // dp.
                        serie.takeLast(16).forEach { Bille(it, e.d(18)) }   // les 16 plus récentes
                    }
                }
            }
        }

        // ── Badge « À JOUER » engagé sur le bord supérieur ──────
        if (actif) {
            // Declared after the Column, so it draws on top. The -hBadge/2 offset moves half the
            // badge into the padding reserved above the card.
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
                // Line height matches the font size so the text fits the fixed badge height.
                Text("À JOUER", color = Color(0xFF1A1405), fontSize = e.t(12),
                    fontWeight = FontWeight.ExtraBold, letterSpacing = e.t(1),
                    lineHeight = e.t(12),
                    maxLines = 1)
            }
        }
    }
}
