/*
 * Sets up the whole app when its process starts. It applies the saved theme, starts OneSignal push
 * with verbose logcat logging, initializes ads and keeps a single AppOpenManager in
 * appOpenManager.
 */
package com.selvito.lavozdelcaribefm

import android.app.Application
import com.selvito.lavozdelcaribefm.helper.AdController
import com.selvito.lavozdelcaribefm.helper.AppOpenManager
import com.selvito.lavozdelcaribefm.utils.ThemeSettings
import com.onesignal.OneSignal

class MyApp : Application() {
    /**
     * Null until onCreate runs, so code reaching it through the Application must allow for null.
     */
    var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()
        ThemeSettings.getInstance(this).refreshTheme()

        // OneSignal Initialization
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)

        OneSignal.initWithContext(this)

        OneSignal.setAppId("########-####-####-####-############")
        //////////////// Ads Init //////////////////
        AdController.initAd(this)
        appOpenManager = AppOpenManager(this)
    }
}
