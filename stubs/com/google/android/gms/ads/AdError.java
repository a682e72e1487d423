// Stand-in for Google Mobile Ads' error type.
package com.google.android.gms.ads;

/**
 * Carries no code, domain or message, all of which Google Mobile Ads' AdError reports.
 */
public class AdError {
}
