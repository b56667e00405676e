/*
 * Finds the about screen's back button and four text views once, at construction, so callers read
 * fields instead of searching the view tree; the private constructor leaves inflate as the only
 * way to get one.
 */
package com.selvito.lavozdelcaribefm.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.selvito.lavozdelcaribefm.R

/** View binding of activity_about.xml, written by hand: Gradle, which generates it, is not here. */
class ActivityAboutBinding private constructor(val root: View) {
    val backBtn: View = root.findViewById(R.id.backBtn)
    val appVersion: TextView = root.findViewById(R.id.appVersion)
    val company: TextView = root.findViewById(R.id.company)
    val email: TextView = root.findViewById(R.id.email)
    val contact: TextView = root.findViewById(R.id.contact)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityAboutBinding(inflater.inflate(R.layout.activity_about, null))
    }
}
