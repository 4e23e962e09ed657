package com.zalrotec.scoreboard.data

// Infos salle renvoyées au login
data class SalleInfo(
    val id: Int,
    val nom_salle: String?,
    val ville: String?,
    val nombre_tables: Int
)
