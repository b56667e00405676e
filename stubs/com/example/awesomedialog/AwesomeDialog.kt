// Stand-in for the AwesomeDialog library: a plain dialog with an icon, a title, a body and a button for each
// action; a button runs its action and closes the dialog.
package com.example.awesomedialog

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class AwesomeDialog private constructor(activity: Activity) : Dialog(activity) {
    val layout = LinearLayout(activity)
    val iconView = ImageView(activity)
    val titleView = TextView(activity)
    val bodyView = TextView(activity)

    init {
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 48, 48, 48)
        layout.addView(iconView)
        layout.addView(titleView)
        layout.addView(bodyView)
        setContentView(layout)
    }

    companion object {
        fun build(activity: Activity) = AwesomeDialog(activity).apply { show() }
    }
}

fun AwesomeDialog.title(title: String, titleColor: Int) = apply {
    titleView.text = title
    titleView.setTextColor(titleColor)
}

fun AwesomeDialog.body(body: String, color: Int) = apply {
    bodyView.text = body
    bodyView.setTextColor(color)
}

fun AwesomeDialog.icon(icon: Int) = apply { iconView.setImageResource(icon) }

fun AwesomeDialog.background(background: Int) = apply { layout.setBackgroundResource(background) }

fun AwesomeDialog.onPositive(text: String, buttonBackground: Int, textColor: Int, action: () -> Unit) =
    button(text, buttonBackground, textColor, action)

fun AwesomeDialog.onNegative(text: String, buttonBackground: Int, textColor: Int, action: () -> Unit) =
    button(text, buttonBackground, textColor, action)

private fun AwesomeDialog.button(text: String, background: Int, textColor: Int, action: () -> Unit) = apply {
    val button = Button(context)
    button.text = text
    button.setBackgroundResource(background)
    button.setTextColor(textColor)
    button.setOnClickListener {
        action()
        dismiss()
    }
    layout.addView(button, LinearLayout.LayoutParams(-1, -2).apply { topMargin = 16 })
}
