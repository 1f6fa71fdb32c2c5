/*
 * Callbacks that the settings list uses for row taps and opening links, plus a flag deciding
 * whether personal-data rows are built.
 */
package com.renmedex.app.settings

interface SettingsView {
    fun onEditGender()
    fun onEditFirstname()
    fun onEditLastname()
    fun onEditVat()
    fun onEditStreet()
    fun onEditMail()
    fun onEditZip()
    fun onEditCity()
    fun onEditCountry()
    fun onEditPassword()
    fun onOpenUrl(title: String, url: String)
    fun onDisable3rdPartServices()
    fun showRealUserSettings(): Boolean
}
