// Start command, not a test: runs the app as a user starts it, with Robolectric as its host and
// the Atlas stand-in as its backend. It follows each activity that is started, then prints the
// screen that shows and writes a screenshot to target/screen.png. With -Dusername and -Dpassword,
// that user exists on the stand-in and is the saved account, so the app signs in by itself.
package com.draronor.atlas

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.draronor.android_sdk.data.EnvironmentManager
import com.draronor.platform.managers.AuthManager
import com.draronor.platform.model.User
import com.draronor.platform.ui.startup.StartupActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.system.exitProcess

fun main() {
    val result = JUnitCore.runClasses(AppLauncher::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val atlas = AtlasStandIn()
        val app = RuntimeEnvironment.getApplication()
        EnvironmentManager.getInstance(app).currentEnvironment = StandInEnvironment(atlas.start())
        val username = System.getProperty("username").orEmpty()
        if (username.isNotEmpty()) {
            val password = System.getProperty("password").orEmpty()
            atlas.addUser(AtlasStandIn.User(username, password, "$username@school.example", "teacher"))
            AuthManager.getInstance().addAccount(app, User(username, password))
        }

        var activity: Activity = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        var quiet = 0
        while (quiet < 40) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(activity).nextStartedActivity
            if (next == null) {
                quiet++
                Thread.sleep(50)
                continue
            }
            quiet = 0
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }

        println("Screen: ${activity.javaClass.simpleName}")
        val root = activity.window.decorView
        texts(root).forEach { println("  $it") }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        dialog?.window?.decorView?.let { view -> println("Dialog:"); texts(view).forEach { println("  $it") } }

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
        atlas.stop()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
