/*
 * Shows the settings screen with a fixed version label and a logout button. Logout signs out
 * through the AuthManager singleton, opens SignInActivity, then finishes the host activity, so the
 * user leaves the signed-in screens.
 */
package com.draronor.platform.ui.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draronor.platform.R
import com.draronor.platform.managers.AuthManager
import com.draronor.platform.ui.signin.SignInActivity

class SettingsFragment : Fragment() {

    private var viewManager: RecyclerView.LayoutManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewManager = LinearLayoutManager(activity)
        return inflater.inflate(R.layout.fragment_settings, container,false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.txtVersion).text = "Version 1.2.2"
        // Sign-in is started before the host activity finishes, so the app always has a screen to
        // show. Because finish runs only when the fragment is still attached, pressing Back from
        // sign-in does not return to the old screen.
        requireView().findViewById<Button>(R.id.btnLogout).setOnClickListener {
            AuthManager.getInstance().logout(activity)
            val intent = Intent(activity, SignInActivity::class.java)
            startActivity(intent)
            activity?.finish()
        }
    }
}
