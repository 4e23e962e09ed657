package com.zalrotec.scoreboard.data

/**
 * nom, prix and tarifs may be null; only serveur is always present.
 */
data class TableSalle(
    val numero: Int,
    val nom: String?,
    val prix: Double?,
    val tarifs: List<Tarif>?,
    val serveur: Boolean,
) {
    /** Billes d'un cadre : les 15 rouges et les six couleurs que Partie met en place. */
    fun nombreBoules(): Int = 15 + 6
}
