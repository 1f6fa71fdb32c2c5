// Stand-in for Auth0's Lock, the sign-in screen, which can't be had here: the only Lock served is
// built on the support library and calls an auth0 API that the auth0 the app needs no longer has.
// It holds only what LoginService calls: the builder, the callback, and a screen built in code with
// an email field, a password field and a "Log in" button that logs in through auth0's own
// AuthenticationAPIClient (password-realm grant) against the sign-in server.
package com.auth0.android.lock

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.BaseCallback
import com.auth0.android.lock.utils.LockException
import com.auth0.android.result.Credentials

abstract class AuthenticationCallback {
    abstract fun onAuthentication(credentials: Credentials)
    abstract fun onCanceled()
    abstract fun onError(error: LockException)
}

class Lock private constructor(private val builder: Builder) {

    /** The screen; it serves this Lock until another one's intent is made. */
    fun newIntent(context: Context): Intent {
        current = builder
        return Intent(context, LockActivity::class.java)
    }

    class Builder internal constructor(internal val auth0: Auth0, internal val callback: AuthenticationCallback) {
        internal var audience: String? = null
        internal var scope: String? = null
        internal var closable = false

        /** For web sign-in, which the screen does not offer. */
        fun withScheme(scheme: String) = this
        fun withAudience(audience: String) = apply { this.audience = audience }
        fun withScope(scope: String) = apply { this.scope = scope }
        fun closable(closable: Boolean) = apply { this.closable = closable }
        /** The screen offers logging in alone: no sign-up, no password reset. */
        fun allowLogIn(allow: Boolean) = this
        fun allowForgotPassword(allow: Boolean) = this
        fun build(context: Context) = Lock(this)
    }

    companion object {
        /** The database connection that email and password log in to. */
        internal const val REALM = "Username-Password-Authentication"
        internal var current: Builder? = null

        @JvmStatic
        fun newBuilder(auth0: Auth0, callback: AuthenticationCallback) = Builder(auth0, callback)
    }
}

class LockActivity : Activity() {
    private val lock = Lock.current!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = EditText(this).apply { hint = "Email"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS }
        val password = EditText(this).apply {
            hint = "Password"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val message = TextView(this)
        val logIn = Button(this).apply { text = "Log in" }
        logIn.setOnClickListener {
            logIn.isEnabled = false
            // The connection is fixed to REALM; the library's Lock picks from the connections set
            // up for the application in Auth0.
            AuthenticationAPIClient(lock.auth0).login(email.text.toString().trim(), password.text.toString(), Lock.REALM)
                .apply { lock.audience?.let(::setAudience); lock.scope?.let(::setScope) }
                .start(object : BaseCallback<Credentials, AuthenticationException> {
                    override fun onSuccess(payload: Credentials?) = runOnUiThread {
                        lock.callback.onAuthentication(payload!!)
                        finish()
                    }

                    override fun onFailure(error: AuthenticationException) = runOnUiThread {
                        message.text = error.description
                        logIn.isEnabled = true
                    }
                })
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(email, password, logIn, message).forEach(::addView)
        })
    }

    /** Back leaves the screen only when the Lock is closable, as a cancel. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!lock.closable) return
        lock.callback.onCanceled()
        super.onBackPressed()
    }
}
