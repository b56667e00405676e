// Stand-in for the DayNightSwitch library: a plain switch whose colour tells day (amber) from night (indigo).
// A tap toggles it, tells the listener, and fades to the new colour over setDuration's time, reporting each step.
package com.vimalcvs.switchdn

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

fun interface DayNightSwitchListener {
    fun onSwitch(isNight: Boolean)
}

interface DayNightSwitchAnimListener {
    fun onAnimStart()

    fun onAnimValueChanged(v: Float)

    fun onAnimEnd()
}

class DayNightSwitch(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val colors = intArrayOf(0xFFFFC107.toInt(), 0xFF283593.toInt())
    private var isNight = false
    private var duration = 0L
    private var listener: DayNightSwitchListener? = null
    private var animListener: DayNightSwitchAnimListener? = null

    init {
        setBackgroundColor(colors[0])
        setOnClickListener { toggle() }
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setIsNight(isNight: Boolean) {
        this.isNight = isNight
        setBackgroundColor(colors[if (isNight) 1 else 0])
    }

    fun setListener(listener: DayNightSwitchListener) {
        this.listener = listener
    }

    fun setAnimListener(animListener: DayNightSwitchAnimListener) {
        this.animListener = animListener
    }

    private fun toggle() {
        val from = colors[if (isNight) 1 else 0]
        isNight = !isNight
        listener?.onSwitch(isNight)
        val evaluator = ArgbEvaluator()
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration)
        animator.addUpdateListener {
            setBackgroundColor(evaluator.evaluate(it.animatedFraction, from, colors[if (isNight) 1 else 0]) as Int)
            animListener?.onAnimValueChanged(it.animatedValue as Float)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animListener?.onAnimStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                animListener?.onAnimEnd()
            }
        })
        animator.start()
    }
}
