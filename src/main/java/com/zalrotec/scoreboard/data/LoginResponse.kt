package com.zalrotec.scoreboard.data

// Réponse du login
data class LoginResponse(
    val success: Boolean?,
    val token: String?,
    val error: String?,
    val salle: SalleInfo?,
    val tables: List<TableSalle>?,
    val joueurs: List<JoueurCache>?,
    val guest_id: Int,
    val serveurs: List<ServeurCache>?,
    val maj: String?
)
