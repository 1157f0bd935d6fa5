/*
 * Sign-in failure handler: a quiet sign-in goes back to the login screen with the error message;
 * otherwise onErr, if set, receives it.
 */
package com.brivorio.tv

class SignInError(private val quiet: Boolean, private val activity: MainActivity, private val onErr: ((String) -> Unit)?) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
            if (quiet) activity.loginScreen(e.message ?: "")
            else onErr?.invoke(e.message ?: "Sign in failed")
    }
}
