/*
 * Sends app lifecycle, onboarding, paywall, trial, purchase and subscription events to Firebase
 * Analytics and AppsFlyer, and can also show each event as a toast and a logcat line. One
 * process-wide instance is kept in the companion by setInstance, and the companion's log methods
 * forward to it, so setInstance must run before any of them or getInstance throws. Each public log
 * method chooses an event name and a parameter map and passes them to sendEvent. sendEvent
 * resolves a source tag, drops null parameters, writes the optional debug output, then converts
 * the parameters separately for each SDK. The overloads that take nullable arguments fill in
 * defaults (empty string, 0.0, false) and delegate to the non-null form.
 */
package com.example.flip_coin

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The two enable flags decide which SDKs receive events. enableDebugLogs shows debug output only
 * when a call also passes debug = true.
 */
class AppAnalyticsEvents(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val enableFirebase: Boolean = true,
    private val enableAppsFlyer: Boolean = true,
    private val enableDebugLogs: Boolean = true,
) {
    /**
     * Duration used for every debug Toast.
     */
    private var toastDuration: Int = Toast.LENGTH_SHORT
    /**
     * Joined with the resolved source in logTag to form the logcat tag.
     */
    private val tagPrefix = "AppAnalyticsEvents"

    /**
     * A trimmed non-blank tag wins, so "  Home " becomes "Home". Null, empty or whitespace-only
     * input falls back to the stack walk, which names the first calling class outside this one.
     */
    private fun resolveSourceFile(callerProvided: String?): String {
        val provided = callerProvided?.trim().orEmpty()
        if (provided.isNotBlank()) return provided
        return getCallerTagFromStack()
    }

    companion object {
        /**
         * Volatile makes an instance stored by one thread visible to the others. There is no lock,
         * so the last setInstance call wins.
         */
        @Volatile
        private var storedInstance: AppAnalyticsEvents? = null

        /**
         * error() throws IllegalStateException when setInstance has not been called yet.
         */
        fun getInstance(): AppAnalyticsEvents {
            return storedInstance
                ?: error("AppAnalyticsEvents not initialized. Call setInstance() from Application.onCreate().")
        }

        /**
         * Replaces any earlier instance. Later forwarded calls go to the new one, because each
         * forwarder looks up the instance at call time.
         */
        fun setInstance(analytics: AppAnalyticsEvents) {
            storedInstance = analytics
        }

        /**
         * Forwarders with a nullable sourceTag let the instance fall back to the stack-derived
         * caller name when no tag is given.
         */
        fun logInstall(context: Context, debug: Boolean, sourceTag: String? = null) {
            getInstance().logInstall(context, debug, sourceTag)
        }

        fun logFirstOpen(context: Context, debug: Boolean, sourceTag: String? = null) {
            getInstance().logFirstOpen(context, debug, sourceTag)
        }

        fun logOnboardingStart(context: Context, debug: Boolean, sourceTag: String? = null) {
            getInstance().logOnboardingStart(context, debug, sourceTag)
        }

        fun logOnboardingComplete(context: Context, debug: Boolean, sourceTag: String? = null) {
            getInstance().logOnboardingComplete(context, debug, sourceTag)
        }

        fun logFirstCoreActionCompleted(
            context: Context,
            debug: Boolean,
            sourceTag: String? = null,
            featureName: String? = null,
        ) {
            getInstance().logFirstCoreActionCompleted(context, debug, sourceTag, featureName)
        }

        fun logCoreActionCompleted(
            context: Context,
            debug: Boolean,
            sourceTag: String? = null,
            featureName: String? = null,
        ) {
            getInstance().logCoreActionCompleted(context, debug, sourceTag, featureName)
        }

        /**
         * The non-null sourceFile is still passed through resolveSourceFile inside sendEvent, so a
         * blank value here also falls back to the stack walk.
         */
        fun logPaywallViewed(context: Context, sourceFile: String, paywallId: String, debug: Boolean) {
            getInstance().logPaywallViewed(context, sourceFile, paywallId, debug)
        }

        fun logPaywallViewed(
            context: Context,
            debug: Boolean,
            sourceTag: String?,
            paywallId: String?,
        ) {
            getInstance().logPaywallViewed(context, debug, sourceTag, paywallId)
        }

        fun logPaywallVariantViewed(
            context: Context,
            sourceFile: String,
            experimentId: String,
            variant: String,
            debug: Boolean,
        ) {
            getInstance().logPaywallVariantViewed(context, sourceFile, experimentId, variant, debug)
        }

        fun logPaywallVariantViewed(
            context: Context,
            debug: Boolean,
            sourceTag: String?,
            experimentId: String?,
            variant: String?,
        ) {
            getInstance().logPaywallVariantViewed(context, debug, sourceTag, experimentId, variant)
        }

        fun logTrialStarted(context: Context, sourceFile: String, planId: String, debug: Boolean) {
            getInstance().logTrialStarted(context, sourceFile, planId, debug)
        }

        fun logTrialStarted(context: Context, debug: Boolean, sourceTag: String?, planId: String?) {
            getInstance().logTrialStarted(context, debug, sourceTag, planId)
        }

        fun logPurchaseAttempt(context: Context, sourceFile: String, planId: String, debug: Boolean) {
            getInstance().logPurchaseAttempt(context, sourceFile, planId, debug)
        }

        fun logPurchaseAttempt(
            context: Context,
            debug: Boolean,
            sourceTag: String?,
            planId: String?,
        ) {
            getInstance().logPurchaseAttempt(context, debug, sourceTag, planId)
        }

        fun logPurchase(
            context: Context,
            sourceFile: String,
            revenue: Double,
            currency: String,
            debug: Boolean,
        ) {
            getInstance().logPurchase(context, sourceFile, revenue, currency, debug)
        }

        fun logPurchase(
            context: Context,
            debug: Boolean,
            sourceTag: String?,
            revenue: Double?,
            currency: String?,
        ) {
            getInstance().logPurchase(context, debug, sourceTag, revenue, currency)
        }

        fun logPurchaseFailed(context: Context, sourceFile: String, reason: String, debug: Boolean) {
            getInstance().logPurchaseFailed(context, sourceFile, reason, debug)
        }

        fun logPurchaseFailed(
            context: Context,
            debug: Boolean,
            sourceTag: String?,
            reason: String?,
        ) {
            getInstance().logPurchaseFailed(context, debug, sourceTag, reason)
        }

        fun logSubscriptionRenewed(context: Context, sourceFile: String, planId: String, debug: Boolean) {
            getInstance().logSubscriptionRenewed(context, sourceFile, planId, debug)
        }

        fun logSubscriptionRenewed(context: Context, debug: Boolean, sourceTag: String?, planId: String?) {
            getInstance().logSubscriptionRenewed(context, debug, sourceTag, planId)
        }

        /**
         * The companion keeps both spellings, and both paths emit the same "subscription_canceled"
         * event name.
         */
        fun logSubscriptionCanceled(context: Context, sourceFile: String, reason: String, debug: Boolean) {
            getInstance().logSubscriptionCanceled(context, sourceFile, reason, debug)
        }

        fun logSubscriptionCancelled(
            context: Context,
            debug: Boolean,
            sourceTag: String? = null,
            reason: String? = null,
        ) {
            getInstance().logSubscriptionCancelled(context, debug, sourceTag, reason)
        }

        fun logTrialExpired(context: Context, sourceFile: String, converted: Boolean, debug: Boolean) {
            getInstance().logTrialExpired(context, sourceFile, converted, debug)
        }

        fun logTrialExpired(context: Context, debug: Boolean, sourceTag: String?, converted: Boolean?) {
            getInstance().logTrialExpired(context, debug, sourceTag, converted)
        }

        fun logRestorePurchaseClicked(context: Context, sourceFile: String, debug: Boolean) {
            getInstance().logRestorePurchaseClicked(context, sourceFile, debug)
        }

        fun logRestorePurchaseClicked(context: Context, debug: Boolean, sourceTag: String?) {
            getInstance().logRestorePurchaseClicked(context, debug, sourceTag)
        }

        fun logRestorePurchaseSuccess(context: Context, sourceFile: String, debug: Boolean) {
            getInstance().logRestorePurchaseSuccess(context, sourceFile, debug)
        }

        fun logRestorePurchaseSuccess(context: Context, debug: Boolean, sourceTag: String?) {
            getInstance().logRestorePurchaseSuccess(context, debug, sourceTag)
        }
    }

    // Finds the first stack frame outside this class and the runtime, and returns its simple class name.
    private fun getCallerTagFromStack(): String {
        val stack = Thread.currentThread().stackTrace
        for (element in stack) {
            val className = element.className
            // Frames from this class (including its Companion, whose name contains the class name)
            // and from the Android, Dalvik and Java runtime packages are skipped. The first
            // remaining frame is therefore the code that called into the analytics API.
            if (!className.contains("AppAnalyticsEvents") &&
                !className.startsWith("android.") &&
                !className.startsWith("dalvik.") &&
                !className.startsWith("java.")
            ) {
                // Keeps only the text after the last dot and then after the last '$', so
                // "a.b.Outer$Inner" becomes "Inner". A class named "a.b.Home" stays "Home".
                return className.substringAfterLast('.').substringAfterLast('$')
            }
        }
        // Used when every frame on the stack was filtered out.
        return "Unknown"
    }
    /**
     * A source of "Home" gives the tag "AppAnalyticsEvents-Home".
     */
    private fun logTag(sourceFile: String): String {
        return "$tagPrefix-$sourceFile"
    }

    /**
     * Used only for the debug text. Entries whose value is null or prints as blank are hidden:
     * mapOf("plan_id" to "pro", "reason" to "") renders as "plan_id=pro". The SDKs still receive
     * the empty string.
     */
    private fun formatParams(params: Map<String, Any?>): String {
        return params
            .filterValues { it != null && it.toString().isNotBlank() }
            .entries.joinToString(separator = " | ") { (k, v) -> "$k=$v" }
    }

    private fun sendEvent(
        context: Context,
        sourceFile: String,
        eventName: String,
        params: Map<String, Any?>,
        debug: Boolean,
    ) {
        // Callers usually pass an already resolved tag, which comes back unchanged. A blank one
        // triggers the stack walk here instead.
        val resolvedSource = resolveSourceFile(sourceFile)
        // Null parameters are removed before sending. For example, a null featureName leaves an
        // empty map, and Firebase then gets a null Bundle.
        val eventParams: Map<String, Any?> = params.filterValues { it != null }
        // This text is used only in the debug output. With both SDKs disabled it reads "None".
        val targets = buildList {
            if (enableFirebase) add("Firebase")
            if (enableAppsFlyer) add("AppsFlyer")
        }.joinToString(", ").ifBlank { "None" }

        // For an "app_crash" event outside debug mode, a String "stacktrace" value is cut to its
        // first 500 characters with an ellipsis added. Other keys and other events pass through
        // unchanged.
        val safeParams = if (eventName == "app_crash" && !debug) {
            eventParams.mapValues { (k, v) ->
                if (k == "stacktrace" && v is String) {
                    v.take(500) + "…"
                } else {
                    v
                }
            }
        } else {
            eventParams
        }

        // Debug output needs both the constructor flag and the per-call debug argument.
        if (enableDebugLogs && debug) {
            // Built from the unfiltered params, so the debug text shows the caller's values rather
            // than the trimmed safeParams.
            val paramStr = formatParams(params)
            val toastMsg = if (paramStr.isNotBlank()) {
                "[$resolvedSource] Event: $eventName -> $targets | $paramStr"
            } else {
                "[$resolvedSource] Event: $eventName -> $targets"
            }
            Toast.makeText(context, toastMsg, toastDuration).show()
            val logMsg = if (paramStr.isNotBlank()) {
                "Event: $eventName -> $targets | $paramStr"
            } else {
                "Event: $eventName -> $targets"
            }
            Log.d(logTag(resolvedSource), logMsg)
        }

        // Each SDK call sits in its own try/catch, so a failure in Firebase is only logged and
        // AppsFlyer still receives the event.
        if (enableFirebase) {
            // An empty parameter map is sent as a null Bundle rather than an empty one.
            if (safeParams.isNotEmpty()) {
                try {
                    firebaseAnalytics.logEvent(sanitizeFirebaseEventName(eventName), paramsToFirebaseBundle(safeParams))
                } catch (e: Exception) {
                    Log.w(logTag(resolvedSource), "Firebase logEvent failed: $eventName", e)
                }
            } else {
                try {
                    firebaseAnalytics.logEvent(sanitizeFirebaseEventName(eventName), null)
                } catch (e: Exception) {
                    Log.w(logTag(resolvedSource), "Firebase logEvent failed: $eventName", e)
                }
            }
        }

        // AppsFlyer receives the raw event name and the original keys, while Firebase gets
        // sanitized versions.
        if (enableAppsFlyer) {
            try {
                val afValues = paramsToAppsFlyerMap(safeParams)
                AppsFlyerLib.getInstance().logEvent(context, eventName, afValues)
            } catch (e: Exception) {
                Log.w(logTag(resolvedSource), "AppsFlyer logEvent failed: $eventName", e)
            }
        }
    }

    /**
     * Keeps only letters, digits and underscores, then the first 40 characters. "paywall-viewed!"
     * becomes "paywallviewed", and a name made only of symbols becomes "event".
     */
    private fun sanitizeFirebaseEventName(name: String): String {
        val kept = name.filter { it.isLetterOrDigit() || it == '_' }
        val truncated = kept.take(40)
        return if (truncated.isEmpty()) {
            "event"
        } else {
            truncated
        }
    }

    private fun paramsToFirebaseBundle(params: Map<String, Any?>): Bundle {
        val bundle = Bundle()
        params.forEach { (rawKey, value) ->
            if (value == null) return@forEach
            // Keys get the same cleanup as event names. A key that becomes empty is skipped. If
            // two keys clean to the same string, the later entry overwrites the earlier one in the
            // Bundle.
            val cleanedKey = rawKey.filter { it.isLetterOrDigit() || it == '_' }.take(40)
            if (cleanedKey.isEmpty()) return@forEach

            // Float is widened to Double and Boolean is stored as the string "true" or "false".
            // Any other type is stored through toString().
            when (value) {
                is String -> bundle.putString(cleanedKey, value)
                is Int -> bundle.putInt(cleanedKey, value)
                is Long -> bundle.putLong(cleanedKey, value)
                is Double -> bundle.putDouble(cleanedKey, value)
                is Float -> bundle.putDouble(cleanedKey, value.toDouble())
                is Boolean -> bundle.putString(cleanedKey, if (value) "true" else "false")
                else -> bundle.putString(cleanedKey, value.toString())
            }
        }
        return bundle
    }

    /**
     * Strings, numbers and booleans are kept with their own type. Other values become their
     * toString() text, and nulls are skipped.
     */
    private fun paramsToAppsFlyerMap(params: Map<String, Any?>): Map<String, Any> {
        val out = mutableMapOf<String, Any>()
        params.forEach { (k, v) ->
            if (v == null) return@forEach
            out[k] = when (v) {
                is String, is Number, is Boolean -> v
                else -> v.toString()
            }
        }
        return out
    }

    /**
     * These lifecycle events carry no parameters, so Firebase receives them with a null Bundle.
     */
    fun logInstall(context: Context, debug: Boolean, sourceTag: String? = null) {
        sendEvent(context, resolveSourceFile(sourceTag), "install", emptyMap(), debug)
    }

    fun logFirstOpen(context: Context, debug: Boolean, sourceTag: String? = null) {
        sendEvent(context, resolveSourceFile(sourceTag), "first_open", emptyMap(), debug)
    }

    fun logOnboardingStart(context: Context, debug: Boolean, sourceTag: String? = null) {
        sendEvent(context, resolveSourceFile(sourceTag), "onboarding_start", emptyMap(), debug)
    }

    fun logOnboardingComplete(context: Context, debug: Boolean, sourceTag: String? = null) {
        sendEvent(context, resolveSourceFile(sourceTag), "onboarding_complete", emptyMap(), debug)
    }

    /**
     * A null featureName is removed in sendEvent, so the event is sent without feature_name.
     */
    fun logFirstCoreActionCompleted(
        context: Context,
        debug: Boolean,
        sourceTag: String? = null,
        featureName: String? = null,
    ) {
        sendEvent(
            context = context,
            sourceFile = resolveSourceFile(sourceTag),
            eventName = "first_core_action_completed",
            params = mapOf("feature_name" to featureName),
            debug = debug
        )
    }

    /**
     * Same shape as the first-core-action event but with its own event name, so every completion
     * can be counted separately from the first one.
     */
    fun logCoreActionCompleted(
        context: Context,
        debug: Boolean,
        sourceTag: String? = null,
        featureName: String? = null,
    ) {
        sendEvent(
            context = context,
            sourceFile = resolveSourceFile(sourceTag),
            eventName = "core_action_completed",
            params = mapOf("feature_name" to featureName),
            debug = debug
        )
    }

    /**
     * Debug toasts and logs use the sourceFile, and the event carries only paywall_id.
     */
    fun logPaywallViewed(context: Context, sourceFile: String, paywallId: String, debug: Boolean) {
        sendEvent(context, sourceFile, "paywall_viewed", mapOf("paywall_id" to paywallId), debug)
    }

    fun logPaywallViewed(
        context: Context,
        debug: Boolean,
        sourceTag: String?,
        paywallId: String?,
    ) {
        // A null paywallId becomes "", which is still sent to both SDKs as an empty paywall_id.
        logPaywallViewed(context, resolveSourceFile(sourceTag), paywallId.orEmpty(), debug)
    }

    fun logPaywallVariantViewed(
        context: Context,
        sourceFile: String,
        experimentId: String,
        variant: String,
        debug: Boolean,
    ) {
        // Both experiment_id and variant go into one event, so the SDKs see them together.
        sendEvent(
            context = context,
            sourceFile = sourceFile,
            eventName = "paywall_variant_viewed",
            params = mapOf("experiment_id" to experimentId, "variant" to variant),
            debug = debug
        )
    }

    fun logPaywallVariantViewed(
        context: Context,
        debug: Boolean,
        sourceTag: String?,
        experimentId: String?,
        variant: String?,
    ) {
        // Null experiment or variant values become empty strings rather than being dropped.
        logPaywallVariantViewed(
            context = context,
            sourceFile = resolveSourceFile(sourceTag),
            experimentId = experimentId.orEmpty(),
            variant = variant.orEmpty(),
            debug = debug
        )
    }

    fun logTrialStarted(context: Context, sourceFile: String, planId: String, debug: Boolean) {
        sendEvent(context, sourceFile, "trial_started", mapOf("plan_id" to planId), debug)
    }

    fun logTrialStarted(context: Context, debug: Boolean, sourceTag: String?, planId: String?) {
        // A null planId is sent as an empty plan_id.
        logTrialStarted(context, resolveSourceFile(sourceTag), planId.orEmpty(), debug)
    }

    fun logPurchaseAttempt(context: Context, sourceFile: String, planId: String, debug: Boolean) {
        sendEvent(context, sourceFile, "purchase_attempt", mapOf("plan_id" to planId), debug)
    }

    fun logPurchaseAttempt(
        context: Context,
        debug: Boolean,
        sourceTag: String?,
        planId: String?,
    ) {
        // Same null-to-empty handling as the other nullable overloads.
        logPurchaseAttempt(context, resolveSourceFile(sourceTag), planId.orEmpty(), debug)
    }

    fun logPurchase(
        context: Context,
        sourceFile: String,
        revenue: Double,
        currency: String,
        debug: Boolean,
    ) {
        // Revenue reaches Firebase through putDouble and AppsFlyer as a Number. Currency is sent
        // as given.
        sendEvent(context, sourceFile, "purchase", mapOf("revenue" to revenue, "currency" to currency), debug)
    }

    fun logPurchase(
        context: Context,
        debug: Boolean,
        sourceTag: String?,
        revenue: Double?,
        currency: String?,
    ) {
        // A null revenue becomes 0.0 and a null currency becomes "", so a purchase event is still
        // sent, for example revenue=0.0 with an empty currency.
        logPurchase(context, resolveSourceFile(sourceTag), revenue ?: 0.0, currency.orEmpty(), debug)
    }

    fun logPurchaseFailed(context: Context, sourceFile: String, reason: String, debug: Boolean) {
        sendEvent(context, sourceFile, "purchase_failed", mapOf("reason" to reason), debug)
    }

    fun logPurchaseFailed(
        context: Context,
        debug: Boolean,
        sourceTag: String?,
        reason: String?,
    ) {
        // A null reason becomes "". The debug text then hides it, but the SDKs still receive the
        // empty value.
        logPurchaseFailed(context, resolveSourceFile(sourceTag), reason.orEmpty(), debug)
    }

    fun logSubscriptionRenewed(context: Context, sourceFile: String, planId: String, debug: Boolean) {
        sendEvent(context, sourceFile, "subscription_renewed", mapOf("plan_id" to planId), debug)
    }

    fun logSubscriptionRenewed(context: Context, debug: Boolean, sourceTag: String?, planId: String?) {
        // Same delegation pattern; a null planId is sent as "".
        logSubscriptionRenewed(context, resolveSourceFile(sourceTag), planId.orEmpty(), debug)
    }

    fun logSubscriptionCanceled(context: Context, sourceFile: String, reason: String, debug: Boolean) {
        sendEvent(context, sourceFile, "subscription_canceled", mapOf("reason" to reason), debug)
    }

    /**
     * Emits the same "subscription_canceled" name as logSubscriptionCanceled. Unlike the nullable
     * overloads, a null reason is dropped instead of being sent as "".
     */
    @Deprecated("Use logSubscriptionCanceled")
    fun logSubscriptionCancelled(
        context: Context,
        debug: Boolean,
        sourceTag: String? = null,
        reason: String? = null,
    ) {
        sendEvent(
            context = context,
            sourceFile = resolveSourceFile(sourceTag),
            eventName = "subscription_canceled",
            params = mapOf("reason" to reason),
            debug = debug
        )
    }

    fun logTrialExpired(context: Context, sourceFile: String, converted: Boolean, debug: Boolean) {
        // Firebase stores converted as the string "true" or "false", while AppsFlyer receives it
        // as a Boolean.
        sendEvent(context, sourceFile, "trial_expired", mapOf("converted" to converted), debug)
    }

    fun logTrialExpired(context: Context, debug: Boolean, sourceTag: String?, converted: Boolean?) {
        // A null converted value is reported as false.
        logTrialExpired(context, resolveSourceFile(sourceTag), converted ?: false, debug)
    }

    fun logRestorePurchaseClicked(context: Context, sourceFile: String, debug: Boolean) {
        // Sent without parameters, like the lifecycle events.
        sendEvent(context, sourceFile, "restore_purchase_clicked", emptyMap(), debug)
    }

    fun logRestorePurchaseClicked(context: Context, debug: Boolean, sourceTag: String?) {
        logRestorePurchaseClicked(context, resolveSourceFile(sourceTag), debug)
    }

    fun logRestorePurchaseSuccess(context: Context, sourceFile: String, debug: Boolean) {
        // Also parameterless, and it pairs with restore_purchase_clicked so the two events can be
        // compared.
        sendEvent(context, sourceFile, "restore_purchase_success", emptyMap(), debug)
    }

    fun logRestorePurchaseSuccess(context: Context, debug: Boolean, sourceTag: String?) {
        // When sourceTag is null, the source is resolved from the stack.
        logRestorePurchaseSuccess(context, resolveSourceFile(sourceTag), debug)
    }
}
