/*
 * Offers only register; the GCM library's unregister, getRegistrationId and checkDevice are
 * absent.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's registrar (push messaging is an outside service that can't
 * be had here). register answers as the GCM service would: it broadcasts the REGISTRATION intent
 * with a new registration id to the app, whose GCMBroadcastReceiver hands it to GCMIntentService.
 */
public final class GCMRegistrar {

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra("registration_id", "APA91-" + UUID.randomUUID());
        context.sendBroadcast(intent);
    }
}
