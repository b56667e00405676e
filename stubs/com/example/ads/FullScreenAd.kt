// Stand-in for the ad SDK, whose ad service can't be had here: each request is filled with a placeholder ad,
// a plain full-screen dialog with the word "Ad" that closes on a tap and reports that it closed.
package com.example.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.TextView

class FullScreenAd private constructor() {
    fun show(activity: Activity, onClosed: () -> Unit) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val text = TextView(activity)
        text.text = "Ad"
        text.textSize = 48f
        text.gravity = Gravity.CENTER
        text.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(text)
        dialog.setOnDismissListener { onClosed() }
        dialog.show()
    }

    companion object {
        fun load(context: Context, onLoaded: (FullScreenAd) -> Unit) = onLoaded(FullScreenAd())
    }
}
