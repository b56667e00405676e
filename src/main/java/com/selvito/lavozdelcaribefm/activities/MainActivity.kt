/*
 * The main player screen of a radio app. It reads the stream URL and social links from Firebase
 * Remote Config, wires up the buttons and drawer, and starts or pauses playback through
 * RadioManager, but only after the phone-state permission is granted. onCreate styles the window,
 * then calls contentViews, lightDarkMode and appDrawer in that order. contentViews runs
 * applyConfig before anything reads radio_url. Playback status and metadata arrive through the
 * Tools.EventListener callbacks onEvent and onMetaDataReceived, which are registered in onStart
 * and unregistered in onStop. Both feed updateButtons and updateMediaInfoFromBackground, which
 * refresh the play icon, status layout, labels and artwork.
 */
package com.selvito.lavozdelcaribefm.activities

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.example.awesomedialog.AwesomeDialog
import com.example.awesomedialog.background
import com.example.awesomedialog.body
import com.example.awesomedialog.icon
import com.example.awesomedialog.onNegative
import com.example.awesomedialog.onPositive
import com.example.awesomedialog.title
import com.selvito.lavozdelcaribefm.R
import com.selvito.lavozdelcaribefm.databinding.ActivityMainBinding
import com.selvito.lavozdelcaribefm.helper.Tools
import com.selvito.lavozdelcaribefm.services.RadioManager
import com.selvito.lavozdelcaribefm.services.metadata.Metadata
import com.selvito.lavozdelcaribefm.services.parser.UrlParser
import com.selvito.lavozdelcaribefm.utils.ThemeSettings
import com.selvito.lavozdelcaribefm.utils.Utils
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.vimalcvs.switchdn.DayNightSwitchAnimListener

class MainActivity : AppCompatActivity(), Tools.EventListener {


    /**
     * Stream URL. applyConfig first sets it from remote config, and the background resolver later
     * replaces it. Because it is lateinit, reading it before applyConfig runs throws.
     */
    private lateinit var radio_url: String
    /**
     * Extra "startRadio" from the launching intent. Only the exact value "Play Radio" starts
     * playback immediately.
     */
    private var startRadio: String? = null
    /**
     * Set in contentViews and dereferenced with !! in onResume, onDestroy, startStopPlaying and
     * stopService, so those rely on contentViews having run first.
     */
    private var radioManager: RadioManager? = null
    /**
     * Created in contentViews. Listener registration uses the static Tools methods, not this
     * instance.
     */
    private var tools: Tools? = null
    private lateinit var fbRemoteConfig: FirebaseRemoteConfig
    /**
     * The same object as this, kept so click lambdas can hand an Activity to Utils.
     */
    private lateinit var activity: Activity
    private lateinit var binding: ActivityMainBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /***Draws the system bar background and colors the status bar.*/
        val statusBarColor = resources.getColor(R.color.background_color)
        // Drawing the system bar background and clearing translucent status are both needed for
        // the statusBarColor assignment below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = statusBarColor
        // The binding must exist before the helper functions run, because each of them reaches
        // views through it.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.appDrawerLayout)
        activity = this

