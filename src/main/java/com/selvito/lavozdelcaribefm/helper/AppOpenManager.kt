/*
 * Counts started activities through the application's lifecycle callbacks, which shows the app as
 * a whole leaving and re-entering the foreground. An ad loads at construction and again from each
 * show's callback; the held ad is dropped once offered, whether it had loaded or not.
 */
package com.selvito.lavozdelcaribefm.helper

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.example.ads.FullScreenAd

/** Shows an app-open ad each time the app comes back to the foreground, not at its first start. */
class AppOpenManager(private val application: Application) : Application.ActivityLifecycleCallbacks {
    private var appOpenAd: FullScreenAd? = null
    private var startedActivities = 0
    private var wasInBackground = false

    init {
        application.registerActivityLifecycleCallbacks(this)
        fetchAd()
    }

    private fun fetchAd() {
        FullScreenAd.load(application) { appOpenAd = it }
    }

    override fun onActivityStarted(activity: Activity) {
        // Post-increment tests the count before this start, so only a start from zero, after an
        // earlier stop to zero, shows an ad; switching screens keeps the count above zero.
        if (startedActivities++ == 0 && wasInBackground) {
            appOpenAd?.show(activity) { fetchAd() }
            appOpenAd = null
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedActivities == 0) wasInBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
