// Stand-in for the drawer library: a DrawerLayout that, as a drawer slides, scales, lifts, rounds, turns and
// moves the content view by that drawer's settings, over a background of the drawer's scrim colour.
package com.example.drawer

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

class AdvanceDrawerLayout(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs) {
    private class Settings(var scale: Float = 1f, var elevation: Float = 0f, var scrimColor: Int = Color.TRANSPARENT, var radius: Float = 0f, var rotation: Float = 0f)

    private val settings = HashMap<Int, Settings>()
    private var cornerRadius = 0f

    // One provider for every frame; setting it again redraws the outline with the current radius.
    private val roundedOutline = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) =
            outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
    }

    private fun side(gravity: Int) = GravityCompat.getAbsoluteGravity(gravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK

    private fun settings(gravity: Int) = settings.getOrPut(side(gravity)) { Settings() }

    fun setViewScale(gravity: Int, scale: Float) {
        settings(gravity).scale = scale
    }

    fun setViewElevation(gravity: Int, elevation: Float) {
        settings(gravity).elevation = elevation
    }

    fun setViewScrimColor(gravity: Int, scrimColor: Int) {
        settings(gravity).scrimColor = scrimColor
    }

    fun setRadius(gravity: Int, radius: Float) {
        settings(gravity).radius = radius
    }

    fun setViewRotation(gravity: Int, rotation: Float) {
        settings(gravity).rotation = rotation
    }

    init {
        setScrimColor(Color.TRANSPARENT)
        addDrawerListener(object : SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                val gravity = (drawerView.layoutParams as LayoutParams).gravity
                val side = settings(gravity)
                val content = getChildAt(0)
                setBackgroundColor(side.scrimColor)
                content.scaleX = 1 - (1 - side.scale) * slideOffset
                content.scaleY = content.scaleX
                content.elevation = side.elevation * slideOffset
                content.rotationY = side.rotation * slideOffset
                content.translationX = drawerView.width * slideOffset * if (side(gravity) == Gravity.LEFT) 1 else -1
                cornerRadius = side.radius * slideOffset
                content.clipToOutline = true
                content.outlineProvider = roundedOutline
            }
        })
    }
}
