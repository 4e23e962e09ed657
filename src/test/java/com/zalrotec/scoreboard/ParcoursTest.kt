/*
 * Drives each feature of the app end to end under Robolectric, through MainActivity, the
 * replacement server from the base class, and the shared Store and Table objects. The helpers find
 * nodes by their exact text, click them through avecDialogue so that any dialog gets a realistic
 * width, and read the current game straight from Store. Most tests first connect, which writes the
 * config and data to Store, then launch the activity, then act through the UI or through Table.
 * They check both the screen and what the server recorded. enMatch is the common starting point: a
 * table with a match running between two known codes.
 */
package com.zalrotec.scoreboard

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.Gson
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import com.zalrotec.scoreboard.data.SalleInfo
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.data.Sync
import com.zalrotec.scoreboard.data.TableSalle
import com.zalrotec.scoreboard.jeu.Table
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Un essai par fonction de l'app, à travers MainActivity et le serveur de remplacement. */
class ParcoursTest : Essai() {

    // Un nœud cliquable dont le seul texte est [texte] (bille, bouton)
    private fun bouton(texte: String): SemanticsNodeInteraction = compose.onAllNodes(SemanticsMatcher("bouton « $texte »") {
        // Matches only nodes whose whole text list is exactly texte, that are clickable and that
        // are not disabled. So "15" does not also match "Break 15", and disabled balls are
        // skipped. onFirst then takes the first such node in tree order.
        it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf(texte) &&
            SemanticsActions.OnClick in it.config && SemanticsProperties.Disabled !in it.config
    }).onFirst()

    /**
     * Every click goes through avecDialogue because any tap may open a dialog whose window needs
     * the Android dialog width under Robolectric.
     */
    private fun clic(texte: String) = compose.avecDialogue { bouton(texte).performClick() }

    /**
     * Selects text fields by position where labels are absent. In these tests 0 and 1 are the two
     * player codes, and 2 is the server code on a table that requires one.
     */
    private fun champ(i: Int) = compose.onAllNodes(hasSetTextAction())[i]

    private fun champ(libelle: String) = compose.onNode(hasSetTextAction() and hasText(libelle))

    private fun existe(texte: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(texte, substring)).onFirst().assertExists()

    /**
     * Throws if no game is stored, so it is read only after a match has started.
     */
    private val partie get() = Store.partie.value!!

    /** Tablette installée sur [table], match lancé entre deux codes. */
    private fun enMatch(code1: String = "ISN-000001", code2: String = "ISN-000002", table: Int = 1) {
        connecter(table)
        lancer()
        // Starts the match through Table instead of the form, where null means no error. Waiting
        // for the FAUTE button confirms that the score screen is showing.
        assertNull(Table.demarrer(code1, code2, null))
        attendreTexte("⚠  FAUTE")
    }

    @Test
    fun connexion() {
        lancer()
        clic("Se connecter")
        // Clicking with empty fields must show the prompt and must not connect.
        existe("Saisissez l'email et le mot de passe de la salle.")
        champ("Email de la salle").performTextInput(serveur.email)
        champ("Mot de passe").performTextInput("mauvais")
        clic("Se connecter")
        attendreTexte("Email ou mot de passe incorrect.")
        // A wrong password leaves the config unset, so the login screen stays.
        assertNull(Store.config.value)
        champ("Mot de passe").performTextReplacement(serveur.password)
        clic("Se connecter")
        attendreTexte("Quelle table est-ce ?")
        listOf("Atlas Billard", "Table Bleue", "Table Verte", "Table Royale", "Table Noire").forEach { existe(it) }
        assertEquals(serveur.email, Store.config.value!!.email)
    }

    @Test
    fun choixDeLaTable() {
        connecter(table = null)
        lancer()
        clic("Réglages")
        attendreTexte("Se connecter")
        // Réglages on the table chooser clears the config, which sends Racine back to the login
        // screen.
        assertNull(Store.config.value)
        connecter(table = null)
        attendreTexte("Quelle table est-ce ?")
        // Deux tables sans numéro dans les données : chacune a sa carte
        val d = Store.donnees.value!!
        // Built with Gson from JSON that has no number, so that field keeps its JVM default. The
        // two such tables must each still get their own card.
        val sansNumero = Gson().fromJson("""{"nom":"Table Annexe","serveur":false}""", TableSalle::class.java)
        Store.setDonnees(d.copy(tables = d.tables!! + sansNumero + sansNumero.copy(nom = "Table Jardin")))
        attendreTexte("Table Jardin")
        existe("Table Annexe")
        compose.onNode(hasText("Table Verte") and hasClickAction()).performClick()
        attendreTexte("LANCER LE MATCH")
        // Table Verte is stored as table 2, and the new-match screen follows.
        assertEquals(2, Store.config.value!!.table)
        existe("Table Verte")
    }

