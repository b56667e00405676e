/*
 * Drives the whole app under Robolectric. Before each test, an HttpServer on the loopback address,
 * at a port the system picks, serves the config, two playlists, a stream with one ICY metadata
 * block and an album image, and a system property is set to its address; both are undone after.
 * The launch, start, idle, waitFor and texts helpers come from StartApp's companion, and tests
 * read labels, icons, started intents, dialogs, toasts and shadowed system state.
 */
package com.selvito.lavozdelcaribefm

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.selvito.lavozdelcaribefm.StartApp.Companion.app
import com.selvito.lavozdelcaribefm.StartApp.Companion.idle
import com.selvito.lavozdelcaribefm.StartApp.Companion.launch
import com.selvito.lavozdelcaribefm.StartApp.Companion.start
import com.selvito.lavozdelcaribefm.StartApp.Companion.texts
import com.selvito.lavozdelcaribefm.StartApp.Companion.waitFor
import com.selvito.lavozdelcaribefm.activities.AboutActivity
import com.selvito.lavozdelcaribefm.activities.LiveStreamActivity
import com.selvito.lavozdelcaribefm.activities.MainActivity
import com.selvito.lavozdelcaribefm.helper.AdController
import com.selvito.lavozdelcaribefm.services.RadioManager
import com.selvito.lavozdelcaribefm.services.parser.UrlParser
import com.selvito.lavozdelcaribefm.utils.ThemeSettings
import com.sun.net.httpserver.HttpServer
import net.webilisim.webplayer.WEBPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress

