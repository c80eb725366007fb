/*
 * Sets up the shared analytics instance when the process starts, then logs an install event at
 * most once per app data lifetime. The install event is sent only after setInstance has run.
 */
package com.example.flip_coin

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo

import com.google.firebase.analytics.FirebaseAnalytics

class FlipCoinApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    initAnalytics()
    logInstallOnce()
  }

  private fun initAnalytics() {
    val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    AppAnalyticsEvents.setInstance(AppAnalyticsEvents(
      firebaseAnalytics,
      true,
      true,
      isDebugBuild(this),
    ))
  }

  private fun logInstallOnce() {
    val prefs = getSharedPreferences(PREFS_ANALYTICS, MODE_PRIVATE)
    if (prefs.getBoolean(KEY_INSTALL_LOGGED, false)) return
    // The flag is written before logging and committed asynchronously by apply, so the install
    // event is not retried on a later start even if the logging call throws.
    prefs.edit().putBoolean(KEY_INSTALL_LOGGED, true).apply()
    AppAnalyticsEvents.logInstall(
      context = this,
      debug = isDebugBuild(this),
      sourceTag = "FlipCoinApplication",
    )
  }

  private fun isDebugBuild(context: Context): Boolean {
    // True when the manifest's debuggable flag is set; infix and binds tighter than !=, so the
    // mask is applied before the comparison.
    return context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
  }

  companion object {
    private const val PREFS_ANALYTICS = "app_analytics"
    private const val KEY_INSTALL_LOGGED = "install_logged"
  }
}
