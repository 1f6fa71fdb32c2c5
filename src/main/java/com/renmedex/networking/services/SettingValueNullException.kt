/*
 * Declares an exception that carries no message or cause.
 */
package com.renmedex.networking.services

class SettingValueNullException: Exception() {
}
