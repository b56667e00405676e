package com.selvito.lavozdelcaribefm.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.example.ads.FullScreenAd

/** Keeps one interstitial ready and counts the back presses that the screens trade for it. */
object AdController {
    var adCounter = 0
    const val adDisplayCounter = 3
    private var interstitial: FullScreenAd? = null

    fun initAd(context: Context) {
        loadInterAd(context)
    }

    fun loadInterAd(context: Context) {
        if (interstitial == null) FullScreenAd.load(context) { interstitial = it }
    }

    /** Shows the loaded interstitial; when it closes, the next is loaded and the given intent started. */
    fun showInterAd(activity: Activity, intent: Intent?, requestCode: Int) {
        val ad = interstitial ?: return
        interstitial = null
        adCounter = 0
        ad.show(activity) {
            loadInterAd(activity)
            if (intent != null) activity.startActivity(intent)
        }
    }
}
