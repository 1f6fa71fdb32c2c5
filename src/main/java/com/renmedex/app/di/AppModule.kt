/*
 * Provides the app-wide objects the graph hands out. The branding config is parsed once from a raw
 * resource and feeds both the feature config and the API client's server URL. The account manager
 * supplies that client's token, and the single Room database yields the DAOs.
 */
package com.renmedex.app.di

import android.accounts.AccountManager
import android.content.Context
import androidx.room.Room
import com.apollographql.apollo.ApolloClient
import com.auth0.android.Auth0
import com.davidmedenjak.auth.manager.OAuthAccountManager
import com.google.gson.Gson
import com.renmedex.app.base.R
import com.renmedex.app.storage.AppDatabase
import com.renmedex.model.branding.BrandingConfig
import com.renmedex.model.branding.FeatureConfig
import com.renmedex.networking.createApolloClient
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AppModule {

    /**
     * The branding's settings ship with the app in res/raw/branding.json.
     */
    @Provides
    @Singleton
    fun brandingConfig(context: Context): BrandingConfig =
        context.resources.openRawResource(R.raw.branding).reader().use {
            // Parsed the first time anything in the graph needs branding. The reader is closed by
            // use even when parsing throws.
            Gson().fromJson(it, BrandingConfig::class.java)
        }

    /**
     * Unscoped, but it reads from the singleton branding, so it needs no file read of its own.
     */
    @Provides
    fun featureConfig(branding: BrandingConfig): FeatureConfig = branding.featureConfig

    @Provides
    @Singleton
    fun accountManager(context: Context): OAuthAccountManager =
        OAuthAccountManager(AccountManager.get(context), context.packageName)

    /** The platform's API at serverApiUrl, with the logged-in account's token. */
    @Provides
    @Singleton
    fun apolloClient(branding: BrandingConfig, accounts: OAuthAccountManager): ApolloClient =
        createApolloClient(branding.serverApiUrl) { accounts.accessToken }

    @Provides
    @Singleton
    fun auth0(context: Context): Auth0 = Auth0(context).apply { isOIDCConformant = true }

    @Provides
    @Singleton
    fun database(context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "renmedex.db").build()

    @Provides
    fun chargingStationDao(db: AppDatabase) = db.chargingStationDao()

    @Provides
    fun chargingStationGroupDao(db: AppDatabase) = db.chargingStationGroupDao()

    @Provides
    fun filterPresetDao(db: AppDatabase) = db.filterPresetDao()

    @Provides
    fun filterSettingsDao(db: AppDatabase) = db.filterSettingsDao()
}
