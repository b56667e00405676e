/*
 * Shows an about screen whose company name, email and contact text come from Firebase Remote
 * Config, or from the XML defaults when nothing has been fetched. onCreate inflates the view
 * binding, then contentViews sets up the config, fills the fields and wires the back button.
 * onBackPressed shares a global counter with other screens to decide when an interstitial ad takes
 * the place of a normal back.
 */
package com.selvito.lavozdelcaribefm.activities

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selvito.lavozdelcaribefm.R
import com.selvito.lavozdelcaribefm.databinding.ActivityAboutBinding
import com.selvito.lavozdelcaribefm.helper.AdController
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class AboutActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAboutBinding
    private lateinit var activity: Activity

    private lateinit var fbRemoteConfig: FirebaseRemoteConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        activity = this

        contentViews()
    }

    private fun contentViews() {
        // Load Remote Config
        fbRemoteConfig = FirebaseRemoteConfig.getInstance()

        fbRemoteConfig.setDefaults(R.xml.remote_config)
        fbRemoteConfig.setConfigSettings(
            FirebaseRemoteConfigSettings
                .Builder()
                .setDeveloperModeEnabled(false)
                .build()
        )

        // Activation runs before applyConfig, so the screen shows values from an earlier completed
        // fetch, or the defaults when there is none. The fetch(0) below, with zero cache age, only
        // stores new values for a later activation.
        fbRemoteConfig.activateFetched()

        applyConfig()

        fbRemoteConfig.fetch(0)
        binding.appVersion.text = "Version 1.2.3"

        // Back Button
        binding.backBtn.setOnClickListener { onBackPressed() }
    }

    private fun applyConfig() {
        val companyName = fbRemoteConfig.getString("company_name")
        val email = fbRemoteConfig.getString("email")
        val contact = fbRemoteConfig.getString("contact")

        binding.company.text = companyName
        binding.email.text = email
        binding.contact.text = contact
    }

    override fun onBackPressed() {
        // The ad fires only when the shared counter lands exactly on adDisplayCounter, and on that
        // press this method does not call super, so the activity stays open.
        AdController.adCounter++
        if (AdController.adCounter == AdController.adDisplayCounter) {
            AdController.showInterAd(activity, null, 0)
        } else {
            super.onBackPressed()
        }
    }
}
