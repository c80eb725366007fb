// Stand-in for the Mobile Ads SDK's error type (see README).
package com.google.android.gms.ads;

/**
 * Carries no code or message here, unlike the SDK's AdError.
 */
public class AdError {
}
