// Stand-in for AccountData of com.davidmedenjak.auth (David Medenjak's OAuth account manager
// library), which is not served here.
package com.davidmedenjak.auth.manager

/**
 * Key/value pairs stored with the account, built as `AccountData.with(k, v).and(k, v)`. A null
 * value clears that key.
 */
class AccountData private constructor(internal val values: Map<String, String?>) {

    fun and(key: String, value: String?): AccountData = AccountData(values + (key to value))

    companion object {
        val EMPTY = AccountData(emptyMap())

        fun with(key: String, value: String?): AccountData = EMPTY.and(key, value)
    }
}
