/*
 * Sign-in screen, data-bound to a SigninViewModel whose LiveData drives the UI. Errors appear as
 * toasts, the loading flag shows or hides the progress bar, and a successful authentication moves
 * to MainActivity. When the view model asks for MFA, an OTP dialog collects a code and resends the
 * credentials with it. Buttons start sign-in, pick a region from the view model's list, open the
 * forgot-password page in a web view, or open a support chat.
 */
package com.draronor.platform.ui.signin

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.draronor.platform.MainActivity
import com.draronor.platform.R
import com.draronor.platform.databinding.SigninActivityBinding
import com.draronor.platform.networking.Urls
import com.draronor.platform.ui.webview.WebViewActivity
import com.draronor.platform.ui.webview.WebViewFragment
import com.draronor.platform.utilities.Alerts
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine
import zendesk.messaging.MessagingActivity

class SignInActivity : AppCompatActivity() {

    lateinit var viewModel: SigninViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)

        // The view model comes from the activity's ViewModelProvider, so the same instance and its
        // LiveData survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(SigninViewModel::class.java)
        val binding = DataBindingUtil.setContentView<SigninActivityBinding>(this, R.layout.activity_signin)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this

        // Observers are tied to this activity, so a recreated activity leaves none behind.
        viewModel.error.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        }

        viewModel.authenticated.observe(this) {
            if(it) {
                goToHome()
            }
        }

        // The OTP callback converts the code to an Int and reads the username and password fields
        // again, so the fields must still hold the values first submitted. The username is trimmed
        // here in the same way as on sign-in.
        viewModel.mfaRequired.observe(this) { message ->
            Alerts.showOtpAlert(this, message, null, { otpCode ->
                val intOtp = otpCode.toInt()
                val username: String = findViewById<TextInputEditText>(R.id.signinEtUsername).text.toString().trim()
                val password: String = findViewById<TextInputEditText>(R.id.signinEtPassword).text.toString()
                viewModel.mfaVerify(intOtp,username,password)
            })
        }

        viewModel.rememberMe.observe(this) {
            if(it) {
                // The first action leaves the checkbox alone, and the second one unchecks Remember
                // Me.
                Alerts.showChooseError(this, "Remember", getString(R.string.remembers_popup), {
                },{
                    findViewById<CheckBox>(R.id.checkRememberMe).isChecked = false
                },false)
            }
        }

        findViewById<Button>(R.id.signinButton).setOnClickListener {
            // Only the username is trimmed. The password is sent exactly as typed, including any
            // leading or trailing spaces.
            val username: String = findViewById<TextInputEditText>(R.id.signinEtUsername).text.toString().trim()
            val password: String = findViewById<TextInputEditText>(R.id.signinEtPassword).text.toString()
            viewModel.signInTaped(username,password)
        }

        findViewById<ImageButton>(R.id.btnChat).setOnClickListener {
            startChat()
        }

        viewModel.selectedRegionText.observe(this) {
            // This label reads as the localized region prefix, then ": ", then the observed region
            // name.
            findViewById<Button>(R.id.btnRegion).text = (getString(R.string.signin_region) + ": " + it)
        }

        viewModel.isLoading.observe(this) {
            // INVISIBLE hides the spinner but keeps its space in the layout, so the other views do
            // not shift.
            findViewById<ProgressBar>(R.id.progressbar).visibility = if (it) View.VISIBLE else View.INVISIBLE
        }

        findViewById<Button>(R.id.btnRegion).setOnClickListener {
            selectRegion()
        }

        findViewById<Button>(R.id.btnForgot).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            // The forgot-password URL for this context is passed under the key that
            // WebViewFragment reads.
            intent.putExtra(WebViewFragment.REFLECTION_URL, Urls.forgotUrl(this))
            startActivity(intent)
        }

        findViewById<TextView>(R.id.txtVersion).text = "Version 1.2.2"
    }

    private fun goToHome() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes sign-in from the back stack, so Back from home does not return here.
        finish()
    }

    private fun selectRegion() {
        val builder = AlertDialog.Builder(this)
        // The items come from the current value of regionsStrings. The tapped position goes to
        // selectedRegion, so tapping the third entry passes 2.
        builder.setItems(viewModel.regionsStrings.value,
            DialogInterface.OnClickListener { _, which ->
                viewModel.selectedRegion(which)
            })
        builder.create().show()
    }

    private fun startChat() {
        // Turning off the pre-chat form and the agent-availability check opens the chat straight
        // away.
        val chatConfiguration = ChatConfiguration.builder()
            .withPreChatFormEnabled(false)
            .withAgentAvailabilityEnabled(false)
            .build()
        MessagingActivity.builder()
            .withEngines(ChatEngine.engine())
            .show(this, chatConfiguration)
    }
}
