/*
 * Resolves the radio screen's views once, when inflated, so callers read fields instead of
 * searching the tree. The layout's root is itself the drawer layout, and the drawer menu's views
 * come through a nested binding over its navMenuDrawer subtree.
 */
package com.selvito.lavozdelcaribefm.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.example.drawer.AdvanceDrawerLayout
import com.selvito.lavozdelcaribefm.R

/** View binding of activity_main.xml, written by hand: Gradle, which generates it, is not here. */
class ActivityMainBinding private constructor(val root: AdvanceDrawerLayout) {
    /**
     * The same object as root, under the drawer's name; no second lookup is made.
     */
    val appDrawerLayout = root
    /**
     * The nested binding runs its lookups on the navMenuDrawer view it is given, so the menu's ids
     * are searched only inside that subtree.
     */
    val navMenuDrawer = NavMenuDrawerBinding.bind(root.findViewById(R.id.navMenuDrawer))
    val appMenuBtn: View = root.findViewById(R.id.appMenuBtn)
    val radioName: TextView = root.findViewById(R.id.radioName)
    val albumImage: ImageView = root.findViewById(R.id.albumImage)
    val radioStatusLay: View = root.findViewById(R.id.radioStatusLay)
    val nowPlaying: TextView = root.findViewById(R.id.nowPlaying)
    val songName: TextView = root.findViewById(R.id.songName)
    val artistName: TextView = root.findViewById(R.id.artistName)
    val playPauseBtn: ImageButton = root.findViewById(R.id.playPauseBtn)
    val progressLoader: ProgressBar = root.findViewById(R.id.progressLoader)
    val facebookBtn: View = root.findViewById(R.id.facebookBtn)
    val instagramBtn: View = root.findViewById(R.id.instagramBtn)
    val twitterBtn: View = root.findViewById(R.id.twitterBtn)
    val whatsappBtn: View = root.findViewById(R.id.whatsappBtn)
    val webBtn: View = root.findViewById(R.id.webBtn)
    val youtubeBtn: View = root.findViewById(R.id.youtubeBtn)

    companion object {
        // The cast throws ClassCastException if the layout's root element is not an
        // AdvanceDrawerLayout.
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null) as AdvanceDrawerLayout)
    }
}
