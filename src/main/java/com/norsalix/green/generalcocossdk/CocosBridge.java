package com.norsalix.green.generalcocossdk;

import android.content.Intent;

/**
 * What SdkActivity forwards to every SDK wrapper, and the install and device helpers they share.
 */
public interface CocosBridge {
    String getInstallId();

    String getDeviceName();

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onBackPressed();

    void onDestroy();

    void onLowMemory();

    void onNewIntent(Intent intent);

    void onPause();

    void onResume();
}
