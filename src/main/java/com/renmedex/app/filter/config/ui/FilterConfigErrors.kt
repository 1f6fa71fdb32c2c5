package com.renmedex.app.filter.config.ui

/**
 * The filter options offered by the server could not be loaded.
 */
class LoadAvailableSettingsError(cause: Throwable) : Exception(cause)

/**
 * The filter settings in use could not be read.
 */
class LoadCurrentSettingsError(cause: Throwable) : Exception(cause)
