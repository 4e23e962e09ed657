package com.zalrotec.scoreboard.data

// Une opération rejetée
data class Rejet(
    val uuid: String?,
    val error: String?
)
