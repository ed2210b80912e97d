/*
 * Shows alone the screen that a FragmentEnum extra names, by placing that enum's fragment in the
 * activity's content view.
 */
package com.draronor.platform

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.draronor.platform.ui.other.FragmentEnum
import com.draronor.platform.ui.other.fragment

/**
 * Shows on its own the screen that the "fragment" extra names.
 */
class FragmentWrapperActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, where the fragment manager restores the screen that was already
        // shown.
        if (savedInstanceState == null) {
            val type = intent.getSerializableExtra("fragment") as FragmentEnum
            supportFragmentManager.beginTransaction().replace(android.R.id.content, type.fragment(this)).commit()
        }
    }
}
