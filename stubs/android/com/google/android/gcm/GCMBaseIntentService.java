/*
 * Stand-in for the GCM client library's base service (no registry serves it): routes the intents the host
 * hands to the service to the app's callbacks, as the library did. Only the members the app overrides.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    /** Called with the registration id once registered. */
    public abstract void onRegistered(Context context, String registrationId);

    /** Called with the old registration id once unregistered. */
    public abstract void onUnregistered(Context context, String registrationId);

    /** Called with a message the push server sent. */
    public abstract void onMessage(Context context, Intent intent);

    /** Called when the server deleted pending messages. */
    public void onDeletedMessages(Context context, int total) {
    }

    /** Called on an error that can't be recovered. */
    public abstract void onError(Context context, String errorId);

    /** Called on an error that may be retried; true retries. */
    public boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        Context context = getApplicationContext();
        switch (intent.getAction()) {
            case "com.google.android.c2dm.intent.RECEIVE":
                if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                    onDeletedMessages(context, intent.getIntExtra("total_deleted", 0));
                } else {
                    onMessage(context, intent);
                }
                break;
            case "com.google.android.c2dm.intent.REGISTRATION":
                String error = intent.getStringExtra("error");
                if (error != null) {
                    if (!onRecoverableError(context, error)) onError(context, error);
                } else if (intent.getStringExtra("unregistered") != null) {
                    onUnregistered(context, intent.getStringExtra("unregistered"));
                } else {
                    onRegistered(context, intent.getStringExtra("registration_id"));
                }
                break;
            default:
                break;
        }
    }
}
