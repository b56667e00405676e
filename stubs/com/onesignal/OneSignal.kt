// Stand-in for OneSignal's push SDK: the push service can't be had here and the served SDK's dependencies don't
// resolve. It takes the calls and sends nothing.
package com.onesignal

import android.content.Context

object OneSignal {
    enum class LOG_LEVEL { NONE, VERBOSE }

    fun setLogLevel(logLevel: LOG_LEVEL, visualLogLevel: LOG_LEVEL) {}

    fun initWithContext(context: Context) {}

    fun setAppId(appId: String) {}
}
