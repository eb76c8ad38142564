/*
 * Decides whether a token type may be used: ADMIN and HYBRID always, USER only if the app's user
 * token is non-null and not blank.
 */
package com.renvatro.android.smartpanicsNG.networking

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication

class TokenUseCaseValidator {

    companion object {
        fun isValidUseCase(tokenType: TokenType): Boolean {
            return when (tokenType) {
                TokenType.ADMIN, TokenType.HYBRID -> true
                TokenType.USER -> !RenvaTroApplication.getAppContext().awccUserToken.isNullOrBlank()
            }
        }
    }


}
