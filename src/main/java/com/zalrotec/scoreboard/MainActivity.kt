/*
 * Sets up Store and then Sync with the activity, in that order, before any content is shown. It
 * then hands the screen to Racine. Racine collects three flows (the stored config, the Sync
 * session flag and the current game) and recomposes into one of four screens whenever any of them
 * changes.
 */
package com.zalrotec.scoreboard

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.zalrotec.scoreboard.data.Store
import com.zalrotec.scoreboard.data.Sync
import com.zalrotec.scoreboard.ui.ChoixTableScreen
import com.zalrotec.scoreboard.ui.ConnexionScreen
import com.zalrotec.scoreboard.ui.NouveauMatchScreen
import com.zalrotec.scoreboard.ui.ScoreScreen
import com.zalrotec.scoreboard.ui.ScoreboardTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both objects are set up before setContent because Racine collects their flows as soon as
        // it first composes.
        Store.init(this)
        Sync.init(this)
        setContent { ScoreboardTheme { Racine() } }
    }
}

/** L'écran suit l'état stocké : connexion, choix de la table, nouveau match ou score. */
@Composable
private fun Racine() {
    val config by Store.config.collectAsState()
    val sessionExpiree by Sync.sessionExpiree.collectAsState()
    val partie by Store.partie.collectAsState()
    // The game is copied into a local so that it can be smart-cast to non-null for ScoreScreen(p);
    // a delegated property cannot be smart-cast.
    val p = partie
    when {
        // The order of the branches matters: an expired session shows the login screen even when a
        // config with a table exists.
        config == null || sessionExpiree -> ConnexionScreen()
        config?.table == null -> ChoixTableScreen()
        p == null -> NouveauMatchScreen()
        else -> ScoreScreen(p)
    }
}
