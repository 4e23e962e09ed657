package com.zalrotec.scoreboard.data

/** Joueur connu de la tablette : id, code, nom et record de break (hb). */
data class JoueurCache(
    val id: Int,
    val code: String?,
    val nom: String?,
    val hb: Int = 0
)
