package com.selvito.lavozdelcaribefm

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.selvito.lavozdelcaribefm.helper.AdController
import com.selvito.lavozdelcaribefm.services.RadioManager
import com.selvito.lavozdelcaribefm.services.RadioService
import com.selvito.lavozdelcaribefm.utils.ThemeSettings
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

/**
 * The app's start, with Robolectric as the Android host: `mvn test -Dtest=StartApp` opens the radio screen,
 * prints its texts and saves its picture to target/. The tests start the app through [start].
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = launch().get()
        idle(3000)
        texts(activity.window.decorView).forEach(::println)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/radio.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        val app get() = RuntimeEnvironment.getApplication() as MyApp

        /**
         * Does Android's part in starting the app in a new process: the process's statics start
         * empty; the manifest's provider, the radio service behind its binding, READ_PHONE_STATE
         * granted, a MediaPlayer that takes any stream; then the launcher's activity.
         */
        fun launch(): ActivityController<Activity> {
            for ((owner, field) in listOf(RadioManager::class.java to "service", ThemeSettings::class.java to "instance")) {
                owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            AdController.adCounter = 0
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
            val service = Robolectric.buildService(RadioService::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RadioService::class.java), service.onBind(Intent()))
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 1000) }
            return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        }

        /** Starts the activity that the intent names, as Android does when one of the app's screens asks. */
        fun start(intent: Intent): ActivityController<Activity> {
            @Suppress("UNCHECKED_CAST")
            return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        }

        fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

        /** Runs the main looper, 10 ms at a time, until what other threads hand it makes the condition true. */
        fun waitFor(condition: () -> Boolean) {
            for (i in 0 until 100) {
                idle(10)
                if (condition()) return
                Thread.sleep(50)
            }
            throw AssertionError("timed out")
        }

        /** The texts that the screen shows. */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
