package com.renvatro.android.smartpanicsNG.networking;

/**
 * Which token a request carries: ADMIN the app's OAuth token, USER the logged-in user's token,
 * HYBRID the stored user token or, while that is empty, the OAuth token.
 */
public enum TokenType {
    ADMIN,
    USER,
    HYBRID
}
