/*
 * Two Compose screens backed by the shared Store: a sign-in form and a picker for the physical
 * table. The form checks the fields, sends a login request through Api.appel and, on success,
 * saves the returned data and config in Store and then calls Sync.reinitialiserSession(). The
 * picker builds its grid from the Store.donnees that sign-in filled, and a tap on a card passes
 * that table's numero to Sync.prendreLaTable. Its "Réglages" button calls Store.deconnecter().
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalrotec.scoreboard.data.Api
import com.zalrotec.scoreboard.data.Donnees
import com.zalrotec.scoreboard.data.LoginRequest
import com.zalrotec.scoreboard.data.LoginResponse
import com.zalrotec.scoreboard.data.Resultat
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.data.Sync

import kotlinx.coroutines.launch

/// Installation de la table : email + mot de passe de la salle.
@Composable
fun ConnexionScreen() {
    // Email starts from the saved config, or empty if there is none, and the password always
    // starts empty; remember reads the config only on first composition, so a later config change
    // does not refill the field.
    var email by remember { mutableStateOf(Store.config.value?.email ?: "") }
    var password by remember { mutableStateOf("") }
    // While loading is true the button is disabled and relabelled, so a second tap cannot send a
    // second request; a non-null erreur is shown in the red box below the fields.
    var loading by remember { mutableStateOf(false) }
    var erreur by remember { mutableStateOf<String?>(null) }
    // Coroutines launched here are cancelled when this screen leaves the composition.
    val scope = rememberCoroutineScope()

    // imePadding shrinks the box when the keyboard opens, and the centred column then scrolls
    // instead of hiding under it.
    Box(
        Modifier.fillMaxSize()
            .background(
                Brush.radialGradient(
                    listOf(C.green.copy(alpha = 0.35f), C.bg), radius = 1600f
                )
            )
            .systemBarsPadding()
            .imePadding(),
        contentAlignment = Alignment.Center
    ) {
        // Width is capped at 480dp so the form stays narrow on tablets; verticalScroll keeps every
        // field reachable on short screens.
        Column(
            Modifier.widthIn(max = 480.dp).fillMaxWidth().verticalScroll(rememberScrollState()).padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                Modifier.size(96.dp).background(C.feutre, CircleShape),
                contentAlignment = Alignment.Center
            ) { Bille(1, 44.dp) }
            Espace(16.dp)
            Text("Snookix Score", color = C.ink, fontSize = 32.sp, fontWeight = FontWeight.Black)
            Text("INSTALLATION DE LA TABLE", color = C.gold, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
            Espace(8.dp)
            Text("Connectez-vous avec le compte de la salle.", color = C.ink3, textAlign = TextAlign.Center)
            Espace(28.dp)

            Champ(valeur = email, onChange = { email = it }, libelle = "Email de la salle", type = KeyboardType.Email)
            Espace()
            Champ(valeur = password, onChange = { password = it }, libelle = "Mot de passe", type = KeyboardType.Password, secret = true)

            // The error box appears only while erreur is non-null, and each new attempt clears it
            // first.
            erreur?.let {
                Espace()
                Text(
                    it, color = C.red, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().background(C.red.copy(alpha = 0.12f), RoundedCornerShape(12.dp)).padding(12.dp)
                )
            }

            Espace(22.dp)
            BoutonPlein(
                if (loading) "Connexion…" else "Se connecter",
                Modifier.fillMaxWidth(), enabled = !loading
            ) {
                // isBlank rejects fields that hold only whitespace, so "   " fails here and no
                // request is sent.
                if (email.isBlank() || password.isBlank()) {
                    erreur = "Saisissez l'email et le mot de passe de la salle."
                    return@BoutonPlein
                }
                // Both flags are set before launch, so the button is disabled and the old error is
                // gone before the request starts.
                loading = true; erreur = null
                scope.launch {
                    // Api.appel returns a Resultat, and the when below handles its three outcomes:
                    // Ok, Erreur and HorsLigne.
                    val r = Api.appel<LoginResponse> {
                        Api.service.login(LoginRequest(email = email, password = password))
                    }
                    when (r) {
                        is Resultat.Ok -> {
                            val d = r.data
                            // The sixth argument of Donnees is always an empty list at sign-in;
                            // the other fields come from the response as they are.
                            Store.setDonnees(Donnees(d.salle, d.tables, d.joueurs, d.guest_id, d.serveurs, emptyList(), d.maj))
                            // A missing token is stored as "", and the email is stored trimmed,
                            // while the request used it as typed.
                            Store.setConfig(Store.Config(d.token ?: "", email.trim()))
                            // This call runs only after both the data and the config have been
                            // saved.
                            Sync.reinitialiserSession()
                        }
                        is Resultat.Erreur -> erreur = r.message
                        Resultat.HorsLigne -> erreur = "Pas de connexion internet. La première installation de la table en a besoin ; ensuite, l'application fonctionne hors ligne."
                    }
                    // Runs after every outcome, so the button comes back on whether the login
                    // worked or failed.
                    loading = false
                }
            }
        }
    }
}

/**
 * A single-line outlined field; when secret is true the text is masked with dots while the value
 * keeps the real characters.
 */
