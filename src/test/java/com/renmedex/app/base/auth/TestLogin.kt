package com.renmedex.app.base.auth

import android.accounts.AccountManager
import com.auth0.android.Auth0
import com.davidmedenjak.auth.manager.OAuthAccountManager
import com.google.gson.Gson
import com.renmedex.app.base.AppSchedulers
import com.renmedex.model.branding.FeatureConfig
import com.renmedex.networking.TestApollo
import com.renmedex.networking.createApolloClient
import com.renmedex.networking.services.ContactsApi
import com.renmedex.networking.services.LoginApi
import com.renmedex.networking.services.RegisterApi
import com.renmedex.stubs.platform.PlatformServer
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.RuntimeEnvironment

/** A logged-out LoginService over the stand-ins; [apollo] sends the account's token, as the app's does. */
class TestLogin {
    val accounts = OAuthAccountManager(AccountManager.get(RuntimeEnvironment.getApplication()), "com.renmedex.app")
    /**
     * The lambda reads the account's token on each request, so requests made after a login carry
     * the new token.
     */
    val apollo = createApolloClient(TestApollo.URL) { accounts.accessToken }
    val service: LoginService

    init {
        // observeOn(main thread) now runs on the calling thread, so blocking calls in tests finish
        // without idling the looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        PlatformServer.start()
        PlatformServer.reset()
        service = LoginService(
            LoginApi(apollo), RegisterApi(apollo), accounts, ContactsApi(apollo), apollo,
            Auth0("renmedex-app", "http://localhost:18081").apply { isOIDCConformant = true }, AppSchedulers(), Gson().fromJson("{}", FeatureConfig::class.java)
        )
    }
}
