package com.zalrotec.scoreboard.data

// Une entrée de la file d'attente d'une table
data class EntreeFile(
    val id: Int?,                   // null tant que le serveur ne l'a pas
    val joueur_id: Int,
    val nom: String?,
    val code: String?,
    val op: String?,                // uuid de l'opération d'ajout en attente
    val en_ligne: Boolean = false
)