@Composable
private fun Champ(valeur: String, onChange: (String) -> Unit, libelle: String, type: KeyboardType, secret: Boolean = false) {
    OutlinedTextField(
        value = valeur, onValueChange = onChange,
        label = { Text(libelle) },
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        singleLine = true, shape = RoundedCornerShape(14.dp),
        modifier = Modifier.fillMaxWidth(),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = C.ink, unfocusedTextColor = C.ink,
            focusedContainerColor = C.surface2, unfocusedContainerColor = C.surface2,
            focusedBorderColor = C.green, unfocusedBorderColor = C.border,
            focusedLabelColor = C.greenLight, unfocusedLabelColor = C.ink3
        )
    )
}

/// Choix de la table physique.
@Composable
fun ChoixTableScreen() {
    // collectAsState recomposes the screen whenever Store.donnees changes; null data gives an
    // empty table list and therefore an empty grid.
    val donnees by Store.donnees.collectAsState()
    val tables = donnees?.tables ?: emptyList()
    val scope = rememberCoroutineScope()

    Column(
        Modifier.fillMaxSize().background(C.bg).systemBarsPadding().padding(24.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Falls back to "Salle" when there is no data or no room name.
                Text(donnees?.salle?.nom_salle ?: "Salle", color = C.gold, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                Text("Quelle table est-ce ?", color = C.ink, fontSize = 28.sp, fontWeight = FontWeight.Black)
            }
            EtatReseau()
        }
        Espace(20.dp)

        // Adaptive(170.dp) fits as many columns of at least 170dp as the width allows: at 400dp,
        // two columns fit, since 2×170 plus 14dp of spacing is 354dp. With table numeros [3, 0,
        // 0], the keys are "3", "rang 1" and "rang 2". Each card's click launches
        // Sync.prendreLaTable with that card's numero.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(170.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            modifier = Modifier.weight(1f)
        ) {
            // Keys come from the table id, so a refresh that reorders tables keeps each card tied
            // to its own table. Tables that share an id (one missing in the data reads as 0) are
            // keyed by their position instead, as a lazy grid refuses a repeated key.
            itemsIndexed(tables, key = { i, t ->
                if (tables.count { it.numero == t.numero } == 1) t.numero.toString() else "rang $i"
            }) { _, t ->
                Card(
                    onClick = { scope.launch { Sync.prendreLaTable(t.numero) } },
                    colors = CardDefaults.cardColors(containerColor = C.surface, contentColor = C.ink),
                    shape = RoundedCornerShape(18.dp),
                    border = BorderStroke(1.dp, C.border),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(Modifier.fillMaxWidth().padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // A table with no name shows as "Table".
                        Text(
                            t.nom ?: "Table", color = C.ink, fontSize = 22.sp, fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center
                        )
                        Espace(6.dp)
                        // The "s" is added only above 1, so 0 and 1 read "0 bille" and "1 bille",
                        // while 2 reads "2 billes".
                        Text(
                            "${t.nombreBoules()} bille${if (t.nombreBoules() > 1) "s" else ""}",
                            color = C.gold, fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Calls Store.deconnecter() straight away, with no confirmation step.
            TextButton(onClick = { Store.deconnecter() }) { Text("Réglages", color = C.red) }
        }
        // Leaves a small gap below the settings button before the bottom edge.
        Spacer(Modifier.size(4.dp))
    }
}
