// Stand-in for OAuthAccountManager of com.davidmedenjak.auth (David Medenjak's OAuth account
// manager library), which is not served here: a small working replacement over Android's
// AccountManager.
package com.davidmedenjak.auth.manager

import android.accounts.Account
import android.accounts.AccountManager
import com.davidmedenjak.auth.TokenPair

/**
 * Keeps at most one logged-in account of [accountType] in Android's AccountManager: the refresh
 * token as its password, the access token as its auth token, and the account data as user data.
 */
class OAuthAccountManager(
    private val accountManager: AccountManager,
    private val accountType: String
) {
    /** The logged-in account, null when logged out. */
    val account: Account?
        get() = accountManager.getAccountsByType(accountType).firstOrNull()

    val isLoggedIn: Boolean
        get() = account != null

    /** The stored access token, null when logged out. */
    val accessToken: String?
        get() = account?.let { accountManager.peekAuthToken(it, TOKEN_TYPE) }

    fun login(name: String, tokens: TokenPair, data: AccountData) {
        val account = Account(name, accountType)
        accountManager.addAccountExplicitly(account, tokens.refreshToken, null)
        accountManager.setAuthToken(account, TOKEN_TYPE, tokens.accessToken)
        setAccountData(account, data)
    }

    /** Removes the account with its tokens and data. */
    fun logout() {
        account?.let { accountManager.removeAccountExplicitly(it) }
    }

    /** The stored value, or an empty string when it is unset or nobody is logged in. */
    fun getAccountData(key: String): String =
        account?.let { accountManager.getUserData(it, key) } ?: ""

    /** Writes the given keys to the logged-in account; does nothing when logged out. */
    fun setAccountData(data: AccountData) {
        account?.let { setAccountData(it, data) }
    }

    private fun setAccountData(account: Account, data: AccountData) {
        data.values.forEach { (key, value) -> accountManager.setUserData(account, key, value) }
    }

    companion object {
        private const val TOKEN_TYPE = "bearer"
    }
}
