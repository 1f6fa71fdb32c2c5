/*
 * Manages the app's sign-in session. Users can log in with a username and password, anonymously,
 * or through Auth0's hosted login screen, and the resulting token pair is kept in an OAuth account
 * manager. Every login path first calls logout to drop the previous account and the Apollo cache,
 * then saves tokens and pushes true into the logged-in subject. For non-anonymous accounts it then
 * fetches the profile in the background. The profile is kept as string entries of the account
 * data, which loadLocalProfile reads back and turns into the name the userName subject emits.
 */
package com.renmedex.app.base.auth

import android.app.Activity
import com.apollographql.apollo.ApolloClient
import com.auth0.android.Auth0
import com.auth0.android.Auth0Exception
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.BaseCallback
import com.auth0.android.lock.AuthenticationCallback
import com.auth0.android.lock.Lock
import com.auth0.android.lock.utils.LockException
import com.auth0.android.provider.CustomTabsOptions
import com.auth0.android.provider.VoidCallback
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials
import com.davidmedenjak.auth.TokenPair
import com.davidmedenjak.auth.manager.AccountData
import com.davidmedenjak.auth.manager.OAuthAccountManager
import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.base.R
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.model.branding.FeatureConfig
import com.renmedex.model.misc.Gender
import com.renmedex.model.misc.LocalProfile
import com.renmedex.model.misc.RegistrationData
import com.renmedex.networking.model.LoginResponse
import com.renmedex.networking.queries.graphql.GetAdditionalFieldsQuery
import com.renmedex.networking.queries.graphql.fragment.BaseContact
import com.renmedex.networking.queries.graphql.type.AdditionalRegistrationFieldInput
import com.renmedex.networking.queries.graphql.type.Gender as ApiGender
import com.renmedex.networking.services.ContactsApi
import com.renmedex.networking.services.LoginApi
import com.renmedex.networking.services.RegisterApi
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * A singleton, so the two BehaviorSubjects below are the one shared source of login state and
 * display name for every subscriber.
 */