/** The jobs, each from the app's start, against a server on this machine for the config, streams and images. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Port 0 lets the system choose a free port, which base reads back; backlog 0 takes the system
     * default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base = "http://127.0.0.1:${server.address.port}"

    @Before
    fun serve() {
        // With a five-digit port this text is 71 bytes, so copyOf(80) below pads it with zeros,
        // which the service's field regex skips; its StreamUrl points the art fetch back at this
        // server.
        val title = "StreamTitle='Artist - Song';StreamUrl='$base/art.png';"
        // Text bodies become UTF-8 bytes and are merged with the binary ones; a path missing from
        // the map is answered with 404.
        val files = mapOf(
            "/remote_config.json" to """{"radio_stream_url":"$base/stream","facebook_profile":"$base/facebook"}""",
            "/tv_stream_thumbnail.json" to "\"$base/art.png\"",
            "/list.pls" to "[playlist]\nFile1=$base/stream\nTitle1=Radio\n",
            "/list.m3u" to "#EXTM3U\n#EXTINF:-1,Radio\n$base/stream\n",
        ).mapValues { it.value.toByteArray() } + mapOf(
            // 16 bytes of audio, then a metadata block of 5 times 16 bytes
            "/stream" to ByteArray(16) + byteArrayOf(5) + title.toByteArray().copyOf(80),
            "/art.png" to File("src/main/res/drawable/album_art.png").readBytes(),
        )
        server.createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            // as ICY servers do, metadata comes only to a client that asks for it
            if (exchange.requestHeaders.getFirst("Icy-MetaData") == "1") exchange.responseHeaders.add("icy-metaint", "16")
            // A length of -1 makes HttpServer send no body, matching the 404; for 200, exactly
            // body.size bytes follow.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            // For /stream the client reaches end of data right after the one metadata block, so
            // the service's reader posts one title and then ends.
            exchange.close()
        }
        server.start()
        System.setProperty("firebase.url", base)
    }

    @After
    fun stopServing() {
        server.stop(0)
        System.clearProperty("firebase.url")
    }

    /** A launch that fetches the served config, then the next launch, which uses it. */
    private fun launchConfigured(): Activity {
        launch()
        // The fetched key in the remote_config preferences marks the first launch's fetch as done.
        waitFor { app.getSharedPreferences("remote_config", 0).contains("fetched") }
        return launch().get()
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Robolectric's shadow remembers the resource id a drawable was created from, so icons compare
     * against R.drawable ids.
     */
    private fun icon(activity: Activity, id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    /** Robolectric draws no frames, and a drawer slides only as frames are drawn. */
    private fun slide(activity: Activity) = repeat(15) {
        // 15 rounds of 50 ms advance 750 ms of looper time, drawing a frame after each.
        idle(50)
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Removes and returns the next recorded started intent, so each call consumes one; it gives
     * null once none remain.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    private fun clickText(view: View, text: String) =
        ArrayList<View>().also { view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.last().performClick()

    @Test
    fun appStartAppliesTheSavedNightMode() {
        launch()
        ThemeSettings.getInstance(app).nightMode = true
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun radioScreenOpensIdle() {
        val radio = launch().get()
        val name = app.getString(R.string.app_name)
        for (id in listOf(R.id.radioName, R.id.songName, R.id.artistName)) {
            assertEquals(name, radio.findViewById<TextView>(id).text)
        }
        assertEquals(R.drawable.ic_play, icon(radio, R.id.playPauseBtn))
        assertFalse(radio.findViewById<DrawerLayout>(R.id.appDrawerLayout).isDrawerOpen(GravityCompat.START))
        assertEquals(app.getColor(R.color.background_color), radio.window.statusBarColor)
    }

    @Test
    fun playButtonPlaysAndStopsTheStream() {
        val radio = launchConfigured()
        (app.getSystemService(Activity.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0)
        // After 1100 ms the low-volume notice shows and the loader is still up, so PLAYING has not
        // been reached; 1000 ms more reaches it.
        idle(1100)
        assertTrue(texts(radio.window.decorView).contains(app.getString(R.string.volume_low)))
        assertEquals(View.VISIBLE, radio.findViewById<View>(R.id.progressLoader).visibility)
        idle(1000)
        assertEquals(R.drawable.ic_pause, icon(radio, R.id.playPauseBtn))
        assertEquals(View.VISIBLE, radio.findViewById<View>(R.id.radioStatusLay).visibility)
        assertEquals("$base/stream", RadioManager.getService().streamUrl)
        click(radio, R.id.playPauseBtn)
        // Runs what the click posted to the main looper, where Tools.dispatch delivers status
        // events; the icon changes only then.
        idle(0)
        assertEquals(R.drawable.ic_play, icon(radio, R.id.playPauseBtn))
        assertEquals(View.GONE, radio.findViewById<View>(R.id.radioStatusLay).visibility)
    }

    @Test
    fun failedStreamShowsTheRetrySnackbar() {
        val radio = launchConfigured()
        // Registered before the idle that lets playback begin, so setDataSource throws, play's
        // catch calls fail and listeners get ERROR.
        ShadowMediaPlayer.addException(DataSource.toDataSource("$base/stream"), IOException())
        idle(1100)
        assertTrue(texts(radio.window.decorView).contains(app.getString(R.string.error_retry)))
    }

    @Test
    fun permanentlyDeniedPhoneStateLeadsToTheAppSettings() {
        val radio = launch().get()
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        click(radio, R.id.playPauseBtn)
        // Robolectric records startActivity without running it, so the first intent the click
        // started is launched here by hand.
        val dexter = start(started()).get()
        // Delivers request code 0 with a denial to that activity; the positive button of the
        // dialog that follows is clicked next.
        dexter.onRequestPermissionsResult(0, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_DENIED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
        // generateSequence drains the recorded intents until started returns null, passing if any
        // of them opens the app's details page in Settings.
        assertTrue(generateSequence { started() }.any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
    }

    @Test
    fun streamMetadataReachesTheLabels() {
        val radio = launchConfigured()
        // 2200 ms spans the loading and playing stages; the title comes later from the service's
        // reader thread, so it is polled for.
        idle(2200)
        waitFor { radio.findViewById<TextView>(R.id.songName).text == "Song" }
        assertEquals("Artists \u2022 Artist", radio.findViewById<TextView>(R.id.artistName).text)
        // Non-null only if the served art.png decoded, since the service leaves art null on any
        // failure.
        assertNotNull(RadioManager.getService().albumArt)
    }

    @Test
    fun serviceOutlivesTheScreenOnlyWhilePlaying() {
        launchConfigured()
        val first = launch()
        idle(2200)
        first.pause().stop().destroy()
        // Destroying the screen while it plays leaves the service connection bound, so no unbound
        // connection is recorded.
        assertTrue(shadowOf(app).unboundServiceConnections.isEmpty())
        val next = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        idle(1100)
        // A new screen shows pause within 1100 ms because the service kept playing meanwhile.
        assertEquals(R.drawable.ic_pause, icon(next.get(), R.id.playPauseBtn))
        click(next.get(), R.id.playPauseBtn)
        next.pause().stop().destroy()
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun urlParserResolvesPlaylistsOnly() {
        // In list.pls the File1= line is cut after '='; in list.m3u the first line starting with
        // http is taken; live.mp3 is no playlist and returns as given, and missing.pls draws a 404
        // whose read throws, so it also returns as given.
        assertEquals("$base/stream", UrlParser.getUrl("$base/list.pls"))
        assertEquals("$base/stream", UrlParser.getUrl("$base/list.m3u"))
        assertEquals("$base/live.mp3", UrlParser.getUrl("$base/live.mp3"))
        assertEquals("$base/missing.pls", UrlParser.getUrl("$base/missing.pls"))
    }

    @Test
    fun linksOpenTheConfigUrlsFetchedAtTheLaunchBefore() {
        val first = launch().get()
        click(first, R.id.facebookBtn)
        // Before any config has been fetched, the button opens a built-in address.
        assertEquals("https://www.facebook.com/example", started().dataString)
        val radio = launchConfigured()
        click(radio, R.id.facebookBtn)
        val view = started()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("$base/facebook", view.dataString)
        click(radio, R.id.whatsappBtn)
        // No com.whatsapp package exists under Robolectric, so the button shows a toast and opens
        // the store page for it.
        assertEquals("WhatsApp not Installed. Please install first!", ShadowToast.getTextOfLatestToast())
        assertEquals("market://details?id=com.whatsapp", started().dataString)
    }

    @Test
    fun drawerOpensClosesAndNavigates() {
        val radio = launch().get()
        val drawer = radio.findViewById<DrawerLayout>(R.id.appDrawerLayout)
        click(radio, R.id.appMenuBtn)
        slide(radio)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        radio.onBackPressed()
        slide(radio)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        val intents = listOf(R.id.navShareBtn, R.id.navRateBtn, R.id.navAboutBtn, R.id.navTvBtn).map {
            click(radio, it)
            started()
        }
        // Share goes through a chooser, so the SEND intent sits in the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, intents[0].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Robolectric records the market intent without resolving it, so rateApp never falls back
        // to the web page here.
        assertEquals("market://details?id=${app.packageName}", intents[1].dataString)
        assertEquals(AboutActivity::class.java.name, intents[2].component!!.className)
        assertEquals(LiveStreamActivity::class.java.name, intents[3].component!!.className)
    }

    @Test
    fun dayNightSwitchSavesAppliesAndRestarts() {
        val radio = launch().get()
        click(radio, R.id.dayNightSwitch)
        idle(600)
        assertTrue(ThemeSettings.getInstance(app).nightMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(radio.isFinishing)
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun exitDialogMinimizesOrQuits() {
        val radio = launchConfigured()
        idle(2200)
        // Back while playing opens the exit dialog; Minimize is expected to send a home intent,
        // and Quit to stop the stream and finish.
        radio.onBackPressed()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "Minimize")
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME))
        radio.onBackPressed()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "Quit")
        assertFalse(RadioManager.getService().isPlaying)
        assertTrue(radio.isFinishing)
    }

    @Test
    fun aboutShowsTheConfigAndTradesABackPressForTheAd() {
        launch()
        val about = start(Intent(app, AboutActivity::class.java)).get()
        assertEquals(
            listOf("Back", "Example Media", "contact@example.com", "+1 000 000 0000", "Version 1.2.3"),
            texts(about.findViewById(android.R.id.content)),
        )
        // adDisplayCounter is 3, so this sets 2; the next back press reaches the threshold and
        // shows the ad dialog instead of finishing.
        AdController.adCounter = AdController.adDisplayCounter - 1
        about.onBackPressed()
        assertFalse(about.isFinishing)
        assertEquals(listOf("Ad"), texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // showInterAd reset adCounter to 0 and cleared the held ad, so this press finishes the
        // screen.
        about.onBackPressed()
        assertTrue(about.isFinishing)
    }

    @Test
    fun appOpenAdShowsWhenTheAppReturns() {
        val radio = launch()
        // pause and stop take the started count to zero, which AppOpenManager records as
        // background; no ad shows on the way out.
        radio.pause().stop()
        assertNull(ShadowDialog.getLatestDialog())
        // Starting from zero after a background stop shows the ad loaded when AppOpenManager was
        // built.
        radio.start()
        assertEquals(listOf("Ad"), texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun liveTvControlsItsScreenAndLoadsTheThumbnail() {
        launch()
        // With WRITE_SETTINGS errored, the screen sends the user to the permission page on start,
        // and brightness clicks write nothing.
        app.getSystemService(AppOpsManager::class.java).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val tv = start(Intent(app, LiveStreamActivity::class.java)).get()
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started().action)
        click(tv, R.id.decreaseBrightnessBtn)
        assertEquals(-1, Settings.System.getInt(app.contentResolver, "screen_brightness", -1))
        app.getSystemService(AppOpsManager::class.java).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        click(tv, R.id.decreaseBrightnessBtn)
        // Once the permission is allowed, down leaves 100 and up then adds 125, reaching 225.
        assertEquals(100, Settings.System.getInt(app.contentResolver, "screen_brightness"))
        click(tv, R.id.increaseBrightnessBtn)
        assertEquals(225, Settings.System.getInt(app.contentResolver, "screen_brightness"))
        click(tv, R.id.castBtn)
        assertEquals("android.settings.CAST_SETTINGS", started().action)
        click(tv, R.id.stopBtn)
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        click(tv, R.id.showHideBtn)
        assertEquals(View.GONE, tv.findViewById<View>(R.id.optionsLay).visibility)
        assertEquals(R.drawable.ic_show, icon(tv, R.id.showHideBtn))
        waitFor { tv.findViewById<WEBPlayer>(R.id.webPlayer).thumbImageView.drawable != null }
        tv.onBackPressed()
        assertEquals("Play Radio", started().getStringExtra("startRadio"))
    }

    @Test
    fun liveTvThumbnailFromAnUnreachableServerShowsTheError() {
        server.stop(0)
        launch()
        start(Intent(app, LiveStreamActivity::class.java))
        waitFor { ShadowToast.getTextOfLatestToast() == "Error Loading thumbnail" }
    }
}
