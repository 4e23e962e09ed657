package com.zalrotec.scoreboard.data

// Réponse de la lecture de la file d'une table
data class FileResponse(val file: List<EntreeFile>?)