@Singleton
class LoginService @Inject constructor(
    private val api: LoginApi,
    private val registerApi: RegisterApi,
    private val accountManager: OAuthAccountManager,
    private val userApi: ContactsApi,
    private val apolloClient: ApolloClient,
    private val auth0: Auth0,
    private val schedulers: AppSchedulers,
    private var featureConfig: FeatureConfig
) {
    /**
     * Seeded from the stored profile, so a new subscriber gets the last saved name at once. Logout
     * pushes an empty string and loadUserdata pushes the refreshed name.
     */
    private val userName = BehaviorSubject.createDefault<String>(getUserName())
    fun userName(): Observable<String> = userName

    /**
     * Seeded from the account manager at construction. After that it only changes through the
     * onNext calls in the login paths and logout; it does not watch the account manager.
     */
    private val isLoggedInStateSubject = BehaviorSubject.createDefault<Boolean>(isLoggedIn)
    val isLoggedInState: Observable<Boolean>
        get() = isLoggedInStateSubject

    /**
     * Built on first use by showLogoutUi and reused for every later logout.
     */
    private val customTabsOptions: CustomTabsOptions by lazy {
        CustomTabsOptions.newBuilder().withToolbarColor(R.color.brand_secondary).build()
    }

    /**
     * Any value from the API becomes SendStatus.Success, but errors pass on as stream errors.
     * Login, by contrast, turns errors into SendStatus.Error.
     */
    fun register(
        data: RegistrationData,
        additionalFields: List<AdditionalRegistrationFieldInput>? = null
    ): Observable<SendStatus> {
        return registerApi.register(data, additionalFields)
            .map { SendStatus.Success }
    }

    fun loadAdditionalRegistrationFields(): Observable<List<GetAdditionalFieldsQuery.AdditionalRegistrationField>> =
        registerApi.loadAdditionalRegistrationFields()

    /**
     * Delegates parsing to RegisterApi and passes its IOException declaration on to callers.
     */
    @Throws(IOException::class)
    fun parseEntitySelectionList(json: String): List<RegisterApi.EntitySelectionItem> =
        registerApi.parseEntitySelectionList(json)

    /**
     *
     * @return returns a Flowable which starts with SendStatus.Loading.
     * On success SendStatus.Success is dispatched.
     * On failure a Flowable with SendStatus.Error is returned.
     */

    fun login(username: String, password: String): Flowable<SendStatus> =
        api.login(username, password).toLoginFlowable(username)

    /**
     *
     * @return returns a Single with Credentials
     */
    fun showLoginUi(act: Activity): Single<Credentials> = Single
        .create<Credentials> { emitter ->
            val callback = object : AuthenticationCallback() {
                // Tokens are stored through loginViaAuth0 before the Single succeeds, so
                // subscribers already see a logged-in account when onSuccess reaches them.
                override fun onAuthentication(credentials: Credentials) {
                    Timber.d("authenticate login onSuccess access token")
                    Timber.d("authenticate login onSuccess refresh token")
                    loginViaAuth0(
                        "auth0",
                        credentials.accessToken ?: "",
                        credentials.refreshToken ?: ""
                    )
                    emitter.onSuccess(credentials)
                }

                override fun onError(error: LockException) {
                    Timber.e(error, "authenticate login onError")
                    emitter.onError(error)
                }

                // Closing the login screen is reported as an error too. Only the
                // IllegalStateException type tells a cancel apart from a LockException failure.
                override fun onCanceled() {
                    Timber.d("authenticate login onCanceled")
                    emitter.onError(IllegalStateException())
                }

            }


            // closable follows hasAnonymousLogin, so the user can dismiss the login screen only
            // when the app allows anonymous use.
            val lock = Lock.newBuilder(auth0, callback)
                .withScheme(act.getString(R.string.com_auth0_scheme))
                .withAudience(act.getString(R.string.com_auth0_audience))
                .withScope(act.getString(R.string.com_auth0_scope))
                .closable(featureConfig.hasAnonymousLogin)
                .allowLogIn(true)
                .allowForgotPassword(true)
                .build(act)

            // The Single does not finish here. It waits for one of the callback methods above,
            // which fire after the hosted login activity returns.
            act.startActivity(lock.newIntent(act))
        }
        .observeOn(schedulers.main())

    /**
     *
     * @return returns a Single with a String message
     */
    fun showLogoutUi(act: Activity): Single<String> = Single
        .create<String> { emitter ->
            logout()
            // Local state was already cleared just above, so the device stays logged out even if
            // this web logout fails and the Single errors.
            WebAuthProvider.logout(auth0)
                .withScheme(act.getString(R.string.com_auth0_scheme))
                .withCustomTabsOptions(customTabsOptions)
                .start(act, object : VoidCallback {
                    override fun onFailure(error: Auth0Exception) {
                        Timber.e(error)
                        emitter.onError(error)
                    }

                    override fun onSuccess(payload: Void?) {
                        Timber.d("authenticate logout onSuccess")
                        emitter.onSuccess("success")
                    }
                })
        }
        .observeOn(schedulers.main())

    /**
     * Logs in the app as an anonymous user.
     * @return returns a Flowable which starts with SendStatus.Loading.
     * On success SendStatus.Success is dispatched.
     * On failure a Flowable with SendStatus.Error is returned.
     */
    fun anonymousLogin(): Flowable<SendStatus> {
        // Stores the session under the fixed anonymous username, which the logged-in checks
        // compare against. Because of that, loadUserdata skips the profile fetch for this account.
        return api.anonymousLogin().toLoginFlowable(ANONYMOUS_USER_USERNAME)
    }

    fun loginViaAuth0(username: String, accessToken: String, refreshToken: String) {
        Timber.d("loginViaAuth0 $username")
        // logout also emits false and an empty name, so subscribers briefly see a logged-out state
        // before the true below.
        logout() // remove old data
        accountManager.login(
            username,
            TokenPair(accessToken, refreshToken),
            AccountData.EMPTY
        )
        isLoggedInStateSubject.onNext(true)
        loadUserdata()
    }

    fun refreshAuth0Token(refreshToken: String): Single<Credentials> {
        return Single.create<Credentials> { emitter ->
            AuthenticationAPIClient(auth0)
                .renewAuth(refreshToken)
                .start(object : BaseCallback<Credentials, AuthenticationException> {
                    override fun onSuccess(payload: Credentials?) {
                        Timber.d("authenticate refreshAuth0Token onSuccess")
                        if (payload != null) {
                            emitter.onSuccess(payload)
                        } else {
                            emitter.onError(IllegalStateException("no credentials!"))
                        }
                    }

                    override fun onFailure(error: AuthenticationException) {
                        Timber.e(error, "authenticate refreshAuth0Token onFailure")
                        // A failed renewal logs the user out locally before the error reaches the
                        // subscriber, so isLoggedIn is false by the time onError runs.
                        logout()
                        emitter.onError(error)
                    }
                })
        }
    }

    /**
     * Shared by login and anonymousLogin. On success the steps run in this order: clear old data,
     * store the session and refresh tokens under the given username, emit true, then start the
     * profile load.
     */
    private fun Single<LoginResponse>.toLoginFlowable(username: String) =
        doOnSuccess { Timber.d("authenticate old login onSuccess") }
            .doOnSuccess { response ->
                logout() // remove old data
                Timber.d("authenticate old login onSuccess access token")
                Timber.d("authenticate old login onSuccess refresh token")
                accountManager.login(
                    username,
                    TokenPair(
                        response.sessionToken,
                        response.refreshToken
                    ),
                    AccountData.EMPTY
                )
                isLoggedInStateSubject.onNext(true)
            }
            .doOnSuccess { loadUserdata() }
            .toSendStatusFlowable()

    /**
     * Emits Loading first, then Success once the Single succeeds. An error is logged and turned
     * into a final SendStatus.Error, so the Flowable itself never ends with an error. Example: a
     * network failure yields Loading, then Error(ex), then completion.
     */
    private fun <T> Single<T>.toSendStatusFlowable(): Flowable<SendStatus> = toFlowable()
        .map<SendStatus> { SendStatus.Success }
        .startWith(SendStatus.Loading)
        .doOnError(Timber::e)
        .onErrorReturn { ex -> SendStatus.Error(ex) }

    /**
     * Clears the GraphQL HTTP cache and normalized store first, so the next account cannot read
     * the previous account's responses. It then wipes the account data and the account, and only
     * then notifies subscribers. execute() clears the store synchronously on the calling thread.
     */
    fun logout() {
        apolloClient.clearHttpCache()
        apolloClient.apolloStore().clearAll().execute()
        accountManager.setAccountData(AccountData.EMPTY)
        accountManager.logout()
        isLoggedInStateSubject.onNext(false)
        userName.onNext("")
    }

    val isLoggedIn: Boolean
        get() = accountManager.isLoggedIn

    /**
     * Example: an account stored under the anonymous constant gives true, and no account at all
     * gives false.
     */
    val isAnonymousLoggedIn: Boolean
        get() = accountManager.account?.name == ANONYMOUS_USER_USERNAME

    /**
     * True only when an account exists, its name is not blank, and it is not the anonymous
     * username. For example, a hosted-screen login stored as "auth0" counts as a real user.
     */
    val isRealUserLoggedIn: Boolean
        get() = accountManager.account?.name?.isNotBlank() == true
                && accountManager.account?.name?.equals(ANONYMOUS_USER_USERNAME) != true

    /**
     * saveProfile stores this flag as text. Only a case-insensitive "true" reads as true, so a
     * missing entry means not a company.
     */
    val isCompanyLoggedIn: Boolean
        get() = accountManager.getAccountData(ACCOUNTDATA_IS_COMPANY).toBoolean()

    /**
     * Fire-and-forget: the subscription is not kept and the request is subscribed on the IO
     * scheduler. onSuccess runs on whichever thread delivers the result, not necessarily the main
     * thread. Failures are only logged, and onSuccess is then never called. Anonymous or absent
     * accounts skip the request entirely.
     */
    fun loadUserdata(onSuccess: () -> Unit = {}) {
        if (isRealUserLoggedIn) {

            userApi.loadUserdata()
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { profile ->
                        // SUCCESS
                        saveProfile(profile)
                        // Re-read from account data rather than taken from the profile object, so
                        // the name follows the same company/first-name rule used at startup.
                        userName.onNext(getUserName())
                        onSuccess()
                    },
                    Timber::e
                )
        }
    }

    /**
     * Returns the state at call time. A login started from the dialog finishes later and does not
     * change this result, so a caller that wants to continue after login has to watch
     * isLoggedInState.
     */
    fun isRealUserOrShowLogin(act: Activity): Boolean {
        if (!isRealUserLoggedIn) {
            act.showErrorDialog(
                message = act.getString(R.string.login_required_for_feature_info),
                positiveBtnTitle = R.string.login_button,
                negativeBtnTitle = R.string.global_button_cancel,
                positiveBtnClick = {
                    this.showLoginUi(act)
                        .subscribe(
                            {},
                            { e -> Timber.e(e) }
                        )
                }
            )
        }
        return isRealUserLoggedIn
    }

    /**
     * Companies show the stored last-name field, which holds profile.name(). People show their
     * first name.
     */
    private fun getUserName(): String = loadLocalProfile().run {
        if (isCompany) name else firstname
    }

    /**
     * Gender is saved as the model enum's name so loadLocalProfile can match it back. The company
     * flag is saved as "true" or "false", with a null isCompany stored as "false". Address parts
     * are null when the profile has no address.
     */
    private fun saveProfile(profile: BaseContact) {
        val data = AccountData.with(ACCOUNTDATA_EMAIL, profile.email())
            .and(ACCOUNTDATA_GENDER, profile.gender().mapToModel().name)
            .and(ACCOUNTDATA_FIRSTNAME, profile.firstName())
            .and(ACCOUNTDATA_LASTNAME, profile.name())
            .and(ACCOUNTDATA_STREET, profile.address()?.street())
            .and(ACCOUNTDATA_CITY, profile.address()?.city())
            .and(ACCOUNTDATA_ZIP, profile.address()?.zip())
            .and(ACCOUNTDATA_COUNTRY, profile.address()?.country()?.rawValue())
            .and(ACCOUNTDATA_IS_COMPANY, (profile.isCompany() == true).toString())
            .and(ACCOUNTDATA_COMPANY_VAT, profile.vat())

        accountManager.setAccountData(data)
    }

    fun loadLocalProfile(): LocalProfile {
        return LocalProfile(
            email = accountManager.getAccountData(ACCOUNTDATA_EMAIL),
            gender = accountManager.getAccountData(ACCOUNTDATA_GENDER)
                .run {
                    // Matches the stored name case-insensitively. For example, "female" gives
                    // FEMALE, while a missing or unknown value falls back to DIVERSE.
                    Gender.values().find { it.name.equals(this, ignoreCase = true) }
                        ?: Gender.DIVERSE
                },
            firstname = accountManager.getAccountData(ACCOUNTDATA_FIRSTNAME),
            name = accountManager.getAccountData(ACCOUNTDATA_LASTNAME),
            street = accountManager.getAccountData(ACCOUNTDATA_STREET),
            city = accountManager.getAccountData(ACCOUNTDATA_CITY),
            zip = accountManager.getAccountData(ACCOUNTDATA_ZIP),
            countryCode = accountManager.getAccountData(ACCOUNTDATA_COUNTRY),
            isCompany = accountManager.getAccountData(ACCOUNTDATA_IS_COMPANY).toBoolean(),
            vat = accountManager.getAccountData(ACCOUNTDATA_COMPANY_VAT)
        )
    }

    /**
     * A null gender from the API, or any value not listed, maps to DIVERSE, the same fallback
     * loadLocalProfile uses.
     */
    private fun ApiGender?.mapToModel(): Gender = when (this) {
        ApiGender.FEMALE -> Gender.FEMALE
        ApiGender.MALE -> Gender.MALE
        ApiGender.COMPANY -> Gender.COMPANY
        ApiGender.DIVERSE -> Gender.DIVERSE
        else -> Gender.DIVERSE
    }

    /**
     * Keys for the per-account data entries. Renaming one leaves data saved under the old key
     * unreadable.
     */
    companion object {

        private const val ACCOUNTDATA_EMAIL = "ACCOUNTDATA_EMAIL"
        private const val ACCOUNTDATA_GENDER = "ACCOUNTDATA_GENDER"
        private const val ACCOUNTDATA_FIRSTNAME = "ACCOUNTDATA_FIRSTNAME"
        private const val ACCOUNTDATA_LASTNAME = "ACCOUNTDATA_LASTNAME"
        private const val ACCOUNTDATA_STREET = "ACCOUNTDATA_STREET"
        private const val ACCOUNTDATA_CITY = "ACCOUNTDATA_CITY"
        private const val ACCOUNTDATA_ZIP = "ACCOUNTDATA_ZIP"
        private const val ACCOUNTDATA_COUNTRY = "ACCOUNTDATA_COUNTRY"
        private const val ACCOUNTDATA_IS_COMPANY = "ACCOUNTDATA_IS_COMPANY"
        private const val ACCOUNTDATA_COMPANY_VAT = "ACCOUNTDATA_COMPANY_VAT"

        /**
         * The account name used for anonymous sessions. isAnonymousLoggedIn and isRealUserLoggedIn
         * compare the stored account name against it.
         */
        private const val ANONYMOUS_USER_USERNAME = "hastobe-anonymous-user"
    }
}
