package com.draronor.platform.ui.webview

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the web page whose URL is in the REFLECTION_URL extra.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, where the restored fragment is kept; a missing extra opens the
        // web app's home.
        if (savedInstanceState == null) {
            val fragment = WebViewFragment(intent.getStringExtra(WebViewFragment.REFLECTION_URL))
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
