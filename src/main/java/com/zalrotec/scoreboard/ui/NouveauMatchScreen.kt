/*
 * Builds the screen that starts a match: two player-code fields, a server-code field when the
 * table configuration asks for one, a barcode scanner for each field, and a launch button.
 * NouveauMatchScreen owns the typed codes and the last error as remembered state and passes them
 * down to the stateless CarteNouveauMatch. On launch it calls Table.demarrer and clears the codes
 * only when that call returns null. Codes are trimmed and upper-cased both when typed and when
 * scanned, so Table.joueurParCode and Table.serveurParCode always receive them in the same form.
 */
package com.zalrotec.scoreboard.ui

import android.hardware.Camera
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.jeu.Table
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Must be called during composition, because rememberLauncherForActivityResult registers the
 * launcher there. It returns a plain lambda that can later be invoked from a click handler to open
 * the scanner.
 */
@Composable
fun rememberScanner(onCode: (String) -> Unit): () -> Unit {
    // A cancelled scan leaves result.contents null, so onCode is not called and the field keeps
    // its current value. A scanned " isn-1 " becomes "ISN-1" before it reaches the field.
    val lanceur = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.trim()?.uppercase()?.let(onCode)
    }
    return {
        val options = ScanOptions()
            .setPrompt("Présentez le code-barres devant l'écran")
            .setBeepEnabled(true)
            .setOrientationLocked(false)
        // Any failure while querying the cameras is treated like having no front camera. In that
        // case no camera id is set on the options and the scanner's default camera is used.
        val avant = try { cameraAvant() } catch (_: Throwable) { -1 }
        if (avant >= 0) options.setCameraId(avant)
        lanceur.launch(options)
    }
}

// Index of the front-facing camera, or -1 when there is none.
private fun cameraAvant(): Int {
    // One CameraInfo is reused, and getCameraInfo overwrites it for each index in turn.
    val info = Camera.CameraInfo()
    for (i in 0 until Camera.getNumberOfCameras()) {
        Camera.getCameraInfo(i, info)
        // Returns the first front-facing camera found. For example, with a back camera at index 0
        // and a front camera at index 1, the result is 1.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i
    }
    return -1
}

@Composable
fun NouveauMatchScreen() {
    var code1 by remember { mutableStateOf("") }
    // Player 2 is prefilled with the code of the first entry in Store.file, unless that code is
    // "GUEST". Because this sits inside remember, the value is read only on the first composition,
    // so later changes to the queue do not overwrite what the user typed.
    var code2 by remember { mutableStateOf(Store.file.value.firstOrNull()?.code?.takeIf { it != "GUEST" } ?: "") }
    var codeServeur by remember { mutableStateOf("") }
    var erreur by remember { mutableStateOf<String?>(null) }
    var ajout by remember { mutableStateOf(false) }
    val file by Store.file.collectAsState()
    val annonce by Table.annonce.collectAsState()
    // Re-read on every recomposition. A null configuration counts as not requiring a server.
    val exigerServeur = Table.getConfig()?.serveur == true

    // Each scanner writes only into its own field's state, so a scan never lands in the wrong
    // field.
    val scanner1 = rememberScanner { code1 = it }
    val scanner2 = rememberScanner { code2 = it }
    val scannerServeur = rememberScanner { codeServeur = it }

    BoxWithConstraints(Modifier.fillMaxSize().background(C.bg)) {
        val e = echelle(maxWidth, maxHeight)
        Row(Modifier.fillMaxSize().padding(e.d(12, 8))) {
            PanneauLateral(e, file, Modifier.width(e.d(250, 170)).fillMaxHeight()) { ajout = true }
            Spacer(Modifier.width(e.d(14, 10)))
            Column(Modifier.weight(1f).fillMaxHeight()) {
                BarreHaut(e, false) {
                    Text("Nouveau match", color = C.ink, fontSize = e.t(20), fontWeight = FontWeight.ExtraBold)
                }
                // imePadding shrinks this area when the keyboard opens. In compact mode the card
                // is pinned to the top so its fields stay visible above the keyboard. The minimum
                // height equal to maxHeight centres the card when it fits; a taller card scrolls.
                BoxWithConstraints(Modifier.weight(1f).fillMaxWidth().imePadding()) {
                    // maxHeight is measured after imePadding. Opening the keyboard can therefore
                    // shrink the area below 430 dp and switch the card into compact mode.
                    val compact = maxHeight < 430.dp
                    Column(
                        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).heightIn(min = maxHeight),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = if (compact) Arrangement.Top else Arrangement.Center,
                    ) {
                        // Table.demarrer returns an error message or null. On null, all three
                        // codes are cleared for the next match. Otherwise the message is shown and
                        // the codes are kept so the user can correct them.
                        CarteNouveauMatch(
                            e = e,
                            compact = compact,
                            annonce = annonce,
                            code1 = code1, onCode1 = { code1 = it }, scanner1 = scanner1,
                            code2 = code2, onCode2 = { code2 = it }, scanner2 = scanner2,
                            exigerServeur = exigerServeur,
                            codeServeur = codeServeur, onServeur = { codeServeur = it }, scannerServeur = scannerServeur,
                            erreur = erreur,
                            lancer = {
                                erreur = Table.demarrer(code1, code2, codeServeur)
                                if (erreur == null) { code1 = ""; code2 = ""; codeServeur = "" }
                            },
                        )
                    }
                }
            }
        }
    }

    // The dialog sits outside the layout and overlays it while ajout is true. The side panel's
    // callback sets it, and the dialog's dismiss lambda resets it.
    if (ajout) {
        DialogueAjout { ajout = false }
    }
}