    @Test
    fun nouveauMatch() {
        connecter(table = 1)
        lancer()
        // Each field shows its own lookup as the user types: the lower-case unknown code gives
        // Code inconnu, and the known code shows its player's name.
        champ(0).performTextInput("isn-999999")
        champ(1).performTextInput("ISN-000002")
        existe("Code inconnu")
        existe("✓ Yassine Benali")
        clic("LANCER LE MATCH")
        // An unknown code is refused with a message naming its field. The same code in both fields
        // is refused next, and an emptied field means an anonymous player.
        existe("Le code Joueur 1 est inconnu", substring = true)
        champ(0).performTextReplacement("ISN-000002")
        clic("LANCER LE MATCH")
        existe("Veuillez saisir deux codes différents.")
        champ(0).performTextReplacement("")
        existe("Joueur anonyme")
        // Table Royale : un serveur doit lancer le match ; la carte dépasse l'écran, LANCER est plus bas
        scenario!!.close()
        // The activity is closed, the config is switched to table 3 (which requires a server
        // code), and the activity is launched again.
        Store.setConfig(Store.config.value!!.copy(table = 3))
        lancer()
        existe("SERVEUR · obligatoire pour cette table")
        champ(1).performTextInput("ISN-000002")
        // The form is taller than the 600dp screen here, so the button is scrolled into view
        // before the click.
        bouton("LANCER LE MATCH").performScrollTo()
        clic("LANCER LE MATCH")
        existe("Code serveur invalide : le match doit être lancé par un serveur de la salle.")
        // Without a valid server code no game is created.
        assertNull(Store.partie.value)
        champ(2).performTextInput("SRV-000001")
        existe("✓ Hassan")
        bouton("LANCER LE MATCH").performScrollTo()
        clic("LANCER LE MATCH")
        attendreTexte("⚠  FAUTE")
        existe("Joueur Anonyme")
        existe("Yassine Benali")
        // The server code SRV-000001 is stored as serveurId 5, and the server then lists the
        // expected two ids on table 3.
        assertEquals(5, partie.serveurId)
        attendre { serveur.surTable(3) == listOf(1, 12) }
    }

