/*
 * Decides at launch whether the user reaches the main screen or the sign-in screen. A deep link in
 * the launch intent is handed to the view model first, and a stored account is used only when
 * there is no link. With neither, sign-in opens at once. The view model reports back through two
 * observers: `authenticated` routes to the next screen, and `mfaRequired` shows a one-time-code
 * dialog whose cancel and verify actions call back into the view model.
 */
package com.draronor.platform.ui.startup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.draronor.platform.MainActivity
import com.draronor.platform.R
import com.draronor.platform.managers.AuthManager
import com.draronor.platform.ui.signin.SignInActivity
import com.draronor.platform.utilities.Alerts
import com.draronor.platform.utilities.visible

class StartupActivity : AppCompatActivity() {

    private lateinit var viewModel: StartupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startup)

        val factory = StartupViewModelFactory(application, this)
        // The custom factory lets the view model receive this activity as well as the application.
        viewModel = ViewModelProvider(this, factory).get(StartupViewModel::class.java)

        // Each value ends this screen: true opens the main screen and false opens sign-in.
        viewModel.authenticated.observe(this) {
            if (it) {

                startActivity(Intent(this, MainActivity::class.java))
                // Back from the home screen does not return to this screen.
                finish()

                findViewById<TextView>(R.id.text).text = getString(R.string.signin_authenticating)
                findViewById<ProgressBar>(R.id.progressbar).visible = true
                findViewById<TextView>(R.id.text).visible = true
            }
            else {
                goToSignin()
            }
        }

        viewModel.mfaRequired.observe(this) { e ->
            Alerts.showOtpAlert(this, e, {
                viewModel.mfaCancelled()
            }, {
                // The entered code is parsed with toInt, so text that is not a number throws
                // NumberFormatException here.
                viewModel.mfaVerify(it.toInt())
            })
        }

        // A deep link takes precedence over the stored account
        intent?.data?.let {

            findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE

            viewModel.handleUrl(it)

            // Returning here skips the stored-account lookup, so only the link drives
            // authentication.
            return
        }

        // A null result means no account is stored, which sends the user straight to sign-in.
        val user = AuthManager.getInstance().getUserAccount(this)

        if (user != null) {

            findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE

            viewModel.authenticate(user)
        }
        else {
            goToSignin()
        }
    }

    /**
     * Used when no account is stored and when authentication reports false. Finishing removes the
     * startup screen from the back stack.
     */
    fun goToSignin() {
        startActivity(Intent(this, SignInActivity::class.java))
        finish()
    }

}
