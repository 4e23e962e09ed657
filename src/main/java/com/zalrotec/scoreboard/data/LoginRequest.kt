package com.zalrotec.scoreboard.data

/**
 * action defaults to "login" because this endpoint is shared with sync.
 */
data class LoginRequest(
    val action: String = "login",
    val email: String,
    val password: String
)
