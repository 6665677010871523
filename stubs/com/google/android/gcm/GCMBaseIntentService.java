/*
 * Routes each c2dm intent straight to a callback. Unlike the GCM library, every RECEIVE goes to
 * onMessage, with no onDeletedMessages, and SERVICE_NOT_AVAILABLE reaches onError without retries.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library (push messaging is an outside service that can't be had
 * here). GCMBroadcastReceiver hands it the c2dm intents: a REGISTRATION intent goes to onError,
 * onUnregistered or onRegistered, a RECEIVE intent (a pushed message) to onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            if (intent.getStringExtra("error") != null)
                onError(context, intent.getStringExtra("error"));
            else if (intent.getStringExtra("unregistered") != null)
                onUnregistered(context, intent.getStringExtra("unregistered"));
            else
                onRegistered(context, intent.getStringExtra("registration_id"));
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(context, intent);
        }
    }
}
