// Stand-in for Google Mobile Ads setup (ads are not rebuilt): initialization completes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, Runnable onInitializationComplete) {
        onInitializationComplete.run();
    }

    /**
     * Ignored here, while Google Mobile Ads applies the configuration to every later ad request.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
