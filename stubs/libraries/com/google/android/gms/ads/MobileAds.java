// Stand-in for Google Mobile Ads (not served in a form this build can use): no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
