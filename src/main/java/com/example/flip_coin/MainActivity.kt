/*
 * Hosts the Flutter UI and forwards Dart analytics calls to AppAnalyticsEvents over a method
 * channel, and logs a first-open event once. Each channel call reads an optional argument map,
 * picks the matching logging method by name, and replies with success(null) after that method
 * returns. Unknown names get notImplemented. The first-open flag uses the same preferences file as
 * FlipCoinApplication's install flag, under a separate key.
 */
package com.example.flip_coin

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // onCreate runs again on every activity recreation, such as rotation, so the stored flag keeps
    // first-open to a single event.
    logFirstOpenOnce()
  }

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)

    // The Dart side must open a channel with exactly the CHANNEL string, or its calls never reach
    // this handler.
    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
      .setMethodCallHandler { call, result ->
        val isDebugBuild = isDebugBuild(this)
        // The application context is passed so logging calls do not keep a reference to this
        // activity.
        val context = applicationContext
        // A missing or non-map argument becomes null, so every read helper returns null and the
        // event is still logged with empty fields.
        val args = call.arguments as? Map<*, *>
        // Every branch passes sourceTag, even those that read no other argument.
        val sourceTag = readString(args, "sourceTag")

        when (call.method) {
          "logOnboardingStart" -> {
            AppAnalyticsEvents.logOnboardingStart(context, isDebugBuild, sourceTag)
            // Replying after the logging call lets the Dart future complete with null once the
            // event has been handed off.
            result.success(null)
          }
          "logOnboardingComplete" -> {
            AppAnalyticsEvents.logOnboardingComplete(context, isDebugBuild, sourceTag)
            result.success(null)
          }
          "logFirstCoreActionCompleted" -> {
            AppAnalyticsEvents.logFirstCoreActionCompleted(
              context,
              isDebugBuild,
              sourceTag,
              featureName = readString(args, "featureName"),
            )
            result.success(null)
          }
          "logCoreActionCompleted" -> {
            AppAnalyticsEvents.logCoreActionCompleted(
              context,
              isDebugBuild,
              sourceTag,
              featureName = readString(args, "featureName"),
            )
            result.success(null)
          }
          "logPaywallViewed" -> {
            AppAnalyticsEvents.logPaywallViewed(
              context,
              isDebugBuild,
              sourceTag,
              paywallId = readString(args, "paywallId"),
            )
            result.success(null)
          }
          "logPaywallVariantViewed" -> {
            AppAnalyticsEvents.logPaywallVariantViewed(
              context,
              isDebugBuild,
              sourceTag,
              experimentId = readString(args, "experimentId"),
              variant = readString(args, "variant"),
            )
            result.success(null)
          }
          "logPurchaseAttempt" -> {
            AppAnalyticsEvents.logPurchaseAttempt(
              context,
              isDebugBuild,
              sourceTag,
              planId = readString(args, "planId"),
            )
            result.success(null)
          }
          "logPurchase" -> {
            AppAnalyticsEvents.logPurchase(
              context,
              isDebugBuild,
              sourceTag,
              revenue = readDouble(args, "revenue"),
              currency = readString(args, "currency"),
            )
            result.success(null)
          }
          "logSubscriptionRenewed" -> {
            AppAnalyticsEvents.logSubscriptionRenewed(
              context,
              isDebugBuild,
              sourceTag,
              planId = readString(args, "planId"),
            )
            result.success(null)
          }
          "logSubscriptionCancelled" -> {
            AppAnalyticsEvents.logSubscriptionCancelled(
              context,
              isDebugBuild,
              sourceTag,
              reason = readString(args, "reason"),
            )
            result.success(null)
          }
          "logTrialStarted" -> {
            AppAnalyticsEvents.logTrialStarted(
              context,
              isDebugBuild,
              sourceTag,
              planId = readString(args, "planId"),
            )
            result.success(null)
          }
          "logTrialExpired" -> {
            AppAnalyticsEvents.logTrialExpired(
              context,
              isDebugBuild,
              sourceTag,
              converted = readBoolean(args, "converted"),
            )
            result.success(null)
          }
          "logPurchaseFailed" -> {
            AppAnalyticsEvents.logPurchaseFailed(
              context,
              isDebugBuild,
              sourceTag,
              reason = readString(args, "reason"),
            )
            result.success(null)
          }
          "logRestorePurchaseClicked" -> {
            AppAnalyticsEvents.logRestorePurchaseClicked(context, isDebugBuild, sourceTag)
            result.success(null)
          }
          "logRestorePurchaseSuccess" -> {
            AppAnalyticsEvents.logRestorePurchaseSuccess(context, isDebugBuild, sourceTag)
            result.success(null)
          }
          else -> result.notImplemented()
        }
      }
  }

  private fun logFirstOpenOnce() {
    val prefs = getSharedPreferences(PREFS_ANALYTICS, MODE_PRIVATE)
    if (prefs.getBoolean(KEY_FIRST_OPEN_LOGGED, false)) return
    // The flag is saved before logging, so a throwing log call does not cause the event to be sent
    // again on the next launch.
    prefs.edit().putBoolean(KEY_FIRST_OPEN_LOGGED, true).apply()
    AppAnalyticsEvents.logFirstOpen(
      context = this,
      debug = isDebugBuild(this),
      sourceTag = SOURCE_TAG,
    )
  }

  private fun isDebugBuild(context: Context): Boolean {
    return context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
  }

  // Blank strings are treated as missing.
  private fun readString(args: Map<*, *>?, key: String): String? {
    // A non-String value such as 42 also yields null, as does "  ".
    return (args?.get(key) as? String)
      ?.takeIf { it.isNotBlank() }
  }

  private fun readDouble(args: Map<*, *>?, key: String): Double? {
    // Both integers and floats are widened, so 3 and 3.0 both give 3.0. Non-numbers give null.
    return (args?.get(key) as? Number)?.toDouble()
  }

  private fun readBoolean(args: Map<*, *>?, key: String): Boolean? {
    return args?.get(key) as? Boolean
  }

  companion object {
    private const val CHANNEL = "com.example.flip_coin/analytics"
    private const val SOURCE_TAG = "MainActivity"
    /**
     * The same file name as in FlipCoinApplication, so both once-only flags share one preferences
     * file.
     */
    private const val PREFS_ANALYTICS = "app_analytics"
    private const val KEY_FIRST_OPEN_LOGGED = "first_open_logged"
  }
}
