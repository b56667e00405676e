/*
 * Resolves the drawer menu's navigation buttons and day/night switch inside a view already
 * inflated as part of the main screen, which is why it offers bind instead of inflate;
 * ActivityMainBinding creates it.
 */
package com.selvito.lavozdelcaribefm.databinding

import android.view.View
import com.selvito.lavozdelcaribefm.R
import com.vimalcvs.switchdn.DayNightSwitch

/** View binding of nav_menu_drawer.xml, written by hand: Gradle, which generates it, is not here. */
class NavMenuDrawerBinding private constructor(val root: View) {
    val navHomeBtn: View = root.findViewById(R.id.navHomeBtn)
    val navShareBtn: View = root.findViewById(R.id.navShareBtn)
    val navRateBtn: View = root.findViewById(R.id.navRateBtn)
    val navAboutBtn: View = root.findViewById(R.id.navAboutBtn)
    val navTvBtn: View = root.findViewById(R.id.navTvBtn)
    val dayNightSwitch: DayNightSwitch = root.findViewById(R.id.dayNightSwitch)

    companion object {
        // No inflation happens here: every lookup runs under the given root.
        fun bind(root: View) = NavMenuDrawerBinding(root)
    }
}
