package com.zalrotec.scoreboard

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.zalrotec.scoreboard.data.Api
import com.zalrotec.scoreboard.data.Store
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.ServeurSalle

/**
 * Lanceur de l'app (pas un test : il ne vérifie rien). Démarre le serveur de remplacement de stubs/,
 * y pointe l'app (réglage Api.REGLAGE_URL), lance MainActivity sous Robolectric, joue les gestes
 * donnés, enregistre l'écran en PNG sous target/lanceur/ et affiche ses textes. Les fichiers de l'app
 * (Store) sont gardés dans target/lanceur/scoreboard d'un lancement à l'autre, comme sur la tablette.
 *
 *   mvn -q test -Dtest=Lanceur -Dgestes="saisir:Email de la salle=…;clic:Se connecter"
 *
 * Gestes, séparés par « ; » : saisir:<libellé ou n° du champ>=<texte>, clic:<texte ou description>.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1040dp-h600dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Lanceur {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun lancer() {
        val etat = File("target/lanceur/scoreboard").absoluteFile
        val dossier = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "scoreboard")
        if (etat.exists()) etat.copyRecursively(dossier, overwrite = true)
        // L'état du serveur est gardé à côté des fichiers de l'app : rm -rf target/lanceur remet les deux à neuf
        val serveur = ServeurSalle(etat = File("target/lanceur/serveur.json").absoluteFile.also { it.parentFile.mkdirs() })
        val dejaRecus = serveur.matchs().size
        System.setProperty(Api.REGLAGE_URL, serveur.demarrer())
        // Comme Android : un réseau actif qui donne accès à internet
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // Comme Android au démarrage du processus : les fournisseurs du manifeste (WorkManager)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Android annonce ce réseau aux rappels que l'app a enregistrés
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
            attendre()
            for (geste in System.getProperty("gestes", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
                val (verbe, arg) = geste.split(':', limit = 2)
                println("> $geste")
                if (verbe == "saisir") {
                    val (champ, texte) = arg.split('=', limit = 2)
                    val champs = compose.onAllNodes(hasSetTextAction())
                    (champ.toIntOrNull()?.let { champs[it] } ?: compose.onAllNodes(hasSetTextAction() and hasText(champ)).onFirst())
                        .performTextInput(texte)
                } else {
                    // Le nœud de la fenêtre du dessus (dialogues et menus viennent après l'activité),
                    // amené à l'écran d'abord s'il est dans une zone qui défile
                    val noeud = compose.onAllNodes((hasText(arg) or hasContentDescription(arg)) and hasClickAction()).onLast()
                    if (hasAnyAncestor(hasScrollAction()).matches(noeud.fetchSemanticsNode())) noeud.performScrollTo()
                    compose.avecDialogue { noeud.performClick() }
                }
                attendre()
            }
            scenario.onActivity { a ->
                val vue = a.window.decorView
                val image = Bitmap.createBitmap(vue.width, vue.height, Bitmap.Config.ARGB_8888)
                val toile = Canvas(image)
                vue.draw(toile)
                // Un dialogue est sa propre fenêtre : dessiné au centre, sur l'écran assombri
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { d ->
                    toile.drawARGB(140, 0, 0, 0)
                    toile.translate((vue.width - d.width) / 2f, (vue.height - d.height) / 2f)
                    d.draw(toile)
                }
                val png = File("target/lanceur/ecran.png").absoluteFile
                png.parentFile.mkdirs()
                png.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("PNG $png")
            }
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { afficher(it) }
            // Ce que le serveur de remplacement a reçu pendant ce lancement
            serveur.matchs().drop(dejaRecus).forEach { m ->
                println("serveur : match ${m.resume}, records ${serveur.joueur(m.j1!!)?.hb} / ${serveur.joueur(m.j2!!)?.hb}")
            }
            Store.config.value?.table?.let { t -> println("serveur : table $t ${serveur.surTable(t)}, file ${serveur.file(t).map { it.nom }}") }
        }
        serveur.arreter()
        etat.deleteRecursively()
        dossier.copyRecursively(etat, overwrite = true)
    }

    // Laisse les appels réseau et la recomposition se terminer
    private fun attendre() = repeat(10) { compose.waitForIdle(); Thread.sleep(100) }

    private fun afficher(n: SemanticsNode) {
        val textes = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)
        textes.filter { it.isNotBlank() }.forEach { println("  $it") }
        n.children.forEach { afficher(it) }
    }
}
