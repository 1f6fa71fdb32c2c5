/*
 * Declares the exception SettingsApi throws when the settings response has no data.
 */
package com.renmedex.networking.services

class SettingsValueNotFoundException: Exception() {
}
