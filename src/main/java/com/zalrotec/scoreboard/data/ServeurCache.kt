package com.zalrotec.scoreboard.data

/** Serveur connu : id, code d'accès et nom affiché éventuel. */
data class ServeurCache(val id: Int, val code: String, val nom: String?)
