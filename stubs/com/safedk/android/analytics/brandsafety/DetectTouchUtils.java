// Stand-in for SafeDK's touch hook, which the ad SDK's build plugin injects and no registry serves.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}
