package com.zalrotec.scoreboard

import android.content.Context
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.zalrotec.scoreboard.data.Api
import com.zalrotec.scoreboard.data.Donnees
import com.zalrotec.scoreboard.data.LoginRequest
import com.zalrotec.scoreboard.data.Resultat
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.data.Sync
import com.zalrotec.scoreboard.jeu.Table
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.ServeurSalle

/**
 * Base des essais sous Robolectric : un serveur de remplacement neuf (stubs/) à chaque essai, sur un
 * port fixe pour la JVM que le réglage d'Api désigne ; le Store rechargé depuis un dossier vide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1040dp-h600dp-land")
abstract class Essai {
    companion object {
        private var port = 0
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var serveur: ServeurSalle
    var scenario: ActivityScenario<MainActivity>? = null
    val contexte: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun preparer() {
        demarrerServeur()
        WorkManagerTestInitHelper.initializeTestWorkManager(contexte)
        Sync.reinitialiserSession()
        Table.annonce.value = null
        Store.init(contexte)
    }

    @After
    fun terminer() {
        scenario?.close()
        // Laisse finir les passes de sync en cours avant l'essai suivant
        Store.setConfig(null)
        runBlocking { Sync.synchroniser() }
        serveur.arreter()
    }

    /** (Re)démarre un serveur neuf sur le port de la JVM. */
    fun demarrerServeur() {
        if (::serveur.isInitialized) serveur.arreter()
        serveur = ServeurSalle()
        val url = serveur.demarrer(port)
        port = url.substringAfterLast(':').substringBefore('/').toInt()
        System.setProperty(Api.REGLAGE_URL, url)
    }

    fun lancer() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
    }

    /** Connexion de la tablette au compte de la salle, comme ConnexionScreen, puis choix de la table. */
    fun connecter(table: Int? = 1, token: String? = null) = runBlocking {
        val d = (Api.appel { Api.service.login(LoginRequest(email = serveur.email, password = serveur.password)) }
            as Resultat.Ok).data
        Store.setDonnees(Donnees(d.salle, d.tables, d.joueurs, d.guest_id, d.serveurs, emptyList(), d.maj))
        Store.setConfig(Store.Config(token ?: d.token!!, serveur.email, table))
    }

    fun attendre(condition: () -> Boolean) = compose.waitUntil(5_000, condition)

    fun attendreTexte(texte: String, substring: Boolean = false) =
        attendre { compose.onAllNodesWithText(texte, substring).fetchSemanticsNodes().isNotEmpty() }
}

/**
 * Joue [geste], qui peut ouvrir un dialogue. Android donne à une fenêtre de dialogue « wrap » dont le
 * contenu remplit la largeur offerte la largeur config_prefDialogWidth ; Robolectric lui donne tout
 * l'écran, et le contenu se remesure alors sans fin entre les deux largeurs. La fenêtre reçoit donc ici
 * la largeur qu'Android lui donnerait.
 */
fun ComposeTestRule.avecDialogue(geste: () -> Unit) {
    mainClock.autoAdvance = false
    geste()
    repeat(3) { ShadowLooper.idleMainLooper(); mainClock.advanceTimeByFrame() }
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.let { f ->
        val r = f.context.resources
        val largeur = r.getDimensionPixelSize(r.getIdentifier("config_prefDialogWidth", "dimen", "android"))
        if (f.decorView.width > largeur) f.setLayout(largeur, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    mainClock.autoAdvance = true
    waitForIdle()
}
