/*
 * Starts intents for sharing, rating and opening links on the given activity, and checks whether a
 * package is installed. rateApp alone catches ActivityNotFoundException, falling back from the
 * store's market scheme to its web page; other failures of startActivity reach the caller.
 */
package com.selvito.lavozdelcaribefm.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object Utils {
    private const val STORE_PAGE = "https://play.google.com/store/apps/details?id="

    fun shareApp(activity: Activity, appName: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, appName)
        intent.putExtra(Intent.EXTRA_TEXT, "$appName\n$STORE_PAGE${activity.packageName}")
        activity.startActivity(Intent.createChooser(intent, appName))
    }

    /** Opens the app's page in the store app, or on the store's website when no store app takes it. */
    fun rateApp(activity: Activity) {
        try {
            openUrl(activity, "market://details?id=${activity.packageName}")
        } catch (e: ActivityNotFoundException) {
            openUrl(activity, STORE_PAGE + activity.packageName)
        }
    }

    fun openUrl(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun whatsappInstalledOrNot(activity: Activity, packageName: String) = try {
        // Flags 0 asks for no extra details; only NameNotFoundException counts as not installed,
        // and any package name may be checked.
        activity.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