/**
 * Holds no state of its own: every value and every change comes from the caller. This lets lancer
 * be shared by the launch button and by the keyboard's Done action.
 */
@Composable
internal fun CarteNouveauMatch(
    e: Echelle,
    compact: Boolean,
    annonce: String?,
    code1: String, onCode1: (String) -> Unit, scanner1: () -> Unit,
    code2: String, onCode2: (String) -> Unit, scanner2: () -> Unit,
    exigerServeur: Boolean,
    codeServeur: String, onServeur: (String) -> Unit, scannerServeur: () -> Unit,
    erreur: String?,
    lancer: () -> Unit,
) {
    val carte = RoundedCornerShape(e.d(28, 18))
    val tailleVs = e.d(46, 34)
    // The focus manager lets the keyboard's Next and Done actions move the cursor from player 1 to
    // player 2, and then to the server field.
    val focus = LocalFocusManager.current
    Column(
        Modifier.widthIn(max = e.d(700)).fillMaxWidth()
            .shadow(e.d(24), carte, ambientColor = Color.Black, spotColor = Color.Black)
            .background(Brush.verticalGradient(listOf(Color(0xF0162C21), Color(0xF00D1912))), carte)
            .border(1.dp, C.green.copy(alpha = 0.22f), carte)
            .padding(e.d(40, 18), if (compact) e.d(20, 12) else e.d(34, 16)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The announcement pill appears only when Table.annonce holds a message, and it is limited
        // to one line.
        if (annonce != null) {
            Row(
                Modifier.background(C.green.copy(alpha = 0.12f), RoundedCornerShape(50))
                    .border(1.dp, C.green.copy(alpha = 0.4f), RoundedCornerShape(50))
                    .padding(e.d(16, 10), e.d(7, 5)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.CheckCircle, null, Modifier.size(e.d(16, 13)), tint = C.greenLight)
                Spacer(Modifier.width(e.d(8, 5)))
                Text(annonce, color = C.greenLight, fontSize = e.t(14), fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
            Spacer(if (compact) Modifier.height(e.d(10, 6)) else Modifier.height(e.d(20, 10)))
        }

        // Compact mode puts a smaller icon beside the title and uses a one-line hint instead of
        // the full sentence. This saves height so the fields stay above the keyboard.
        if (compact) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Lecture(e, e.d(40, 34))
                Spacer(Modifier.width(e.d(12, 10)))
                Text("Nouveau match", color = C.ink, fontSize = e.t(32), fontWeight = FontWeight.ExtraBold,
                    lineHeight = e.t(34))
            }
            Spacer(Modifier.height(e.d(4, 3)))
            Text("Code ou scan · vide = joueur anonyme", color = C.ink2, fontSize = e.t(15),
                lineHeight = e.t(18), maxLines = 1)
            Spacer(Modifier.height(e.d(14, 10)))
        } else {
            Lecture(e, e.d(72, 46))
            Spacer(Modifier.height(e.d(14, 8)))
            Text("Nouveau match", color = C.ink, fontSize = e.t(38), fontWeight = FontWeight.ExtraBold,
                lineHeight = e.t(42))
            Spacer(Modifier.height(e.d(6, 3)))
            Text(
                "Saisissez ou scannez le code des deux joueurs. Laissez vide pour un joueur anonyme.",
                color = C.ink2, fontSize = e.t(15), textAlign = TextAlign.Center, lineHeight = e.t(20),
            )
            Spacer(Modifier.height(e.d(28, 12)))
        }

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Libelle(e, "1", "JOUEUR 1", Modifier.weight(1f))
            // This gap matches the column taken by the VS circle and its padding in the row below,
            // so each label sits over its own field.
            Spacer(Modifier.width(tailleVs + e.d(24, 16)))
            Libelle(e, "2", "JOUEUR 2", Modifier.weight(1f))
        }
        Spacer(Modifier.height(e.d(10, 6)))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            ChampJoueur(
                e = e, valeur = code1, onChange = onCode1,
                exemple = "ISN-000001", scanner = scanner1,
                modifier = Modifier.weight(1f),
                ime = ImeAction.Next, onValider = { focus.moveFocus(FocusDirection.Next) },
            )
            Box(
                Modifier.padding(horizontal = e.d(12, 8)).size(tailleVs)
                    .background(Color.Black.copy(alpha = 0.35f), CircleShape)
                    .border(1.dp, C.border, CircleShape),
                contentAlignment = Alignment.Center,
            ) { Text("VS", color = C.gold, fontSize = e.t(14), fontWeight = FontWeight.ExtraBold) }
            // When no server is required, Done on player 2 launches the match at once. Otherwise
            // it moves focus on to the server field.
            ChampJoueur(
                e = e, valeur = code2, onChange = onCode2,
                exemple = "ISN-000002", scanner = scanner2,
                modifier = Modifier.weight(1f),
                ime = ImeAction.Done,
                onValider = {
                    if (!exigerServeur) lancer() else focus.moveFocus(FocusDirection.Next)
                },
            )
        }

        // The recognised names are laid out with the same gap as the labels, so each name sits
        // under its own field.
        Row(Modifier.fillMaxWidth().padding(top = e.d(6, 4)), verticalAlignment = Alignment.Top) {
            NomReconnu(e, code1, Modifier.weight(1f))
            Spacer(Modifier.width(tailleVs + e.d(24, 16)))
            NomReconnu(e, code2, Modifier.weight(1f))
        }

        // The server field exists only when the table configuration requires it. Table.demarrer
        // still receives codeServeur either way, which is empty when no server is required.
        if (exigerServeur) {
            Spacer(Modifier.height(e.d(16, 8)))
            Libelle(e, "S", "SERVEUR · obligatoire pour cette table", Modifier.fillMaxWidth())
            Spacer(Modifier.height(e.d(8, 5)))
            ChampJoueur(
                e = e, valeur = codeServeur, onChange = onServeur,
                exemple = "SRV-000000", scanner = scannerServeur,
                modifier = Modifier.fillMaxWidth(),
                ime = ImeAction.Done, onValider = lancer,
            )
            // A confirmation appears only when the code matches a known server. Unlike the player
            // fields, there is no "unknown code" message for the server.
            Table.serveurParCode(codeServeur)?.let { srv ->
                Text(
                    "✓ ${srv.nom}",
                    color = C.greenLight, fontSize = e.t(13),
                    modifier = Modifier.fillMaxWidth().padding(start = e.d(4), top = e.d(5, 3)),
                )
            }
        }

        // The error stays visible until the next launch attempt replaces it, or clears it when the
        // launch succeeds.
        erreur?.let {
            Spacer(Modifier.height(e.d(14, 8)))
            Text(it, color = C.red, fontSize = e.t(14), textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
                    .background(C.red.copy(alpha = 0.12f), RoundedCornerShape(e.d(12, 8)))
                    .padding(e.d(10, 7)))
        }

        Spacer(Modifier.height(if (compact) e.d(14, 10) else e.d(24, 12)))
        val cta = RoundedCornerShape(e.d(16, 12))
        // The whole bar is clickable and calls the same lancer used by the keyboard's Done action.
        Row(
            Modifier.fillMaxWidth().height(e.d(60, 44))
                .shadow(e.d(14), cta, ambientColor = C.green, spotColor = C.green)
                .background(Brush.verticalGradient(listOf(Color(0xFF1C9E5E), C.green)), cta)
                .clickable(onClick = lancer),
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(e.d(24, 18)).background(Color.White, CircleShape),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.PlayArrow, null, Modifier.size(e.d(18, 14)), tint = C.green) }
            Spacer(Modifier.width(e.d(12, 8)))
            Text("LANCER LE MATCH", color = Color.White, fontSize = e.t(18),
                fontWeight = FontWeight.ExtraBold, letterSpacing = e.t(1.5))
        }
    }
}

