/*
 * Hosts the main screen: a bottom navigation bar where each entry shows one fragment that is added
 * up front. On creation it observes the view model's learning type. When that arrives, it builds
 * the bar from either the full or the learner option list, adds every fragment hidden and shows
 * the first. After that, selecting an entry only hides one fragment and shows another. The
 * `active` field holds the visible fragment and is shared by the selection listener and back
 * handling. On resume, a pending token update signs the user out and opens sign-in.
 */
package com.draronor.platform

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.draronor.android_sdk.data.user.IrisUserResponse
import com.draronor.platform.managers.AuthManager
import com.draronor.platform.networking.Urls
import com.draronor.platform.ui.other.FragmentEnum
import com.draronor.platform.ui.other.OtherFragment
import com.draronor.platform.ui.reflections.ReflectionsFragment
import com.draronor.platform.ui.settings.SettingsFragment
import com.draronor.platform.ui.signin.SignInActivity
import com.draronor.platform.ui.webview.WebViewFragment

class MainActivity : AppCompatActivity() {

    private lateinit var navView: BottomNavigationView
    private lateinit var viewModel: MainViewModel

    private val fm = supportFragmentManager
    /**
     * The counter starts at 1, so ids come out as 2, 3, … in call order: the six full options take
     * 2–7, the three learner options 8–10, and each "more" tab built later takes the next number.
     */
    private var lastFragmentId: Int = 1

    private fun getFragmentId(): Int {
        lastFragmentId += 1
        return lastFragmentId
    }

    private val options = arrayOf(
        IrisMenuOption(R.drawable.ic_home_black_24dp, R.string.title_home, getFragmentId(), WebViewFragment(), FragmentEnum.HOME),
        IrisMenuOption(R.drawable.baseline_movie_24, R.string.title_reflections, getFragmentId(), ReflectionsFragment(), FragmentEnum.REFLECTIONS),
        IrisMenuOption(R.drawable.baseline_groups_24, R.string.title_groups, getFragmentId(), WebViewFragment(Urls.groupsUrl(this)), FragmentEnum.GROUPS),
        IrisMenuOption(R.drawable.baseline_question_answer_black_24, R.string.title_rooms, getFragmentId(), WebViewFragment(Urls.roomsUrl(this)), FragmentEnum.ROOMS),
        IrisMenuOption(R.drawable.baseline_list_24, R.string.title_forms, getFragmentId(), WebViewFragment(Urls.formsUrl(this)), FragmentEnum.FORMS),
        IrisMenuOption(R.drawable.baseline_settings_24, R.string.title_settings, getFragmentId(), SettingsFragment(), FragmentEnum.SETTINGS),
    )

    private val studentOptions = arrayOf(
        IrisMenuOption(R.drawable.baseline_groups_24, R.string.title_groups, getFragmentId(), WebViewFragment(Urls.groupsUrl(this)), FragmentEnum.GROUPS),
        IrisMenuOption(R.drawable.baseline_question_answer_black_24, R.string.title_rooms, getFragmentId(), WebViewFragment(Urls.roomsUrl(this)), FragmentEnum.ROOMS),
        IrisMenuOption(R.drawable.baseline_settings_24, R.string.title_settings, getFragmentId(), SettingsFragment(), FragmentEnum.SETTINGS),
    )

    /**
     * Until loadBottomBar runs this is the first full-list fragment, which has not been added yet;
     * loadBottomBar overwrites it.
     */
    private var active: Fragment = options.first().fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        navView = findViewById(R.id.nav_view)

        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        navView.menu.clear()

        // Tied to this activity, so an activity that is recreated leaves no observer behind.
        viewModel.learningType.observe(this) {
            loadBottomBar(it)
        }

        // A recreated activity gets the value the view model still holds; asking again would build
        // the bar twice.
        if (viewModel.learningType.value == null) viewModel.loadInfoUser()
    }

    private fun loadBottomBar(type: IrisUserResponse.LearningType) {
        val typeOptions = when (type) {
            IrisUserResponse.LearningType.TEACHER -> options
            IrisUserResponse.LearningType.LEARNER -> studentOptions
            IrisUserResponse.LearningType.NONE -> options
        }

        var optionsToUse = typeOptions

        // Too many entries for the bottom bar: keep the first ones and move the rest into a "more" tab
        if (typeOptions.size > navView.maxItemCount) {
            // With a limit of five, the six-entry list gives toRemove = 6 - 5 + 1 = 2, so four
            // entries stay and the "more" tab fills the fifth slot; the three-entry learner list
            // never reaches this branch.
            val toRemove = typeOptions.size - navView.maxItemCount + 1
            optionsToUse = typeOptions.dropLast(toRemove).toTypedArray()

            // The overflow list is always taken from options, not typeOptions, so it holds the
            // teacher entries even when the learner list is shown.
            val more = IrisMenuOption(R.drawable.baseline_settings_24, R.string.title_more, getFragmentId(), OtherFragment(options.drop(navView.maxItemCount - 1).toTypedArray()))
            // The size equals optionsToUse.size + 1; the extra last slot is kept for the "more"
            // tab.
            val withMore: Array<IrisMenuOption?> = arrayOfNulls(typeOptions.size - toRemove + 1)

            System.arraycopy(optionsToUse, 0, withMore, 0, optionsToUse.size)
            withMore[withMore.size - 1] = more

            // The copy and the assignment above fill every slot, so the cast array holds no nulls.
            optionsToUse = withMore as Array<IrisMenuOption>
        }

        // Menu item ids are the option ids, which the selection listener matches on; each fragment
        // is tagged with its position and added hidden, so a tab switch never re-adds a fragment.
        optionsToUse.forEachIndexed { index, option ->
            navView.menu.add(Menu.NONE, option.id, Menu.NONE, option.title).setIcon(option.drawable)
            fm.beginTransaction().add(R.id.nav_host_fragment, option.fragment, index.toString()).hide(option.fragment).commit()
        }

        // The first option of the bar in use is shown first.
        active = optionsToUse.first().fragment
        fm.beginTransaction().show(active).commit()

        // The option is found by item id; first throws if nothing matches, but every menu item was
        // added from optionsToUse with that same id. Returning true marks the item as selected.
        navView.setOnNavigationItemSelectedListener {
            val ft = fm.beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            optionsToUse.first { item -> item.id == it.itemId }.let {item ->
                ft.hide(active).show(item.fragment).commit()
                active = item.fragment
            }
            true
        }
    }

    override fun onResume() {
        super.onResume()
        AuthManager.getInstance().apply {
            // This is checked on every resume, including a return from the background; finish
            // removes this screen so going back from sign-in does not return here.
            if (getShouldUpdateToken()) {
                logout(this@MainActivity)
                startActivity(Intent(this@MainActivity, SignInActivity::class.java))
                finish()
            }
        }
    }

    /**
     * When the shown tab is a web view with history, back steps through that history; otherwise
     * the default back behaviour applies.
     */
    override fun onBackPressed() {
        (active as? WebViewFragment)?.let { frag ->
            if (frag.canGoBack()) frag.goBack() else super.onBackPressed()
        } ?: super.onBackPressed()
    }
}
