package com.zalrotec.scoreboard.data

// Une opération
data class Operation(
    val uuid: String,
    val type: String,
    val table: Int,
    val j1: Int? = null,
    val j2: Int? = null,
    val s1: Int? = null,
    val s2: Int? = null,
    val mb1: Int? = null,
    val mb2: Int? = null,
    val debut: String? = null,
    val serveur_id: Int? = null,
    val joueur_id: Int? = null,
    val en_jeu: List<Int>? = null,
    val entree_id: Int? = null,
    val resume: String? = null
)
