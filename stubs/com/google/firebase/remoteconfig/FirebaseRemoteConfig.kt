// Stand-in for Firebase Remote Config: the served SDK has another API and its server can't be had here.
// fetch() reads <firebase.url>/remote_config.json, a flat JSON object; the system property firebase.url names
// the server, and unset, fetches fail as offline ones do.
package com.google.firebase.remoteconfig

import android.content.Context
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.net.URL

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private var active = JSONObject()

    fun setDefaults(resourceId: Int) {
        val parser = context().resources.getXml(resourceId)
        var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (if (parser.eventType == XmlPullParser.START_TAG) parser.name else null) {
                "key" -> key = parser.nextText()
                "value" -> defaults[key] = parser.nextText()
            }
        }
    }

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {}

    /** Keeps the fetched values for a later activateFetched, on this launch or the next. */
    fun fetch(cacheExpirationSeconds: Long) {
        val prefs = prefs()
        Thread {
            try {
                val values = JSONObject(URL(System.getProperty("firebase.url") + "/remote_config.json").readText())
                prefs.edit().putString("fetched", values.toString()).apply()
            } catch (e: Exception) {
            }
        }.start()
    }

    fun activateFetched() {
        active = JSONObject(prefs().getString("fetched", "{}"))
    }

    fun getString(key: String): String = active.optString(key, null) ?: defaults[key] ?: ""

    private fun prefs() = context().getSharedPreferences("remote_config", Context.MODE_PRIVATE)

    // Firebase takes the application context from a manifest provider; the stand-in asks the process for it.
    private fun context() =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    companion object {
        private val instance = FirebaseRemoteConfig()

        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigSettings {
    class Builder {
        fun setDeveloperModeEnabled(enabled: Boolean) = this

        fun build() = FirebaseRemoteConfigSettings()
    }
}
