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
        val activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        idle(3000)
        printTexts(activity.window.decorView)
        save(activity, "radio")
    }

    companion object {
        val app get() = RuntimeEnvironment.getApplication() as MyApp

        /**
         * Does what Android does before and around an activity: a new process's statics, the manifest's
         * provider, the radio service behind its binding, READ_PHONE_STATE granted, and a MediaPlayer that
         * takes any stream. Then starts the activity that the intent names.
         */
        fun start(intent: Intent): Activity {
            for ((owner, field) in listOf(RadioManager::class.java to "service", ThemeSettings::class.java to "instance")) {
                owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
            }
            AdController.adCounter = 0
            Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
            val service = Robolectric.buildService(RadioService::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RadioService::class.java), service.onBind(intent))
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 500) }
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(activityClass, intent).setup().get()
        }

        fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

        fun printTexts(view: View) {
            if (view is TextView && view.isShown && view.text.isNotEmpty()) println(view.text)
            if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }

        fun save(activity: Activity, name: String) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