    @Test
    fun scanDUnCode() {
        connecter()
        lancer()
        // QR buttons are the clickable nodes that have no text, no editable text and no
        // description; the second one is used here.
        val qr = compose.onAllNodes(SemanticsMatcher("bouton QR") {
            SemanticsActions.OnClick in it.config && listOf(SemanticsProperties.Text, SemanticsProperties.EditableText,
                SemanticsProperties.ContentDescription).none { p -> p in it.config }
        })
        qr[1].performClick()
        scenario!!.onActivity { a ->
            val lance = shadowOf(a).nextStartedActivityForResult
            assertEquals(CaptureActivity::class.java.name, lance.intent.component!!.className)
            // Scan annulé : le champ garde sa valeur
            shadowOf(a).receiveResult(lance.intent, Activity.RESULT_CANCELED, Intent())
        }
        compose.waitForIdle()
        // A cancelled scan changes nothing: both fields are still empty and both show Joueur
        // anonyme.
        assertEquals(2, compose.onAllNodes(hasText("Joueur anonyme")).fetchSemanticsNodes().size)
        qr[1].performClick()
        scenario!!.onActivity { a ->
            val lance = shadowOf(a).nextStartedActivityForResult
            // The scanned text has surrounding spaces and is in lower case. The screen is expected
            // to show it as ISN-000003, and to resolve it to Nadia Tazi.
            shadowOf(a).receiveResult(lance.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, " isn-000003 "))
        }
        compose.waitForIdle()
        champ(1).assertExists().let { existe("ISN-000003") }
        existe("✓ Nadia Tazi")
    }

    @Test
    fun fileDAttente() {
        enMatch()
        clic("+  Ajouter")
        champ("Code joueur").performTextInput("ISN-000003")
        existe("✓ Nadia Tazi")
        clic("Ajouter")
        // Waits until the server holds player 13 in the queue and the local entry has received its
        // server id, which stays null until then.
        attendre { serveur.file(1).any { it.joueur_id == 13 } && Store.file.value.singleOrNull()?.id != null }
        existe("Nadia Tazi")
        clic("+  Ajouter")
        champ("Code joueur").performTextInput("ISN-000003")
        clic("Ajouter")
        // Adding the same code again is refused, and the dialog stays open with the message.
        existe("Ce joueur est déjà sur la table ou en attente.")
        clic("Annuler")
        compose.onNodeWithContentDescription("Retirer").performClick()
        // The removal must reach the server and leave no pending operation in Store.attente.
        attendre { serveur.file(1).isEmpty() && Store.attente.value.isEmpty() }
        existe("Personne en attente")
    }

    @Test
    fun score() {
        enMatch()
        // A colour cannot be taken before a red. bouton() skips disabled nodes, so this check
        // matches on hasText instead.
        compose.onAllNodes(hasText("3") and hasClickAction()).onFirst().assertIsNotEnabled() // couleur avant la rouge
        clic("15")
        clic("6")
        // Clicking 15 then 6 adds up to 7 for player 1, which is also shown as the current break.
        assertEquals(7, partie.score1)
        existe("Break 7")
        existe("${14 * 8 + 27}")
        clic("⚠  FAUTE")
        clic("5")
        // After a foul, clicking 5 gives player 2 five points and makes them the active player.
        assertEquals(5, partie.score2)
        assertEquals(2, partie.actif)
        clic("☆  Free")
        existe("FREE BALL")
        clic("7")
        assertEquals(6, partie.score2)
        // The free ball adds 1 point although 7 was clicked, and log2 holds only that 7; the foul
        // points are not in it.
        assertEquals(listOf(7), partie.log2)
        clic("↺  Undo")
        assertEquals(5, partie.score2)
        clic("⇆  Tour")
        assertEquals(1, partie.actif)
        // Tapping the name Yassine Benali makes player 2 active, and tapping it again leaves
        // player 2 active. The difference is then 7 − 5 = 2.
        compose.onAllNodes(hasText("Yassine Benali") and hasClickAction()).onFirst().performClick()
        compose.waitForIdle()
        assertEquals(2, partie.actif)
        compose.onAllNodes(hasText("Yassine Benali") and hasClickAction()).onFirst().performClick()
        compose.waitForIdle()
        assertEquals(2, partie.actif)
        existe("Diff: 2")
    }

    @Test
    fun finDeMatch() {
        enMatch("ISN-000003", "ISN-000001")            // Nadia (record 0) contre Karim
        // A third player is queued so that the end of the match brings the winner against them.
        assertNull(Table.ajouterALaFile("ISN-000004")) // Omar attend
        clic("15")
        clic("Fin")
        existe("Le match est enregistré, puis le gagnant affronte Omar Fassi.")
        clic("Envoyer les scores")
        attendre { serveur.matchs().size == 1 && serveur.surTable(1) == listOf(13, 14) }
        val m = serveur.matchs().single()
        // The saved match is 13 against 11 at 1–0 with a best break of 1, and player 13's record
        // rises from 0 to 1.
        assertEquals(listOf(13, 11, 1, 0, 1), listOf(m.j1, m.j2, m.s1, m.s2, m.mb1))
        assertEquals(1, serveur.joueur(13)!!.hb)
        // The winner stays as player 1 and the queued player becomes player 2.
        assertEquals(listOf(13, 14), listOf(partie.j1.id, partie.j2.id))
        existe("Match enregistré — Nadia Tazi reste sur la table")
        // Égalité : on demande qui reste
        assertNull(Table.ajouterALaFile("ISN-000002"))
        clic("15")
        clic("⇆  Tour")
        clic("14")
        clic("Fin")
        // Level scores ask who stays. Choosing Omar Fassi keeps him as player 1 against the queued
        // player 12.
        existe("Égalité — qui reste sur la table contre Yassine Benali ?")
        clic("Omar Fassi")
        assertEquals(listOf(14, 12), listOf(partie.j1.id, partie.j2.id))
        attendre { serveur.matchs().size == 2 }
        // 0–0 : rien n'est enregistré, la table se libère
        clic("Fin")
        // A 0–0 match is not sent: the table is freed and the server still holds only 2 matches.
        existe("Aucun point marqué : ce match ne sera pas enregistré.")
        clic("Envoyer les scores")
        attendreTexte("LANCER LE MATCH")
        attendre { Store.attente.value.isEmpty() && serveur.surTable(1).isEmpty() }
        assertEquals(2, serveur.matchs().size)
    }

    @Test
    fun changerDeJoueur() {
        enMatch()
        clic("15")
        clic("👥 Changer joueur")
        clic("Yassine Benali")
        champ("Ou code (vide = anonyme)").performTextInput("ISN-000001")
        clic("Confirmer")
        // Replacing Yassine Benali with a code already on the table is refused. With ISN-000004
        // the match is saved and player 2's seat goes to 14.
        existe("Ce joueur est déjà sur la table.")
        champ("Ou code (vide = anonyme)").performTextReplacement("ISN-000004")
        clic("Confirmer")
        assertEquals(listOf(11, 14), listOf(partie.j1.id, partie.j2.id))
        existe("Match enregistré — Omar Fassi entre sur la table")
        attendre { serveur.matchs().size == 1 && serveur.surTable(1) == listOf(11, 14) }
    }

    private fun menu(choix: String) {
        // Opens the top bar menu by its description and picks an item through clic.
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.waitForIdle()
        clic(choix)
    }

    @Test
    fun abandon() {
        enMatch()
        clic("15")
        // Waits for the server to list both players before abandoning.
        attendre { serveur.surTable(1) == listOf(11, 12) }
        menu("Abandonner le Match")
        existe("Abandonner la partie ?")
        clic("Annuler")
        assertNotNull(Store.partie.value)
        menu("Abandonner le Match")
        clic("OK")
        attendreTexte("LANCER LE MATCH")
        attendre { Store.attente.value.isEmpty() && serveur.surTable(1).isEmpty() }
        // Abandoning frees the table both locally and on the server, and records no match.
        assertTrue(serveur.matchs().isEmpty())
    }

    @Test
    fun menuDeLaBarre() {
        connecter()
        lancer()
        // The hall name is overwritten locally; Rafraîchir must bring back the server's name and
        // city.
        Store.setDonnees(Store.donnees.value!!.copy(salle = SalleInfo(7, "Ancien nom", null, 4)))
        attendreTexte("Ancien nom")
        menu("Rafraîchir")
        attendreTexte("Atlas Billard")
        existe("Casablanca")
        menu("Déconnexion")
        attendreTexte("Se connecter")
        assertNull(Store.config.value)
    }

    @Test
    fun synchronisation() {
        enMatch()
        attendre { Store.attente.value.isEmpty() && serveur.surTable(1) == listOf(11, 12) }
        existe("EN DIRECT")
        serveur.arreter()
        // With the server stopped, adding to the queue still succeeds locally. The bar then shows
        // HORS LIGNE and one vainqueur_ajouter operation waits in Store.attente.
        assertNull(Table.ajouterALaFile("ISN-000003"))
        attendreTexte("HORS LIGNE")
        assertEquals(listOf("vainqueur_ajouter"), Store.attente.value.map { it.type })
        demarrerServeur()
        // With a fresh server, Rafraîchir sends the pending operation and the bar goes back to EN
        // DIRECT.
        menu("Rafraîchir")
        attendre { Store.attente.value.isEmpty() && serveur.file(1).any { it.joueur_id == 13 } }
        attendreTexte("EN DIRECT")
        // With a token the server refuses, the next sync ends on the login screen.
        Store.setConfig(Store.config.value!!.copy(token = "perime"))
        menu("Rafraîchir")
        attendreTexte("Se connecter")
    }

    @Test
    fun redemarrage() {
        enMatch()
        clic("15")
        clic("6")
        assertNull(Table.ajouterALaFile("ISN-000003"))
        // Closing and relaunching the activity must restore the scores, the break and the queue
        // from Store.
        scenario!!.close()
        lancer()
        existe("Break 7")
        existe("Nadia Tazi")
        assertEquals(listOf(7, 0), listOf(partie.score1, partie.score2))
        assertEquals(listOf(13), Store.file.value.map { it.joueur_id })
    }
}
