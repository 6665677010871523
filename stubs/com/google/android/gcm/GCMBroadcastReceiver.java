/*
 * Starts GCMIntentService directly, without the wake lock the GCM library's receiver takes first.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's receiver (named in the manifest for the c2dm RECEIVE and
 * REGISTRATION intents): starts the app's <package>.GCMIntentService with the intent.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
