/*
 * Holds an outcome as Ok with data, Erreur with a message, or HorsLigne with no data.
 */
package com.zalrotec.scoreboard.data

// Résultat générique d'un appel réseau
sealed class Resultat<out T> {
    data class Ok<T>(val data: T) : Resultat<T>()
    /**
     * Resultat<Nothing> plus out variance lets this fit any Resultat<T>.
     */
    data class Erreur(val message: String, val nonAutorise: Boolean = false) : Resultat<Nothing>()
    data object HorsLigne : Resultat<Nothing>()
}
