/*
 * Resolves the live TV screen's player, title and control views once, at construction, so callers
 * read fields instead of searching the tree; inflate, the only way to build one, inflates the
 * layout without a parent.
 */
package com.selvito.lavozdelcaribefm.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selvito.lavozdelcaribefm.R
import net.webilisim.webplayer.WEBPlayer

/** View binding of activity_live_stream.xml, written by hand: Gradle, which generates it, is not here. */
class ActivityLiveStreamBinding private constructor(val root: View) {
    /**
     * Each field is declared non-null, so Kotlin checks the lookup on assignment, and a missing id
     * fails when the binding is built rather than at first use.
     */
    val webPlayer: WEBPlayer = root.findViewById(R.id.webPlayer)
    val tvName: TextView = root.findViewById(R.id.tvName)
    val showHideBtn: ImageView = root.findViewById(R.id.showHideBtn)
    val optionsLay: View = root.findViewById(R.id.optionsLay)
    val decreaseBrightnessBtn: View = root.findViewById(R.id.decreaseBrightnessBtn)
    val increaseBrightnessBtn: View = root.findViewById(R.id.increaseBrightnessBtn)
    val decreaseSoundBtn: View = root.findViewById(R.id.decreaseSoundBtn)
    val increaseSoundBtn: View = root.findViewById(R.id.increaseSoundBtn)
    val castBtn: View = root.findViewById(R.id.castBtn)
    val stopBtn: View = root.findViewById(R.id.stopBtn)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityLiveStreamBinding(inflater.inflate(R.layout.activity_live_stream, null))
    }
}
