package com.zalrotec.scoreboard.data

// Données de la salle pour la table courante
data class Donnees(
    val salle: SalleInfo?,
    val tables: List<TableSalle>?,
    val joueurs: List<JoueurCache>?,
    val guest_id: Int,
    val serveurs: List<ServeurCache>?,
    val file: List<EntreeFile>?,
    val maj: String?
)
