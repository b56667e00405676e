/*
 * Plays a TV stream in a WEBPlayer view, with on-screen controls for brightness, volume, casting
 * and hiding the controls. contentViews loads an interstitial ad, puts the Remote Config stream
 * URL into the player, asks for write-settings access when it is missing, and reads a thumbnail
 * URL once from Realtime Database. A back press goes through the shared AdController counter, then
 * the player, then to MainActivity with a startRadio extra. Pausing releases all player videos.
 */
package com.selvito.lavozdelcaribefm.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.selvito.lavozdelcaribefm.R
import com.selvito.lavozdelcaribefm.databinding.ActivityLiveStreamBinding
import com.selvito.lavozdelcaribefm.helper.AdController
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.picasso.Picasso
import net.webilisim.webplayer.WEBPlayer

class LiveStreamActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLiveStreamBinding
    private lateinit var activity: Activity

    private lateinit var fbRemoteConfig: FirebaseRemoteConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLiveStreamBinding.inflate(layoutInflater)
        setContentView(binding.root)

        activity = this

        contentViews()
    }

    @SuppressLint("SetTextI18n")
    private fun contentViews() {
        // Ad Load
        AdController.loadInterAd(activity)

        val firebaseDatabase = FirebaseDatabase.getInstance()

        // Init Firebase Remote Config
        fbRemoteConfig = FirebaseRemoteConfig.getInstance()
        fbRemoteConfig.setDefaults(R.xml.remote_config)
        fbRemoteConfig.setConfigSettings(
            FirebaseRemoteConfigSettings
                .Builder()
                .setDeveloperModeEnabled(false)
                .build()
        )
        // Config activated from an earlier fetch is applied at once, while fetch(0) only readies
        // new values. A changed tv_stream_url therefore reaches the player only after a later
        // activation.
        fbRemoteConfig.activateFetched()

        // Apply Remote Config
        applyConfig()

        // Fetch remote config
        fbRemoteConfig.fetch(0)

        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        // canWrite stays false until the user grants the special write-settings permission, so
        // this settings screen opens on every creation that lacks it. Until then the brightness
        // buttons do nothing.
        if (!Settings.System.canWrite(this)) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }

        // Decrease screen brightness
        binding.decreaseBrightnessBtn.setOnClickListener {
            // Android takes system brightness in the range 0 to 255, so this sets a dim level,
            // while the button below sets 225, near full.
            if (Settings.System.canWrite(activity)) Settings.System.putInt(
                applicationContext.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS,
                100
            )
        }

        // Increase screen brightness
        binding.increaseBrightnessBtn.setOnClickListener {
            if (Settings.System.canWrite(activity)) Settings.System.putInt(
                applicationContext.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS,
                225
            )
        }

        // Decrease device sound
        binding.decreaseSoundBtn.setOnClickListener {
            // FLAG_PLAY_SOUND plays a feedback tone on each step.
            audioManager.adjustVolume(
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_PLAY_SOUND
            )
        }

        // Increase device sound
        binding.increaseSoundBtn.setOnClickListener {
            audioManager.adjustVolume(
                AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_PLAY_SOUND
            )
        }

        // Open cast list
        binding.castBtn.setOnClickListener {
            startActivity(Intent(Settings.ACTION_CAST_SETTINGS))
        }

        // Stop video
        binding.stopBtn.setOnClickListener {
            // Playback ends through onPause, which releases the player once MainActivity covers
            // this screen.
            startActivity(Intent(activity, MainActivity::class.java))
        }

        binding.tvName.text = resources.getString(R.string.app_name) + " TV"

        // Initialize visible
        binding.optionsLay.visibility = View.VISIBLE
        binding.tvName.visibility = View.VISIBLE
        binding.showHideBtn.setImageResource(R.drawable.ic_hide)
        binding.showHideBtn.alpha = 1.0f

        binding.showHideBtn.setOnClickListener {
            // Branches on the current visibility, so hiding leaves only a half-transparent show
            // icon and showing restores the full controls.
            if (binding.optionsLay.visibility == View.VISIBLE) {
                binding.optionsLay.visibility = View.GONE
                binding.tvName.visibility = View.GONE
                binding.showHideBtn.setImageResource(R.drawable.ic_show)
                binding.showHideBtn.alpha = 0.5f
            } else {
                binding.optionsLay.visibility = View.VISIBLE
                binding.tvName.visibility = View.VISIBLE
                binding.showHideBtn.setImageResource(R.drawable.ic_hide)
                binding.showHideBtn.alpha = 1.0f
            }
        }

        firebaseDatabase.reference.child("tv_stream_thumbnail")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The read happens once, so later changes to this node do not update the
                    // thumbnail.
                    val thumbnailUrl = dataSnapshot.getValue(String::class.java)
                    Picasso
                        .get()
                        .load(thumbnailUrl)
                        .into(binding.webPlayer.thumbImageView)
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Toast.makeText(activity, "Error Loading thumbnail", Toast.LENGTH_SHORT)
                        .show()
                }
            })
    }

    private fun applyConfig() {
        // Apply fetched config
        val streamUrl = fbRemoteConfig.getString("tv_stream_url")

        binding.webPlayer.setUp(streamUrl, "")
    }

    override fun onBackPressed() {
        // Every back press is counted, even one the player then consumes. On the ad press, neither
        // the player nor navigation runs.
        AdController.adCounter++
        if (AdController.adCounter == AdController.adDisplayCounter) {
            AdController.showInterAd(activity, null, 0)
        } else if (WEBPlayer.backPress()) {
            return
        } else {
            val intent = Intent(activity, MainActivity::class.java)
            // Unlike the stop button, this path adds the startRadio extra.
            intent.putExtra("startRadio", "Play Radio")
            startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs whenever another activity covers this one, such as the write-settings screen or
        // MainActivity, so the player is not left running behind it.
        WEBPlayer.releaseAllVideos()
    }
}