        /*--------------------------------------- FUNCTIONS -------------------------*/
        contentViews()      // Defines views from layout and takes action when clicked.
        lightDarkMode()     // Animation and click listener of day night switch.
        appDrawer()         // Navigation Drawer
    }

    private fun contentViews() {
        /********************* Config to make radio url dynamic and handle social media links *************************/
        fbRemoteConfig = FirebaseRemoteConfig.getInstance()
        // With defaults set from XML, getString returns those values until a fetched config has
        // been activated.
        fbRemoteConfig.setDefaults(R.xml.remote_config)
        fbRemoteConfig.setConfigSettings(FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build())
        // Activates values fetched earlier, so applyConfig sees them. fetch(0) below asks for
        // fresh values with no cache age, and nothing here activates that fetch.
        fbRemoteConfig.activateFetched()
        // Must run before updateButtons and the background resolver below, since both read
        // radio_url.
        applyConfig()
        fbRemoteConfig.fetch(0)

        /*----------------------------- Level progress loader ---------------------------------*/

        binding.progressLoader.max = 100


        /*----------------------------- All click listeners ---------------------------------*/

        binding.playPauseBtn.setOnClickListener {
            // The play/pause button does not toggle playback directly. It goes through the
            // permission check, and the toggle happens only when READ_PHONE_STATE is granted.
            requestPhoneStatePermission()

        }
        binding.appMenuBtn.setOnClickListener {
            openAppDrawer()
        }


        /******************************* radio name and scrolling song / artist labels ************************************/
        binding.radioName.text = resources.getString(R.string.app_name)

        // A TextView scrolls as a marquee only while selected, so long song names keep moving.
        binding.songName.isSelected = true

        binding.artistName.isSelected = true


        // Runs before radioManager is assigned. At that point isPlaying returns false because
        // radioManager is null, so the first refresh treats the player as stopped.
        updateButtons()

        radioManager = RadioManager.with()

        val extras = intent.extras
        if (extras != null) {
            startRadio = extras.getString("startRadio")
        }
        // With no extras, startRadio stays null and the comparison is false, so nothing starts
        // here.
        if (startRadio == "Play Radio") {
            //play your radio
            startStopPlaying()
        }


        /*******************************play on startup  on 1 second timer************************************/
        Handler().postDelayed({ if (!isPlaying) binding.playPauseBtn.performClick() }, 1000)


        /********************************** init Tools library & listener *****************************************/

        tools = Tools(this)


        /*************** resolve the stream url in background and assign the new value to radio_url ****************/
        AsyncTask.execute {
            // Resolves the stream URL on a background thread and hands it to radio_url on the UI
            // thread. applyConfig must already have set it, or reading the lateinit property throws.
            // Until this finishes, playback uses the unresolved URL.
            val url = UrlParser.getUrl(radio_url)
            runOnUiThread {
                radio_url = url
            }
        }

        /***************** pass the audio session of the running player. *******************/
        if (isPlaying) {
            // Only when the service is already playing, for example after the activity restarts on
            // a theme change. It forwards the running player's session id through the same
            // callback the Tools listener uses.
            onAudioSessionId(RadioManager.getService().audioSessionId)
        }


    }

    // * Navigation Drawer *//
    private fun appDrawer() {
        // Start-side drawer styling: scale, elevation, scrim colour, corner radius and rotation
        // are all set before the drawer is closed and its listener attached.
        binding.appDrawerLayout.setViewScale(GravityCompat.START, 0.9f)
        binding.appDrawerLayout.setViewElevation(GravityCompat.START, 30f)
        binding.appDrawerLayout.setViewScrimColor(GravityCompat.START, ContextCompat.getColor(this, R.color.primary))
        binding.appDrawerLayout.setDrawerElevation(30f)
        binding.appDrawerLayout.setRadius(GravityCompat.START, 25f)
        binding.appDrawerLayout.setViewRotation(GravityCompat.START, 0f)
        // Makes the screen always start with the drawer shut, including after the theme-change
        // restart.
        closeAppDrawer()
        // Every callback is empty. Opening and closing depend only on openAppDrawer and
        // closeAppDrawer.
        binding.appDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Listener for drawer slide event
            }

            override fun onDrawerOpened(drawerView: View) {
                // Listener for drawer open event
            }

            override fun onDrawerClosed(drawerView: View) {
                // Listener for drawer close event
            }

            override fun onDrawerStateChanged(newState: Int) {
                // Listener for drawer state change event
            }
        })

        initAppDrawer()

    }

    private fun closeAppDrawer() {
        binding.appDrawerLayout.closeDrawer(GravityCompat.START)
    }

    private fun openAppDrawer() {
        binding.appDrawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * Each item closes the drawer first, so the drawer is shut when the user returns from the
     * opened screen or share sheet.
     */
    private fun initAppDrawer() {
        binding.navMenuDrawer.navHomeBtn.setOnClickListener {
            closeAppDrawer()
        }

        binding.navMenuDrawer.navShareBtn.setOnClickListener {
            closeAppDrawer()
            val appName = resources.getString(R.string.app_name)
            // Passes the app name so the share text names this app.
            Utils.shareApp(activity, appName)
        }

        binding.navMenuDrawer.navRateBtn.setOnClickListener {
            closeAppDrawer()
            Utils.rateApp(activity)
        }

        binding.navMenuDrawer.navAboutBtn.setOnClickListener {
            closeAppDrawer()
            startActivity(Intent(this@MainActivity, AboutActivity::class.java))
        }

        binding.navMenuDrawer.navTvBtn.setOnClickListener {
            closeAppDrawer()
            startActivity(Intent(this@MainActivity, LiveStreamActivity::class.java))
        }


    }

    /*************** Gets radio URL & SocialMedia info from remote config ***********/
    private fun applyConfig() {
        // Each value is read once and captured by its click lambda. A later activation is not seen
        // until applyConfig runs again, which happens only from contentViews.
        radio_url = fbRemoteConfig.getString("radio_stream_url")
        val facebook_Profile = fbRemoteConfig.getString("facebook_profile")
        val instagram_Profile = fbRemoteConfig.getString("instagram_profile")
        val twitter_Profile = fbRemoteConfig.getString("twitter_profile")
        val whatsApp_Chat = fbRemoteConfig.getString("whatsapp_chat")
        val website_Url = fbRemoteConfig.getString("website_url")
        val youtube_Channel = fbRemoteConfig.getString("youtube_channel")

        binding.facebookBtn.setOnClickListener {
            Utils.openUrl(activity, facebook_Profile)
        }

        binding.instagramBtn.setOnClickListener {
            Utils.openUrl(activity, instagram_Profile)
        }

        binding.twitterBtn.setOnClickListener {
            Utils.openUrl(activity, twitter_Profile)
        }

        binding.whatsappBtn.setOnClickListener {
            // If the package is installed, it opens a WhatsApp chat to the configured number with
            // empty text. The resolveActivity check skips startActivity when nothing can handle
            // the intent.
            if (Utils.whatsappInstalledOrNot(activity, "com.whatsapp")) {
                val sendIntent = Intent(Intent.ACTION_VIEW)
                sendIntent.setPackage("com.whatsapp")
                sendIntent.data = Uri.parse("https://api.whatsapp.com/send?phone=$whatsApp_Chat&text=")
                if (sendIntent.resolveActivity(packageManager) != null) {
                    startActivity(sendIntent)
                }
            } else {
                Toast.makeText(this, "WhatsApp not Installed. Please install first!", Toast.LENGTH_SHORT).show()
                // Otherwise it opens the store page. The exception is caught for devices with no
                // app handling market links; the toast has already been shown.
                val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"))
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                }
            }
        }

        binding.webBtn.setOnClickListener {
            Utils.openUrl(activity, website_Url)
        }

        binding.youtubeBtn.setOnClickListener {
            Utils.openUrl(activity, youtube_Channel)
        }

    }



    /*************** register and unregister EventListener ****************/
    override fun onAudioSessionId(audioSessionId: Int?) {

    }

    /**
     * Registering in onStart and unregistering in onStop means callbacks update views only while
     * the screen is visible. Changes missed while stopped are picked up by updateButtons in
     * onResume.
     */
    override fun onStart() {
        super.onStart()
        Tools.registerAsListener(this)
    }

    override fun onStop() {
        Tools.unregisterAsListener(this)
        super.onStop()
    }


    /*************** unbinds the player service unless it is still playing ****************/
    override fun onDestroy() {
        // A playing service stays bound past destruction so audio continues in the background. It
        // is unbound only when idle.
        if (!radioManager!!.isPlaying) {
            radioManager!!.unbind(this)
        }
        super.onDestroy()
    }


    /********************** updates title & and thumbnail when activity starts or a song start playing in background ******************/
    //  Updates player views
    private fun updateMediaInfoFromBackground(infoSongName: String?, infoArtistName: String?, image: Bitmap?) {


        // A null argument means no info. The matching label then falls back to the now-playing
        // text and the app name. For example, updateButtons passes (null, null, null) when
        // stopped, so both labels show the app name and the artwork is album_art.
        if (infoSongName != null) {
            binding.songName.text = infoSongName
        }
        if (infoSongName != null) {
            // Reveals the labels only if the now-playing header was hidden. If it is already
            // visible, label visibility is left unchanged.
            if (binding.nowPlaying.visibility == View.GONE) {
                binding.nowPlaying.visibility = View.VISIBLE
                binding.songName.visibility = View.VISIBLE
            }
        } else {
            binding.nowPlaying.visibility = View.VISIBLE
            binding.nowPlaying.setText(R.string.now_playing)
            binding.songName.visibility = View.VISIBLE
            binding.songName.text = resources.getString(R.string.app_name)
        }

        if (infoArtistName != null) {
            binding.artistName.text = infoArtistName
        }
        if (infoArtistName != null) {
            if (binding.nowPlaying.visibility == View.GONE) {
                binding.nowPlaying.visibility = View.VISIBLE
                binding.artistName.visibility = View.VISIBLE
            }
        } else {
            binding.nowPlaying.visibility = View.VISIBLE
            binding.nowPlaying.text = resources.getString(R.string.now_playing)
            binding.artistName.visibility = View.VISIBLE
            binding.artistName.text = resources.getString(R.string.app_name)
        }

        // A missing bitmap resets to the default artwork rather than keeping the previous song's
        // image.
        if (image != null) {
            binding.albumImage.setImageBitmap(image)
        } else {
            binding.albumImage.setImageResource(R.drawable.album_art)
        }
    }

    override fun onMetaDataReceived(meta: Metadata?, image: Bitmap?) {
        // Example: meta with song "X" and artist "Y" gives song "X" and artist label "Artists •
        // Y". A null meta gives two nulls, so the defaults apply.
        val infoSongName: String? = if (meta != null && meta.song != null) {
            meta.song
        } else {
            null
        }
        val infoArtistName: String? = if (meta != null && meta.artist != null) {
            "Artists \u2022 " + meta.artist
        } else {
            null
        }

        updateMediaInfoFromBackground(infoSongName, infoArtistName, image)
    }

    private fun updateButtons() {
        // The first case is stopped and not loading: play icon and default labels. The second case
        // is a running service whose streamUrl differs from radio_url: play icon. Any other state
        // means this URL is playing or loading: pause icon, plus replay of the service's cached
        // metadata.
        if (!isPlaying && binding.progressLoader.visibility != View.VISIBLE) {
            binding.playPauseBtn.setImageResource(R.drawable.ic_play)
            updateMediaInfoFromBackground(null, null, null)
        } else if (RadioManager.getService() != null && radio_url != RadioManager.getService().streamUrl) {
            binding.playPauseBtn.setImageResource(R.drawable.ic_play)
        } else {
            if (RadioManager.getService() != null && RadioManager.getService().metaData != null) {
                onMetaDataReceived(RadioManager.getService().metaData, RadioManager.getService().albumArt)
            }
            binding.playPauseBtn.setImageResource(R.drawable.ic_pause)
        }
        // The status layout follows isPlaying alone, independently of which icon branch ran. While
        // loading, the icon can be pause with the status still hidden.
        if (isPlaying) {
            binding.radioStatusLay.visibility = View.VISIBLE
        } else {
            binding.radioStatusLay.visibility = View.GONE
        }


    }


    /************* gets triggered when the playback status changes *****************/
    override fun onEvent(status: String) {
        // LOADING shows the loader, ERROR shows a retry snackbar, and every non-loading status
        // hides the loader. Loader visibility is set before updateButtons because updateButtons
        // reads it.
        if (status == "PlaybackStatus_LOADING") {
            binding.progressLoader.visibility = View.VISIBLE
        } else if (status == "PlaybackStatus_ERROR") {
            makeSnackBar(R.string.error_retry)
        }
        if (status != "PlaybackStatus_LOADING") {
            binding.progressLoader.visibility = View.INVISIBLE
        }
        updateButtons()
    }

    override fun onResume() {
        super.onResume()
        updateButtons()
        // The refresh runs before binding, so it reflects whatever service state already exists.
        // Later changes arrive through onEvent.
        radioManager!!.bind(this)
    }


    /*****************Toggles playback of the radio stream *************/
    private fun startStopPlaying() {
        try {
            // Any exception from playOrPause is swallowed, and the buttons are still refreshed to
            // the resulting state.
            radioManager!!.playOrPause(radio_url)
        } catch (e: Exception) {
        }

        updateButtons()

    }

    /**
     * Unregistering here means no status callbacks reach the activity while finishAffinity closes
     * it.
     */
    private fun stopService() {
        radioManager!!.stopServices()
        Tools.unregisterAsListener(this)
    }

    /**
     * Reports false whenever the manager or the service is missing, so callers never dereference a
     * null service through it.
     */
    private val isPlaying: Boolean
        get() = if (radioManager == null || RadioManager.getService() == null) {
            false
        } else RadioManager.getService().isPlaying

    private fun makeSnackBar(text: Int) {
        // The snackbar is anchored on the play button. After show, its text view is found by
        // snackbar_text and recoloured white.
        val snackbar = Snackbar.make(binding.playPauseBtn, text, Snackbar.LENGTH_SHORT)
        snackbar.show()
        val snackbarView = snackbar.view
        val snackTxt = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        snackTxt.setTextColor(resources.getColor(R.color.white))
    }

    private fun requestPhoneStatePermission() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.READ_PHONE_STATE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                        // When stopped, this starts playback and warns if the music stream volume
                        // is below 2; a volume of 1 shows volume_low, 2 does not. When playing, it
                        // only toggles, which pauses.
                        if (!isPlaying) {
                            startStopPlaying()
                            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 2) {
                                makeSnackBar(R.string.volume_low)
                            }
                        } else {
                            startStopPlaying()
                        }
                    }
                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                        // show alert dialog navigating to Settings
                        showSettingsDialog()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>?,
                    token: PermissionToken
                ) {
                    // Continuing without a custom rationale lets the system permission prompt
                    // appear again.
                    token.continuePermissionRequest()
                }
            }).withErrorListener {
                Toast.makeText(this@MainActivity, "Error occurred! $it", Toast.LENGTH_SHORT).show()
            }
            .onSameThread()
            .check()
    }

    private fun showSettingsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Permissions Required")
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.")
        builder.setPositiveButton("GOTO SETTINGS") { dialog, _ ->
            dialog.cancel()
            openSettings()
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        builder.show()
    }

    private fun openSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // Opens this app's details page in system settings, where the user can grant the denied
        // permission.
        startActivityForResult(intent, 101)
    }


    /******************* minimize app to the home screen ***********************/
    private fun minimizeApp() {
        // Sends the app to the background by launching the home screen. The activity and the
        // player service are left running.
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }


    /********************** Light mode & Dark mode switch animation and saves theme in session *************************/
    private fun lightDarkMode() {
        binding.navMenuDrawer.dayNightSwitch.setDuration(450)
        // The switch starts in the saved theme state, so it matches the theme applied at launch.
        binding.navMenuDrawer.dayNightSwitch.setIsNight(ThemeSettings.getInstance(this).nightMode)
        binding.navMenuDrawer.dayNightSwitch.setListener { nightMode ->
            closeAppDrawer()
            // The 500 ms delay lets the drawer close before the theme is saved and refreshed.
            Handler().postDelayed({
                ThemeSettings.getInstance(this).nightMode = nightMode
                ThemeSettings.getInstance(this).refreshTheme()
            }, 500)

        }
        binding.navMenuDrawer.dayNightSwitch.setAnimListener(object : DayNightSwitchAnimListener {
            override fun onAnimStart() {}
            override fun onAnimValueChanged(v: Float) {}
            // When the switch animation ends, the activity finishes and restarts itself with a
            // fade so the new theme applies. onCreate then rebuilds the views and reads playback
            // state from the service again.
            override fun onAnimEnd() {
                finish()
                val intent = Intent(this@MainActivity, MainActivity::class.java)
                startActivity(intent)
                overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
            }
        })
    }

    /************************ Shows a dialog when back press to exit or minimize the app *******************/
    private fun exitDialog() {

        // Offers quit, which stops the service and closes every activity in the task, or minimize,
        // which only moves to the home screen.
        AwesomeDialog.build(this)
            .title("Exit " + resources.getString(R.string.app_name) + "?", titleColor = ContextCompat.getColor(this, android.R.color.white))
            .body(resources.getString(R.string.message), color = ContextCompat.getColor(this, android.R.color.white))
            .icon(R.drawable.app_icon)
            .background(R.drawable.rounded_bg)
            .onPositive(
                resources.getString(R.string.quit), R.drawable.rounded_bg_white, ContextCompat.getColor(this, R.color.text_color)
            ) {
                AwesomeDialog.build(this).dismiss()
                // The service is stopped before finishAffinity, so playback ends rather than
                // continuing after the screens close.
                stopService()
                finishAffinity()


            }
            .onNegative(
                resources.getString(R.string.minimize), R.drawable.rounded_bg_white, ContextCompat.getColor(this,
                R.color.text_color
            )) {
                AwesomeDialog.build(this).dismiss()
                minimizeApp()
            }
    }

    override fun onBackPressed() {        // This method is called when the back button is pressed.

        // Back first closes an open drawer. Only with the drawer shut does it show the exit dialog
        // instead of the default back behaviour.
        if (binding.appDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeAppDrawer()
        } else {
            exitDialog()
        }
    }


}
