/*
 * Shared Compose building blocks for the scoreboard screens: a network status chip, drawn snooker
 * balls, filled and outlined buttons, an uppercase code field, a money formatter, a card modifier,
 * tags and spacers. The status chip is the only piece that reads app state: it collects the flows
 * exposed by Sync and Store and recomposes whenever the connection, sending flag or pending queue
 * changes. Everything else is stateless and driven by its parameters, with colours taken from C.
 * formatDH prints whole amounts without decimals and others with up to two, using a French comma.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalrotec.scoreboard.data.Operation
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.data.Sync
import java.util.Locale

/** État du réseau : en ligne, envoi en cours, ou hors ligne
 *  (avec le compte des matchs mis en file d'attente). */
@Composable
fun EtatReseau(modifier: Modifier = Modifier) {
    val enLigne by Sync.enLigne.collectAsState()
    val enCours by Sync.enCours.collectAsState()
    val attente by Store.attente.collectAsState()
    // Only entries typed "match" are counted for the offline message, but any other queued entry
    // still keeps the chip out of the "En ligne" state below.
    val nbMatch = attente.count { it.type == "match" }
    // Branch order matters: both offline cases come first, so the queue is only considered as
    // "sending" when online. Online with enCours false but one queued non-match entry falls to
    // else and shows "Envoi en cours…". Offline with nbMatch 1 gives "1 match en attente", with 3
    // gives "3 matchs".
    val (texte, couleur) = when {
        !enLigne && nbMatch > 0 -> "Hors ligne · $nbMatch match${if (nbMatch > 1) "s" else ""} en attente" to C.gold
        !enLigne -> "Hors ligne" to C.gold
        !enCours && attente.isEmpty() -> "En ligne" to C.greenLight
        else -> "Envoi en cours…" to C.blue
    }
    // Pill background uses the status colour at 14% alpha, the same tint as Etiquette.
    Row(
        modifier
            .background(couleur.copy(alpha = 0.14f), RoundedCornerShape(50))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Solid dot in the full status colour before the label.
        Box(Modifier.size(8.dp).background(couleur, CircleShape))
        Spacer(Modifier.size(8.dp))
        Text(texte, color = couleur, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Espacement standard. */
val espacement = Arrangement.spacedBy(12.dp)

/** Bille snooker dessinée (avec reflet). contenu = texte affiché sur la bille. */
@Composable
fun Bille(valeur: Int, taille: Dp, modifier: Modifier = Modifier, contenu: String? = null) {
    val col = C.bille(valeur)
    // Ball 7 gets a faint white border and every other value a dark one.
    val bord = if (valeur == 7) Color.White.copy(alpha = 0.3f) else Color.Black.copy(alpha = 0.25f)
    // Three-stop radial gradient from a lightened tone to the base colour to a darkened edge. The
    // radius reuses the dp number as pixels, so a 40.dp ball gets a radius of 64.
    Box(
        modifier = modifier
            .size(taille)
            .background(
                Brush.radialGradient(
                    colors = listOf(col.copy(alpha = 0.75f).compositeBlanc(), col, col.assombrir()),
                    radius = taille.value * 1.6f
                ),
                shape = CircleShape
            )
            .border(1.dp, bord, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // With contenu null the ball is drawn plain, with no label.
        if (contenu != null) {
            // Values 2 and 6 get dark text and all others white; font size scales with the ball,
            // so 40.dp gives 13.6sp.
            Text(
                contenu,
                color = if (valeur == 2 || valeur == 6) Color(0xFF1A1405) else Color.White,
                fontSize = (taille.value * 0.34f).sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

/**
 * Moves each channel 45% of the way to 1, so red 0.2 becomes 0.56. The result is built with
 * default alpha, so it is fully opaque whatever alpha the input had.
 */
private fun Color.compositeBlanc(): Color = Color(
    red = red + (1 - red) * 0.45f, green = green + (1 - green) * 0.45f, blue = blue + (1 - blue) * 0.45f
)
/**
 * Scales each channel to 55%, so 0.8 becomes 0.44, again with full alpha.
 */
private fun Color.assombrir(): Color = Color(red * 0.55f, green * 0.55f, blue * 0.55f)

/** Bouton plein. */
@Composable
fun BoutonPlein(
    texte: String,
    modifier: Modifier = Modifier,
    couleur: Color = C.green,
    contenuCouleur: Color = Color.White,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Fixed 56.dp height; when enabled is false the button switches to the surface2/ink3 pair
    // regardless of couleur.
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.height(56.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = couleur,
            contentColor = contenuCouleur,
            disabledContainerColor = C.surface2,
            disabledContentColor = C.ink3
        )
    ) {
        Text(texte, fontWeight = FontWeight.Bold, fontSize = 17.sp)
    }
}

/** Bouton contour. */
@Composable
fun BoutonContour(
    texte: String,
    modifier: Modifier = Modifier,
    couleur: Color = C.ink,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // The border reuses couleur at 45% alpha so outline and text always match.
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.height(52.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = couleur),
        border = BorderStroke(1.dp, couleur.copy(alpha = 0.45f))
    ) {
        Text(texte, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
    }
}

/** Champ de code — majuscules auto. */
@Composable
fun ChampCode(
    valeur: String,
    onChange: (String) -> Unit,
    libelle: String,
    modifier: Modifier = Modifier,
    placeholder: String = "ISN-000001",
    onValider: () -> Unit = {}
) {
    // Each edit is uppercased and trimmed before reaching onChange, so " isn-12 " becomes "ISN-12"
    // and spaces at either end cannot be typed. The keyboard Done action calls onValider.
    OutlinedTextField(
        value = valeur,
        onValueChange = { onChange(it.uppercase().trim()) },
        label = { Text(libelle) },
        placeholder = { Text(placeholder, color = C.ink3.copy(alpha = 0.6f)) },
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Characters,
            autoCorrect = false,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = { onValider() }),
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = C.ink,
            unfocusedTextColor = C.ink,
            focusedContainerColor = C.surface2,
            unfocusedContainerColor = C.surface2,
            focusedBorderColor = C.green,
            unfocusedBorderColor = C.border,
            focusedLabelColor = C.greenLight,
            unfocusedLabelColor = C.ink3
        )
    )
}

/** Argent « 120 DH » (DH entier, sinon jusqu'à 2 décimales). */
fun formatDH(v: Double): String =
    if (v % 1.0 == 0.0) "${v.toLong()} DH" else "${"%.2f".format(Locale.FRANCE, v).trimEnd('0').trimEnd(',')} DH"

/** Modificateur de carte réutilisable. */
fun Modifier.carte(couleurBord: Color = C.border) =
    this.background(C.surface, RoundedCornerShape(20.dp))
        .border(1.dp, couleurBord, RoundedCornerShape(20.dp))

/** Petite étiquette colorée. */
@Composable
fun Etiquette(texte: String, couleur: Color) {
    // Background tint is the text colour at 14% alpha, shaped as a full pill.
    Text(
        texte,
        color = couleur,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .background(couleur.copy(alpha = 0.14f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    )
}

/**
 * Default 12.dp gap matches the espacement arrangement.
 */
@Composable
fun Espace(h: Dp = 12.dp) = Spacer(Modifier.height(h))
