// Stand-in for SafeDK's logger, which the ad SDK's build plugin injects and no registry serves.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
        System.out.println(message);
    }
}