/**
 * Draws a play icon in two concentric circles: the inner disc is 80% of taille and the icon is
 * 44%. For example, with taille at 72 dp, the disc is 57.6 dp and the icon 31.68 dp.
 */
@Composable
private fun Lecture(e: Echelle, taille: Dp) {
    Box(
        Modifier.size(taille).background(C.green.copy(alpha = 0.18f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier.size(taille * 0.8f).background(C.green, CircleShape),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.PlayArrow, null, Modifier.size(taille * 0.44f), tint = Color.White) }
    }
}

/**
 * Shows a gold numbered badge followed by a label cut to one line with an ellipsis, so long labels
 * such as the server one do not wrap.
 */
@Composable
private fun Libelle(e: Echelle, numero: String, texte: String, modifier: Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(e.d(24, 20)).background(C.gold, CircleShape),
            contentAlignment = Alignment.Center,
        ) { Text(numero, color = Color(0xFF1A1405), fontSize = e.t(12), fontWeight = FontWeight.ExtraBold) }
        Spacer(Modifier.width(e.d(8, 6)))
        Text(texte, color = C.ink, fontSize = e.t(14), fontWeight = FontWeight.ExtraBold,
            letterSpacing = e.t(1), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * A single-line code field with a placeholder, a focus-dependent border and a scan button. The
 * caller supplies the keyboard action, and onValider decides what that action does.
 */
@Composable
private fun ChampJoueur(
    e: Echelle,
    valeur: String,
    onChange: (String) -> Unit,
    exemple: String,
    scanner: () -> Unit,
    modifier: Modifier,
    ime: ImeAction,
    onValider: () -> Unit,
) {
    // Tracks focus so the border becomes thicker and green while the field is being edited.
    var actif by remember { mutableStateOf(false) }
    val champ = RoundedCornerShape(e.d(16, 12))
    Row(
        modifier.height(e.d(62, 46))
            .background(Color.Black.copy(alpha = 0.28f), champ)
            .border(if (actif) 2.dp else 1.dp, if (actif) C.greenLight else C.ink3.copy(alpha = 0.55f), champ)
            .padding(start = e.d(16, 10), end = e.d(7, 5)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconeBadge(e.d(20, 16), C.ink3)
        Spacer(Modifier.width(e.d(12, 8)))
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // BasicTextField has no built-in placeholder, so the example text is drawn underneath
            // it in the same Box. It shows only while the value is empty.
            if (valeur.isEmpty()) {
                Text(exemple, color = C.ink3.copy(alpha = 0.75f), fontSize = e.t(19),
                    letterSpacing = e.t(1), maxLines = 1)
            }
            BasicTextField(
                value = valeur,
                onValueChange = { onChange(it.uppercase().trim()) },
                modifier = Modifier.fillMaxWidth().onFocusChanged { actif = it.isFocused },
                singleLine = true,
                textStyle = TextStyle(
                    color = C.ink, fontSize = e.t(19),
                    fontWeight = FontWeight.SemiBold, letterSpacing = e.t(1),
                ),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    autoCorrect = false,
                    imeAction = ime,
                ),
                keyboardActions = KeyboardActions(onNext = { onValider() }, onDone = { onValider() }),
                cursorBrush = SolidColor(C.greenLight),
            )
        }
        // The scan button's size is taken from the field's height value minus an inset, so it fits
        // inside the row. Tapping it runs the lambda returned by rememberScanner.
        Box(
            Modifier.size(e.d(62, 46) - e.d(14, 10))
                .background(C.green.copy(alpha = 0.16f), RoundedCornerShape(e.d(11, 8)))
                .clickable(onClick = scanner),
            contentAlignment = Alignment.Center,
        ) { IconeQr(e.d(22, 17), C.greenLight) }
    }
}

/**
 * The lookup runs on every recomposition, so the shown name updates as each character is typed.
 */
@Composable
private fun NomReconnu(e: Echelle, code: String, modifier: Modifier) {
    val joueur = Table.joueurParCode(code)
    // The blank check comes first, so an empty field reads "Joueur anonyme" rather than "Code
    // inconnu". A non-blank code with no matching player is shown in red.
    val (texte, couleur) = when {
        code.isBlank() -> "Joueur anonyme" to C.ink3
        joueur != null -> "✓ ${joueur.nom}" to C.greenLight
        else -> "Code inconnu" to C.red
    }
    Text(
        texte, modifier = modifier.padding(start = e.d(6, 4)),
        color = couleur, fontSize = e.t(13), fontWeight = FontWeight.SemiBold,
        maxLines = 1, overflow = TextOverflow.Ellipsis,
    )
}
